/*
 * Lets the user pick a constellation and a zodiac from two spinners and shows the matching text in
 * a WebView with adjustable text zoom. Search reads both selected positions and runs LoadDataTask.
 * The task reads a JSON asset named from the pair, parses it into a ConstellationZodiac,
 * translates it and hands its result text to loadWeb. The right action-bar button opens the
 * inherited text-size dialog. mCallback then re-applies the zoom by mapping mConfig's stored index
 * through mContentTextSizeValues, the same lookup onCreate uses at start.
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
import net.cybelia.star.bmob.ConstellationZodiac;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class ConstellationZodiacActivity extends DiscoverBaseActivity implements View.OnClickListener {
  private ImageButton mBtnBack;
  private TextView mTextTitle;
  private Spinner mSpinnerConstellation;
  private Spinner mSpinnerZodiac;
  private TextView mTextEmpty;
  private WebView mWebContent;
  private Button mBtnSearch;
  private ImageButton mBtnRight;
  private View mProgress;

  /**
   * Zoom percentages for WebView.setTextZoom, indexed by the text-size index stored in mConfig.
   */
  private int[] mContentTextSizeValues;
  private StringArrayAdapter mConstellationAdapter;
  private StringArrayAdapter mZodiacAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_constellation_zodiac);
    mProgress = findViewById(R.id.progress);
    mWebContent = (WebView) findViewById(R.id.webContent);
    mTextTitle = (TextView) findViewById(R.id.textTitle);
    mBtnBack = (ImageButton) findViewById(R.id.btnBack);
    mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
    mSpinnerZodiac = (Spinner) findViewById(R.id.spinnerZodiac);
    mTextEmpty = (TextView) findViewById(R.id.textEmpty);
    mBtnSearch = (Button) findViewById(R.id.btnSearch);
    mBtnRight = (ImageButton) findViewById(R.id.btnRight);

    // The shared title-bar right button is reused here as the text-size control.
    mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
    mBtnRight.setVisibility(View.VISIBLE);

    mBtnRight.setOnClickListener(this);
    mBtnBack.setOnClickListener(this);
    mBtnSearch.setOnClickListener(this);

    mTextTitle.setText(mTitle);
    mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
    // The stored index must be within content_text_size_values, or the lookup fails.
    int index = mConfig.getContentTextSizeIndex();
    mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
    initData();
  }

  private void initData() {
    Resources res = getResources();
    String[] constellationOptions = res.getStringArray(R.array.constellation_options);
    String[] constellationValues = res.getStringArray(R.array.constellation_values);
    String[] zodiacOptions = res.getStringArray(R.array.zodiac_options);
    String[] zodiacValues = res.getStringArray(R.array.zodiac_values);
    mConstellationAdapter = new StringArrayAdapter(this, constellationOptions, constellationValues);
    mZodiacAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);
    mSpinnerConstellation.setAdapter(mConstellationAdapter);
    mSpinnerZodiac.setAdapter(mZodiacAdapter);
  }

  private void loadData() {
    if (mSpinnerConstellation != null && mSpinnerZodiac != null) {
      // Spinner positions, not the zodiac or constellation value arrays, pick the asset file.
      int constellation = mSpinnerConstellation.getSelectedItemPosition();
      int zodiac = mSpinnerZodiac.getSelectedItemPosition();
      Integer[] args = new Integer[] { constellation, zodiac };
      (new LoadDataTask()).execute(args);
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

  private class LoadDataTask extends AbstractAsyncTask<Integer, ConstellationZodiac> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (mProgress != null) {
        mProgress.setVisibility(View.VISIBLE);
      }
      mTextEmpty.setVisibility(View.GONE);
      mWebContent.setVisibility(View.GONE);
      // Scrolls the WebView back to the top, so a new result does not open at the previous scroll
      // offset.
      mWebContent.pageUp(true);
    }

    @Override
    protected ConstellationZodiac doInBackground(Integer... params) {
      if (params != null && params.length > 1) {
        int index = 0;
        int constellation = params[index++];
        int zodiac = params[index++];
        // For example, constellation 2 and zodiac 5 give
        // ".../constellation_zodiac/constellation_zodiac_2_5.json".
        String path = String.format("file:///android_asset/constellation_zodiac/constellation_zodiac_%s_%s.json", constellation, zodiac);
        String json = readAsset(path);
        // A null or empty read skips parsing and falls through to null, which shows the no-data
        // text.
        if (!TextUtils.isEmpty(json)) {
          ConstellationZodiac object = JsonUtils.getInstance().toObject(json, ConstellationZodiac.class);
          if (object != null) {
            object.translate(getBaseContext());
          }
          return object;
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(ConstellationZodiac result) {
      super.onPostExecute(result);
      if (mProgress != null) {
        mProgress.setVisibility(View.GONE);
      }
      if (result != null) {
        // The result string is rendered as web content rather than split into rows.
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

  /**
   * Handed to the text-size dialog. When invoked, it re-reads the index from mConfig so the
   * WebView zoom follows the new choice without reloading the content.
   */
  private Callback mCallback = new Callback() {
    @Override
    public void callback() {
      int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
      mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);
    }
  };
}
