/*
 * Shows the compatibility result for a man's and a woman's zodiac sign passed as intent extras by
 * open. onCreate reads the extras with -1 as the missing marker, sets a generic title and starts
 * LoadDataTask, which reads the asset named by the pair, parses it into a ZodiacMatch and
 * translates it off the UI thread. On success the title is rebuilt from the sign names stored in
 * the result and the text is loaded into the WebView; otherwise a no-data message is shown. The
 * text-size button opens a dialog whose callback reapplies the zoom from the shared size table.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.bmob.ZodiacMatch;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

/**
 * 生肖配对 - 结果
 */
public class ZodiacMatchResultActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Both keys are private, so open below is the shown way to supply the pair.
   */
  private static final String EXTRA_MAN = "extra_man";
  private static final String EXTRA_WOMAN = "extra_woman";
  /** 男生肖 */
  private int mManZodiac;
  /** 女生肖 */
  private int mWomanZodiac;
  /** 进度 */
  private View mProgress;
  /** 内容区 */
  private WebView mWebContent;
  /** 标题 */
  private TextView mTextTitle;
  /** 返回 */
  private ImageButton mBtnBack;
  /** 空数据 */
  private TextView mTextEmpty;
  /** 右按钮 */
  private ImageButton mBtnRight;
  /** 生肖选项 */
  private String[] mZodiacOptions = null;
  /** 内容文字大小值 */
  private int[] mContentTextSizeValues;
  /** 回调 */
  private Callback mCallback = new Callback() {
    @Override
    public void callback() {
      int index = mConfig.getContentTextSizeIndex();
      // The index chosen in the dialog selects a zoom value and must be within
      // mContentTextSizeValues.
      mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_zodiac_match_result);

    mProgress = findViewById(R.id.progress);
    mWebContent = (WebView) findViewById(R.id.webContent);
    mTextTitle = (TextView) findViewById(R.id.textTitle);
    mBtnBack = (ImageButton) findViewById(R.id.btnBack);
    mTextEmpty = (TextView) findViewById(R.id.textEmpty);
    mBtnRight = (ImageButton) findViewById(R.id.btnRight);
    mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
    mBtnRight.setVisibility(View.VISIBLE);

    // The page area is painted with the window background colour rather than WebView's default.
    mWebContent.setBackgroundColor(getResources().getColor(R.color.window_background));

    // 获取内容文字大小值
    mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);

    // 设置WebView的文字大小
    int index = mConfig.getContentTextSizeIndex();
    // Applied before loading so the first result already uses the saved zoom.
    mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

    mBtnBack.setOnClickListener(this);
    mBtnRight.setOnClickListener(this);

    // Read before loadData starts, because onPostExecute indexes this array with the signs from
    // the result.
    mZodiacOptions = getResources().getStringArray(R.array.zodiac_options);

    Intent intent = getIntent();
    if (intent != null) {
      // A missing extra becomes -1, which makes loadData skip loading and keeps the generic title.
      mManZodiac = intent.getIntExtra(EXTRA_MAN, -1);
      mWomanZodiac = intent.getIntExtra(EXTRA_WOMAN, -1);

      // 设置初始标题
      mTextTitle.setText(R.string.zodiac_match_title);

      loadData();
    } else {
      // Without an intent there is no pair to show, so the screen closes.
      finish();
    }
  }

  /**
   * 加载数据
   */
  private void loadData() {
    // Only non-negative positions start a task.
    if (mManZodiac >= 0 && mWomanZodiac >= 0) {
      Integer[] params = new Integer[] { mManZodiac, mWomanZodiac };
      new LoadDataTask().execute(params);
    }
  }

  /**
   * 加载数据任务
   * 
   */
  private class LoadDataTask extends AbstractAsyncTask<Integer, ZodiacMatch> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (mProgress != null) {
        mProgress.setVisibility(View.VISIBLE);
      }
      mTextEmpty.setVisibility(View.GONE);
      mWebContent.setVisibility(View.GONE);
    }

    @Override
    protected ZodiacMatch doInBackground(Integer... params) {
      ZodiacMatch result = null;

      if (params != null && params.length > 1) {
        int man = params[0];
        int woman = params[1];

        String file = "file:///android_asset/zodiac_match/zodiac_match_%s_%s.json";
        // Example: man 0 and woman 5 give zodiac_match_0_5.json.
        file = String.format(file, man, woman);
        String json = readAsset(file);
        if (!TextUtils.isEmpty(json)) {
          result = JsonUtils.getInstance().toObject(json, ZodiacMatch.class);
          if (result != null) {
            result.translate(getBaseContext());
          }
        }
      }

      return result;
    }

    @Override
    protected void onPostExecute(ZodiacMatch result) {
      super.onPostExecute(result);
      if (mProgress != null) {
        mProgress.setVisibility(View.GONE);
      }
      if (result != null) {
        // The names come from the parsed result's man and woman fields, not from the extras, so
        // those fields must be valid indexes into mZodiacOptions or this line throws.
        String man = mZodiacOptions[result.getMan()];
        String woman = mZodiacOptions[result.getWoman()];
        // 标题
        String title = getString(R.string.zodiac_match_title_format, man, woman);
        mTextTitle.setText(title);

        String content = result.getResult();
        mTextEmpty.setVisibility(View.GONE);
        mWebContent.setVisibility(View.VISIBLE);
        // The view is made visible before loading the content, the reverse of the blood-type
        // screen; both end with the page shown.
        loadWeb(mWebContent, content);
      } else {
        mTextEmpty.setVisibility(View.VISIBLE);
        mWebContent.setVisibility(View.GONE);
        mTextEmpty.setText(R.string.no_data);
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (mBtnBack == v) {
      finish();
    } else if (mBtnRight == v) {
      displayContentTextSizeOptionsDialog(mCallback);
    }
  }

  /**
   * 打开
   * @param context Context
   * @param man 男
   * @param woman 女
   */
  public static void open(Context context, int man, int woman) {
    // ZodiacMatchActivity calls this for both the spinner search and the celebrity list, passing
    // sign positions.
    Intent intent = new Intent(context, ZodiacMatchResultActivity.class);
    intent.putExtra(EXTRA_MAN, man);
    intent.putExtra(EXTRA_WOMAN, woman);
    context.startActivity(intent);
  }
}
