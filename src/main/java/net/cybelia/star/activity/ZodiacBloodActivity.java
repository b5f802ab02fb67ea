/*
 * Lets the user pick a zodiac sign and a blood type from two spinners and, when search is pressed,
 * reads the asset named from the two selected positions on a background task and shows its result
 * text in a WebView. onCreate finds the views, sets up click handling, applies the saved text zoom
 * and fills the spinners through initData; nothing loads until search. loadData passes the two
 * positions to LoadDataTask, which hides old content, parses and translates the asset off the UI
 * thread, then shows the page or a no-data message. The text-size button opens a dialog whose
 * callback reapplies the zoom from the same size table.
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
import net.cybelia.star.bmob.ZodiacBlood;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

/**
 * 生肖血型
 */
public class ZodiacBloodActivity extends DiscoverBaseActivity implements View.OnClickListener {
  /** 生肖 */
  private Spinner mSpinnerZodiac;
  /** 血型 */
  private Spinner mSpinnerBlood;
  /** 搜索 */
  private Button mBtnSearch;
  /** 生肖适配器 */
  private StringArrayAdapter mZodiacAdapter;
  /** 血型适配器 */
  private StringArrayAdapter mBloodAdapter;
  /** 进度 */
  private View mProgress;
  /** 内容区 */
  private WebView mWebContent;
  /** 空数据 */
  private TextView mTextEmpty;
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
      // Runs after the text-size dialog changes the setting; the stored index selects an entry of
      // mContentTextSizeValues, so it must lie within that array or this line throws.
      int index = mConfig.getContentTextSizeIndex();
      mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_zodiac_blood);

    mProgress = findViewById(R.id.progress);
    mWebContent = (WebView) findViewById(R.id.webContent);
    mTextTitle = (TextView) findViewById(R.id.textTitle);
    mBtnBack = (ImageButton) findViewById(R.id.btnBack);
    mSpinnerZodiac = (Spinner) findViewById(R.id.spinnerZodiac);
    mSpinnerBlood = (Spinner) findViewById(R.id.spinnerBlood);
    mTextEmpty = (TextView) findViewById(R.id.textEmpty);
    mBtnSearch = (Button) findViewById(R.id.btnSearch);

    mBtnRight = (ImageButton) findViewById(R.id.btnRight);
    mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
    mBtnRight.setVisibility(View.VISIBLE);
    mBtnRight.setOnClickListener(this);

    mBtnBack.setOnClickListener(this);

    mBtnSearch.setOnClickListener(this);

    mTextTitle.setText(mTitle);

    // 获取内容文字大小值
    mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);

    // 设置WebView的文字大小
    int index = mConfig.getContentTextSizeIndex();
    // Same lookup as the callback, which is why the size array is read just before; applying it
    // here makes the first page use the saved zoom.
    mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

    // Spinner adapters can only be set after the spinners were found above; no content is
    // requested at start, the user must press search.
    initData();
  }

  /**
   * 初始化数据
   */
  private void initData() {
    Resources res = getResources();
    String[] zodiacOptions = res.getStringArray(R.array.zodiac_options);
    String[] zodiacValues = res.getStringArray(R.array.zodiac_values);

    String[] bloodOptions = res.getStringArray(R.array.blood_options);
    String[] bloodValues = res.getStringArray(R.array.blood_values);

    // Each adapter pairs display labels with values, but loadData sends spinner positions, not
    // these values, so the option order must match the numbering of the asset files.
    mZodiacAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);
    mBloodAdapter = new StringArrayAdapter(this, bloodOptions, bloodValues);

    mSpinnerZodiac.setAdapter(mZodiacAdapter);

    mSpinnerBlood.setAdapter(mBloodAdapter);
  }

  /**
   * 加载数据
   */
  private void loadData() {
    if (mSpinnerZodiac != null && mSpinnerBlood != null) {
      int zodiac = mSpinnerZodiac.getSelectedItemPosition();
      int blood = mSpinnerBlood.getSelectedItemPosition();
      // Order is zodiac then blood; doInBackground reads them back by index in the same order.
      Integer[] params = new Integer[] { zodiac, blood };
      // A new task starts on every search click; earlier tasks are not cancelled here.
      new LoadDataTask().execute(params);
    }
  }

  /**
   * 加载数据任务
   * 
   */
  private class LoadDataTask extends AbstractAsyncTask<Integer, ZodiacBlood> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (mProgress != null) {
        mProgress.setVisibility(View.VISIBLE);
      }
      // Old content and any previous no-data message are hidden while loading, and the page is
      // scrolled to the top so the new result starts there.
      mTextEmpty.setVisibility(View.GONE);
      mWebContent.setVisibility(View.GONE);
      // 滚动至顶部
      mWebContent.pageUp(true);
    }

    @Override
    protected ZodiacBlood doInBackground(Integer... params) {
      ZodiacBlood result = null;

      // With fewer than two parameters the result stays null, which onPostExecute shows as no
      // data.
      if (params != null && params.length > 1) {
        int zodiac = params[0];
        int blood = params[1];

        String file = "file:///android_asset/zodiac_blood/zodiac_blood_%s_%s.json";
        // Positions fill the two placeholders as decimal numbers, e.g. zodiac 2 and blood 1 give
        // zodiac_blood_2_1.json.
        file = String.format(file, zodiac, blood);
        String json = readAsset(file);
        // Empty asset text skips parsing and leaves the result null.
        if (!TextUtils.isEmpty(json)) {
          result = JsonUtils.getInstance().toObject(json, ZodiacBlood.class);
          if (result != null) {
            // The parsed object's translate is called with the base context before the object
            // reaches the UI thread.
            result.translate(getBaseContext());
          }
        }
      }

      return result;
    }

    @Override
    protected void onPostExecute(ZodiacBlood result) {
      super.onPostExecute(result);
      if (mProgress != null) {
        mProgress.setVisibility(View.GONE);
      }
      // Any failed step above ends in null, so empty, unparsable or absent data all show the same
      // no-data text.
      if (result != null) {
        String content = result.getResult();
        loadWeb(mWebContent, content);
        mTextEmpty.setVisibility(View.GONE);
        mWebContent.setVisibility(View.VISIBLE);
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
    } else if (mBtnSearch == v) {
      loadData();
    } else if (mBtnRight == v) {
      displayContentTextSizeOptionsDialog(mCallback);
    }
  }
}
