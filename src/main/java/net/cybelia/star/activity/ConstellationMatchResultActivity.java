/*
 * Shows the compatibility result for a pair of constellation indices that open() passes as intent
 * extras. onCreate reads the extras with -1 as the missing marker, and loadData starts
 * LoadDataTask only when both values are non-negative. The task reads a JSON asset named from the
 * two indices off the UI thread, parses it into a ConstellationMatch and calls translate on it.
 * onPostExecute then rebuilds the labelled rows, or shows the no-data text. mConstellationOptions
 * maps the result's indices back to display names for the title.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.bmob.ConstellationMatch;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class ConstellationMatchResultActivity extends BaseActivity implements View.OnClickListener {
  /**
   * These extra keys are shared by open(), which writes them, and onCreate, which reads them.
   */
  private static final String EXTRA_MAN = "extra_man";
  private static final String EXTRA_WOMAN = "extra_woman";

  private ImageButton mBtnBack;
  private TextView mTextTitle;
  private TextView mTextEmpty;
  private LinearLayout mGroupConstellation;
  private View mProgress;

  private int mManConstellation;
  private int mWomanConstellation;
  private String[] mConstellationOptions;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_constellation_match_result);
    mProgress = findViewById(R.id.progress);
    mGroupConstellation = (LinearLayout) findViewById(R.id.groupConstellation);
    mTextTitle = (TextView) findViewById(R.id.textTitle);
    mBtnBack = (ImageButton) findViewById(R.id.btnBack);
    mTextEmpty = (TextView) findViewById(R.id.textEmpty);

    mBtnBack.setOnClickListener(this);
    // This must be loaded before loadData runs, because onPostExecute indexes into it.
    mConstellationOptions = getResources().getStringArray(R.array.constellation_options);

    Intent intent = getIntent();
    if (intent != null) {
      // A missing extra yields -1, so loadData starts no task and the screen keeps only its
      // generic title.
      mManConstellation = intent.getIntExtra(EXTRA_MAN, -1);
      mWomanConstellation = intent.getIntExtra(EXTRA_WOMAN, -1);
      // This generic title is replaced by the formatted pair title when a result loads.
      mTextTitle.setText(R.string.constellation_match_title);
      loadData();
    } else {
      finish();
    }
  }

  private void loadData() {
    if (mManConstellation >= 0 && mWomanConstellation >= 0) {
      Integer[] args = new Integer[] { mManConstellation, mWomanConstellation };
      (new LoadDataTask()).execute(args);
    }
  }

  @Override
  public void onClick(View v) {
    if (mBtnBack == v) {
      finish();
    }
  }

  private class LoadDataTask extends AbstractAsyncTask<Integer, ConstellationMatch> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (mProgress != null) {
        mProgress.setVisibility(View.VISIBLE);
      }
      // Both the result group and the empty text are hidden while loading, so only the progress
      // view shows.
      mTextEmpty.setVisibility(View.GONE);
      mGroupConstellation.setVisibility(View.GONE);
    }

    @Override
    protected ConstellationMatch doInBackground(Integer... params) {
      // Expects exactly the [man, woman] order that loadData builds; with fewer than two values
      // the task returns null and the no-data text is shown.
      if (params != null && params.length > 1) {
        int index = 0;
        int man = params[index++];
        int woman = params[index++];
        // %s formats each int in decimal. For example, man 3 and woman 7 give
        // ".../constellation_match/constellation_match_3_7.json".
        String path = String.format("file:///android_asset/constellation_match/constellation_match_%s_%s.json", man, woman);
        // readAsset is inherited. A null or empty string skips parsing and leads to the no-data
        // branch.
        String json = readAsset(path);
        if (!TextUtils.isEmpty(json)) {
          ConstellationMatch object = JsonUtils.getInstance().toObject(json, ConstellationMatch.class);
          if (object != null) {
            // translate runs on the background thread, before the object reaches onPostExecute.
            object.translate(getBaseContext());
          }
          return object;
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(ConstellationMatch result) {
      super.onPostExecute(result);
      if (mProgress != null) {
        mProgress.setVisibility(View.GONE);
      }
      // Clearing the group first keeps a repeated load from stacking duplicate rows.
      mGroupConstellation.removeAllViews();
      if (result != null) {
        int man = result.getMan();
        int woman = result.getWoman();
        // The title uses the indices stored in the parsed result, not the intent extras, so these
        // must lie within the options array.
        String manText = mConstellationOptions[man];
        String womanText = mConstellationOptions[woman];
        String title = getString(R.string.constellation_match_title_format, manText, womanText);
        mTextTitle.setText(title);

        String keyText;
        String valueText;
        View itemView;

        // Seven rows are added in a fixed order: match index, scale and result as horizontal
        // key/value rows, love and time index as rating rows, then love advice and attention as
        // vertical rows.
        keyText = getString(R.string.constellation_match_index);
        valueText = String.valueOf(result.getMatchIndex());
        itemView = createHorizontalItem(mGroupConstellation, keyText, valueText, false);
        mGroupConstellation.addView(itemView);

        keyText = getString(R.string.constellation_match_scale);
        valueText = result.getMatchScale();
        itemView = createHorizontalItem(mGroupConstellation, keyText, valueText, false);
        mGroupConstellation.addView(itemView);

        keyText = getString(R.string.constellation_match_love_index);
        itemView = createRatingItem(mGroupConstellation, keyText, result.getLoveIndex(), false);
        mGroupConstellation.addView(itemView);

        keyText = getString(R.string.constellation_match_time_index);
        itemView = createRatingItem(mGroupConstellation, keyText, result.getTimeIndex(), false);
        mGroupConstellation.addView(itemView);

        keyText = getString(R.string.constellation_match_result);
        valueText = result.getResult();
        itemView = createHorizontalItem(mGroupConstellation, keyText, valueText, false);
        mGroupConstellation.addView(itemView);

        keyText = getString(R.string.constellation_match_love_advise);
        valueText = result.getLoveAdvise();
        itemView = createVerticalItem(mGroupConstellation, keyText, valueText, false);
        mGroupConstellation.addView(itemView);

        keyText = getString(R.string.constellation_match_attention);
        valueText = result.getAttention();
        itemView = createVerticalItem(mGroupConstellation, keyText, valueText, false);
        mGroupConstellation.addView(itemView);

        mTextEmpty.setVisibility(View.GONE);
        mGroupConstellation.setVisibility(View.VISIBLE);
      } else {
        // This branch covers a missing asset, unparseable JSON and bad task arguments alike.
        mTextEmpty.setVisibility(View.VISIBLE);
        mGroupConstellation.setVisibility(View.GONE);
        mTextEmpty.setText(R.string.no_data);
      }
    }
  }

  /**
   * Builds the intent that carries the two spinner or list positions under the extra keys read in
   * onCreate.
   */
  public static void open(Context context, int man, int woman) {
    Intent intent = new Intent(context, ConstellationMatchResultActivity.class);
    intent.putExtra(EXTRA_MAN, man);
    intent.putExtra(EXTRA_WOMAN, woman);
    context.startActivity(intent);
  }
}
