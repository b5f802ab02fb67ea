/*
 * Adapts two parallel string arrays for a spinner-style widget. mOptions supplies the text shown
 * in each row and the row count, while mValues supplies what getItem returns for the same index.
 * The closed view uses a configurable layout and text view id; dropdown rows always use
 * spinner_drop_item with textTitle.
 */
package net.cybelia.star.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.cybelia.star.R;

public class StringArrayAdapter extends BaseAdapter {

    private Context mContext;

    private String[] mOptions;

    private String[] mValues;

    private LayoutInflater mLayoutInflater;

    private int mTextId;

    private int mLayoutId;

    /**
     * Uses the spinner_item layout and its textTitle view for the closed state.
     */
    public StringArrayAdapter(Context context, String[] options, String[] values) {
        this(context, options, values, R.layout.spinner_item, R.id.textTitle);
    }

    public StringArrayAdapter(Context context, String[] options, String[] values, int layoutId, int textId) {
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

    public String getValue(int position) {
        return mValues[position];
    }

    @Override
    public int getCount() {
        // The count comes from options alone, so values must be at least as long. With three
        // options and two values, getItem(2) throws ArrayIndexOutOfBoundsException.
        return mOptions.length;
    }

    @Override
    public Object getItem(int position) {
        return mValues[position];
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // The ViewHolder is kept in the view's tag for reuse, so a recycled view must come from
        // the same layout.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutId, parent, false);
            vh = new ViewHolder();
            vh.textTitle = (TextView) convertView.findViewById(mTextId);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        String item = getOption(position);
        if (item != null) {
            vh.textTitle.setText(item);
            // The padding value 5 is in pixels and is not scaled by density.
            vh.textTitle.setCompoundDrawablePadding(5);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.spinner_drop_item, parent, false);
            vh = new ViewHolder();
            vh.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        String item = getOption(position);
        if (item != null) {
            vh.textTitle.setText(item);
            vh.textTitle.setCompoundDrawablePadding(5);
        }
        return convertView;
    }

    private class ViewHolder {

        private TextView textTitle;
    }
}
