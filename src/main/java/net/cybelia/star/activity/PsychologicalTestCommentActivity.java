/*
 * Shows the comments on one psychological test passed in the launch intent, and lets a logged-in
 * user post a new comment. open() stores the test under "extra_data". onCreate reads it back,
 * titles the screen and embeds a comment list fragment. Sending saves a PsychologicalComment
 * through Bmob. On success it clears the input and broadcasts a wrapped copy of the comment,
 * limited by a permission, so receivers can show it without reloading.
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
import net.cybelia.star.bmob.PsychologicalComment;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.PsychologicalCommentWrap;
import net.cybelia.star.fragment.PsychologicalTestCommentFragment;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

public class PsychologicalTestCommentActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private EditText mEditComment;
    private Button mBtnSend;

    /**
     * Read from the intent and may be null; then the generic title is shown, and null is passed to
     * the fragment and set on sent comments.
     */
    private PsychologicalTest mData = null;

    /**
     * Read once from config at creation; stamped on each sent comment and turned into the display
     * city for the broadcast.
     */
    private String mProvince = null;
    private String mCity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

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
            mData = (PsychologicalTest) intent.getSerializableExtra("extra_data");
            if (mData != null) {
                mTextTitle.setText(mData.getTitle());
            } else {
                mTextTitle.setText(R.string.comments_label);
            }
        }

        displayComments();
    }

    /**
     * 响应界面操作
     */
    @Override
    public void onClick(View view) {
        if (mBtnBack == view) {
            finish();
        } else if (mBtnSend == view) {
            // 判断是否已经登录
            User currentUser = User.getCurrentUser(User.class);
            // A user who is not logged in is sent to the login screen instead, and must tap send
            // again after returning.
            if (UserUtils.isLogin(currentUser)) {
                sendComment();
            } else {
                LoginActivity.open(PsychologicalTestCommentActivity.this);
            }
        }
    }

    /**
     * 展示所有评论
     */
    private void displayComments() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        PsychologicalTestCommentFragment fragment = new PsychologicalTestCommentFragment();
        fragment.setArguments(mData, false);
        // replace, not add, so the container only ever holds one comment fragment.
        transaction.replace(R.id.commentContent, fragment);
        transaction.commit();
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        String commentContent = mEditComment.getText().toString();
        // TextUtils.isEmpty only rejects zero-length text, so whitespace-only comments are still
        // sent.
        if (!TextUtils.isEmpty(commentContent)) {
            final PsychologicalComment comment = new PsychologicalComment();

            User currentUser = User.getCurrentUser(User.class);
            // Login is checked again here; if it fails, the comment gets the name from
            // getRandomUser and no linked user.
            if (UserUtils.isLogin(currentUser)) {
                comment.setUsername(currentUser.getNickname());
                comment.setUser(currentUser);
            } else {
                comment.setUsername(getRandomUser());
            }

            comment.setContent(commentContent);

            comment.setProvince(mProvince);
            comment.setCity(mCity);

            // Links the comment to its test; with a null mData the comment carries no test.
            comment.setTest(mData);
            comment.setPublishAt(DateTimeUtils.getNowTime(getBaseContext()));

            comment.save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                    // Success needs both no exception and a returned object id; anything else
                    // shows the failure toast and keeps the typed text.
                    if (e == null && objectId != null) {
                        mEditComment.getText().clear(); // 清空评论内容
                        hiddenInputMethod();

                        Intent broadcast = new Intent("net.cybelia.star.action.ACTION_UPDATE_PSYCHOLOGICAL_TEST_COMMENTS");
                        // The icon stays null when the comment has no user or the user has no icon
                        // file, and the wrapper is built with that null.
                        User user = comment.getUser();
                        String icon = null;
                        if (user != null) {
                            BmobFile iconFile = user.getIcon();
                            if (iconFile != null) {
                                icon = iconFile.getUrl();
                            }
                        }
                        String username = comment.getUsername();
                        // The display time for the broadcast is worked out locally, not read back
                        // from the saved record.
                        String publishAt = DateTimeUtils.date2String(getBaseContext(), System.currentTimeMillis() - 1000L/* 往前一秒 */);
                        String display = NormalUtils.getDisplayCity(mProvince, mCity);
                        PsychologicalCommentWrap data = new PsychologicalCommentWrap(icon, username, publishAt, display, comment);
                        broadcast.putExtra("extra_comment", data);
                        // Only receivers that hold this permission get the new comment.
                        sendBroadcast(broadcast, "net.cybelia.star.permission.PERMISSION_UPDATE_DATA");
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
     * 打开界面
     */
    public static void open(Context context, PsychologicalTest data) {
        // The key matches the one onCreate reads with getSerializableExtra.
        Intent intent = new Intent(context, PsychologicalTestCommentActivity.class);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }
}
