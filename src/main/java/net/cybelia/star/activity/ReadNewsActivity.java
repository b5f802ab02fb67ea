/*
 * Shows one news item, which arrives either as a serialized News extra or, for a VIEW intent, as
 * an objectId in the data URI that is fetched with a Bmob query. Either way displayData starts
 * LoadDataTask, which prepares the HTML body off the main thread and passes it to
 * displayData(String) to fill the header views and the WebView. Displaying then starts
 * SaveStatusTask, which stores a read record in the local LitePal database and sets the favorites
 * menu item's icon and title. The popup menu toggles that favorite through SaveFavorStatusTask.
 * Most members read mData, so they depend on it being set first.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;

import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.NewsComment;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.NewsCommentWrap;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.fragment.NewsCommentFragment;
import net.cybelia.star.litepal.NewsFavorites;
import net.cybelia.star.litepal.NewsReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.MobileClickAgent;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

import org.litepal.crud.DataSupport;

public class ReadNewsActivity extends BaseWebActivity implements
		View.OnClickListener, View.OnLongClickListener {
	private TextView mTextEmpty;
	private LinearLayout mGroupNews;
	private ImageButton mBtnBack;
	private TextView mTextTitle;
	private TextView mTextNewsTitle;
	private TextView mTextNewsTime;
	private TextView mTextNewsSource;
	private WebView mWebContent;
	private EditText mEditComment;
	private TextView mBtnMoreComments;
	private TextView mBtnReward;

	private Button mBtnSend;

	private ImageButton mBtnRight;
	private ImageButton mBtnRight2;

	private ProgressBar mProgressbar;
	/**
	 * The news item being shown, set from the intent extra or from the Bmob query result and read
	 * by the menu, comment, reward and background task code.
	 */
	private News mData;

	private String mProvince;
	private String mCity;
	/**
	 * Held apart from the menu so the background tasks can switch its icon and title between the
	 * favored and not-favored states.
	 */
	private PopupMenu.PopupMenuItem mFavoritesItem;

	private PopupMenu mPopupMenu;
	private View mProgress;
	private View mGroupContent;
	private View mGroupAddComment;
	private View mGroupComment;

	/**
	 * Text zoom percentages from a resource array, indexed by the stored content text size index.
	 */
	private int[] mContentTextSizeValues;
	/**
	 * True only for a VIEW intent whose extra_to_main is true or missing; back navigation then
	 * reopens MainActivity before finishing.
	 */
	private boolean mToMain = false;
	/**
	 * The comment views show only when mDisplayCommentModule and mDisplayComments are both true;
	 * the reward button also needs the inherited mOnlineDisplayAds.
	 */
	private boolean mDisplayCommentModule = false;
	private boolean mDisplayRewardModule = false;
	private boolean mRewardOfAD = true;
	private boolean mDisplayComments = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_news);

		// Province and city are read once here and written onto every comment this screen sends.
		mProvince = mConfig.getProvince();
		mCity = mConfig.getCity();
		// Remote config switch, defaulting to true, that gates the comment shortcut button and the
		// comment module.
		mDisplayComments = NormalUtils.getConfigParams("display_comments", true);
		mProgress = findViewById(R.id.progress);
		mGroupContent = findViewById(R.id.groupContent);
		mGroupAddComment = findViewById(R.id.groupAddComment);
		mGroupComment = findViewById(R.id.groupComment);
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
		mProgressbar.setVisibility(View.VISIBLE);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mTextNewsTime = (TextView) findViewById(R.id.textNewsTime);
		mTextNewsSource = (TextView) findViewById(R.id.textNewsSource);

		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextNewsTitle = (TextView) findViewById(R.id.textNewsTitle);
		mGroupNews = (LinearLayout) findViewById(R.id.groupNews);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mEditComment = (EditText) findViewById(R.id.editComment);
		mBtnSend = (Button) findViewById(R.id.btnSend);
		mBtnMoreComments = (TextView) findViewById(R.id.btnMoreComments);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);
		mBtnRight.setImageResource(R.drawable.ic_actionbar_menu);
		mBtnRight.setVisibility(View.VISIBLE);

		mBtnRight2 = (ImageButton) findViewById(R.id.btnRight2);
		mBtnRight2.setImageResource(R.drawable.ic_actionbar_comment);
		mBtnRight2.setVisibility(mDisplayComments ? View.VISIBLE : View.GONE);

		mBtnReward = (TextView) findViewById(R.id.btnReward);

		mWebContent.setBackgroundColor(getResources().getColor(
				R.color.window_background));
		mWebContent.setWebViewClient(mWebViewClient);
		mWebContent.setWebChromeClient(mWebChromeClient);
		mWebContent.getSettings().setJavaScriptEnabled(true);
		mWebContent.getSettings().setPluginState(WebSettings.PluginState.ON);

		mContentTextSizeValues = getResources().getIntArray(
				R.array.content_text_size_values);
		// The stored index selects the zoom percentage, so it has to lie within the bounds of the
		// resource array.
		final int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
		mWebContent.getSettings().setTextZoom(
				mContentTextSizeValues[contentTextSizeIndex]);

		mBtnBack.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		mBtnRight2.setOnClickListener(this);
		mBtnMoreComments.setOnClickListener(this);
		mBtnReward.setOnClickListener(this);

		mWebContent.setOnLongClickListener(this);

		mTextTitle.setText(R.string.details_label);
		mGroupComment.setVisibility(mDisplayCommentModule && mDisplayComments ? View.VISIBLE
				: View.GONE);
		mGroupAddComment.setVisibility(mDisplayCommentModule && mDisplayComments ? View.VISIBLE
				: View.GONE);
		mBtnReward.setVisibility(!mDisplayRewardModule || !mOnlineDisplayAds ? View.GONE
				: View.VISIBLE);

		previewWebImage(this, mWebContent);
		initMenu();
		final Intent intent = getIntent();
		if (null != intent) {
			// A VIEW intent, such as the one built by open(Context, String), carries the objectId
			// as a query parameter; a missing URI closes the screen with a failure toast.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				final Uri uri = intent.getData();
				mToMain = intent.getBooleanExtra("extra_to_main", true);
				if (null != uri) {
					loadDataFromBmob(uri.getQueryParameter("objectId"));
				} else {
					toast(R.string.open_failure);
					finish();
				}
			} else {
				// Any other intent is expected to carry the News object itself under extra_data.
				mData = (News) intent.getSerializableExtra("extra_data");
				displayData();
			}
		} else {
			toast(R.string.open_failure);
			finish();
		}
	}

	/**
	 * Hides the content and shows the progress view while the single-object query runs. The
	 * listener restores the views only on success; an error or a null result shows a toast and
	 * closes the activity.
	 */
	private void loadDataFromBmob(final String objectId) {
		mProgress.setVisibility(View.VISIBLE);
		mGroupContent.setVisibility(View.GONE);
		mGroupAddComment.setVisibility(View.GONE);

		new BmobQuery<News>().getObject(objectId, new QueryListener<News>() {
			@Override
			public void done(final News news, final BmobException e) {
				if (null == e && news != null) {
					mData = news;
					mProgress.setVisibility(View.GONE);
					mGroupContent.setVisibility(View.VISIBLE);
					mGroupAddComment.setVisibility(mDisplayCommentModule && mDisplayComments ? View.VISIBLE
							: View.GONE);
					displayData();
				} else {
					toast(R.string.open_failure);
					finish();
				}
			}
		});
	}

	/**
	 * The ids 0 to 3 set here are what mPopupMenuClickListener switches on, so an id change must
	 * be made in both places. The favorites item starts in the not-favored state until
	 * SaveStatusTask checks the store.
	 */
	private void initMenu() {
		mPopupMenu = new PopupMenu(this);
		mFavoritesItem = new PopupMenu.PopupMenuItem(1, R.drawable.ic_menu_favor_no,
				getString(R.string.favorites_label));
		mPopupMenu.addItem(0, R.drawable.ic_menu_share, R.string.share_label);
		mPopupMenu.addItem(mFavoritesItem);
		mPopupMenu.addItem(2, R.drawable.ic_menu_text_size,
				R.string.content_text_size);
		mPopupMenu.addItem(3, R.drawable.ic_menu_report_error,
				R.string.report_error_label);
		mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sending needs a logged-in user, otherwise the login screen opens instead. The reward button
	 * loads an interstitial ad while mRewardOfAD is true, and otherwise opens payment and counts
	 * the reward.
	 */
	@Override
	public void onClick(final View v) {
		if (mBtnBack == v) {
			if (mToMain) {
				MainActivity.open(this);
			}
			finish();
		} else if (mBtnSend == v) {
			if (UserUtils.isLogin(User.getCurrentUser(User.class))) {
				sendComment();
			} else {
				LoginActivity.open(this);
			}
		} else if (mBtnMoreComments == v) {
			NewsCommentActivity.open(this, mData);
		} else if (mBtnRight == v) {
			if (null != mPopupMenu) {
				mPopupMenu.showAsDropDown(mBtnRight);
			}
		} else if (mBtnRight2 == v) {
			NewsCommentActivity.open(this, mData);
		} else if (mBtnReward == v) {
			if (mRewardOfAD) {
				loadInterstitialAD2();
			} else {
				reward();
				rewardCount();
			}
		}
	}

	/**
	 * Only long presses on the article WebView are handled, returning what the base image menu
	 * reports; other views return false so the event is not consumed.
	 */
	@Override
	public boolean onLongClick(final View v) {
		if (mWebContent == v) {
			return displayWebImageMenu(mWebContent);
		}
		return false;
	}

	/**
	 * Opens payment with a fixed amount of 2.0, using the news title as the subject.
	 */
	private void reward() {
		PayActivity.open(this, getString(R.string.reward_news),
				mData.getTitle(), true, 2.0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success is reported only for request code 5000 with RESULT_OK; any other result is
		// ignored.
		if (requestCode == 5000 && resultCode == RESULT_OK) {
			toast(R.string.reward_success);
		}
	}

	/**
	 * Dispatches on the item id, not the position. Share and favorites do nothing until mData is
	 * set, and the menu is dismissed after every choice.
	 */
	private final AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			if (0 == id) {
				if (null != mData) {
					share();
				}
			} else if (1 == id) {
				if (null != mData) {
					saveFavorStatus();
				}
			} else if (2 == id) {
				displayContentTextSizeOptionsDialog(mCallback);
			} else if (3 == id) {
				ReportErrorActivity.open(ReadNewsActivity.this, mData);
			}
			mPopupMenu.dismiss();
		}
	};

	/**
	 * Runs after the text size dialog and reapplies the newly stored zoom index to the WebView.
	 */
	private BaseActivity.Callback mCallback = new BaseActivity.Callback() {
		@Override
		public void callback() {
			final int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(
					mContentTextSizeValues[contentTextSizeIndex]);
		}
	};

	/**
	 * Builds share data from the news fields and falls back to a fixed icon URL when the item has
	 * no thumbnail.
	 */
	private void share() {
		final String title = mData.getTitle();
		final String desc = mData.getBrief();
		final String url = mData.getUrl();
		final String icon = mData.getThumbnail();
		final String thumbUrl = TextUtils.isEmpty(icon) ? "http://images.example/horoscope_icon_20190826.png"
				: icon;
		final ShareData shareData = new ShareData(title, desc, 0, null,
				thumbUrl, url, 2);
		share(shareData);
	}

	/**
	 * The content is prepared in LoadDataTask, which calls displayData(String) with the result.
	 */
	private void displayData() {
		new LoadDataTask().execute();
	}

	/**
	 * With no data, only the empty view shows and the progress bar is hidden because no page will
	 * load. Otherwise the title is parsed as HTML, the time falls back to now when updatedAt is
	 * empty, and then the page, native ad, optional comments and read record follow.
	 */
	private void displayData(final String content) {
		if (!NormalUtils.isEmpty(mData)) {
			mGroupNews.setVisibility(View.VISIBLE);
			mTextEmpty.setVisibility(View.GONE);

			final String title = mData.getTitle();
			if (!TextUtils.isEmpty(title)) {
				mTextNewsTitle.setText(Html.fromHtml(title));
			} else {
				mTextNewsTitle.setText(R.string.not_available);
			}
			final String updatedAt = mData.getUpdatedAt();
			final String time = TextUtils.isEmpty(updatedAt) ? DateTimeUtils
					.getNowTime(getBaseContext()) : updatedAt;
			mTextNewsTime.setText(time);
			mTextNewsSource.setText(mData.getSource());
			loadWeb(mWebContent, content);
			loadNativeAD();
			if (mDisplayCommentModule && mDisplayComments) {
				displayComments();
			}
			// The read record is saved only on this non-empty branch, after the views are filled.
			saveStatus();
		} else {
			mGroupNews.setVisibility(View.GONE);
			mTextEmpty.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.GONE);
		}
	}

	private void saveStatus() {
		new SaveStatusTask().execute();
	}

	private void saveFavorStatus() {
		new SaveFavorStatusTask().execute();
	}

	/**
	 * Replaces whatever fragment is in the comment container, so calling this again does not stack
	 * fragments.
	 */
	private void displayComments() {
		final FragmentTransaction ft = mFragmentManager.beginTransaction();
		final NewsCommentFragment fragment = new NewsCommentFragment();
		fragment.setArguments(mData, true);
		ft.replace(R.id.commentContent, fragment);
		ft.commit();
	}

	/**
	 * An empty comment only flags the input field. Otherwise the comment is saved to Bmob under
	 * the user's nickname when logged in, or under a name from getRandomUser when not. On success
	 * the input is cleared and a broadcast carries a NewsCommentWrap built from the saved comment.
	 */
	private void sendComment() {
		final String text = mEditComment.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			final NewsComment comment = new NewsComment();
			final User user = User.getCurrentUser(User.class);

			if (UserUtils.isLogin(user)) {
				comment.setUsername(user.getNickname());
				comment.setUser(user);
			} else {
				comment.setUsername(getRandomUser());
			}
			comment.setContent(text);
			comment.setProvince(mProvince);
			comment.setCity(mCity);
			comment.setNews(mData);
			comment.setPublishAt(DateTimeUtils.getNowTime(getBaseContext()));
			comment.save(new SaveListener<String>() {
				@Override
				public void done(final String objectId, final BmobException e) {
					if (null == e && objectId != null) {
						mEditComment.getText().clear();
						hiddenInputMethod();
						final Intent intent = new Intent(
								"net.cybelia.star.action.ACTION_UPDATE_NEWS_COMMENT");
						final User user = comment.getUser();
						final String username = comment.getUsername();
						// The displayed publish time is one second before now, not the stored
						// publishAt string.
						final String publishTime = DateTimeUtils.date2String(
								getBaseContext(),
								System.currentTimeMillis() - 1000);
						final String displayCity = NormalUtils
								.getDisplayCity(mProvince, mCity);
						// The head icon stays null for a comment with no user or a user without an
						// icon file.
						String headIcon = null;
						if (null != user) {
							BmobFile bmobFile = user.getIcon();
							if (null != bmobFile) {
								headIcon = bmobFile.getUrl();
							}
						}
						intent.putExtra(
								"extra_comment",
								new NewsCommentWrap(headIcon, username,
										publishTime, displayCity, comment));
						// Only receivers that hold the named permission get this broadcast.
						sendBroadcast(intent, "net.cybelia.star.permission.PERMISSION_UPDATE_DATA");
						toast(R.string.send_comment_success);
					} else {
						toast(R.string.send_comment_failure);
					}
				}
			});
		} else {
			displayInputError(mEditComment, R.string.empty_error_label);
		}
	}

	/**
	 * Returning true keeps the WebView from following any link inside the article. When a page
	 * finishes, the base class attaches its image click handling.
	 */
	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			setWebImageClick(view);
		}
	};

	private final WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onCloseWindow(final WebView window) {
			mWebContent.clearCache(true);
			mWebContent.clearHistory();
			super.onCloseWindow(window);
		}

		@Override
		public void onProgressChanged(final WebView view, final int newProgress) {
			super.onProgressChanged(view, newProgress);
			mProgressbar.setProgress(newProgress);
			setProgress(newProgress * 100);
			if (newProgress == 100) {
				mProgressbar.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * The WebView is cleared and destroyed, then the field is nulled; the null check guards that
	 * reference.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mWebContent) {
			mWebContent.clearCache(true);
			mWebContent.clearHistory();
			mWebContent.destroy();
			mWebContent = null;
		}
		destroyNativeAD();
	}

	/**
	 * Matches the back button: a screen opened through a VIEW intent reopens MainActivity before
	 * closing.
	 */
	@Override
	public void onBackPressed() {
		if (mToMain) {
			MainActivity.open(this);
		}
		super.onBackPressed();
	}

	/**
	 * Passes the whole News object. This is not a VIEW intent, so mToMain stays false.
	 */
	public static void open(final Context context, final News data) {
		final Intent intent = new Intent(context, ReadNewsActivity.class);
		intent.putExtra("extra_data", data);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 *            context
	 * @param objectId
	 *            News bmob object id
	 */
	public static void open(final Context context, final String objectId) {
		// The objectId is inserted into the URI as given. extra_to_main is false, so leaving this
		// screen does not reopen MainActivity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(String.format(
				"horoscope://detail/news?objectId=%s", objectId)));
		intent.putExtra("extra_to_main", false);
		context.startActivity(intent);
	}

	/**
	 * Adds a read record only if none exists for this objectId, so repeated opens keep the first
	 * record. It then sets the favorites item from whether a favorite row exists, and when event
	 * recording is on it logs a read event tagged with the channel, or with unknown when the
	 * channel is empty.
	 */
	private class SaveStatusTask extends AbstractAsyncTask<Void, Void> {

		@Override
		protected Void doInBackground(final Void... params) {
			if (!DataSupport.isExist(NewsReadRecord.class, "objectId = ?",
					mData.getObjectId())) {
				final String publishTime = DateTimeUtils
						.getNowTime(getBaseContext());
				new NewsReadRecord(mData, publishTime).save();
			}

			if (DataSupport.isExist(NewsFavorites.class, "objectId = ?",
					mData.getObjectId())) {
				mFavoritesItem.setIcon(R.drawable.ic_menu_favor_yes);
				mFavoritesItem.setTitle(getString(R.string.cancel_favorites_label));
			} else {
				mFavoritesItem.setIcon(R.drawable.ic_menu_favor_no);
				mFavoritesItem.setTitle(getString(R.string.favorites_label));
			}

			String channel = NormalUtils.getChannel(getBaseContext());
			if (TextUtils.isEmpty(channel)) {
				channel = "unknown";
			}
			if (Constants.RECORD_UMENG_EVENT) {
				MobileClickAgent.onEvent(getBaseContext(), "news_read", channel);
			}
			return null;
		}
	}

	/**
	 * When image display is off or there is no network, the content passes through replaceAllImage
	 * with the bundled placeholder asset. Any non-empty content then goes through addErrorImage
	 * with the same asset. For example, offline content takes both steps, while online content
	 * with images on takes only the second.
	 */
	private class LoadDataTask extends AbstractAsyncTask<Void, String> {

		@Override
		protected String doInBackground(final Void... params) {
			final boolean isConnected = NetworkUtils
					.isConnected(getBaseContext());
			String content = mData.getContent();
			if (!NormalUtils.displayImage(getBaseContext()) || !isConnected) {
				content = NormalUtils
						.replaceAllImage(content, "file:///android_asset/ic_default.png");
			}
			if (!TextUtils.isEmpty(content)) {
				content = NormalUtils.addErrorImage(content,
						"file:///android_asset/ic_default.png");
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			displayData(result);
		}
	}

	/**
	 * Toggles the favorite. mStatus records the branch that ran, 1 for adding and 2 for removing,
	 * so onPostExecute can set the matching menu state and toast. A failed save, or a delete that
	 * removed zero rows, returns false and leaves the menu unchanged.
	 */
	private class SaveFavorStatusTask extends
			AbstractAsyncTask<Void, Boolean> {

		/**
		 * Stays -1 until doInBackground picks a branch; onPostExecute acts on neither toast for
		 * that value.
		 */
		private int mStatus = -1;

		@Override
		protected Boolean doInBackground(final Void... params) {
			boolean success = false;
			if (!DataSupport.isExist(NewsFavorites.class, "objectId = ?",
					mData.getObjectId())) {
				mStatus = 1;
				final String publishTime = DateTimeUtils
						.getNowTime(getBaseContext());
				success = new NewsFavorites(mData, publishTime).save();
			} else {
				mStatus = 2;
				success = DataSupport.deleteAll(NewsFavorites.class,
						"objectId = ?", mData.getObjectId()) > 0;
			}

			return success;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			final boolean success = result;
			if (success) {
				if (mStatus == 1) {
					mFavoritesItem.setIcon(R.drawable.ic_menu_favor_yes);
					mFavoritesItem
							.setTitle(getString(R.string.cancel_favorites_label));
					toast(R.string.favor_success);
				} else if (mStatus == 2) {
					mFavoritesItem.setIcon(R.drawable.ic_menu_favor_no);
					mFavoritesItem
							.setTitle(getString(R.string.favorites_label));
					toast(R.string.cancel_favor);
				}
			}
		}
	}

}
