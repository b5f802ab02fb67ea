/*
 * Builds a custom dialog from settings gathered in the nested Builder. Chained setters fill the
 * builder's public fields, and create or show constructs the dialog around that builder. onCreate
 * then reads those fields to show or hide the title, message, custom view, item list and up to
 * three buttons. Item rows are ItemData entries copied into the dialog's list and drawn by
 * ItemsAdapter, which shows radio drawables only in select mode. Item and button clicks go to the
 * builder's listeners, and the auto-dismiss flag decides whether they also close the dialog.
 */
package net.cybelia.star.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.util.NormalUtils;

public class AlertDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private Builder mBuilder;
	private View mLine;
	private View mLine2;
	private Button mButton1;
	private Button mButton2;
	private Button mButton3;
	private TextView mDialogMessage;
	private ListView mDialogItems;
	private ImageView mDialogIcon;
	private ImageButton mDialogClose;
	private LinearLayout mDialogView;
	private LinearLayout mButtonList;
	private TextView mDialogTitle;
	private View mGroupTitle;
	private View mBottomLine;
	private View mTopLine;
	private ArrayList<ItemData> mItems;
	private ItemsAdapter mAdapter;

	/**
	 * The builder is kept by reference, not copied. onCreate reads its fields, and the click
	 * handlers read them again at click time, so changes made to the builder before the dialog is
	 * first shown still take effect.
	 */
	public AlertDialog(Context context, Builder builder) {
		super(context, R.style.Theme_Dialog_Custom);
		mContext = context;
		mBuilder = builder;
		mLayoutInflater = LayoutInflater.from(mContext);
		mItems = new ArrayList<ItemData>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android only accepts window features
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = mLayoutInflater.inflate(R.layout.alert_dialog, null);
		DisplayMetrics metrics = NormalUtils.getDisplayMetrics(mContext);
		// The width is 90% of the shorter screen side, so it stays the same in portrait and
		// landscape; for example, a 1080x1920 screen gives 972 pixels.
		int min = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels
				: metrics.heightPixels;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				(int) (min * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(layout, params);

		mGroupTitle = findViewById(R.id.groupTitle);
		mLine = findViewById(R.id.line);
		mLine2 = findViewById(R.id.line2);
		mDialogIcon = (ImageView) findViewById(R.id.dialogIcon);
		mDialogTitle = (TextView) findViewById(R.id.dialogTitle);
		mDialogClose = (ImageButton) findViewById(R.id.dialogClose);
		mDialogMessage = (TextView) findViewById(R.id.dialogMessage);
		mDialogView = (LinearLayout) findViewById(R.id.dialogView);
		mDialogItems = (ListView) findViewById(R.id.dialogItems);
		mBottomLine = findViewById(R.id.bottomLine);
		mTopLine = findViewById(R.id.topLine);
		mDialogClose.setOnClickListener(this);
		setCancelable(mBuilder.mCancelable);

		mButton1 = (Button) findViewById(R.id.button1);
		mButton2 = (Button) findViewById(R.id.button2);
		mButton3 = (Button) findViewById(R.id.button3);
		mButtonList = (LinearLayout) findViewById(R.id.buttonList);

		// An id of 0 means no icon was set, so the layout's own image stays.
		if (mBuilder.mIconId != 0) {
			mDialogIcon.setImageResource(mBuilder.mIconId);
		}

		// Without a title, both the title row and its top divider are removed from the layout.
		if (!TextUtils.isEmpty(mBuilder.mTitle)) {
			mDialogTitle.setText(mBuilder.mTitle);
		} else {
			mGroupTitle.setVisibility(View.GONE);
			mTopLine.setVisibility(View.GONE);
		}

		// The message view is made visible only when there is text to show.
		if (!TextUtils.isEmpty(mBuilder.mMessage)) {
			mDialogMessage.setText(mBuilder.mMessage);
			mDialogMessage.setVisibility(View.VISIBLE);
		}

		if (mBuilder.mView != null) {
			// A view that already has a parent cannot be added to another ViewGroup, so it is
			// detached first; this lets the same view instance be used again in a later dialog.
			if (mBuilder.mView.getParent() instanceof ViewGroup) {
				((ViewGroup) mBuilder.mView.getParent()).removeView(mBuilder.mView);
			}
			mDialogView.addView(mBuilder.mView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mDialogView.setVisibility(View.VISIBLE);
		}

		// The builder's items are added by reference, so the checked flag set here is written into
		// the caller's ItemData objects. The entry at mSelectIndex (0 by default) is marked
		// checked, and an index outside the array marks none.
		if (mBuilder.mItems != null) {
			for (int i = 0; i < mBuilder.mItems.length; i++) {
				ItemData data = mBuilder.mItems[i];
				if (i == mBuilder.mSelectIndex) {
					data.setChecked(true);
				}
				mItems.add(data);
			}
			mAdapter = new ItemsAdapter();
			mDialogItems.setAdapter(mAdapter);
			mDialogItems.setVisibility(View.VISIBLE);
		}

		// This listener is attached even when there are no items; the clicked row position is
		// passed as the which argument.
		mDialogItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mBuilder.mOnItemClickListener != null) {
					mBuilder.mOnItemClickListener.onClick(AlertDialog.this,
							position);
				}
				if (mBuilder.mAutoDismiss) {
					dismiss();
				}
			}
		});

		// flag records whether any button has text, and it decides at the end whether the bottom
		// divider is shown.
		boolean flag = false;
		if (!TextUtils.isEmpty(mBuilder.mButton1)) {
			mButton1.setText(mBuilder.mButton1);
			mButton1.setVisibility(View.VISIBLE);
			mButtonList.setVisibility(View.VISIBLE);
			flag = true;
		}
		// Listeners are attached even to hidden buttons. With no callback, a click always
		// dismisses; with a callback, dismissal follows mAutoDismiss. Each button passes 0 as
		// which.
		mButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBuilder.mOnClickListener1 != null) {
					mBuilder.mOnClickListener1.onClick(AlertDialog.this, 0);
					if (mBuilder.mAutoDismiss) {
						dismiss();
					}
				} else {
					dismiss();
				}
			}
		});

		if (!TextUtils.isEmpty(mBuilder.mButton2)) {
			mButton2.setText(mBuilder.mButton2);
			mButton2.setVisibility(View.VISIBLE);
			// mLine is shown together with the second button, and mLine2 together with the third.
			mLine.setVisibility(View.VISIBLE);
			mButtonList.setVisibility(View.VISIBLE);
			flag = true;
		}
		mButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mBuilder.mOnClickListener2 != null) {
					mBuilder.mOnClickListener2.onClick(AlertDialog.this, 0);
					if (mBuilder.mAutoDismiss) {
						dismiss();
					}
				} else {
					dismiss();
				}
			}
		});

		if (!TextUtils.isEmpty(mBuilder.mButton3)) {
			mButton3.setText(mBuilder.mButton3);
			mButton3.setVisibility(View.VISIBLE);
			mLine2.setVisibility(View.VISIBLE);
			mButtonList.setVisibility(View.VISIBLE);
			flag = true;
		}
		mButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mBuilder.mOnClickListener3 != null) {
					mBuilder.mOnClickListener3.onClick(AlertDialog.this, 0);
					if (mBuilder.mAutoDismiss) {
						dismiss();
					}
				} else {
					dismiss();
				}
			}
		});
		mBottomLine.setVisibility(flag ? View.VISIBLE : View.GONE);
		if (mBuilder.mOnDismissListener != null) {
			setOnDismissListener(mBuilder.mOnDismissListener);
		}
		if (mBuilder.mOnCancelListener != null) {
			setOnCancelListener(mBuilder.mOnCancelListener);
		}
	}

	/**
	 * Changes one row's checked state and redraws the list. onCreate must already have run with
	 * items, because mItems is filled and mAdapter is created there, and position must be within
	 * the item count.
	 */
	public void setChecked(int position, boolean checked) {
		mItems.get(position).setChecked(checked);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the first child of the container where onCreate adds the builder's custom view.
	 */
	public View getView() {
		return mDialogView.getChildAt(0);
	}

	/**
	 * Handles only the close button; the three action buttons have their own listeners.
	 */
	@Override
	public void onClick(View view) {
		if (view == mDialogClose) {
			dismiss();
		}
	}

	/**
	 * Holds dialog settings in public fields that onCreate reads directly, and each setter returns
	 * the builder so calls can be chained. By default the dialog is cancelable, auto-dismiss is
	 * on, select mode is off and the select index is 0.
	 */
	public static final class Builder {
		private Context mContext;

		public int mIconId = 0;
		public View mView;
		public String mTitle;
		public String mMessage;
		public ItemData[] mItems;
		public boolean mCancelable = true;
		/**
		 * This only changes how rows are drawn; an item click does not update any checked state.
		 */
		public boolean mSelectMode = false;
		public boolean mAutoDismiss = true;
		public int mSelectIndex = 0;
		public String mButton1;
		public DialogInterface.OnClickListener mOnClickListener1;
		public String mButton2;
		public DialogInterface.OnClickListener mOnClickListener2;
		public String mButton3;
		public DialogInterface.OnClickListener mOnClickListener3;
		public DialogInterface.OnClickListener mOnItemClickListener;
		public DialogInterface.OnDismissListener mOnDismissListener;
		public DialogInterface.OnCancelListener mOnCancelListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setDialogIcon(int iconId) {
			mIconId = iconId;
			return this;
		}

		public Builder setDialogTitle(int resId) {
			return setDialogTitle(mContext.getString(resId));
		}

		public Builder setDialogTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setDialogMessage(int resId) {
			return setDialogMessage(mContext.getString(resId));
		}

		public Builder setDialogMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setDialogCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}
		
		public Builder setAutoDismiss(boolean autoDismiss) {
			mAutoDismiss = autoDismiss;
			return this;
		}

		public Builder setDialogView(View view) {
			mView = view;
			return this;
		}

		/**
		 * The resource is inflated with no parent, so its root layout parameters are not applied;
		 * onCreate gives the view match-parent width and wrap-content height instead.
		 */
		public Builder setDialogView(int resId) {
			mView = LayoutInflater.from(mContext).inflate(resId, null);
			return this;
		}

		public Builder setDialogItems(int resId, OnClickListener listener) {
			String[] array = mContext.getResources().getStringArray(resId);
			return setDialogItems(array, listener);
		}

		/**
		 * A null or empty array leaves any earlier mItems in place but still replaces the
		 * listener. Each string becomes an unchecked ItemData.
		 */
		public Builder setDialogItems(String[] items, OnClickListener listener) {
			if (items != null && items.length > 0) {
				mItems = new ItemData[items.length];
				for (int i = 0; i < items.length; i++) {
					mItems[i] = new ItemData(false, items[i]);
				}
			}
			mOnItemClickListener = listener;
			return this;
		}

		/**
		 * Stores the caller's array itself, so onCreate marks the selected entry checked in those
		 * same objects.
		 */
		public Builder setDialogItems(ItemData[] items, OnClickListener listener) {
			mItems = items;
			mOnItemClickListener = listener;
			return this;
		}

		public Builder selectMode(boolean selectMode) {
			mSelectMode = selectMode;
			return this;
		}

		public Builder setSelectIndex(int selectIndex) {
			mSelectIndex = selectIndex;
			return this;
		}

		public Builder setButton1(int resId, OnClickListener listener) {
			return setButton1(mContext.getString(resId), listener);
		}

		public Builder setButton1(String btnText, OnClickListener listener) {
			mButton1 = btnText;
			mOnClickListener1 = listener;
			return this;
		}


		public Builder setButton2(int resId, OnClickListener listener) {
			return setButton2(mContext.getString(resId), listener);
		}

		public Builder setButton2(String btnText, OnClickListener listener) {
			mButton2 = btnText;
			mOnClickListener2 = listener;
			return this;
		}

		public Builder setButton3(int resId, OnClickListener listener) {
			return setButton3(mContext.getString(resId), listener);
		}

		public Builder setButton3(String btnText, OnClickListener listener) {
			mButton3 = btnText;
			mOnClickListener3 = listener;
			return this;
		}

		public Builder setOnDismissListener(OnDismissListener listener) {
			mOnDismissListener = listener;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener listener) {
			mOnCancelListener = listener;
			return this;
		}

		/**
		 * Constructs the dialog without showing it; onCreate runs when the dialog is first shown.
		 */
		public AlertDialog create() {
			return new AlertDialog(mContext, this);
		}

		/**
		 * Each call builds a new dialog, so calling show twice gives two separate dialogs that
		 * share this builder.
		 */
		public AlertDialog show() {
			AlertDialog dialog = new AlertDialog(mContext, this);
			dialog.show();
			return dialog;
		}
	}

	/**
	 * One list row: its label, and whether its radio drawable is drawn as checked in select mode.
	 */
	public static final class ItemData {
		private boolean checked;
		private String name;

		public ItemData(boolean checked, String name) {
			this.checked = checked;
			this.name = name;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	/**
	 * Renders mItems for the list and reuses row views through a ViewHolder stored as the view's
	 * tag.
	 */
	private final class ItemsAdapter extends BaseAdapter {
		private class ViewHolder {
			private TextView textTitle;
		}

		@Override
		public int getCount() {
			if (mItems != null) {
				return mItems.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// A position outside the list returns null instead of throwing.
			if (mItems != null && position >= 0 && position < mItems.size()) {
				return mItems.get(position);
			}
			return null;
		}

		/**
		 * A typed version of getItem, with the same bounds check.
		 */
		public ItemData get(int position) {
			if (mItems != null && position >= 0 && position < mItems.size()) {
				return mItems.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.dialog_item,
						parent, false);
				holder = new ViewHolder();
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.textTitle);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// If the data is null, a recycled row keeps the content it had before.
			ItemData data = get(position);
			if (data != null) {
				// Outside select mode the drawables are cleared explicitly, because a recycled row
				// may still carry a radio image.
				if (mBuilder.mSelectMode) {
					if (data.checked) {
						holder.textTitle.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, R.drawable.radio_button_checked, 0);
					} else {
						holder.textTitle.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, R.drawable.radio_button_unchecked, 0);
					}
				} else {
					holder.textTitle
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				holder.textTitle.setText(data.name);
			}
			return convertView;
		}
	}
}
