/*
 * Shows the ad-blocking VIP packages and lets a logged-in user buy one through WeChat or Alipay,
 * or redeem a paid order by its object id as an activation code. onCreate binds the views, picks
 * which pay options appear from the mPayState bit flags, fills the user header, then queries the
 * visible BlockAdsVip rows. ProcessDataTask translates those rows and hands them to VipAdapter,
 * whose selected row is kept in mSelectedIndex. Paying builds mOrderForm before BP.pay, and
 * mPListener's succeed callback saves it as paid and passes it to doneOrder. Every deadline change
 * first asks the server for its time.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import c.b.BP;
import c.b.PListener;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.ypy.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.BlockAdsVip;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

/**
 * 屏蔽广告VIP
 */
public class VipActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Row selected when the screen opens, so the price shown after loading is the first package's,
     * before any tap.
     */
    private static final int DEFAULT_SELECTED_INDEX = 0;
    /**
     * Row that carries the recommend badge in getView; with the ordered query this is the package
     * with the lowest "order" value.
     */
    private static final int DEFAULT_RECOMMEND_INDEX = 0;

    /**
     * Created in onCreate before loadData runs, and replaced never afterwards; setMoneyText and
     * bmobPay still check it for null before reading the selection.
     */
    private VipAdapter mAdapter;
    /** TOP BAR */
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;

    /** 空数据显示布局 */
    private TextView mTextEmpty;
    /** 自己的信息 */
    private View mGroupUser;
    private CircleImageView mImageUser;
    private TextView mTextNickName;
    private TextView mTextVipState;
    /** 选择会员列表 */
    private ListView mListVip;
    /** VIP选择价格 */
    private TextView mTextMoney;
    /**
     * Holds the price and the pay controls; shown only after the package query succeeds and hidden
     * when it fails.
     */
    private View mGroupMoney;
    /** 激活码 */
    private Button mBtnGetActivationCode;
    private EditText mEditCode;
    private Button mBtnActivate;
    /** 微信支付，支付宝支付 */
    private Button mBtnWeixinPay;
    private Button mBtnAlipay;
    /** VIP说明 */
    private TextView mTextVipBrief;

    /** 支付订单 */
    private OrderForm mOrderForm;

    /** 进度条 */
    private View mProgress;

    /** 当前选择的VIP选项 */
    private int mSelectedIndex = DEFAULT_SELECTED_INDEX;

    /** VIP选项的padding */
    private int mVipItemPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip);

        // init views
        mTextTitle = (TextView) findViewById(R.id.textTitle);

        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mGroupUser = findViewById(R.id.groupUser);
        mImageUser = (CircleImageView) findViewById(R.id.imageUser);
        mTextNickName = (TextView) findViewById(R.id.textNickName);
        mTextVipState = (TextView) findViewById(R.id.textVipState);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mListVip = (ListView) findViewById(R.id.listVip);
        mTextMoney = (TextView) findViewById(R.id.textMoney);
        mGroupMoney = findViewById(R.id.groupMoney);
        mBtnGetActivationCode = (Button) findViewById(R.id.btnGetActivationCode);
        mEditCode = (EditText) findViewById(R.id.editCode);
        mBtnActivate = (Button) findViewById(R.id.btnActivate);
        mBtnWeixinPay = (Button) findViewById(R.id.btnWeixinPay);
        mBtnAlipay = (Button) findViewById(R.id.btnAlipay);
        mTextVipBrief = (TextView) findViewById(R.id.textVipBrief);
        mProgress = findViewById(R.id.progress);

        // 获取订单
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        // The top bar's right button is reused here as the entry to this user's order list,
        // handled in onClick.
        mBtnRight.setImageResource(R.drawable.ic_actionbar_order);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);

        mListVip.setOnItemClickListener(this);
        mBtnGetActivationCode.setOnClickListener(this);
        mBtnWeixinPay.setOnClickListener(this);
        mBtnAlipay.setOnClickListener(this);

        // Read once so getView can reapply the same padding to every recycled row.
        mVipItemPadding = getResources().getDimensionPixelSize(R.dimen.vip_item_padding);
        mAdapter = new VipAdapter();
        mListVip.setAdapter(mAdapter);

        // set listeners
        mBtnBack.setOnClickListener(this);
        mBtnActivate.setOnClickListener(this);


        mTextTitle.setText(R.string.block_ads);

        // 支付方式位标志：1 微信，2 支付宝，4 激活码
        boolean isShowWeixinPay = (mPayState & 1) == 1;
        boolean isShowAlipay = (mPayState & 2) == 2;
        boolean isShowAcPay = (mPayState & 4) == 4;
        mBtnWeixinPay.setVisibility(isShowWeixinPay ? View.VISIBLE : View.GONE);
        mBtnAlipay.setVisibility(isShowAlipay ? View.VISIBLE : View.GONE);
        mBtnGetActivationCode.setVisibility(isShowAcPay ? View.VISIBLE : View.GONE);
        // The brief is tied to the paid options only, so with mPayState 4 (activation code alone)
        // it is hidden.
        mTextVipBrief.setVisibility((isShowWeixinPay || isShowAlipay) ? View.VISIBLE : View.GONE);

        // initData only reads the locally cached user, so the header is filled at once, while
        // loadData waits on the network.
        initData();
        loadData();
    }

    private void initData() {
        // Stays null when nobody is logged in or the user has no icon, and GlideDisplayUtils then
        // gets the default icon for both of its drawable arguments.
        String imageUrl = null;
        User user = User.getCurrentUser(User.class);
        if (UserUtils.isLogin(user)) {
            BmobFile iconFile = user.getIcon();
            imageUrl = iconFile != null ? iconFile.getUrl() : null;
            BmobDate vipState = user.getVipDeadline();
            // Three states: no deadline ever set gives the buy prompt, a deadline that
            // UserUtils.isVIP accepts shows its date, and any other deadline reads as expired.
            if (vipState == null) {
                mTextVipState.setText(R.string.vip_state_buy);
            } else {
                if (UserUtils.isVIP(user)) {
                    mTextVipState.setText(getString(R.string.vip_state_date, vipState.getDate()));
                } else {
                    mTextVipState.setText(R.string.vip_state_overdue);
                }
            }
            mTextNickName.setText(user.getNickname());
        } else {
            // Logged-out users see no header, but the package list and pay buttons stay visible.
            mGroupUser.setVisibility(View.GONE);
        }
        GlideDisplayUtils.display(getBaseContext(), mImageUser, imageUrl, R.drawable.ic_user_default, R.drawable.ic_user_default);
    }

    private void loadData() {
        mProgress.setVisibility(View.VISIBLE);
        BmobQuery<BlockAdsVip> query = new BmobQuery<>();
        // Sorting by the "order" field and keeping only rows whose "visibility" is true lets the
        // server side choose and rank the packages.
        query.order("order");
        query.addWhereEqualTo("visibility", true);
        query.findObjects(new FindListener<BlockAdsVip>() {
            @Override
            public void done(List<BlockAdsVip> objects, BmobException e) {
                // An empty but non-null list counts as success: the money group shows, the empty
                // text stays hidden, and setMoneyText later prints not_available because no row
                // exists.
                if (e == null && objects != null) {
                    processData(objects);
                    mGroupMoney.setVisibility(View.VISIBLE);
                } else {
                    mTextEmpty.setVisibility(View.VISIBLE);
                    mGroupMoney.setVisibility(View.GONE);
                }
                // The spinner goes away when the query returns, which is before ProcessDataTask
                // has filled the adapter.
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    private void processData(List<BlockAdsVip> objects) {
        // Translation runs in the task's doInBackground, and the adapter is touched only in its
        // onPostExecute.
        new ProcessDataTask(objects).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap moves the selection, redraws every visible row so the highlight background follows
        // it, then refreshes the price.
        mSelectedIndex = position;
        mAdapter.notifyDataSetChanged();
        setMoneyText();
    }

    /**
     * 设置价格文字
     */
    private void setMoneyText() {
        if (mAdapter == null) {
            return ;
        }
        // get returns null for an out-of-range index, for example index 0 before any package has
        // loaded, which leads to the not_available text.
        BlockAdsVip vip = mAdapter.get(mSelectedIndex);
        if (vip != null) {
            double money = vip.getMoney();
            mTextMoney.setText(String.valueOf(money));
        } else {
            mTextMoney.setText(R.string.not_available);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnGetActivationCode == v) {
            // 获取激活码
            getActivationCode();
        } else if (mBtnWeixinPay == v) {
            // 微信支付
            bmobPay(false);
        } else if (mBtnAlipay == v) {
            // 支付宝支付
            bmobPay(true);
        } else if (mBtnActivate == v) {
            // 激活码激活
            doneActivationCode();
        } else if (mBtnRight == v) {
            // Passes the locally cached current user, which is null when nobody is logged in.
            OrderActivity.open(this, User.getCurrentUser(User.class));
        }
    }

    protected void bmobPay(boolean alipay) {
        // Each channel checks its own app first and returns early with a toast, so no order is
        // built when the app is missing.
        if (alipay) {
            // 支付宝支付
            if (!NormalUtils.checkPackageInstalled(VipActivity.this, "com.eg.android.AlipayGphone", true)) {
                toast(R.string.please_install_alipay);
                return ;
            }
        } else {
            // 微信支付
            if (!NormalUtils.checkPackageInstalled(VipActivity.this, "com.tencent.mm", true)) {
                toast(R.string.please_install_weixin);
                return ;
            } else if (!BP.isAppUpToDate(getBaseContext(), "cn.bmob.knowledge", mPayPluginVersion)) {
                if (NormalUtils.checkPackageInstalled(this, "cn.bmob.knowledge", false)) {
                    displayInstallPayPluginDialog(R.string.not_new_version_plugin);
                } else {
                    displayInstallPayPluginDialog(R.string.not_install_plugin);
                }
                return ;
            }
        }
        // The package comes from the current selection, so a failed or empty load falls through to
        // the please_select_package toast.
        BlockAdsVip vip = null;
        if (mAdapter != null) {
            vip = mAdapter.get(mSelectedIndex);
        }
        if (vip != null) {
            String orderId = getOrderId();
            String name = getString(R.string.pay_name_block_ads);
            String vipName = vip.getName();
            double money = vip.getMoney();
            String body = getString(R.string.pay_description_block_ads, vipName);
            String channel = NormalUtils.getChannel(getBaseContext());
            // Orders always carry a channel; "unknown" stands in when NormalUtils returns none.
            if (TextUtils.isEmpty(channel)) {
                channel = "unknown";
            }
            User user = User.getCurrentUser(User.class);
            // mOrderForm is kept so the mPListener callbacks can fill in the gateway's order id
            // and save it as paid or failed; it is built before BP.pay so those callbacks find it
            // set.
            mOrderForm = new OrderForm(user, orderId, vip, name, body, false, getString(alipay ? R.string.alipay_pay_label : R.string.weixin_pay_label), channel, false, money);
            startBmobPay();
            // The outcome arrives later through mPListener and not through a return value.
            BP.pay(name, body, money, alipay, mPListener);
        } else {
            toast(R.string.please_select_package);
        }
    }

    private void getActivationCode() {
        // mListVip is passed only as the parent for layout parameters; with attach set to false
        // the view goes into the dialog and not into the list.
        View view = mLayoutInflater.inflate(R.layout.get_activation_code, mListVip, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setDialogTitle(R.string.get_activation_code)
                .setDialogView(view).setButton1(R.string.ok, null).show();
        // 点击复制QQ号
        TextView qq = (TextView) view.findViewById(R.id.textQQ);
        qq.setText(getString(R.string.qq_contact, "10000001"));
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each contact entry closes the dialog, copies its id to the clipboard, confirms
                // with a toast and then opens the matching app.
                dialog.dismiss();
                ClipboardUtils.copy(getBaseContext(), "10000001");
                toast(R.string.copy_success);
                openQQ("10000001");
            }
        });
        // 点击复制微信号
        TextView weixin = (TextView) view.findViewById(R.id.textWeixin);
        weixin.setText(getString(R.string.weixin_contact, "example_weixin"));
        // Same flow as the QQ entry, but opens WeChat instead.
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ClipboardUtils.copy(getBaseContext(), "example_weixin");
                toast(R.string.copy_success);
                openWeixin();
            }
        });
    }

    private void doneActivationCode() {
        // The typed code is used as the object id of an OrderForm, so redeeming is a direct lookup
        // of that order.
        String code = mEditCode.getText().toString();
        if (!TextUtils.isEmpty(code)) {
            BmobQuery<OrderForm> query = new BmobQuery<>();
            // Loads the linked user and package with the order, because doneOrder needs the
            // package's length and unit.
            query.include("user,vip");
            query.getObject(code, new QueryListener<OrderForm>() {
                @Override
                public void done(OrderForm object, BmobException e) {
                    if (e == null && object != null) {
                        // An order marked available has already been redeemed (doneOrder sets the
                        // flag), so it reports overdue; an unpaid order is invalid; only a paid,
                        // unredeemed order with a package goes on to doneOrder.
                        if (object.getAvailability() || !object.getIsPay()) {
                            if (object.getAvailability()) {
                                toast(R.string.activation_code_overdue);
                            } else if (!object.getIsPay()) {
                                toast(R.string.activation_code_invalid);
                            }
                        } else {
                            BlockAdsVip vip = object.getVip();
                            if (vip != null) {
                                // 完成订单
                                doneOrder(object, vip);
                            } else {
                                toast(R.string.activation_code_invalid);
                            }
                        }
                    } else {
                        // Any lookup error, including an id that matches no order, ends here.
                        toast(R.string.no_activation_code);
                    }
                }
            });
        } else {
            displayInputError(mEditCode, R.string.empty_error_label);
        }
    }

    /**
     * Reached both from a redeemed activation code and from a successful payment; it extends the
     * user's VIP deadline, then marks the order as used.
     */
    private void doneOrder(final OrderForm order, final BlockAdsVip vip) {
        if (vip != null) {
            Bmob.getServerTime(new QueryListener<Long>() {
                @Override
                public void done(Long time, BmobException e) {
                    if (e == null) {
                        // Length and unit become milliseconds; a month counts as 31 days and a
                        // year as 12 such months, so 1 month gives 31 × 86,400,000 = 2,678,400,000
                        // ms.
                        long length = vip.getLength();
                        String unit = vip.getUnit();
                        long duration = 0;
                        if ("second".equals(unit)) {
                            duration = length * 1000;
                        } else if ("minute".equals(unit)) {
                            duration = length * 60 * 1000;
                        } else if ("hour".equals(unit)) {
                            duration = length * 60 * 60 * 1000;
                        } else if ("day".equals(unit)) {
                            duration = length * 24 * 60 * 60 * 1000;
                        } else if ("month".equals(unit)) {
                            duration = length * 31 * 24 * 60 * 60 * 1000;
                        } else if ("year".equals(unit)) {
                            duration = length * 12 * 31 * 24 * 60 * 60 * 1000;
                        }
                        // An unknown unit or a length of zero or less leaves duration at 0 and
                        // ends in the failure toast, changing nothing.
                        if (duration > 0) {
                            // The server time arrives in seconds; multiplying by 1000 matches the
                            // millisecond deadline.
                            long millis = time * 1000;
                            // 加成过期时间
                            User user = User.getCurrentUser(User.class);
                            long oldMillis = UserUtils.getTimeMillis(user.getVipDeadline());
                            // Time is added to the later of the old deadline and now, so an active
                            // VIP keeps its unused days: a deadline 10 days ahead plus 1 month
                            // ends 41 days from now, while an expired one ends 31 days from now.
                            long current = oldMillis >= millis ? oldMillis : millis;
                            long newCurrent = current + duration;
                            // 更新时间
                            Calendar cl = Calendar.getInstance();
                            cl.setTimeInMillis(newCurrent);
                            // A fresh User with only the deadline set is sent, so the update
                            // writes just that field to the current user's row.
                            User newUser = new User();
                            newUser.setVipDeadline(new BmobDate(cl.getTime()));
                            newUser.update(user.getObjectId(), new UpdateListener() {
                                @Override
                                public void done(BmobException e1) {
                                    if (e1 == null) {
                                        // 向服务器更新订单
                                        String channel = NormalUtils.getChannel(getBaseContext());
                                        if (TextUtils.isEmpty(channel)) {
                                            channel = "unknown";
                                        }
                                        User newUser = User.getCurrentUser(User.class);
                                        // Setting availability to true is what makes
                                        // doneActivationCode reject this order as overdue on a
                                        // second attempt.
                                        OrderForm newOrder = new OrderForm();
                                        newOrder.setUser(newUser);
                                        newOrder.setChannel(channel);
                                        newOrder.setAvailability(true);
                                        // This order update is not awaited: the toast, event and
                                        // finish below run right after the user update, whatever
                                        // its result.
                                        newOrder.update(order.getObjectId(), new UpdateListener() {
                                            @Override
                                            public void done(BmobException e) {
                                                if (e == null) {
                                                    LogUtils.i(mTag, "Active code success!");
                                                } else {
                                                    LogUtils.i(mTag, e.toString());
                                                }
                                            }
                                        });
                                        // 更新成功
                                        toast(R.string.block_ads_success);
                                        // 通知用户数据更新
                                        EventBus.getDefault().post("event_update_user_data");
                                        mDisplayAds = false;
                                        finish();
                                    } else {
                                        // Error 206 has its own handling in doneCode206 plus a
                                        // separate toast; the deadline stays unchanged in every
                                        // failure branch.
                                        if (e1.getErrorCode() == 206) {
                                            // 206错误
                                            doneCode206();
                                            toast(R.string.error206);
                                        } else {
                                            toast(R.string.block_ads_failure);
                                        }
                                    }
                                }
                            });
                        } else {
                            toast(R.string.block_ads_failure);
                        }
                    } else {
                        toast(R.string.block_ads_failure);
                    }
                }
            });
        } else {
            toast(R.string.block_ads_failure);
        }
    }

    /**
     * 按照时间赠送
     * @param deltaTime 增加的时间
     */
    private void awardVip(final long deltaTime) {
        Bmob.getServerTime(new QueryListener<Long>() {
            @Override
            public void done(Long time, BmobException e) {
                if (e == null) {
                    long millis = time * 1000;
                    // 加成过期时间
                    User user = User.getCurrentUser(User.class);
                    long oldMillis = UserUtils.getTimeMillis(user.getVipDeadline());
                    long current = oldMillis >= millis ? oldMillis : millis;
                    long newCurrent = current + deltaTime;
                    // 更新时间
                    Calendar cl = Calendar.getInstance();
                    cl.setTimeInMillis(newCurrent);
                    User newUser = new User();
                    newUser.setVipDeadline(new BmobDate(cl.getTime()));
                    newUser.update(user.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e1) {
                            if (e1 == null) {
                                // 更新成功
                                toast(R.string.block_ads_success);
                            } else {
                                if (e1.getErrorCode() == 206) {
                                    // 206错误
                                    doneCode206();
                                    toast(R.string.error206);
                                } else {
                                    toast(R.string.block_ads_failure);
                                }
                            }
                        }
                    });
                } else {
                    toast(R.string.block_ads_failure);
                }
            }
        });
    }

    /**
     * 重置VIP
     */
    private void resetVip() {
        Bmob.getServerTime(new QueryListener<Long>() {
            @Override
            public void done(Long time, BmobException e) {
                if (e == null) {
                    long millis = time * 1000;
                    User user = User.getCurrentUser(User.class);
                    // 更新时间
                    Calendar cl = Calendar.getInstance();
                    cl.setTimeInMillis(millis);
                    User newUser = new User();
                    newUser.setVipDeadline(new BmobDate(cl.getTime()));
                    newUser.update(user.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e1) {
                            if (e1 == null) {
                                // 更新成功
                                toast(R.string.block_ads_success);
                            } else {
                                if (e1.getErrorCode() == 206) {
                                    // 206错误
                                    doneCode206();
                                    toast(R.string.error206);
                                } else {
                                    toast(R.string.block_ads_failure);
                                }
                            }
                        }
                    });
                } else {
                    toast(R.string.block_ads_failure);
                }
            }
        });
    }



    /**
     * Backs the package list; mSelectedIndex lives in the activity so onItemClick, getView and
     * setMoneyText agree on the selection.
     */
    private final class VipAdapter extends BaseAdapter {

        private List<BlockAdsVip> mAllData = new ArrayList<>();

        public void addAll(List<BlockAdsVip> objects) {
            // Each call replaces the list with a new one, so loading again replaces the rows
            // instead of appending to them.
            if (mAllData != null) mAllData = new ArrayList<>();
            if (objects != null) mAllData.addAll(objects);
        }

        @Override
        public int getCount() {
            return mAllData != null ? mAllData.size() : 0;
        }

        public BlockAdsVip get(int position) {
            // Bounds-checked so callers can pass mSelectedIndex before any data has loaded and get
            // null instead of an exception.
            return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // ViewHolder pattern: child lookups happen only when a row is first inflated and
            // recycled rows reuse the tagged holder.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.vip_item, parent, false);
                holder = new ViewHolder();
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                holder.textBrief = (TextView) convertView.findViewById(R.id.textBrief);
                holder.textRecommend = (TextView) convertView.findViewById(R.id.textRecommend);
                holder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BlockAdsVip object = get(position);
            // Null elements from the server list are kept in the adapter, but their rows are left
            // as they are.
            if (object != null) {
                // 名字
                holder.textName.setText(object.getName());
                // 简介
                holder.textBrief.setText(object.getBrief());
                // 价格
                holder.textMoney.setText(String.valueOf(object.getMoney()));

                // Background and badge are set on every call because a recycled view may still
                // carry another row's state.
                if (mSelectedIndex == position) {
                    convertView.setBackgroundResource(R.drawable.vip_item_selected);
                } else {
                    convertView.setBackgroundResource(R.drawable.item_bottom_selector);
                }
                holder.textRecommend.setVisibility(position == DEFAULT_RECOMMEND_INDEX ? View.VISIBLE : View.GONE);
                // Padding is reapplied after the background because setting a background resource
                // can change a view's padding.
                convertView.setPadding(mVipItemPadding, mVipItemPadding, mVipItemPadding, mVipItemPadding);
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView textName;
            private TextView textBrief;
            private TextView textRecommend;
            private TextView textMoney;
        }

    }

    /**
     * Runs BlockAdsVip.translate for each package off the main thread, then delivers the same list
     * to the adapter.
     */
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
        private List<BlockAdsVip> mAllData;

        public ProcessDataTask(List<BlockAdsVip> objects) {
            this.mAllData = objects;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Null entries are skipped here; the list itself must be non-null, which loadData
            // ensures before creating the task.
            for (BlockAdsVip b : mAllData) {
                if (b != null) {
                    b.translate(getBaseContext());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mAdapter.addAll(mAllData);
            mAdapter.notifyDataSetChanged();
            // Called after the data arrives so the price of the default selection appears without
            // a tap.
            setMoneyText();
        }

    }

    /**
     * Started without extras; the screen reads the current user itself.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, VipActivity.class);

        context.startActivity(intent);
    }

    /**
     * Receives BP.pay's results for the order held in mOrderForm; its callbacks are expected only
     * after bmobPay has set that field.
     */
    private PListener mPListener = new PListener() {

        @Override
        public void unknow() {
            toast(R.string.pay_unknown_failure);
        }

        @Override
        public void succeed() {
            LogUtils.i(mTag, "succeed");
            toast(R.string.pay_success);
            // The paid order is saved and doneOrder is called at once, without waiting for the
            // save to return.
            if (mOrderForm != null) {
                mOrderForm.setIsPay(true);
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
                doneOrder(mOrderForm, mOrderForm.getVip());
            }
        }

        @Override
        public void orderId(String orderId) {
            LogUtils.i(mTag, "orderId:" + orderId);
            if (mOrderForm != null) {
                // Stores the gateway's order id on the pending order before it is saved by succeed
                // or fail.
                mOrderForm.setOrderId(orderId);
            }
        }

        @Override
        public void fail(int code, String reason) {
            LogUtils.i(mTag, "code:" + code + ",reason:" + reason);
            if (mOrderForm != null) {
                // Failed attempts are saved too, with isPay still false, so doneActivationCode
                // would reject their ids as invalid.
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
            // -2 and 6001 are treated as a user cancel, -3 asks to install the pay plugin, and any
            // other code gets the generic failure toast.
            if (code == -2 || code == 6001) {
                toast(R.string.user_cancel_pay);
            } else if (code == -3) {
                displayInstallPayPluginDialog(R.string.not_install_plugin);
            } else {
                toast(R.string.pay_failure);
            }
        }

    };

}
