/*
 * Launch screen: it may show a terms dialog, requests permissions, may show a splash ad, and then
 * opens MainActivity. onCreate also refreshes online config. When the network is connected, it
 * starts three background queries that check the newest visible psychological test and news
 * records and refresh the stored luck records. Control runs from the agreement dialog, or
 * straight, to requestPermissions, then through the permission callbacks and dialogs to
 * loadSplashAD. It ends in openMain once the ad is dismissed or after a fixed delay; onDestroy
 * cancels a pending delayed open.
 */
package net.cybelia.star.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.fragment.LuckFragment;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.litepal.LocalNews;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.LuckUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;
import net.cybelia.star.util.PermissionUtils;
import net.cybelia.star.util.PointsManager;

import org.litepal.crud.DataSupport;

public class LoadingActivity extends BaseActivity implements SplashADListener {

	private static final String APPID = "YOUR_SPLASH_AD_APP_ID";
	/**
	 * Wait before opening the main screen when no splash ad is shown: 3000 ms, three seconds.
	 */
	private static final long DELAY_TIME = 3000L;

	public static final int PERMISSION_REQUEST_CODE = 8;// 1 << 3
	/**
	 * All three are requested in one call, and one result callback handles them together.
	 */
	public static final String[] PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	/**
	 * The delayed openMain is posted here, and onDestroy clears it.
	 */
	private Handler mHandler = new Handler();

	private FrameLayout mContainer;
	private SplashAD mSplashAD;

	/**
	 * Read from config in onCreate. When true, denied permissions lead to dialogs instead of going
	 * straight on to the splash.
	 */
	private boolean mForceRequestPermission = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		OnlineConfigAgent.getInstance().updateOnlineConfig();

		mContainer = (FrameLayout) findViewById(R.id.splashContainer);

		if (NetworkUtils.isConnected(getBaseContext())) {
			checkUpdatedOfPsychologicalTest();
			checkUpdatedOfNews();
			checkUpdatedOfLuck();
		}

		// Must be set before requestPermissions reads it. That happens either at the end of this
		// method or later from the agree button.
		mForceRequestPermission = NormalUtils.getConfigParams("force_request_permission", false);

		// The dialog appears only while the user has not yet agreed and the instructions are
		// enabled. Agreeing stores the flag, so later launches go straight to permissions.
		if (!mConfig.getAgreePrivacyPolicy() && Constants.DISPLAY_USE_INSTRUCTIONS) {
			showUseInstructions();
		} else {
			requestPermissions();
		}
	}

	private void showUseInstructions() {
		View view = mLayoutInflater.inflate(R.layout.use_instructions, null, false);
		TextView textUseInstructions = (TextView) view.findViewById(R.id.textUseInstructions);
		final String servicesAgreement = getString(R.string.services_agreement);
		final String privacyPolicy = getString(R.string.privacy_policy);
		String useInstructions = getString(R.string.use_instructions, getString(R.string.app_name), servicesAgreement, privacyPolicy);

		SpannableStringBuilder spannableString = new SpannableStringBuilder(useInstructions);

		View.OnClickListener serviceListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NormalUtils.openWeb(LoadingActivity.this, servicesAgreement, servicesAgreement,
						0, null, "http://www.starapp.example/services_agreement.html", true);
			}
		};
		View.OnClickListener privacyListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NormalUtils.openWeb(LoadingActivity.this, privacyPolicy, privacyPolicy,
						0, null, "http://www.starapp.example/privacy_policy.html", true);
			}
		};

		// Finds each link title inside the formatted text. For example, a title starting at index
		// 10 with 6 characters gets spans covering 10 to 16.
		int serviceAgreementStart = useInstructions.indexOf(servicesAgreement);
		int serviceAgreementEnd = serviceAgreementStart + servicesAgreement.length();
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)),
				serviceAgreementStart, serviceAgreementEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new Clickable(serviceListener, false), serviceAgreementStart,
				serviceAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		int privacyPolicyStart = useInstructions.indexOf(privacyPolicy);
		int privacyPolicyEnd = privacyPolicyStart + privacyPolicy.length();
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)),
				privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new Clickable(privacyListener, false), privacyPolicyStart,
				privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textUseInstructions.setText(spannableString);
		// Without LinkMovementMethod the clickable spans would not receive taps.
		textUseInstructions.setMovementMethod(LinkMovementMethod.getInstance());

		// The dialog is not cancelable, so the user must pick disagree, which finishes the
		// activity, or agree.
		new AlertDialog.Builder(this)
				.setDialogTitle(R.string.friend_hint)
				.setDialogView(view)
				.setButton1(R.string.disagree, mDisagreeListener)
				.setButton2(R.string.agree, mAgreeListener)
				.setDialogCancelable(false)
				.show();
	}

	private int deleteAllNews() {
		return DataSupport.deleteAll(LocalNews.class);
	}

	private int deleteAllPsychologicalTest() {
		return DataSupport.deleteAll(LocalPsychologicalTest.class);
	}

	/**
	 * Wraps each fetched record in a LocalLuck and saves the whole list in one saveAll call.
	 */
	private void insertLuck(List<Luck> results) {
		List<LocalLuck> luckList = new ArrayList<>();
		for (Luck luck : results) {
			LocalLuck localLuck = new LocalLuck(luck);
			luckList.add(localLuck);
		}
		DataSupport.saveAll(luckList);
	}

	private int deleteAllLuck() {
		return DataSupport.deleteAll(LocalLuck.class);
	}

	private DialogInterface.OnClickListener mAgreeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mConfig.setAgreePrivacyPolicy(true);
			requestPermissions();
		}
	};

	private DialogInterface.OnClickListener mDisagreeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * When canMakeSmores is false, permissions are skipped and the splash starts at once. With the
	 * force flag, current grants are checked first; without it, the request is made and any
	 * outcome continues to the splash.
	 */
	private void requestPermissions() {
		if (PermissionUtils.canMakeSmores()) {
			if (mForceRequestPermission) {
				PermissionUtils.checkMorePermissions(this, PERMISSIONS, mCheckPermissionCheckCallBack);
			} else {
				PermissionUtils.requestMorePermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
			}
		} else {
			loadSplashAD();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only this screen's request code is handled. In the non-forced case the splash loads
		// whether or not the permissions were granted.
		if (requestCode == PERMISSION_REQUEST_CODE) {
			if (mForceRequestPermission) {
				PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS, mRequestPermissionCheckCallBack);
			} else {
				loadSplashAD();
			}
		}
	}

	/**
	 * Callbacks for the check made before any request. A plain denial shows an allow dialog, and a
	 * permanent denial simply issues the request.
	 */
	private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {

		@Override
		public void onHasPermission() {
			loadSplashAD();
		}

		@Override
		public void onUserHasAlreadyTurnedDown(String... permission) {
			String message = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(), permission);
			if (message != null) {
				showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
			}
		}

		@Override
		public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
			PermissionUtils.requestMorePermissions(LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
		}
	};

	/**
	 * Callbacks after a request result. A permanent denial offers the app settings screen instead,
	 * and choosing it finishes this activity.
	 */
	private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {

		@Override
		public void onHasPermission() {
			loadSplashAD();
		}

		@Override
		public void onUserHasAlreadyTurnedDown(String... permission) {
			String message = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(), permission);
			if (message != null) {
				showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
			}
		}

		@Override
		public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
			String message = PermissionUtils.getOpenAppPermissionMessage(getBaseContext(), permission);
			if (message != null) {
				showPermissionsDialog(message, R.string.open_permission, mOpenListener);
			}
		}
	};

	private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			PermissionUtils.requestMorePermissions(LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
		}
	};

	private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			PermissionUtils.openAppSetting(LoadingActivity.this);
			finish();
		}
	};

	private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * The first button always cancels and finishes. The second uses requiredPermissions as its
	 * label and runs clickListener.
	 */
	private void showPermissionsDialog(String message, int requiredPermissions, DialogInterface.OnClickListener clickListener) {
		new AlertDialog.Builder(this)
				.setDialogTitle(R.string.request_permission_title)
				.setDialogMessage(message)
				.setButton1(R.string.cancel_permission, mCancelListener)
				.setButton2(requiredPermissions, clickListener)
				.setDialogCancelable(false)
				.show();
	}

	private void loadSplashAD() {
		// Both ad switches must be on; otherwise the main screen opens after the fixed delay.
		if (mDisplayAds && mOnlineDisplayAds) {
			// This activity is the ad listener, so onADDismissed or onNoAD decides when the main
			// screen opens.
			mSplashAD = new SplashAD(this, APPID, this);
			if (mSplashAD != null) {
				mSplashAD.fetchAndShowIn(mContainer);
				LogUtils.i(mTag, mSplashAD.toString());
			}
		} else {
			openMainForDelayed();
		}
	}

	private void openMainForDelayed() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				openMain();
			}
		}, DELAY_TIME);
	}

	private void openMain() {
		MainActivity.open(LoadingActivity.this);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes any pending delayed openMain so it cannot start MainActivity after this screen
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onADClicked() {
		LogUtils.i(mTag, "onADClicked");
	}

	@Override
	public void onADDismissed() {
		LogUtils.i(mTag, "onADDismissed");
		openMain();
	}

	@Override
	public void onADPresent() {
		LogUtils.i(mTag, "onADPresent");
	}

	/**
	 * When no ad can be shown, falls back to the same delayed open used when ads are off.
	 */
	@Override
	public void onNoAD(AdError e) {
		LogUtils.i(mTag, "onNoAD，eCode=" + e.getErrorCode());
		openMainForDelayed();
	}

	@Override
	public void onADTick(long millisUntilFinished) {
		LogUtils.i(mTag, "onADTick:" + millisUntilFinished);
	}

	@Override
	public void onADExposure() {
		LogUtils.i(mTag, "onADExposure");
	}

	@Override
	public void onADLoaded(long expireTimestamp) {
		LogUtils.i(mTag, "onADLoaded:" + expireTimestamp);
	}

	/**
	 * The first branch runs until the new-user flag is set. A balance of 0 or below gets 5 points
	 * and marks sign-in, and the flag is set even when no points were given or the award failed.
	 * After that, 1 point is given each time the sign-in flag reads true, and a successful award
	 * calls setAwardPointsForSignIn.
	 */
	protected void awardPointsForSignIn() {
		if (!mConfig.getAwardPointsForNewUser()) {
			float points = mPointsManager.queryPoints();
			// 奖励新用户
			if (points <= 0) {
				boolean success = PointsManager.getInstance().awardPoints(5);
				if (success) {
					toast(getString(R.string.award_success, String.valueOf(5)));
					// 修改标记
					mConfig.setAwardPointsForSignIn();
				}
			}
			mConfig.setAwardPointsForNewUser(true);
		} else {
			if (mConfig.getAwardPointsForSignIn()) {
				boolean success = PointsManager.getInstance().awardPoints(1);
				if (success) {
					toast(getString(R.string.award_success, String.valueOf(1)));
					mConfig.setAwardPointsForSignIn();
				}
			}
		}
	}

	/**
	 * Gives 1 point while the click-ads flag reads true, and calls setAwardPointsForClickAds after
	 * a successful award.
	 */
	protected void awardPointsForClickAds() {
		if (mConfig.getAwardPointsForClickAds()) {
			boolean success = mPointsManager.awardPoints(1);
			if (success) {
				toast(getString(R.string.award_success, String.valueOf(1)));
				mConfig.setAwardPointsForClickAds();
			}
		}
	}

	/**
	 * Asks the backend for the single newest visible record (visibility 1, ordered by updatedAt
	 * descending) and passes its object id to the config check. When the check reports a change,
	 * the flag is stored and all local tests are deleted. Errors and empty results leave local
	 * data as it is.
	 */
	private void checkUpdatedOfPsychologicalTest() {
		BmobQuery<PsychologicalTest> query = new BmobQuery<>();
		query.addWhereEqualTo("visibility", 1);
		query.order("-updatedAt");
		query.setLimit(1);

		query.findObjects(new FindListener<PsychologicalTest>() {
			@Override
			public void done(List<PsychologicalTest> list, BmobException e) {
				if (e == null && list != null && list.size() > 0) {
					PsychologicalTest temp = list.get(0);

					if (temp != null) {
						String id = temp.getObjectId();

						boolean updated = mConfig.checkPsychologicalTestUpdated(id);

						if (updated) {
							mConfig.setUpdatedOfPsychologicalTest(updated);
							// 删除存储在本地的数据
							deleteAllPsychologicalTest();
						}
					}
				}
			}
		});
	}

	/**
	 * Same newest-visible check as for psychological tests, applied to news and the local news
	 * table.
	 */
	private void checkUpdatedOfNews() {
		BmobQuery<News> query = new BmobQuery<>();
		query.addWhereEqualTo("visibility", 1);
		query.order("-updatedAt");
		query.setLimit(1);

		query.findObjects(new FindListener<News>() {
			@Override
			public void done(List<News> list, BmobException e) {
				if (e == null && list != null && list.size() > 0) {
					News temp = list.get(0);

					if (temp != null) {
						String id = temp.getObjectId();

						boolean updated = mConfig.checkNewsUpdated(id);

						if (updated) {
							mConfig.setUpdatedOfNews(updated);
							// 删除存储在本地的数据
							deleteAllNews();
						}
					}
				}
			}
		});
	}

	/**
	 * Skipped when the stored constellation id is negative. Otherwise it builds one key per luck
	 * category and fetches every matching record.
	 */
	private void checkUpdatedOfLuck() {
		int constellationId = mConfig.getConstellationId();

		if (constellationId >= 0) {
			List<String> keys = new ArrayList<>();

			for (int category : LuckFragment.LuckParam.CATEGORIES) {
				keys.add(LuckUtils.getKey(getBaseContext(), category, constellationId));
			}

			BmobQuery<Luck> query = new BmobQuery<>();
			query.addWhereContainedIn("key", keys);
			query.order("-updatedAt");

			query.findObjects(new FindListener<Luck>() {
				@Override
				public void done(List<Luck> list, BmobException e) {
					if (e == null && list != null && list.size() > 0) {
						// Local luck rows are replaced only when the fetch returned rows, so a
						// failed or empty fetch keeps the old data.
						deleteAllLuck();

						insertLuck(list);
					}
				}
			});
		}
	}

}
