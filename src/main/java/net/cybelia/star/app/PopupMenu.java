/*
 * Shows a fixed-width dropdown list, anchored to a view and built from an in-memory list of
 * PopupMenuItem entries. The constructor reads the width and offsets from dimension resources,
 * inflates the menu layout and attaches a private MenuAdapter. That adapter reads mItemList
 * directly, so the add methods only append, and notifyDataSetChanged tells the list to redraw.
 * Clicks go to the listener given to setOnItemClickListener, and the id that listener receives
 * comes from MenuAdapter.getItemId. showAsDropDown opens the window and dismiss closes it.
 */
package net.cybelia.star.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.star.R;

/**
 * <p>popup menu</p>
 *
 */
public class PopupMenu {

    private Context mContext;

    /**
     * Pixel offsets from the popup_menu_xoff and popup_menu_yoff dimensions, passed to
     * PopupWindow.showAsDropDown to shift the menu from the anchor's lower-left corner.
     */
    private int mXOff;

    private int mYOff;

    private LayoutInflater mLayoutInflater;

    /**
     * Backing list shared with MenuAdapter. Insertion order is the order shown, and duplicates are
     * kept.
     */
    private ArrayList<PopupMenuItem> mItemList;

    private PopupWindow mPopupWindow;

    private MenuAdapter mAdapter;

    private ListView mListView;

    public PopupMenu(Context context) {
        mContext = context;
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.popup_menu_width);
        mXOff = mContext.getResources().getDimensionPixelSize(R.dimen.popup_menu_xoff);
        mYOff = mContext.getResources().getDimensionPixelSize(R.dimen.popup_menu_yoff);
        mLayoutInflater = LayoutInflater.from(mContext);
        mItemList = new ArrayList<>();

        // popup menu view
        View menuView = mLayoutInflater.inflate(R.layout.popup_menu, null);
        mListView = (ListView) menuView.findViewById(R.id.listMenu);
        mAdapter = new MenuAdapter();
        mListView.setAdapter(mAdapter);

        // popup window
        mPopupWindow = new PopupWindow(menuView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent drawable gives the window a background without painting over the
        // inflated layout, whose width comes from popup_menu_width and whose height wraps the
        // list.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.popup_menu_anim_style);
    }

    /**
     * Call this after adding or changing items while the menu is showing, because the add methods
     * and PopupMenuItem setters change data without telling the adapter.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener receives the row's index in mItemList and, as id, that item's getId. For
     * example, an item added first with id 3 arrives as position 0, id 3.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /**
     * Appends in array order. A null array throws NullPointerException from the for-each.
     */
    public void addItems(PopupMenuItem[] items) {
        for (PopupMenuItem item : items) {
            mItemList.add(item);
        }
    }

    public void addItem(PopupMenuItem item) {
        mItemList.add(item);
    }

    public void addItem(long id, int icon, String title) {
        PopupMenuItem item = new PopupMenuItem(id, icon, title);
        mItemList.add(item);
    }

    /**
     * The title string resource is resolved once here through the Context, so the stored item
     * keeps that text.
     */
    public void addItem(long id, int icon, int title) {
        PopupMenuItem item = new PopupMenuItem(id, icon, mContext.getString(title));
        mItemList.add(item);
    }

    /**
     * Focusable and outside-touchable are set after showing, and update() applies those flags to
     * the window already on screen.
     */
    public void showAsDropDown(View anchor) {
        mPopupWindow.showAsDropDown(anchor, mXOff, mYOff);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * Mutable holder. id is handed back to click listeners, icon is a drawable resource id shown
     * left of the title, and title is the row text.
     */
    public static final class PopupMenuItem {

        private long id;

        private int icon;

        private String title;

        public PopupMenuItem(long id, int icon, String title) {
            this.id = id;
            this.icon = icon;
            this.title = title;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * Adapter over the enclosing mItemList. Out-of-range positions give null or -1 instead of
     * throwing.
     */
    private final class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        /**
         * Bounds-checked typed lookup used by getItemId and getView. getItem repeats the same
         * check but returns Object.
         */
        public PopupMenuItem get(int position) {
            if (mItemList != null && position >= 0 && position < mItemList.size()) {
                return mItemList.get(position);
            }
            return null;
        }

        @Override
        public Object getItem(int position) {
            if (mItemList != null && position >= 0 && position < mItemList.size()) {
                return mItemList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            PopupMenuItem item = get(position);
            // -1 marks a position outside the list.
            return item != null ? item.getId() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A layout is inflated only when no row is offered for reuse. The ViewHolder stored in
            // its tag lets reused rows skip findViewById.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.popup_menu_item, parent, false);
                vh = new ViewHolder();
                convertView.setTag(vh);
                vh.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            PopupMenuItem item = get(position);
            if (item != null) {
                vh.textTitle.setText(item.getTitle());
                // The icon is drawn at its intrinsic size on the left. An icon of 0 leaves the row
                // without a drawable.
                vh.textTitle.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
            }
            return convertView;
        }

        private final class ViewHolder {

            private TextView textTitle;
        }

    }
}
