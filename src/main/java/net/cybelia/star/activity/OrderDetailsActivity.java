/*
 * Shows every field of one OrderForm passed in the Intent as formatted text and lets the user copy
 * two of them. The pay and availability flags become true/false labels. The order code, which is
 * the form's objectId, is shown only for paid orders. Tapping the order id or the code copies it
 * to the clipboard and shows a toast.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.util.ClipboardUtils;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
	private OrderForm mOrderForm;
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private TextView mTextOrderId, mTextOrderName, mTextOrderDetails;
	private TextView mTextOrderMoney, mTextOrderPay, mTextOrderPayment;
	private TextView mTextOrderAvailability, mTextOrderCode;
	private TextView mTextUpdatedAt, mTextCreatedAt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextOrderId = (TextView) findViewById(R.id.textOrderId);
		mTextOrderName = (TextView) findViewById(R.id.textOrderName);
		mTextOrderDetails = (TextView) findViewById(R.id.textOrderDetails);
		mTextOrderMoney = (TextView) findViewById(R.id.textOrderMoney);
		mTextOrderPay = (TextView) findViewById(R.id.textOrderPay);
		mTextOrderPayment = (TextView) findViewById(R.id.textOrderPayment);
		mTextOrderAvailability = (TextView) findViewById(R.id.textOrderAvailability);
		mTextOrderCode = (TextView) findViewById(R.id.textOrderCode);
		mTextUpdatedAt = (TextView) findViewById(R.id.textUpdatedAt);
		mTextCreatedAt = (TextView) findViewById(R.id.textCreatedAt);
		mBtnBack.setOnClickListener(this);
		mTextOrderId.setOnClickListener(this);
		mTextOrderCode.setOnClickListener(this);
		mTextTitle.setText(R.string.details_label);
		Intent intent = getIntent();
		if (intent != null) {
			// Without this extra every view keeps its layout text, and both copy taps do nothing
			// because onClick checks mOrderForm for null.
			mOrderForm = (OrderForm) intent.getSerializableExtra("extra_order");
			if (mOrderForm != null) {
				// Both flags are read once; isPay drives both the pay label and whether the order
				// code is visible.
				final boolean isPay = mOrderForm.getIsPay();
				final boolean isGenerateOrder = mOrderForm.getAvailability();
				mTextOrderId.setText(getString(R.string.order_id_format, mOrderForm.getOrderId()));
				mTextOrderName.setText(getString(R.string.order_name_format, mOrderForm.getName()));
				mTextOrderDetails.setText(getString(R.string.order_details_format, mOrderForm.getDescript()));
				// The amount goes through String.valueOf, so 12.5 shows as "12.5" and 3 shows as
				// "3.0".
				mTextOrderMoney.setText(getString(R.string.order_money_format, String.valueOf(mOrderForm.getMoney())));
				mTextOrderPay.setText(
						getString(R.string.order_pay_format, isPay? getString(R.string.true_label)
								: getString(R.string.false_label)));
				mTextOrderPayment.setText(getString(R.string.order_payment_format, mOrderForm.getPayment()));
				mTextOrderAvailability.setText(
						getString(R.string.order_availability_format, isGenerateOrder? getString(R.string.true_label)
								: getString(R.string.false_label)));
				mTextOrderCode.setText(getString(R.string.order_code_format, mOrderForm.getObjectId()));
				mTextUpdatedAt.setText(getString(R.string.updated_at_format, mOrderForm.getUpdatedAt()));
				mTextCreatedAt.setText(getString(R.string.created_at_format, mOrderForm.getCreatedAt()));
				// A hidden code view takes no taps, so the objectId can only be copied for a paid
				// order.
				mTextOrderCode.setVisibility(isPay? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mTextOrderId) {
			// The order id and the objectId are copied as-is, with none of the label text that was
			// added for display.
			if (mOrderForm != null) {
				final String orderId = mOrderForm.getOrderId();
				ClipboardUtils.copy(getBaseContext(), orderId);
				toast(R.string.copy_success);
			}
		} else if (v == mTextOrderCode) {
			if (mOrderForm != null) {
				final String objectId = mOrderForm.getObjectId();
				ClipboardUtils.copy(getBaseContext(), objectId);
				toast(R.string.copy_success);
			}
		}
	}

	/**
	 * Puts the form under "extra_order", the key onCreate reads back.
	 */
	public static final void open(Context ctx, OrderForm orderForm) {
		Intent intent = new Intent(ctx, OrderDetailsActivity.class);
		intent.putExtra("extra_order", orderForm);
		ctx.startActivity(intent);
	}

}
