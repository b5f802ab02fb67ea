/*
 * Loads discover entries off the main thread and shows them in a grid, padded with empty cells so
 * the last row is full. Entry names come from online config under "discover_list" and fall back to
 * a string-array resource. They are passed with an XML resource to getDisplayDiscover, and the
 * returned DiscoverData list fills the adapter, whose taps go to itemClick. While its view exists
 * the fragment is registered with the default EventBus, and an "event_update_new" string redraws
 * the grid.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;
import net.cybelia.star.view.RichText;

public class DiscoverFragment extends AbstractDiscoverFragment implements AdapterView.OnItemClickListener {

    private Context mContext;
    private GridView mGridDiscover;
    private TextView mTextEmpty;
    private View mProgress;
    private View mLineOfButton;
    /**
     * Fallback entry names, read in onCreateView and used by the background task when online
     * config gives nothing.
     */
    private String[] mDefaultDiscoverList;
    /**
     * Column count from an integer resource, used to pad the list. It has to be positive, because
     * zero would make the modulo throw.
     */
    private int mGridNumColumns;
    private DiscoverAdapter mAdapter;
    private LayoutInflater mLayoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;

        final View view = inflater.inflate(R.layout.fragment_discover, container, false);
        mGridDiscover = (GridView) view.findViewById(R.id.gridDiscover);
        mTextEmpty = (TextView) view.findViewById(R.id.textEmpty);
        mProgress = view.findViewById(R.id.progress);
        mLineOfButton = view.findViewById(R.id.lineOfButton);
        mGridDiscover.setOnItemClickListener(this);

        mDefaultDiscoverList = getResources().getStringArray(R.array.default_discover_list);
        mGridNumColumns = getResources().getInteger(R.integer.grid_num_columns);

        // Paired with unregister in onDestroyView, so events arrive only while this view exists.
        EventBus.getDefault().register(this);

        loadData();

        return view;
    }

    private void loadData() {
        new LoadDataAsyncTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for every posted String, and other strings are
     * ignored. Redrawing calls getView again, which reads isNew() from each item anew.
     */
    public void onEventMainThread(String s) {
        if ("event_update_new".equals(s)) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // Padding cells yield null here, so itemClick receives null for them.
            itemClick(mAdapter.get(position));
        }
    }

    private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<DiscoverData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<DiscoverData> doInBackground(Void... params) {
            List<String> onlineList = OnlineConfigAgent.getInstance().getConfigParams("discover_list");

            // A null or empty online config falls back to the default resource list.
            if (NormalUtils.isEmpty(onlineList)) {
                onlineList = Arrays.asList(mDefaultDiscoverList);
            }

            final List<DiscoverData> displayList = getDisplayDiscover(mContext, R.xml.discover_list, onlineList);
            final List<DiscoverData> result = new ArrayList<>();

            if (!NormalUtils.isEmpty(displayList)) {
                result.addAll(displayList);

                // Pad the last grid row with empty cells
                final int remainder = result.size() % mGridNumColumns;
                if (remainder != 0) {
                    final int emptyCount = mGridNumColumns - remainder;
                    if (emptyCount > 0) {
                        for (int i = 0; i < emptyCount; i++) {
                            result.add(null);
                        }
                    }
                }
            }

            // Returns an empty list, never null, when nothing is displayable.
            return result;
        }

        @Override
        protected void onPostExecute(List<DiscoverData> result) {
            super.onPostExecute(result);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            // With no entries, the empty-text view shows and the button line hides; otherwise the
            // reverse. The progress view is hidden in both cases.
            if (!NormalUtils.isEmpty(result)) {
                mAdapter = new DiscoverAdapter(result);
                mGridDiscover.setAdapter(mAdapter);
                mTextEmpty.setVisibility(View.GONE);
                mLineOfButton.setVisibility(View.VISIBLE);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mLineOfButton.setVisibility(View.GONE);
            }
        }

    }

    private class DiscoverAdapter extends BaseAdapter {

        private List<DiscoverData> mAllData;

        public DiscoverAdapter(List<DiscoverData> data) {
            mAllData = data;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            } else {
                return 0;
            }
        }

        /**
         * getItem and get share the same bounds check and return null outside the list and for
         * padding cells.
         */
        @Override
        public Object getItem(int position) {
            if (mAllData == null || position < 0 || position >= mAllData.size()) {
                return null;
            }
            return mAllData.get(position);
        }

        public DiscoverData get(int position) {
            if (mAllData == null || position < 0 || position >= mAllData.size()) {
                return null;
            }
            return mAllData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Real entries use their own id; padding cells fall back to the position.
            final DiscoverData item = get(position);
            if (item != null) {
                return item.getId();
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.discover_item, parent, false);
                holder = new ViewHolder();
                holder.iconDiscover = (RichText) convertView.findViewById(R.id.iconDiscover);
                holder.iconFlag = (ImageView) convertView.findViewById(R.id.iconFlag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DiscoverData data = get(position);
            // Padding cells and recycled views both pass through here, so the null branch clears
            // icon, flag and text to keep a reused cell from showing stale content.
            if (data != null) {
                String name = data.getName();
                int iconId = data.getIcon();
                int iconFlag = data.getFlagIcon();
                boolean isNew = data.isNew();
                // The flag image and its visibility are set in both branches for the same
                // recycling reason.
                if (isNew) {
                    holder.iconFlag.setImageResource(iconFlag);
                    holder.iconFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.iconFlag.setImageResource(0);
                    holder.iconFlag.setVisibility(View.GONE);
                }
                holder.iconDiscover.setImageResource(iconId);
                holder.iconDiscover.setText(name);
            } else {
                holder.iconFlag.setImageResource(0);
                holder.iconFlag.setVisibility(View.GONE);
                holder.iconDiscover.setImageResource(0);
                holder.iconDiscover.setText("");
            }

            return convertView;
        }

        private class ViewHolder {
            private RichText iconDiscover;
            private ImageView iconFlag;
        }
    }

}
