/*
 * Loads hot discover entries off the main thread and lays them out in a TableLayout, at most five
 * per row, each with an icon, a title and an optional new-item flag. Names come from online config
 * under "hot_discover_list", fall back to a string-array resource, and go through
 * getDisplayDiscover with an XML resource. Taps go through one shared listener that reads the
 * DiscoverData from the view tag, calls itemClick, then hides that cell's flag.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DiscoverUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;

public class HotDiscoverFragment extends AbstractDiscoverFragment {

    /**
     * Cells per table row; displayData starts a new row whenever its count of placed items is a
     * multiple of this.
     */
    private static final int MAX_COUNT_ROW = 5;

    private Context mContext;
    private TableLayout mTableDiscover;
    private String[] mDefaultHotDiscoverList;
    private LayoutInflater mLayoutInflater;
    private Configuration mConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;

        View view = inflater.inflate(R.layout.fragment_hot_discover, container, false);
        mTableDiscover = (TableLayout) view.findViewById(R.id.tableDiscover);
        mConfig = Configuration.getInstance(mContext);

        mDefaultHotDiscoverList = getResources().getStringArray(R.array.default_hot_discover_list);

        loadData();

        return view;
    }

    private void loadData() {
        new LoadDataAsyncTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void displayData(List<DiscoverData> data) {
        // Null or empty data clears the table; otherwise rows are appended to whatever the table
        // already holds.
        if (data != null && data.size() > 0) {
            TableRow rowDiscover = null;
            int index = 0;
            for (DiscoverData item : data) {
                // Null items are skipped without advancing index, so they leave no gap: 12 entries
                // with 2 nulls place 10 cells in rows of 5 and 5.
                if (item == null) {
                    continue;
                }
                if (index % MAX_COUNT_ROW == 0) {
                    rowDiscover = new TableRow(mContext);
                    mTableDiscover.addView(rowDiscover);
                }
                // rowDiscover is always set by now, because index starts at 0 and the first placed
                // item creates a row.
                if (rowDiscover != null) {
                    View view = mLayoutInflater.inflate(R.layout.discover_hot_item, rowDiscover, false);
                    TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
                    ImageView iconDiscover = (ImageView) view.findViewById(R.id.iconDiscover);
                    ImageView iconFlag = (ImageView) view.findViewById(R.id.iconFlag);
                    // The item is stored in the tag so the shared click listener can tell which
                    // entry was tapped.
                    view.setTag(item);
                    view.setOnClickListener(mOnClickListener);

                    String title = item.getName();
                    int iconId = item.getIcon();
                    int flagIcon = item.getFlagIcon();

                    int id = item.getId();
                    boolean isNew;
                    // The psychological-test entry takes its new flag from Configuration; every
                    // other entry asks DiscoverUtils by its id.
                    if (R.id.id_psychological_test == id) {
                        isNew = mConfig.getUpdatedOfPsychologicalTest();
                    } else {
                        isNew = DiscoverUtils.getNew(mContext, id);
                    }
                    if (isNew) {
                        iconFlag.setImageResource(flagIcon);
                        iconFlag.setVisibility(View.VISIBLE);
                    } else {
                        iconFlag.setImageResource(0);
                        iconFlag.setVisibility(View.GONE);
                    }
                    iconDiscover.setImageResource(iconId);
                    textTitle.setText(title);

                    rowDiscover.addView(view);
                    index++;
                }
            }
        } else {
            mTableDiscover.removeAllViews();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof DiscoverData) {
                DiscoverData item = (DiscoverData) obj;

                ImageView iconFlag = (ImageView) v.findViewById(R.id.iconFlag);
                // The flag is hidden only on this cell's view after itemClick returns; this
                // listener stores nothing about it.
                itemClick(item);

                iconFlag.setImageResource(0);
                iconFlag.setVisibility(View.GONE);
            }
        }

    };

    private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<DiscoverData>> {

        @Override
        protected List<DiscoverData> doInBackground(Void... params) {
            // A null or empty online config falls back to the default resource list.
            List<String> onlineList = OnlineConfigAgent.getInstance().getConfigParams("hot_discover_list");

            if (NormalUtils.isEmpty(onlineList)) {
                onlineList = Arrays.asList(mDefaultHotDiscoverList);
            }

            return getDisplayDiscover(mContext, R.xml.discover_hot_list, onlineList);
        }

        @Override
        protected void onPostExecute(List<DiscoverData> result) {
            super.onPostExecute(result);
            // Runs on the main thread, where the table can be changed.
            displayData(result);
        }
    }
}
