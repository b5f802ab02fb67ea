/*
 * Lets the user choose a man's and a woman's zodiac sign, or tap a preset celebrity pair, and
 * opens ZodiacMatchResultActivity with the two sign positions; no data is loaded on this screen.
 * Both spinners get their own adapter over the same option arrays. Search reads the two spinner
 * positions, while a list tap parses the tapped item's value as two comma-separated numbers; both
 * paths end in loadData(int, int).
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

/**
 * 生肖配对
 */
public class ZodiacMatchActivity extends DiscoverBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
  /** 男 */
  private Spinner mSpinnerMan;
  /** 女 */
  private Spinner mSpinnerWoman;
  /** 名人列表 */
  private ListView mListStar;
  /** 搜索 */
  private Button mBtnSearch;
  /** 男生肖适配器 */
  private StringArrayAdapter mManAdapter;
  /** 女生肖适配器 */
  private StringArrayAdapter mWomanAdapter;
  /** 名人适配器 */
  private StringArrayAdapter mStarAdapter;
  /** 标题 */
  private TextView mTextTitle;
  /** 返回 */
  private ImageButton mBtnBack;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_zodiac_match);

    mListStar = (ListView) findViewById(R.id.listStar);
    mTextTitle = (TextView) findViewById(R.id.textTitle);
    mBtnBack = (ImageButton) findViewById(R.id.btnBack);
    mSpinnerMan = (Spinner) findViewById(R.id.spinnerMan);
    mSpinnerWoman = (Spinner) findViewById(R.id.spinnerWoman);
    mBtnSearch = (Button) findViewById(R.id.btnSearch);

    mBtnBack.setOnClickListener(this);
    mBtnSearch.setOnClickListener(this);

    mListStar.setOnItemClickListener(this);

    mTextTitle.setText(mTitle);

    initData();
  }

  /**
   * 初始化数据
   */
  private void initData() {
    Resources res = getResources();
    String[] zodiacOptions = res.getStringArray(R.array.zodiac_options);
    String[] zodiacValues = res.getStringArray(R.array.zodiac_values);

    mManAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);
    // Two adapters over the same arrays, one per spinner, so both offer the same signs in the same
    // order.
    mWomanAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);

    mSpinnerMan.setAdapter(mManAdapter);
    mSpinnerWoman.setAdapter(mWomanAdapter);

    String[] starOptions = res.getStringArray(R.array.zodiac_star_list_options);
    String[] starValues = res.getStringArray(R.array.zodiac_star_list_values);

    // The celebrity list uses its own row layout and text view id; each item's value carries the
    // sign pair read in onItemClick.
    mStarAdapter = new StringArrayAdapter(this, starOptions, starValues, R.layout.match_data_item, R.id.textTitle);
    mListStar.setAdapter(mStarAdapter);
  }
  
  /**
   * 加载数据
   */
  private void loadData() {
    if (mSpinnerMan != null && mSpinnerWoman != null) {
      int man = mSpinnerMan.getSelectedItemPosition();
      int woman = mSpinnerWoman.getSelectedItemPosition();
      // Spinner positions are passed, so the result screen treats them as indexes into
      // zodiac_options.
      loadData(man, woman);
    }
  }
  
  /**
   * 加载数据
   * @param man 男
   * @param woman 女
   */
  private void loadData(int man, int woman) {
    ZodiacMatchResultActivity.open(this, man, woman);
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
      String value = mStarAdapter.getValue(position);
      if (value != null) {
        // A value such as "3,7" splits into man 3 and woman 7; fields after the second are
        // ignored.
        String[] array = value.split(",");
        // Values with fewer than two fields open nothing.
        if (array != null && array.length > 1) {
          String man = array[0];
          String woman = array[1];
          int manValue = 0;
          int womanValue = 0;
          // A part containing a non-digit character, such as a space, leaves its value at 0, the
          // first sign.
          if (man != null && TextUtils.isDigitsOnly(man)) {
            manValue = Integer.parseInt(man);
          }
          if (woman != null && TextUtils.isDigitsOnly(woman)) {
            womanValue = Integer.parseInt(woman);
          }
          loadData(manValue, womanValue);
        }
      }
    }
  }
}
