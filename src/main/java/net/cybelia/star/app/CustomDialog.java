/*
 * Shows a progress dialog styled by its own theme, with one text line for a message. The layout is
 * inflated and attached in the constructor, so setMessage works both before and after the dialog
 * is shown.
 */
package net.cybelia.star.app;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.cybelia.star.R;

/**
 * 自定义Progress对话框
 */
public class CustomDialog extends Dialog {
	private LayoutInflater mLayoutInflater;
	private TextView mTextMessage;
	private String mMessage;

	public CustomDialog(Context context) {
		this(context, null);
	}

	public CustomDialog(Context context, int messageId) {
		this(context, context.getString(messageId));
	}

	public CustomDialog(Context context, String message) {
		super(context, R.style.Theme_Dialog_Custom_ProgressBar);
		mLayoutInflater = LayoutInflater.from(context);
		mMessage = message;
		View layout = mLayoutInflater
				.inflate(R.layout.custom_progress_black, null);
		mTextMessage = (TextView) layout.findViewById(R.id.textMessage);
		setContentView(layout);
		// With a null message, the text defined in the layout stays in place.
		if (mMessage != null) {
			mTextMessage.setText(mMessage);
		}
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}
	
	/**
	 * Updates both the stored message and the label; getMessage returns the stored value, not the
	 * label's current text.
	 */
	public void setMessage(String message) {
		mMessage = message;
		mTextMessage.setText(message);
	}
	
	public String getMessage() {
		return mMessage;
	}
}
