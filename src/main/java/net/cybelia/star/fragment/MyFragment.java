/*
 * Builds the profile tab: it inflates a fixed set of rows, sends every row tap through one click
 * handler, and fills the header with the current user's avatar, nickname and username.
 * onCreateView finds the views and calls init, which attaches the listeners, decides whether the
 * recommended-apps row shows, draws the user header and registers with EventBus. onDestroyView
 * unregisters, so each created view holds one registration. When the "event_update_user_data"
 * string event is posted, the header is redrawn on the main thread.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;

import com.ypy.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.ErrorsActivity;
import net.cybelia.star.activity.FavoritesActivity;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MyAppsActivity;
import net.cybelia.star.activity.MyCommentsActivity;
import net.cybelia.star.activity.OrderActivity;
import net.cybelia.star.activity.ReadRecordActivity;
import net.cybelia.star.activity.SettingsActivity;
import net.cybelia.star.activity.UserActivity;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Clickable header row; it opens the profile when a user is logged in and the login screen
	 * otherwise.
	 */
	private View mGroupUser;
	private CircleImageView mImageUser;
	private TextView mTextNickName;
	private TextView mTextUserName;
	private View mGroupFeedback;
	private View mGroupLikeApp;
	private View mGroupRecommendApps;
	private View mGroupSettings;
	private View mGroupReadRecord;
	private View mGroupFavorites;
	private View mGroupComments;
	private View mGroupOrder;
	private View mGroupReportError;
	/**
	 * Base context of the host activity, captured in onCreateView and handed to the image loader
	 * in initUser.
	 */
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity().getBaseContext();
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		mGroupUser = view.findViewById(R.id.groupUser);
		mImageUser = (CircleImageView) view.findViewById(R.id.imageUser);
		mTextNickName = (TextView) view.findViewById(R.id.textNickName);
		mTextUserName = (TextView) view.findViewById(R.id.textUserName);
		mGroupFeedback = view.findViewById(R.id.groupFeedback);
		mGroupLikeApp = view.findViewById(R.id.groupLikeApp);
		mGroupRecommendApps = view.findViewById(R.id.groupRecommendApps);
		mGroupSettings = view.findViewById(R.id.groupSettings);
		mGroupReadRecord = view.findViewById(R.id.groupReadRecord);
		mGroupFavorites = view.findViewById(R.id.groupFavorites);
		mGroupComments = view.findViewById(R.id.groupComments);
		mGroupOrder = view.findViewById(R.id.groupOrder);
		mGroupReportError = view.findViewById(R.id.groupReportError);
		// init needs every view above to be found first, because it sets listeners on them and
		// fills the header.
		init();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the register call in init; without it the bus would keep delivering events
		// to a fragment whose view is gone.
		EventBus.getDefault().unregister(this);
	}

	private void init() {
		mGroupUser.setOnClickListener(this);
		mGroupFeedback.setOnClickListener(this);
		mGroupLikeApp.setOnClickListener(this);
		mGroupRecommendApps.setOnClickListener(this);
		mGroupSettings.setOnClickListener(this);
		mGroupReadRecord.setOnClickListener(this);
		mGroupFavorites.setOnClickListener(this);
		mGroupComments.setOnClickListener(this);
		mGroupOrder.setOnClickListener(this);
		mGroupReportError.setOnClickListener(this);
		// The ad flag is read once per view creation, so a later change only shows once the view
		// is rebuilt.
		if (BaseActivity.mOnlineDisplayAds) {
			mGroupRecommendApps.setVisibility(View.VISIBLE);
		} else {
			mGroupRecommendApps.setVisibility(View.GONE);
		}
		initUser();
		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus callback found by its method-name convention and invoked on the main thread for any
	 * posted String; only the user-data update string redraws the header, and other strings are
	 * ignored.
	 */
	public void onEventMainThread(String event) {
		if ("event_update_user_data".equals(event)) {
			initUser();
		}
	}

	/**
	 * Reads the cached current user and fills the header. Logged in: the nickname is pink for VIP
	 * users and the default color otherwise, the username sits below it, and an icon URL is taken
	 * if the user has an icon. Logged out: default color, the sign-up/login prompt and the
	 * tagline. The loader is called either way with a null URL when there is no icon, and it gets
	 * the default user drawable for both fallback arguments.
	 */
	private void initUser() {
		User user = User.getCurrentUser(User.class);
		boolean isLogin = UserUtils.isLogin(user);
		String urlIcon = null;
		if (isLogin) {
			BmobFile icon = user.getIcon();
			if (icon != null) {
				urlIcon = icon.getUrl();
			}
			if (UserUtils.isVIP(user)) {
				mTextNickName.setTextColor(getResources().getColor(R.color.pink));
			} else {
				mTextNickName.setTextColor(getResources().getColor(R.color.default_content_text_color));
			}
			String nickName = user.getNickname();
			String userName = user.getUsername();
			mTextNickName.setText(nickName);
			mTextUserName.setText(userName);
		} else {
			mTextNickName.setTextColor(getResources().getColor(R.color.default_content_text_color));
			mTextNickName.setText(R.string.signup_login);
			mTextUserName.setText(R.string.app_target);
		}
		GlideDisplayUtils.display(mContext, mImageUser, urlIcon,
				R.drawable.ic_user_default, R.drawable.ic_user_default);
	}

	/**
	 * Dispatches by identity against the stored row views. Comments, profile and orders check for
	 * a login first and open the login screen when no user is logged in; the other rows open their
	 * screen directly. The like-app row passes this app's own package name to the market helper.
	 */
	@Override
	public void onClick(View v) {
		if (v == mGroupFeedback) {
			NormalUtils.openFeedback(getActivity());
		} else if (v == mGroupReadRecord) {
			ReadRecordActivity.open(getActivity());
		} else if (v == mGroupFavorites) {
			FavoritesActivity.open(getActivity());
		} else if (v == mGroupComments) {
			User user = User.getCurrentUser(User.class);
			if (UserUtils.isLogin(user)) {
				MyCommentsActivity.open(getActivity());
			} else {
				LoginActivity.open(getActivity());
			}
		} else if (v == mGroupLikeApp) {
			String packageName = "net.cybelia.star";
			NormalUtils.installAppOnMarket(getActivity(), packageName);
		} else if (v == mGroupRecommendApps) {
			MyAppsActivity.open(getActivity());
		} else if (v == mGroupSettings) {
			SettingsActivity.open(getActivity());
		} else if (v == mGroupUser) {
			User user = User.getCurrentUser(User.class);
			if (UserUtils.isLogin(user)) {
				UserActivity.open(getActivity());
			} else {
				LoginActivity.open(getActivity());
			}
		} else if (v == mGroupOrder) {
			User user = User.getCurrentUser(User.class);
			if (UserUtils.isLogin(user)) {
				OrderActivity.open(getActivity(), user);
			} else {
				LoginActivity.open(getActivity());
			}
		} else if (v == mGroupReportError) {
			ErrorsActivity.open(getActivity());
		}
	}
}
