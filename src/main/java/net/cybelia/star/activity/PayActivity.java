/*
 * Takes a payment for a title, description and amount passed by a caller that waits for a result.
 * onCreate shows the Weixin and Alipay buttons according to mPayState and fills the amount field.
 * A button tap runs app and plugin checks, bounds the amount, builds an OrderForm and passes it to
 * BP.pay with mPListener. The listener updates that shared form, saves it on success or failure,
 * and on success returns RESULT_OK and finishes.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import c.b.BP;
import c.b.PListener;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import net.cybelia.star.R;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.NormalUtils;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	private String mTitle, mDescription;
	private OrderForm mOrderForm;

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private EditText mEditMoney;
	private Button mBtnWeixinPay, mBtnAlipay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mEditMoney = (EditText) findViewById(R.id.editMoney);
		mBtnWeixinPay = (Button) findViewById(R.id.btnWeixinPay);
		mBtnAlipay = (Button) findViewById(R.id.btnAlipay);
		mBtnBack.setOnClickListener(this);
		mBtnWeixinPay.setOnClickListener(this);
		mBtnAlipay.setOnClickListener(this);
		// mPayState: bit 1 = Weixin, bit 2 = Alipay
		boolean isWeixinSupport = (mPayState & 1) == 1;
		boolean isAlipaySupport = (mPayState & 2) == 2;
		// For example, a state of 3 shows both buttons, 2 shows only Alipay, and 0 hides both,
		// leaving only back.
		mBtnWeixinPay.setVisibility(isWeixinSupport? View.VISIBLE : View.GONE);
		mBtnAlipay.setVisibility(isAlipaySupport? View.VISIBLE : View.GONE);
		Intent intent = getIntent();
		if (intent != null) {
			mTitle = intent.getStringExtra("extra_title");
			mDescription = intent.getStringExtra("extra_description");
			boolean editable = intent.getBooleanExtra("extra_editable", false);
			double money = intent.getDoubleExtra("extra_money", 0);
			mTextTitle.setText(mTitle);
			mEditMoney.setEnabled(editable);
			// String.valueOf renders 5 as "5.0" and the default 0 as "0.0"; if the field is not
			// editable, the unedited "0.0" later parses to 0 and always hits the minimum check.
			mEditMoney.setText(String.valueOf(money));
			mEditMoney.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnWeixinPay) {
			bmobPay(false);
		} else if (v == mBtnAlipay) {
			bmobPay(true);
		}
	}

	// 支付
	protected void bmobPay(boolean isAlipay) {
		// Alipay needs only its app. Weixin also needs the plugin package to be at least
		// mPayPluginVersion, and the dialog tells apart an old plugin from a missing one. Each
		// failed check returns before an order is built.
		if (isAlipay) {
			if (!NormalUtils.checkPackageInstalled(this, "com.eg.android.AlipayGphone", true)) {
				toast(R.string.please_install_alipay);
				return;
			}
		} else {
			if (!NormalUtils.checkPackageInstalled(this, "com.tencent.mm", true)) {
				toast(R.string.please_install_weixin);
				return;
			}
			if (!BP.isAppUpToDate(getBaseContext(), "cn.bmob.knowledge", mPayPluginVersion)) {
				if (NormalUtils.checkPackageInstalled(this, "cn.bmob.knowledge", false)) {
					displayInstallPayPluginDialog(R.string.not_new_version_plugin);
				} else {
					displayInstallPayPluginDialog(R.string.not_install_plugin);
				}
				return;
			}
		}
		// An empty or unparsable entry leaves 0. For example, "abc" becomes 0 and shows the
		// minimum toast, "250" shows the maximum toast, and "200" is accepted.
		double money = 0;
		final String amount = mEditMoney.getText().toString();
		if (!TextUtils.isEmpty(amount)) {
			try {
				money = Double.parseDouble(amount);
			} catch (NumberFormatException e) {
				money = 0;
			}
		}
		if (money < 0.01) {
			toast(getString(R.string.pay_minimum_amount, String.valueOf(0.01)));
		} else if (money > 200.0) {
			toast(getString(R.string.pay_maximum_amount, String.valueOf(200.0)));
		} else {
			// This id is only the starting value; the listener's orderId callback later replaces
			// it.
			final String orderId = getOrderId();
			final String name = mTitle;
			final String descript = mDescription;
			String channel = NormalUtils.getChannel(getBaseContext());
			if (TextUtils.isEmpty(channel)) {
				channel = "unknown";
			}
			User user = User.getCurrentUser(User.class);
			final String payment = getString(isAlipay? R.string.alipay_pay_label : R.string.weixin_pay_label);
			// The form must exist before BP.pay, because every callback that touches it first
			// checks mOrderForm for null.
			mOrderForm = new OrderForm(user, orderId, null, name, descript, false, payment, channel, false, money);
			startBmobPay();
			BP.pay(name, descript, money, isAlipay, mPListener);
		}
	}

	/**
	 * RESULT_OK answers the startActivityForResult call made in open() with request code 5000;
	 * leaving by back sets no result, so the caller sees the default cancel.
	 */
	private void doneOrder() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	private PListener mPListener = new PListener() {

		@Override
		public void orderId(String orderId) {
			LogUtils.i(mTag, "orderId:" + orderId);
			if (mOrderForm != null) {
				// Replaces the id from getOrderId with the one reported to the listener.
				mOrderForm.setOrderId(orderId);
			}
		}

		@Override
		public void succeed() {
			LogUtils.i(mTag, "succeed");
			toast(R.string.pay_success);
			if (mOrderForm != null) {
				mOrderForm.setIsPay(true);
				mOrderForm.setAvailability(true);
				// The save runs asynchronously and doneOrder follows at once, so the screen can
				// close before the save finishes; its outcome is only logged.
				mOrderForm.save(new SaveListener<String>() {

					@Override
					public void done(String objectId, BmobException e) {
						if (e == null) {
							LogUtils.i(mTag, "save succeed order success");
						} else {
							LogUtils.i(mTag, "save succeed order failure");
						}
					}

				});
				doneOrder();
			}
		}

		@Override
		public void fail(int code, String reason) {
			LogUtils.i(mTag, "code:" + code + ",reason:" + reason);
			// 当code为-2或6001，意味着用户中断了支付操作。
			if (mOrderForm != null) {
				// The form is saved with its flags as built, so failed and cancelled attempts are
				// stored too; the screen stays open so the user can try again.
				mOrderForm.save(new SaveListener<String>() {

					@Override
					public void done(String objectId, BmobException e) {
						if (e == null) {
							LogUtils.i(mTag, "save fail order success");
						} else {
							LogUtils.i(mTag, "save fail order failure");
						}
					}

				});
			}
			if (code == -2 || code == 6001) { // 用户中断支付
				toast(R.string.user_cancel_pay);
			} else if (code == -3) { // 未安装支付插件
				displayInstallPayPluginDialog(R.string.not_install_plugin);
			} else { // 其他错误
				toast(R.string.pay_failure);
			}
		}

		@Override
		public void unknow() {
			// This case only shows a toast: the form is not saved and the screen stays open.
			toast(R.string.pay_unknown_failure);
		}

	};

	/**
	 * The editable flag decides whether the user may change the amount; otherwise the given money
	 * is fixed.
	 */
	public static void open(Activity activity,
			String title, String description, boolean editable, double money) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_description", description);
		intent.putExtra("extra_editable", editable);
		intent.putExtra("extra_money", money);
		activity.startActivityForResult(intent, 5000);
	}

}
