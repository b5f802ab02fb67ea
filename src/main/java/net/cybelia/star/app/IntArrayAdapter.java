/*
 * Pairs display strings with int values for a spinner: each position shows mOptions[position] and
 * gives mValues[position] as its item. getView uses a layout and text view id chosen by the
 * caller, while getDropDownView always uses the fixed drop-down layout. Both reuse rows through a
 * ViewHolder kept in the view's tag.
 */
package net.cybelia.star.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.cybelia.star.R;

public class IntArrayAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private String[] mOptions;
	private int[] mValues;
	private int mLayoutId;
	private int mTextId;

	/**
	 * Defaults to the spinner item layout and its textTitle view.
	 */
	public IntArrayAdapter(Context context, String[] options, int[] values) {
		this(context, options, values, R.layout.spinner_item, R.id.textTitle);
	}

	public IntArrayAdapter(Context context, String[] options, int[] values,
			int layoutId, int textId) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mOptions = options;
		mValues = values;
		mLayoutId = layoutId;
		mTextId = textId;
	}

	public String getOption(int position) {
		return mOptions[position];
	}

	public int getValue(int position) {
		return mValues[position];
	}

	@Override
	public int getCount() {
		// The count follows mOptions, so mValues must be at least as long for getItem and getValue
		// to cover every position.
		return mOptions.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the int value boxed as an Integer, not the label.
		return mValues[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutId, parent, false);
			holder = new ViewHolder();
			holder.textTitle = (TextView) convertView.findViewById(mTextId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String option = getOption(position);
		// A null option leaves the previous text on a recycled row.
		if (option != null) {
			holder.textTitle.setText(option);
			// Sets 5 pixels of padding between the text and any compound drawable the layout
			// defines.
			holder.textTitle.setCompoundDrawablePadding(5);
		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.spinner_drop_item,
					parent, false);
			holder = new ViewHolder();
			holder.textTitle = (TextView) convertView
					.findViewById(R.id.textTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String option = getOption(position);
		if (option != null) {
			holder.textTitle.setText(option);
			holder.textTitle.setCompoundDrawablePadding(5);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView textTitle;
	}
}
