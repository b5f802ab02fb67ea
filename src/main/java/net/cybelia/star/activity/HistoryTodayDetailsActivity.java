/*
 * Shows one historical event in detail. open starts it with an event id under "extra_id", and
 * onCreate queries HistoryEventDetail rows with that e_id, most recently updated first.
 * TranslateDataTask parses the first row's JSON off the main thread. Its onPostExecute fills the
 * title, the trimmed content and an optional picture with caption, then loads a native ad; with no
 * usable record it shows the empty text instead. The content text size is a layout dimension
 * scaled by a configured percentage, applied at creation and again through mCallback after the
 * user picks a size from the popup menu, whose share item sends the shown title and content.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.bmob.HistoryEventDetail;
import net.cybelia.star.data.HistoryEventListDetail;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.JsonUtils;
import net.cybelia.star.util.NormalUtils;

public class HistoryTodayDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every use is null-checked, so the layout need not contain this view.
     */
    private View mProgress;

    /**
     * the title text view
     */
    private TextView mTextTitle;

    /**
     * the back button
     */
    private ImageButton mBtnBack;

    /**
     * the option button
     */
    private ImageButton mBtnRight;

    /**
     * the text view of the empty
     */
    private TextView mTextEmpty;

    /**
     * the text view of the event's title
     */
    private TextView mTextEventTitle;

    /**
     * the text view of the event's content
     */
    private TextView mTextEventContent;

    /**
     * the text view of the picture's title
     */
    private TextView mTextPicTitle;

    /**
     * the image view of the picture
     */
    private ImageView mImagePic;

    /**
     * Built once by initMenu. Item ids 0 and 2, not list positions, select the action in
     * mPopupMenuClickListener.
     */
    private PopupMenu mPopupMenu;

    /**
     * the group of event
     */
    private View mGroupEvent;

    /**
     * Percentages indexed by the configured content text size index; a value of 120 makes the
     * content 1.2 times the base dimension.
     */
    private int[] mContentTextSizeValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_today_details);

        mProgress = findViewById(R.id.progress);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mTextEventTitle = (TextView) findViewById(R.id.textEventTitle);
        mTextEventContent = (TextView) findViewById(R.id.textEventContent);
        mTextPicTitle = (TextView) findViewById(R.id.textPicTitle);
        mImagePic = (ImageView) findViewById(R.id.imagePic);
        mGroupEvent = findViewById(R.id.groupEvent);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);

        mBtnBack.setOnClickListener(this);

        mBtnRight.setImageResource(R.drawable.ic_actionbar_menu);
        mBtnRight.setOnClickListener(this);
        mBtnRight.setVisibility(View.VISIBLE);

        mTextTitle.setText(R.string.details_label);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);

        int index = mConfig.getContentTextSizeIndex();
        int value = mContentTextSizeValues[index];
        // The multiply comes before the divide, so a 40 px dimension at 115 gives 4600 / 100 = 46
        // px, and 41 px at 110 gives 4510 / 100 = 45 px with the fraction dropped.
        int size = getResources().getDimensionPixelSize(R.dimen.history_today_text_size) * value / 100;
        // The size is already in pixels, so it is set as raw pixels rather than scaled pixels.
        mTextEventContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        // The menu must exist before any click on the right button.
        initMenu();

        Intent intent = getIntent();
        if (null != intent) {
            // open stores the event id under this same key.
            String id = intent.getStringExtra("extra_id");
            loadData(id);
        } else {
            finish();
        }
    }

    /**
     * Hides the content group and the empty text until the query callback or the task's
     * onPostExecute shows one of them.
     */
    private void loadData(String eventId) {
        if (null != mProgress) {
            mProgress.setVisibility(View.VISIBLE);
        }
        mTextEmpty.setVisibility(View.GONE);
        mGroupEvent.setVisibility(View.GONE);
        loadDataFromBmob(eventId);
    }

    private void loadDataFromBmob(String eventId) {
        BmobQuery<HistoryEventDetail> query = new BmobQuery<HistoryEventDetail>();
        // Several rows may share the id; the descending updatedAt order puts the most recently
        // updated first.
        query.addWhereEqualTo("e_id", eventId);
        query.order("-updatedAt");
        query.findObjects(new FindListener<HistoryEventDetail>() {
            @Override
            public void done(List<HistoryEventDetail> list, BmobException e) {
                // This runs for success and failure alike. On failure the error message is shown
                // in the empty text; with no usable record, the empty text is shown.
                if (null != e) {
                    if (null != mProgress) {
                        mProgress.setVisibility(View.GONE);
                    }
                    mTextEmpty.setVisibility(View.VISIBLE);
                    mTextEmpty.setText(e.getMessage());
                    return;
                }
                // Any success, including an empty list, goes to the task, which shows the no-data
                // text when nothing is usable.
                translateData(list);
            }
        });
    }

    private void translateData(List<HistoryEventDetail> allData) {
        new TranslateDataTask(allData).execute();
    }

    private void initMenu() {
        mPopupMenu = new PopupMenu(this);
        // 0: share, 2: content text size
        mPopupMenu.addItem(0L, R.drawable.ic_menu_share, R.string.share_label);
        mPopupMenu.addItem(2L, R.drawable.ic_menu_text_size, R.string.content_text_size);
        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The action follows the id given to addItem, not the row position, so reordering menu
            // items keeps each action.
            if (0L == id) {
                // Shares what the title and content views currently show.
                String title = mTextEventTitle.getText().toString();
                String content = mTextEventContent.getText().toString();
                shareText(title, content);
            } else if (2L == id) {
                // mCallback is handed to the size dialog so a newly chosen index can be applied to
                // the content view.
                displayContentTextSizeOptionsDialog(mCallback);
            }
            // The menu closes after either action and after a tap on any other id.
            mPopupMenu.dismiss();
        }
    };

    private Callback mCallback = new Callback() {
        @Override
        public void callback() {
            // Repeats the sizing from onCreate with the index read again from config; 40 px at 90
            // gives 36 px.
            int index = mConfig.getContentTextSizeIndex();
            int value = mContentTextSizeValues[index];
            int size = getResources().getDimensionPixelSize(R.dimen.history_today_text_size) * value / 100;
            mTextEventContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    };

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnRight == v) {
            if (null != mPopupMenu) {
                mPopupMenu.showAsDropDown(v);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with loadNativeAD, which runs only after a record is shown.
        destroyNativeAD();
    }

    /**
     * Parses the first query row off the main thread and returns null when there is no row, no
     * JSON or no parsed object.
     */
    private class TranslateDataTask extends AbstractAsyncTask<Void, HistoryEventListDetail> {

        private List<HistoryEventDetail> mAllData;

        public TranslateDataTask(List<HistoryEventDetail> allData) {
            mAllData = allData;
        }

        @Override
        protected HistoryEventListDetail doInBackground(Void... params) {
            HistoryEventListDetail historyEventlistDetail = null;

            if (!NormalUtils.isEmpty(mAllData)) {
                // Only the first row is used; given the query order it is the most recently
                // updated.
                HistoryEventDetail historyEventDetail = mAllData.get(0);
                if (null != historyEventDetail) {
                    String json = historyEventDetail.getJson();
                    if (!TextUtils.isEmpty(json)) {
                        historyEventlistDetail = JsonUtils.getInstance().toObject(json, HistoryEventListDetail.class);
                        if (null != historyEventlistDetail) {
                            historyEventlistDetail.translate(getBaseContext());
                        }
                    }
                }
            }

            return historyEventlistDetail;
        }

        @Override
        protected void onPostExecute(HistoryEventListDetail historyEventListDetail) {
            super.onPostExecute(historyEventListDetail);

            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }

            // A non-empty result array is required; otherwise the no-data text is shown.
            if (null != historyEventListDetail && null != historyEventListDetail.getResult()
                    && historyEventListDetail.getResult().length > 0) {
                mGroupEvent.setVisibility(View.VISIBLE);

                HistoryEventListDetail.EventDetailItem[] allEventDetailItem = historyEventListDetail.getResult();
                if (null != allEventDetailItem && allEventDetailItem.length > 0) {
                    // Only the first detail item is displayed.
                    HistoryEventListDetail.EventDetailItem eventDetailItem = allEventDetailItem[0];
                    if (null != eventDetailItem) {
                        mTextEventTitle.setText(eventDetailItem.getTitle());

                        String content = eventDetailItem.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            // Trimming only non-empty content means a null content is never
                            // dereferenced.
                            content = content.trim();
                        }
                        mTextEventContent.setText(content);

                        String picNo = eventDetailItem.getPicNo();
                        // picNo must be a non-empty string of digits; otherwise the picture and
                        // caption keep their current visibility.
                        if (!TextUtils.isEmpty(picNo) && TextUtils.isDigitsOnly(picNo)) {
                            // A count of 0 hides the picture and caption; a positive count shows
                            // only the first entry of getPicUrl.
                            if (Integer.parseInt(picNo) > 0) {
                                HistoryEventListDetail.PicData[] allPicData = eventDetailItem.getPicUrl();
                                if (null != allPicData && allPicData.length > 0) {
                                    HistoryEventListDetail.PicData picData = allPicData[0];
                                    String url = picData.getUrl();
                                    String title = picData.getPic_title();

                                    if (!TextUtils.isEmpty(url)) {
                                        // When image display is off, the default drawable is set
                                        // instead of loading the url, and the view still becomes
                                        // visible.
                                        if (NormalUtils.displayImage(getBaseContext())) {
                                            GlideDisplayUtils.display(getBaseContext(), mImagePic, url, R.drawable.ic_big_default, R.drawable.ic_big_loading);
                                        } else {
                                            mImagePic.setImageResource(R.drawable.ic_big_default);
                                        }

                                        mImagePic.setVisibility(View.VISIBLE);
                                    } else {
                                        mImagePic.setVisibility(View.GONE);
                                    }

                                    // The caption shows whenever the picture data has a non-empty
                                    // title, whether or not the url was empty.
                                    if (!TextUtils.isEmpty(title)) {
                                        mTextPicTitle.setText(title);
                                        mTextPicTitle.setVisibility(View.VISIBLE);
                                    } else {
                                        mTextPicTitle.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                mTextPicTitle.setVisibility(View.GONE);
                                mImagePic.setVisibility(View.GONE);
                            }
                        }

                    }
                }

                // The ad loads only after a usable record is shown.
                loadNativeAD();
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mTextEmpty.setText(R.string.no_data);
            }
        }
    }

    public static void open(Context context, String eventId) {
        // This key must match the one read in onCreate.
        Intent intent = new Intent(context, HistoryTodayDetailsActivity.class);
        intent.putExtra("extra_id", eventId);
        context.startActivity(intent);
    }
}
