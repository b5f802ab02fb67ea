/*
 * Lets a user read and post comments on one News item passed in the starting Intent. onCreate sets
 * the title from the news, captures the configured province and city, and embeds a
 * NewsCommentFragment for that news. Tapping send requires a logged-in user, otherwise it opens
 * LoginActivity. A successful save clears the input and broadcasts a NewsCommentWrap under a
 * permission, so receivers holding it can show the new comment.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import net.cybelia.star.R;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.NewsComment;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.NewsCommentWrap;
import net.cybelia.star.fragment.NewsCommentFragment;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

public class NewsCommentActivity extends BaseActivity implements View.OnClickListener {
	private News mData;
	private String mProvince, mCity;

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private EditText mEditComment;
	private Button mBtnSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// Province and city are read once here; every comment sent from this screen stores this
		// pair, and the broadcast turns the same pair into its display location.
		mProvince = mConfig.getProvince();
		mCity = mConfig.getCity();
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mEditComment = (EditText) findViewById(R.id.editComment);
		mBtnSend = (Button) findViewById(R.id.btnSend);
		mBtnBack.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			// The key matches the one open() writes; if the extra is absent mData stays null and
			// the generic comments title is shown instead.
			mData = (News) intent.getSerializableExtra("extra_data");
			if (mData != null) {
				mTextTitle.setText(mData.getTitle());
			} else {
				mTextTitle.setText(R.string.comments_label);
			}
		}
		// This runs even when no News arrived, so the fragment can be handed a null news.
		displayComments();
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnSend == v) {
			User user = User.getCurrentUser(User.class);
			// Login is checked before sendComment, so a logged-out tap opens LoginActivity and
			// leaves the typed text in the box.
			if (UserUtils.isLogin(user)) {
				sendComment();
			} else {
				LoginActivity.open(this);
			}
		}
	}

	private void displayComments() {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		NewsCommentFragment fragment = new NewsCommentFragment();
		fragment.setArguments(mData, false);
		ft.replace(R.id.commentContent, fragment);
		ft.commit();
	}

	private void sendComment() {
		final String content = mEditComment.getText().toString();
		// Only a truly empty string stops here: "" shows the input error, but a lone space " "
		// passes TextUtils.isEmpty and is sent.
		if (TextUtils.isEmpty(content)) {
			displayInputError(mEditComment, R.string.empty_error_label);
		} else {
			final NewsComment comment = new NewsComment();
			User user = User.getCurrentUser(User.class);
			if (UserUtils.isLogin(user)) {
				comment.setUsername(user.getNickname());
				comment.setUser(user);
			} else {
				comment.setUsername(getRandomUser());
			}
			comment.setContent(content);
			comment.setProvince(mProvince);
			comment.setCity(mCity);
			comment.setNews(mData);
			comment.setPublishAt(DateTimeUtils.getNowTime(getBaseContext()));
			// The save is asynchronous, so done() runs later on the listener and the screen stays
			// usable meanwhile.
			comment.save(new SaveListener<String>() {

				@Override
				public void done(String objectId, BmobException e) {
					// Success needs both no exception and a non-null objectId; anything else only
					// shows the failure toast and keeps the typed text.
					if (e == null && objectId != null) {
						mEditComment.getText().clear();
						hiddenInputMethod();
						Intent intent = new Intent("net.cybelia.star.action.ACTION_UPDATE_NEWS_COMMENT");
						User user = comment.getUser();
						String username = comment.getUsername();
						String time = DateTimeUtils.date2String(
								getBaseContext(), System.currentTimeMillis() - 1000);
						String location = NormalUtils.getDisplayCity(mProvince, mCity);
						// The icon stays null when the comment has no user or the user has no icon
						// file.
						String icon = null;
						if (user != null) {
							BmobFile file = user.getIcon();
							if (file != null) {
								icon = file.getUrl();
							}
						}
						NewsCommentWrap wrap = new NewsCommentWrap(icon,
								username, time, location, comment);
						intent.putExtra("extra_comment", wrap);
						// Only receivers holding this permission get the intent, which carries the
						// wrap under "extra_comment".
						sendBroadcast(intent, "net.cybelia.star.permission.PERMISSION_UPDATE_DATA");
						toast(R.string.send_comment_success);
					} else {
						toast(R.string.send_comment_failure);
					}
				}

			});
		}
	}

	/**
	 * Puts the news under "extra_data", the key onCreate reads back.
	 */
	public static void open(Context context, News data) {
		Intent intent = new Intent(context, NewsCommentActivity.class);
		intent.putExtra("extra_data", data);
		context.startActivity(intent);
	}

}
