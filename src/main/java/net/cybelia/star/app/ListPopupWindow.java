/*
 * Wraps a PopupWindow that holds a single ListView. Callers set the adapter, anchor, offsets and
 * size, then call show, which drops the list below the anchor. mShowing tracks whether it is
 * visible: show sets it, and both dismiss and the popup's own dismiss callback clear it, so a
 * close by outside touch is recorded too.
 */
package net.cybelia.star.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.cybelia.star.R;

public class ListPopupWindow implements PopupWindow.OnDismissListener {
	private LayoutInflater mLayoutInflater;
	private PopupWindow mPopupWindow;
	private ListView mListView;
	private boolean mShowing = false;
	private int mHorizontalOffset;
	private int mVerticalOffset;
	private View mAnchorView;

	public ListPopupWindow(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.list_popup_window, null);
		mListView = (ListView) view.findViewById(R.id.listData);
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The background is transparent, so only the inflated layout's own styling is seen.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		mPopupWindow.setOnDismissListener(this);
	}

	public void setHorizontalOffset(int offset) {
		mHorizontalOffset = offset;
	}

	public void setVerticalOffset(int offset) {
		mVerticalOffset = offset;
	}

	public void setAnimationStyle(int animationStyle) {
		mPopupWindow.setAnimationStyle(animationStyle);
	}

	public void setAnchorView(View anchorView) {
		mAnchorView = anchorView;
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setWidth(int width) {
		mPopupWindow.setWidth(width);
	}

	public void setHeight(int height) {
		mPopupWindow.setHeight(height);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	/**
	 * setAnchorView must be called before this. Focusable and outside-touchable are set after
	 * showing, so update() is called to apply them to the window already on screen.
	 */
	public void show() {
		mPopupWindow.showAsDropDown(mAnchorView, mHorizontalOffset,
				mVerticalOffset);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		mShowing = true;
	}

	public void dismiss() {
		mPopupWindow.dismiss();
		mShowing = false;
	}

	public boolean isShowing() {
		return mShowing;
	}

	public ListView getListView() {
		return mListView;
	}

	public void setSelection(int position) {
		mListView.setSelection(position);
	}

	@Override
	public void onDismiss() {
		mShowing = false;
	}
}
