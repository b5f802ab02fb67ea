/*
 * Search screen that keeps a history of keywords as KeywordRecord rows through LitePal. Each
 * search saves or refreshes its record, then opens DreamResultActivity with the keyword.
 * LoadKeywordsTask loads the history newest first: once at start with the progress view, and again
 * silently after each successful save. Each row can repeat its search or delete its record. The
 * title comes from mTitle, which DiscoverBaseActivity.onCreate fills from the launching intent, so
 * super.onCreate must run before it is read.
 */
package net.cybelia.star.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.litepal.KeywordRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DreamSearchActivity extends DiscoverBaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    private ListView mListKeyword;
    private EditText mEditKeywords;
    private ImageButton mBtnSearch;
    private TextView mTextEmpty;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private View mProgress;

    /**
     * Replaced by a new adapter each time LoadKeywordsTask returns a non-empty list, and null
     * before that.
     */
    private KeywordAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dream_search);

        mListKeyword = (ListView) findViewById(R.id.listKeyword);
        mEditKeywords = (EditText) findViewById(R.id.editKeywords);
        mBtnSearch = (ImageButton) findViewById(R.id.btnSearch);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mProgress = findViewById(R.id.progress);

        mListKeyword.setOnItemClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mEditKeywords.setOnEditorActionListener(this);

        mTextTitle.setText(mTitle);

        hiddenInputMethod();

        // True shows the progress view during this first load; the reload after a save passes
        // false.
        loadKeywords(true);
    }

    private void search(String keywords) {
        // Null and empty text are rejected, but whitespace-only text is not and is searched as it
        // stands.
        if (!TextUtils.isEmpty(keywords)) {
            // Writing the text back matters for history taps, so the field shows the chosen
            // keyword with the cursor at its end.
            mEditKeywords.setText(keywords);
            mEditKeywords.setSelection(keywords.length());

            insertKeyword(keywords);

            // The results screen opens at once and does not wait for the history write to finish.
            DreamResultActivity.open(this, keywords);
        } else {
            displayInputError(mEditKeywords, R.string.keyword_is_empty);
        }

    }

    private void insertKeyword(final String keyword) {
        // The lookup and write run on the io scheduler, and the reply is observed on the main
        // thread, where the list may be refreshed.
        Observable.just(keyword).map(new Func1<String, Boolean>() {

            @Override
            public Boolean call(String t) {

                // An existing keyword only has its updatedAt bumped, so a repeat search moves it
                // to the top instead of adding a duplicate row.
                if (DataSupport.isExist(KeywordRecord.class, "keyword = ?", t)) {
                    // Timestamps are whole seconds, so 12,345 ms is stored as 12.
                    long updatedAt = System.currentTimeMillis() / 1000;
                    ContentValues values = new ContentValues();
                    values.put("updatedAt", updatedAt);

                    int update = DataSupport.updateAll(KeywordRecord.class, values, "keyword = ?", t);
                    if (update > 0) {
                        return true;
                    }
                } else {
                    long createdAt = System.currentTimeMillis() / 1000;
                    long updatedAt = createdAt;
                    KeywordRecord record = new KeywordRecord(t, createdAt, updatedAt);

                    if (record.save()) {
                        return true;
                    }
                }

                // False when the update matched no rows or the save failed; the subscriber then
                // skips the reload.
                return false;
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {

            @Override
            public void call(Boolean t) {
                // The null check avoids unboxing a null Boolean.
                if (null != t && t) {
                    loadKeywords(false);
                }
            }

        });
    }

    private void loadKeywords(boolean displayError) {
        new LoadKeywordsTask(displayError).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mAdapter) {

            // get returns null for a bad position. A record without keyword text shows a toast
            // instead of searching.
            KeywordRecord record = mAdapter.get(position);
            if (null != record) {
                String keywords = record.getKeyword();
                if (null != keywords) {
                    search(keywords);
                } else {
                    toast(R.string.keyword_is_empty);
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action runs a search. Returning false leaves the event unconsumed, so
        // default handling still applies.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            search(mEditKeywords.getText().toString());
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        if (v == mBtnBack) {

            finish();

        } else if (v == mBtnSearch) {

            search(mEditKeywords.getText().toString());

        }
    }

    private final class KeywordAdapter extends BaseAdapter {

        private List<KeywordRecord> mAllData;

        public KeywordAdapter(List<KeywordRecord> data) {
            super();

            mAllData = data;
        }

        public KeywordRecord get(int position) {
            if (null != mAllData && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        public boolean remove(KeywordRecord data) {
            if (null != mAllData && null != data) {
                return mAllData.remove(data);
            }
            return false;
        }

        @Override
        public int getCount() {
            if (null != mAllData) {
                return mAllData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (null != mAllData && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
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

            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.keywords_item, parent, false);

                holder = new ViewHolder();
                holder.textKeywords = (TextView) convertView.findViewById(R.id.textKeywords);
                holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The delete listener is set again on every bind because a recycled row may have shown
            // a different record. Each listener captures the record bound to this row.
            final KeywordRecord data = get(position);
            if (null != data) {
                holder.textKeywords.setText(data.getKeyword());

                // 设置删除按钮的点击监听器
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 从数据库删除指定实例
                        int deleteCount = DataSupport.delete(KeywordRecord.class, data.getId());

                        // 删除成功则更新列表
                        if (deleteCount > 0) {
                            // The in-memory list changes only after the database reports a deleted
                            // row, keeping the two in step. The empty text then follows the
                            // remaining count, so deleting the last row shows it.
                            mAdapter.remove(data);
                            mAdapter.notifyDataSetChanged();

                            if (mAdapter.getCount() > 0) {
                                mTextEmpty.setVisibility(View.GONE);
                            } else {
                                mTextEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                });
            }

            return convertView;
        }

        private class ViewHolder {

            private TextView textKeywords;
            private ImageButton btnDelete;
        }

    }

    private class LoadKeywordsTask extends AbstractAsyncTask<Void, List<KeywordRecord>> {

        /**
         * Set from loadKeywords' displayError argument, it only decides whether the progress view
         * is shown and hidden.
         */
        private boolean mDisplayProgress;

        public LoadKeywordsTask(boolean displayProgress) {
            super();

            mDisplayProgress = displayProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (null != mProgress && mDisplayProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<KeywordRecord> doInBackground(Void... params) {
            // Ordered by newest updatedAt first, so the most recently searched keywords lead the
            // list.
            return DataSupport.order("updatedAt desc").find(KeywordRecord.class);
        }

        @Override
        protected void onPostExecute(List<KeywordRecord> result) {
            super.onPostExecute(result);

            if (null != mProgress && mDisplayProgress) {
                mProgress.setVisibility(View.GONE);
            }

            // A null or empty result shows the empty text and sets no new adapter.
            if (!NormalUtils.isEmpty(result)) {
                mTextEmpty.setVisibility(View.GONE);
                mAdapter = new KeywordAdapter(result);
                mListKeyword.setAdapter(mAdapter);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
            }
        }
    }
}
