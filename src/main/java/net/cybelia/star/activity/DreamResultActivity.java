/*
 * Lists dream entries that match a keyword. onCreate reads the keyword from the intent, shows it
 * in the title and starts LoadDataTask, which queries and translates a DreamList. If the list has
 * items, they go into a new DreamResultAdapter. Tapping a row opens DreamDetailsActivity with that
 * entry's id, and open() is the launcher that sets the keyword extra onCreate expects.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.data.DreamList;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JuheUtils;

public class DreamResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView mListResult;
    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private TextView mTextEmpty;
    private View mProgress;

    /**
     * Null until a non-empty result arrives. Rows exist only after it is set, so onItemClick can
     * rely on it.
     */
    private DreamResultAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dream_result);

        mProgress = findViewById(R.id.progress);
        mListResult = (ListView) findViewById(R.id.listResult);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);

        mListResult.setOnItemClickListener(this);
        mBtnBack.setOnClickListener(this);

        Intent intent = getIntent();
        if (null != intent) {
            String keyword = intent.getStringExtra("extra_keyword");
            // The keyword is inserted into the keyword_result string as its format argument.
            String text = getString(R.string.keyword_result, keyword);
            mTextTitle.setText(text);

            loadData(keyword);
        } else {
            finish();
        }
    }

    private void loadData(String keyword) {
        new LoadDataTask().execute(keyword);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // get returns null for an out-of-range position, in which case the tap does nothing.
        DreamList.DreamItem item = mAdapter.get(position);
        if (null != item) {
            // 打开详情
            DreamDetailsActivity.open(this, item.getId());
        }
    }

    @Override
    public void onClick(View v) {

        if (v == mBtnBack) {

            finish();

        }
    }

    public static void open(Context context, String keyword) {

        Intent intent = new Intent(context, DreamResultActivity.class);
        intent.putExtra("extra_keyword", keyword);

        context.startActivity(intent);
    }

    private final class DreamResultAdapter extends BaseAdapter {

        /**
         * Backing array; a null array counts as zero rows.
         */
        private DreamList.DreamItem[] mAllDreams;

        public DreamResultAdapter(DreamList.DreamItem[] allDreams) {
            super();

            mAllDreams = allDreams;
        }

        @Override
        public int getCount() {
            if (null != mAllDreams) {
                return mAllDreams.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (null != mAllDreams && position >= 0 && position < mAllDreams.length) {
                return mAllDreams[position];
            }
            return null;
        }

        public DreamList.DreamItem get(int position) {
            if (null != mAllDreams && position >= 0 && position < mAllDreams.length) {
                return mAllDreams[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the entry's own id is read from the item in onItemClick.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row view is inflated only when no recycled one is passed in. Its text views are
            // cached in a ViewHolder tag, so recycled rows skip the lookups.
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.dream_result_item, parent, false);

                holder = new ViewHolder();
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                holder.textDesc = (TextView) convertView.findViewById(R.id.textDesc);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DreamList.DreamItem item = get(position);
            // A null entry leaves the recycled row's previous text in place.
            if (null != item) {
                holder.textName.setText(item.getTitle());
                holder.textDesc.setText(item.getDes());
            }

            return convertView;
        }

        private class ViewHolder {

            private TextView textName;
            private TextView textDesc;
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<String, DreamList> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The empty text is not hidden here; it keeps its state until onPostExecute sets it.
            if (null != mProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected DreamList doInBackground(String... params) {
            DreamList data = null;

            if (null != params && params.length > 0) {
                String keyword = params[0];

                data = JuheUtils.queryDream(keyword);
                if (null != data) {
                    // With no keyword argument, or a null response, the task returns null and
                    // nothing is translated.
                    data.translate(getBaseContext());
                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(DreamList data) {
            super.onPostExecute(data);

            if (null != data) {
                DreamList.DreamItem[] players = data.getResult();
                // A null response, a null item array and an empty array all end in the empty text.
                // Only a non-empty array creates and sets a new adapter.
                if (null != players && players.length > 0) {
                    mAdapter = new DreamResultAdapter(players);
                    mListResult.setAdapter(mAdapter);

                    mTextEmpty.setVisibility(View.GONE);
                } else {
                    mTextEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
            }

            // The progress view is hidden in every case, after the list or the empty text has been
            // settled.
            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }
        }

    }

}
