/*
 * Shows the install channel and data source, and reveals the online config params only after a
 * rapid tap sequence on the channel text. onTouch turns each ACTION_UP into performClick, so every
 * tap reaches onClick and then displayOnlineConfigParams. That method counts taps in mTimes and
 * records the time of the first tap in mTouchTime. Once the count reaches MAX_TOUCH_TIMES, the
 * next tap checks whether it came within MAX_TIME of the first; if so, the params group is filled
 * and shown once, and either way the counter and timer reset. Tapping the params text afterwards
 * copies the raw config string to the clipboard.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;

public class DeveloperOptionsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
  /**
   * The unlock window is 5000 ms, measured from the first counted tap.
   */
  private static final long MAX_TIME = 5 * 1000;
  private static final int MAX_TOUCH_TIMES = 18;

  private ImageButton mBtnBack;
  private TextView mTextTitle;
  private TextView mTextChannel;
  private TextView mTextDataSource;
  private View mGroupParams;
  private TextView mTextOnlineParams;
  private TextView mTextDisplayAds;
  private TextView mTextOnlineDisplayAds;
  private TextView mTextDisplayVip;
  /**
   * Once set, later taps on the channel text do nothing.
   */
  private boolean mAlreadyDisplay = false;

  private long mTouchTime = 0;
  private int mTimes = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_developer_options);
    mTextTitle = (TextView) findViewById(R.id.textTitle);
    mBtnBack = (ImageButton) findViewById(R.id.btnBack);
    mTextChannel = (TextView) findViewById(R.id.textChannel);
    mTextDataSource = (TextView) findViewById(R.id.textDataSource);
    mTextOnlineParams = (TextView) findViewById(R.id.textOnlineParams);
    mTextDisplayAds = (TextView) findViewById(R.id.textDisplayAds);
    mTextOnlineDisplayAds = (TextView) findViewById(R.id.textOnlineDisplayAds);
    mTextDisplayVip = (TextView) findViewById(R.id.textDisplayVip);
    mGroupParams = findViewById(R.id.groupParams);
    // The params group stays hidden until the tap sequence unlocks it.
    mGroupParams.setVisibility(View.GONE);

    mBtnBack.setOnClickListener(this);
    mTextOnlineParams.setOnClickListener(this);
    mTextChannel.setOnClickListener(this);
    mTextChannel.setOnTouchListener(this);
    mTextTitle.setText(R.string.developer_options);
    initData();
  }

  private void initData() {
    String channel = NormalUtils.getChannel(getBaseContext());
    if (TextUtils.isEmpty(channel)) {
      // A null or empty channel is shown as "unknown" instead of a blank value.
      channel = "unknown";
    }
    mTextChannel.setText(getString(R.string.channel_format, channel));
    mTextDataSource.setText(getString(R.string.data_source_format, "bmob"));
  }

  @Override
  public void onClick(View v) {
    if (v == mBtnBack) {
      finish();
    } else if (v == mTextChannel) {
      displayOnlineConfigParams();
    } else if (v == mTextOnlineParams) {
      copyConfigParams();
    }
  }

  private void displayOnlineConfigParams() {
    if (mAlreadyDisplay) {
      return;
    }
    // Trace: tap 1 records the start time, and taps 1 to 18 raise mTimes to 18. Tap 19 then checks
    // elapsed time and resets. After the reset, ++mTimes leaves mTimes at 1 with no start time, so
    // a failed attempt's next cycle takes 18 more taps, with its timer starting at the first of
    // them.
    if (mTimes < MAX_TOUCH_TIMES) {
      if (mTouchTime == 0) {
        mTouchTime = System.currentTimeMillis();
      }
    } else {
      if (System.currentTimeMillis() - mTouchTime <= MAX_TIME) {
        initOnlineConfigParams();
        mAlreadyDisplay = true;
      }
      mTimes = 0;
      mTouchTime = 0;
    }
    ++mTimes;
  }

  private void copyConfigParams() {
    String configParams = OnlineConfigAgent.getInstance().getConfigParams();
    // A null config string copies nothing and shows no toast.
    if (configParams != null) {
      ClipboardUtils.copy(getBaseContext(), configParams);
      toast(R.string.copy_success);
    }
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      v.performClick();
    }
    // Returning true consumes the event, so the view's own click detection does not run. The
    // performClick on ACTION_UP stands in for it, giving one click per tap.
    return true;
  }

  private void initOnlineConfigParams() {
    String configParams = OnlineConfigAgent.getInstance().getConfigParams();
    if (configParams != null) {
      mGroupParams.setVisibility(View.VISIBLE);
      mTextOnlineParams.setText(getString(R.string.online_config_params_format, configParams));
      // mDisplayAds, mOnlineDisplayAds and mDisplayVip are inherited and shown as their string
      // values.
      mTextDisplayAds.setText(getString(R.string.display_ads_format, String.valueOf(mDisplayAds)));
      mTextOnlineDisplayAds.setText(getString(R.string.online_display_ads_format, String.valueOf(mOnlineDisplayAds)));
      mTextDisplayVip.setText(getString(R.string.display_vip_format, String.valueOf(mDisplayVip)));
    } else {
      toast(R.string.no_data);
    }
  }  

  /**
   * Static entry point that starts this screen with no extras.
   */
  public static final void open(Context context) {
    Intent intent = new Intent(context, DeveloperOptionsActivity.class);
    context.startActivity(intent);
  }
}
