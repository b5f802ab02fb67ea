/*
 * Shows the character description of the chosen zodiac sign: the spinner position indexes a fixed
 * table of twelve HTML asset paths, and LoadDataTask reads that asset, passes it through
 * TranslateUtils off the UI thread and loads the text into a WebView. Unlike the blood-type
 * screen, onCreate loads at once after filling the spinner, so a page appears without pressing
 * search, using whatever position the spinner reports right after its adapter is set. Search
 * reloads for the current selection, and the text-size button opens a dialog whose callback
 * reapplies the zoom from the shared size table.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.TranslateUtils;

/**
 * 12生肖性格
 */
public class ZodiacCharacterActivity extends DiscoverBaseActivity implements View.OnClickListener {
  /**
   * Twelve paths indexed by spinner position, so their order must follow the order of
   * zodiac_options; position 0 is the first path, position 11 the last.
   */
  private static final String[] ZODIAC_CHARACTER = new String[] { "file:///android_asset/character/zodiac/mouse.html", "file:///android_asset/character/zodiac/cattle.html",
      "file:///android_asset/character/zodiac/tiger.html", "file:///android_asset/character/zodiac/rabbit.html", "file:///android_asset/character/zodiac/dragon.html",
      "file:///android_asset/character/zodiac/snake.html", "file:///android_asset/character/zodiac/horse.html", "file:///android_asset/character/zodiac/sheep.html",
      "file:///android_asset/character/zodiac/monkey.html", "file:///android_asset/character/zodiac/chicken.html", "file:///android_asset/character/zodiac/dog.html",
      "file:///android_asset/character/zodiac/pig.html" };
  /** 生肖 */
  private Spinner mSpinnerZodiac;
  /** 搜索 */
  private Button mBtnSearch;
  /** 生肖适配器 */
  private StringArrayAdapter mAdapter;
  /** 进度 */
  private View mProgress;
  /** 内容区 */
  private WebView mWebContent;
  /** 标题 */
  private TextView mTextTitle;
  /** 返回 */
  private ImageButton mBtnBack;
  /** 右按钮 */
  private ImageButton mBtnRight;
  /** 内容文字大小值 */
  private int[] mContentTextSizeValues;
  /** 回调 */
  private Callback mCallback = new Callback() {
    @Override
    public void callback() {
      int index = mConfig.getContentTextSizeIndex();
      // The config index chosen in the dialog selects a zoom value from mContentTextSizeValues and
      // must be within that array.
      mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_zodiac_character);

    mProgress = findViewById(R.id.progress);
    mWebContent = (WebView) findViewById(R.id.webContent);
    mTextTitle = (TextView) findViewById(R.id.textTitle);
    mBtnBack = (ImageButton) findViewById(R.id.btnBack);
    mSpinnerZodiac = (Spinner) findViewById(R.id.spinnerZodiac);
    mBtnSearch = (Button) findViewById(R.id.btnSearch);

    mBtnRight = (ImageButton) findViewById(R.id.btnRight);
    mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
    mBtnRight.setVisibility(View.VISIBLE);

    mBtnBack.setOnClickListener(this);
    mBtnSearch.setOnClickListener(this);
    mBtnRight.setOnClickListener(this);

    mTextTitle.setText(mTitle);

    // 获取内容文字大小值
    mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);

    // 设置WebView的文字大小
    int index = mConfig.getContentTextSizeIndex();
    // The size array is read just above because this lookup needs it; the first page then uses the
    // saved zoom.
    mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

    initData();
    // Must follow initData, since loadData does nothing while mAdapter is still null.
    loadData();
  }

  /**
   * 初始化数据
   */
  private void initData() {
    Resources res = getResources();
    String[] zodiacOptions = res.getStringArray(R.array.zodiac_options);
    String[] zodiacValues = res.getStringArray(R.array.zodiac_values);

    mAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);

    mSpinnerZodiac.setAdapter(mAdapter);
  }

  /**
   * 加载数据
   */
  private void loadData() {
    // The adapter check doubles as a check that initData has run.
    if (mAdapter != null) {
      int zodiac = mSpinnerZodiac.getSelectedItemPosition();
      // Only the position is sent; the adapter's values are not used to find the file.
      Integer[] params = new Integer[] { zodiac };
      new LoadDataTask().execute(params);
    }
  }

  /**
   * 加载数据任务
   * 
   */
  private class LoadDataTask extends AbstractAsyncTask<Integer, String> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (mProgress != null) {
        mProgress.setVisibility(View.VISIBLE);
      }
      // The old page is hidden and scrolled to the top so the new text starts at its beginning.
      mWebContent.setVisibility(View.GONE);
      // 滚动至顶部
      mWebContent.pageUp(true);
    }

    @Override
    protected String doInBackground(Integer... params) {
      String result = null;
      if (params != null && params.length > 0) {
        int zodiac = params[0];
        // A position at or past the table length leaves the result null, so the WebView stays
        // hidden.
        if (zodiac < ZODIAC_CHARACTER.length) {
          String file = ZODIAC_CHARACTER[zodiac];
          if (file != null) {
            String content = readAsset(file);
            // The raw asset text goes through TranslateUtils before being returned to the UI
            // thread.
            result = TranslateUtils.translate(getBaseContext(), content);
          }
        }
      }
      return result;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      if (mProgress != null) {
        mProgress.setVisibility(View.GONE);
      }
      // This screen has no empty-data message: an empty or null result just keeps the WebView
      // hidden.
      if (!TextUtils.isEmpty(result)) {
        loadWeb(mWebContent, result);
        mWebContent.setVisibility(View.VISIBLE);
      } else {
        mWebContent.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (mBtnBack == v) {
      finish();
    } else if (mBtnSearch == v) {
      loadData();
    } else if (mBtnRight == v) {
      displayContentTextSizeOptionsDialog(mCallback);
    }
  }
}
