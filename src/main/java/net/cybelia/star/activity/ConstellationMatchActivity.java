/*
 * Lets the user choose two constellations, either from two spinners or by tapping a preset pair in
 * a list, and opens the match result screen for that pair. The search button reads the two
 * selected spinner positions, while a list tap parses a comma-separated value string held by the
 * list adapter. Both paths end in loadData(int, int), which passes the two indices on to
 * ConstellationMatchResultActivity.open. initData runs only after every view has been looked up,
 * because it sets adapters on those views.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;

public class ConstellationMatchActivity extends DiscoverBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
  private ImageButton mBtnBack;
  private TextView mTextTitle;
  private Spinner mSpinnerMan;
  private Spinner mSpinnerWoman;
  private Button mBtnSearch;
  private ListView mListStar;

  private StringArrayAdapter mStarAdapter;
  private StringArrayAdapter mManAdapter;
  private StringArrayAdapter mWomanAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_constellation_match);
    mListStar = (ListView) findViewById(R.id.listStar);
    mTextTitle = (TextView) findViewById(R.id.textTitle);
    mBtnBack = (ImageButton) findViewById(R.id.btnBack);
    mSpinnerMan = (Spinner) findViewById(R.id.spinnerMan);
    mSpinnerWoman = (Spinner) findViewById(R.id.spinnerWoman);
    mBtnSearch = (Button) findViewById(R.id.btnSearch);

    mBtnBack.setOnClickListener(this);
    mBtnSearch.setOnClickListener(this);
    mListStar.setOnItemClickListener(this);

    // mTitle is inherited from the base activity and is not set here.
    mTextTitle.setText(mTitle);
    initData();
  }

  private void initData() {
    Resources res = getResources();
    String[] constellationOptions = res.getStringArray(R.array.constellation_options);
    String[] constellationValues = res.getStringArray(R.array.constellation_values);
    // Each spinner gets its own adapter instance over the same option and value arrays, so the two
    // selections stay independent.
    mManAdapter = new StringArrayAdapter(this, constellationOptions, constellationValues);
    mWomanAdapter = new StringArrayAdapter(this, constellationOptions, constellationValues);
    mSpinnerMan.setAdapter(mManAdapter);
    mSpinnerWoman.setAdapter(mWomanAdapter);

    String[] starDataOptions = res.getStringArray(R.array.constellation_star_list_options);
    String[] starDataValues = res.getStringArray(R.array.constellation_star_list_values);
    // The list adapter uses a custom row layout with textTitle as its label. Its value strings
    // carry the "man,woman" index pairs that onItemClick parses.
    mStarAdapter = new StringArrayAdapter(this, starDataOptions, starDataValues, R.layout.match_data_item, R.id.textTitle);
    mListStar.setAdapter(mStarAdapter);
  }

  private void loadData() {
    if (mSpinnerMan != null && mSpinnerWoman != null) {
      // Selected positions are passed on, not entries from constellation_values. The result screen
      // uses these positions as indices into constellation_options and into the asset file names.
      int man = mSpinnerMan.getSelectedItemPosition();
      int woman = mSpinnerWoman.getSelectedItemPosition();
      loadData(man, woman);
    }
  }

  private void loadData(int man, int woman) {
    ConstellationMatchResultActivity.open(this, man, woman);
  }

  @Override
  public void onClick(View v) {
    if (mBtnBack == v) {
      finish();
    } else if (mBtnSearch == v) {
      loadData();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (mStarAdapter != null) {
      String valueString = mStarAdapter.getValue(position);
      if (valueString != null) {
        // For example, the value "3,7" splits into "3" and "7", which opens the result for man 3
        // and woman 7.
        String[] values = valueString.split(",");
        // At least two parts are required, and any parts after the second are ignored.
        if (values != null && values.length > 1) {
          String manValueString = values[0];
          String womanValueString = values[1];
          // A part that is not all digits keeps the default 0. For example, " 7" has a leading
          // space, so it fails isDigitsOnly and maps to index 0.
          int man = 0;
          int woman = 0;
          if (manValueString != null && TextUtils.isDigitsOnly(manValueString)) {
            man = Integer.parseInt(manValueString);
          }
          if (womanValueString != null && TextUtils.isDigitsOnly(womanValueString)) {
            woman = Integer.parseInt(womanValueString);
          }
          loadData(man, woman);
        }
      }
    }
  }
}
