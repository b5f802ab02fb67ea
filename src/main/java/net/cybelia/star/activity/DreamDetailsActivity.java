/*
 * Shows one dream interpretation fetched by its string id. onCreate wires the views, applies the
 * saved content text size, builds the popup menu and starts LoadDataTask, whose result fills the
 * title and a newline-joined body. The header's right button opens that menu. Its share item
 * passes the shown title and body to shareText, and its text-size item hands mCallback to
 * displayContentTextSizeOptionsDialog. mCallback recomputes the body size from the stored index
 * with the same formula onCreate uses, so the two must be changed together.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.data.DreamDetail;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JuheUtils;

public class DreamDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private TextView mTextTitle;
    private TextView mTextDreamTitle;
    private TextView mTextDreamContent;
    private TextView mTextEmpty;
    private View mProgress;
    private View mGroupDream;

    /**
     * Per-index percentages read from resources; the stored size index must lie within this
     * array's range.
     */
    private int[] mContentTextSizeValues;
    private PopupMenu mPopupMenu;

    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Matched against the ids given to addItem in initMenu: 0 for share, 2 for text size.
            // The menu is dismissed after any item, including one matching neither branch.
            if (0L == id) { // 分享

                // 分享文字
                String title = mTextDreamTitle.getText().toString();
                String content = mTextDreamContent.getText().toString();
                shareText(title, content);

            } else if (2 == id) { // 文字大小

                displayContentTextSizeOptionsDialog(mCallback);

            }

            mPopupMenu.dismiss();
        }

    };

    /**
     * 更改内容大小的回调
     */
    private Callback mCallback = new Callback() {

            @Override
            public void callback() {
                int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
                int contentTextSizeValue = mContentTextSizeValues[contentTextSizeIndex];
                int contentSize = getResources().getDimensionPixelSize(R.dimen.history_today_text_size);
                // Integer math truncates. A 48 px base with a value of 120 gives 48 * 120 / 100 =
                // 57 px, with the 57.6 cut down.
                int textSize = contentSize * contentTextSizeValue / 100;

                mTextDreamContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dream_details);

        mProgress = findViewById(R.id.progress);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mTextDreamTitle = (TextView) findViewById(R.id.textDreamTitle);
        mTextDreamContent = (TextView) findViewById(R.id.textDreamContent);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mGroupDream = findViewById(R.id.groupDream);

        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.details_label);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_menu);
        mBtnRight.setOnClickListener(this);
        mBtnRight.setVisibility(View.VISIBLE);

        // 内容大小
        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
        int contentTextSizeValue = mContentTextSizeValues[contentTextSizeIndex];
        int contentSize = getResources().getDimensionPixelSize(R.dimen.history_today_text_size);
        int textSize = contentSize * contentTextSizeValue / 100;
        // Pixel units are required because textSize already comes from getDimensionPixelSize; the
        // default unit would scale it a second time.
        mTextDreamContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        initMenu();

        Intent intent = getIntent();
        if (null != intent) {
            // Read as a String, so open() must put a String. An extra stored under another type
            // reads as null.
            String id = intent.getStringExtra("extra_id");

            loadData(id);
        } else {
            finish();
        }
    }

    private void loadData(String id) {
        new LoadDataTask().execute(id);
    }

    private void initMenu() {
        mPopupMenu = new PopupMenu(this);

        mPopupMenu.addItem(0L, R.drawable.ic_menu_share, R.string.share_label);
        mPopupMenu.addItem(2L, R.drawable.ic_menu_text_size, R.string.content_text_size);
        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    private class LoadDataTask extends AbstractAsyncTask<String, DreamDetail> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (null != mProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }

            // Both the empty text and the content group stay hidden until the result decides which
            // one to show.
            mTextEmpty.setVisibility(View.GONE);
            mGroupDream.setVisibility(View.GONE);
        }

        @Override
        protected DreamDetail doInBackground(String... params) {
            DreamDetail data = null;

            if (null != params && params.length > 0) {
                String id = params[0];

                data = JuheUtils.queryDreamDetail(id);
                if (null != data) {
                    // Only a non-null response is translated; with no id argument the task returns
                    // null.
                    data.translate(getBaseContext());
                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(DreamDetail data) {
            super.onPostExecute(data);

            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }
            if (null != data) {
                // A response without a result still shows the group, leaving the title and body
                // views unchanged.
                mGroupDream.setVisibility(View.VISIBLE);

                DreamDetail.DreamResult result = data.getResult();
                if (null != result) {
                    mTextDreamTitle.setText(result.getTitle());

                    String[] list = result.getList();
                    // Each entry gets a trailing newline, so ["a", "b"] becomes "a\nb\n". An empty
                    // or null list gives an empty body.
                    StringBuffer buffer = new StringBuffer();
                    if (null != list && list.length > 0) {
                        for (String text : list) {
                            buffer.append(text);
                            buffer.append("\n");
                        }
                    }
                    mTextDreamContent.setText(buffer.toString());
                }

                mTextEmpty.setVisibility(View.GONE);
                mTextEmpty.setText("");
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mTextEmpty.setText(R.string.no_data);
            }
        }

    }

    @Override
    public void onClick(View v) {

        if (mBtnBack == v) {

            finish();

        } else if (mBtnRight == v) {

            if (null != mPopupMenu) {
                mPopupMenu.showAsDropDown(mBtnRight);
            }

        }
    }

    /**
     * Puts the id as a String extra, matching what onCreate reads.
     */
    public static void open(Context context, String id) {
        Intent intent = new Intent(context, DreamDetailsActivity.class);
        intent.putExtra("extra_id", id);
        context.startActivity(intent);
    }

}
