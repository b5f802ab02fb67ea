/*
 * Shows and edits the signed-in user's Bmob profile: onCreate binds the views, sends every click
 * to onClick, fills the screen from User.getCurrentUser through initUser, builds the birthday
 * picker and registers a receiver for constellation and zodiac picks. Each edit sends a fresh User
 * carrying only the changed field to update() under the current user's objectId. On success it
 * posts the string "event_update_user_data" on EventBus, and onEventMainThread answers that string
 * by re-running initUser, so the screen is always redrawn from the current user rather than
 * patched field by field. A new icon goes through a permission request, the image selector
 * (request 3000), onActivityResult, then upload, user update and deletion of the old file in that
 * order. The receiver registered in onCreate is unregistered in onDestroy.
 */
package net.cybelia.star.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.ypy.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import me.nereo.multi_image_selector.MultiImageSelector;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.bmob.User;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.text.LimitLengthFilter;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.UserUtils;

/**
 * Screen for viewing and changing the current user's profile; it is its own click listener for
 * every row and button, and its own callback for the birthday picker.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

    /**
     * Request code handed to PermissionAgent when asking for storage access before picking an
     * icon; onRequestPermissionsResult passes it back to the agent.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;
    /**
     * Storage permissions needed before the image selector is opened from the icon row.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Labels indexed by the stored gender number; initUser shows only indexes that fall inside
     * this array.
     */
    private String[] mGenderOptions;
    /**
     * URL of the icon last loaded by initUser, or null when the user has none; the avatar click
     * opens it in PreviewImageActivity.
     */
    private String mIconUrl;

    private ImageButton mBtnBack;
    private Button mBtnLogout;
    private CircleImageView mImageUser;
    private TextView mTextTitle, mTextNickName, mTextGender;
    private TextView mTextConstellation, mTextZodiac, mTextBirthday;
    private TextView mTextUserName, mTextMobile, mTextEmail;
    private TextView mTextQQ, mTextVip, mTextVipDate, mTextCreateAt;
    private RelativeLayout mGroupVip;
    private RelativeLayout mGroupUserIcon, mGroupUserName, mGroupNickName;
    private RelativeLayout mGroupGender, mGroupConstellation, mGroupZodiac;
    private RelativeLayout mGroupBirthday, mGroupMobile, mGroupEmail, mGroupQQ;
    private RelativeLayout mGroupUpdatePassword, mGroupLogoff;
    /**
     * Current constellation and zodiac ids, -1 meaning none known yet. initUser overwrites them
     * only when the user has a value, so a null on a later refresh keeps the earlier id. They are
     * passed to the pickers as the current choice.
     */
    private int mConstellationId = -1, mZodiacId = -1;

    private PermissionAgent mPermissionAgent;
    /**
     * Built once in onCreate from the birthday held at that moment; refreshes through initUser do
     * not rebuild it.
     */
    private TimePickerDialog mTimePickerDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Ordering matters: the views must be looked up before initUser writes into them, and
        // mGenderOptions must be loaded before initUser indexes it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);

        mTextTitle.setText(R.string.personal_information);
        mImageUser = (CircleImageView) findViewById(R.id.imageUser);
        mGroupUserIcon = (RelativeLayout) findViewById(R.id.groupUserIcon);
        mGroupUserName = (RelativeLayout) findViewById(R.id.groupUserName);
        mGroupNickName = (RelativeLayout) findViewById(R.id.groupNickName);
        mGroupGender = (RelativeLayout) findViewById(R.id.groupGender);
        mGroupConstellation = (RelativeLayout) findViewById(R.id.groupConstellation);
        mGroupZodiac = (RelativeLayout) findViewById(R.id.groupZodiac);
        mGroupBirthday = (RelativeLayout) findViewById(R.id.groupBirthday);
        mGroupMobile = (RelativeLayout) findViewById(R.id.groupMobile);
        mGroupEmail = (RelativeLayout) findViewById(R.id.groupEmail);
        mGroupQQ = (RelativeLayout) findViewById(R.id.groupQQ);
        mGroupUpdatePassword = (RelativeLayout) findViewById(R.id.groupUpdatePassword);
        mGroupLogoff = (RelativeLayout) findViewById(R.id.groupLogoff);
        mGroupVip = (RelativeLayout) findViewById(R.id.groupVip);

        mTextNickName = (TextView) findViewById(R.id.textNickName);
        mTextGender = (TextView) findViewById(R.id.textGender);
        mTextConstellation = (TextView) findViewById(R.id.textConstellation);
        mTextZodiac = (TextView) findViewById(R.id.textZodiac);
        mTextBirthday = (TextView) findViewById(R.id.textBirthday);
        mTextUserName = (TextView) findViewById(R.id.textUserName);
        mTextMobile = (TextView) findViewById(R.id.textMobile);
        mTextEmail = (TextView) findViewById(R.id.textEmail);
        mTextQQ = (TextView) findViewById(R.id.textQQ);
        mTextVip = (TextView) findViewById(R.id.textVip);
        mTextVipDate = (TextView) findViewById(R.id.textVipDate);
        mTextCreateAt = (TextView) findViewById(R.id.textCreateAt);
        mBtnLogout = (Button) findViewById(R.id.btnLogout);

        // Loaded before initUser runs, since initUser indexes this array by the gender number.
        mGenderOptions = getResources().getStringArray(R.array.gender_options);

        mImageUser.setOnClickListener(this);
        mGroupUserIcon.setOnClickListener(this);
        mGroupUserName.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
        mGroupNickName.setOnClickListener(this);
        mGroupGender.setOnClickListener(this);
        mGroupConstellation.setOnClickListener(this);
        mGroupZodiac.setOnClickListener(this);
        mGroupBirthday.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mGroupMobile.setOnClickListener(this);
        mGroupEmail.setOnClickListener(this);
        mGroupQQ.setOnClickListener(this);
        mGroupUpdatePassword.setOnClickListener(this);
        mGroupLogoff.setOnClickListener(this);
        mGroupVip.setOnClickListener(this);

        // The agent is created before any click can reach the icon row, which is the only place it
        // is used.
        mPermissionAgent = PermissionAgent.create(this);
        // initUser calls finish when nobody is logged in, but onCreate still goes on, so
        // initTimePickerDialog checks for a null user itself.
        initUser();
        initTimePickerDialog();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.cybelia.star.action.ACTION_PICK_CONSTELLATION");
        intentFilter.addAction("net.cybelia.star.action.ACTION_PICK_ZODIAC");
        // The third argument is a broadcast permission, so Android delivers these two actions only
        // from senders holding it; mReceiver is already set because field initializers run before
        // onCreate.
        registerReceiver(mReceiver, intentFilter, "net.cybelia.star.permission.PERMISSION_UPDATE_DATA", null);
    }

    /**
     * Fills every field from the cached current user, or finishes the activity if
     * UserUtils.isLogin says there is no login. It runs at start and again on each
     * "event_update_user_data" event, so what it shows is always what the current user object
     * holds.
     */
    private void initUser() {
        User user = User.getCurrentUser(User.class);
        if (UserUtils.isLogin(user)) {
            String nickname = user.getNickname();
            String mobile = user.getMobilePhoneNumber();
            String email = user.getEmail();
            String qq = user.getQq();
            String username = user.getUsername();

            // -1 stands for "no gender stored"; the range check below sends it, and any index past
            // the end of mGenderOptions, to the unknown label.
            int gender = -1;
            if (user.getGender() != null) {
                gender = user.getGender();
            }
            String iconUrl = null;
            mTextNickName.setText(nickname);
            BmobFile file = user.getIcon();
            if (file != null) {
                iconUrl = file.getUrl();
            }
            // Example: with a two-entry options array, gender 1 shows mGenderOptions[1], while 2
            // or -1 shows unknown_label.
            if (gender >= 0 && mGenderOptions.length > gender) {
                mTextGender.setText(mGenderOptions[gender]);
            } else {
                mTextGender.setText(R.string.unknown_label);
            }

            if (user.getConstellation() != null) {
                mConstellationId = user.getConstellation();
            }
            // Called even when the id is still -1; what mConfig returns for an unknown id decides
            // the text shown.
            mTextConstellation.setText(mConfig.getConstellationById(mConstellationId));

            if (user.getZodiac() != null) {
                mZodiacId = user.getZodiac();
            }
            mTextZodiac.setText(mConfig.getZodiacById(mZodiacId));

            BmobDate birthday = user.getBirthday();
            if (birthday == null) {
                mTextBirthday.setText(R.string.unknown_label);
            } else {
                // getDateString turns the BmobDate into display text; a null birthday never
                // reaches it and shows unknown_label instead.
                String birthdayString = DateTimeUtils.getDateString(getBaseContext(), birthday);
                mTextBirthday.setText(birthdayString);
            }

            mTextUserName.setText(username);
            mTextMobile.setText(mobile);
            mTextEmail.setText(email);
            mTextQQ.setText(qq);
            mTextCreateAt.setText(user.getCreatedAt());

            // A null deadline means the user never had VIP. Otherwise UserUtils.isVIP picks
            // between the active and the overdue text, and the deadline date is shown.
            BmobDate vipDate = user.getVipDeadline();
            if (vipDate == null) {
                String vipString = getString(R.string.buy_vip_block_ads);
                mTextVip.setText(vipString);
                // The VIP row is set GONE in both branches, so only its texts differ between them.
                mGroupVip.setVisibility(View.GONE);
            } else {
                if (UserUtils.isVIP(user)) {
                    String vipString = getString(R.string.vip_block_ads_date);
                    mTextVip.setText(vipString);
                } else {
                    String vipString = getString(R.string.vip_block_ads_overdue);
                    mTextVip.setText(vipString);
                }
                mTextVipDate.setText(vipDate.getDate());
                mGroupVip.setVisibility(View.GONE);
            }
            // Stored just before display so the avatar click previews the same URL Glide is
            // loading; a null URL leaves the default drawable, used for both placeholder and
            // error.
            mIconUrl = iconUrl;
            GlideDisplayUtils.display(getBaseContext(), mImageUser, iconUrl, R.drawable.ic_user_default, R.drawable.ic_user_default);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the activity would leak the
        // receiver.
        unregisterReceiver(mReceiver);
    }

    /**
     * Any screen posting "event_update_user_data", this one included after each successful edit,
     * makes this screen reload from the current user; other strings are ignored.
     */
    @Override
    public void onEventMainThread(String result) {
        if ("event_update_user_data".equals(result)) {
            initUser();
        }
    }

    /**
     * Dispatches by comparing the clicked view with each bound field. Edit rows open dialogs, the
     * icon row first waits for storage permission, and the avatar opens a preview of mIconUrl.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mGroupUpdatePassword) {
            UpdatePasswordActivity.open(this);
        } else if (v == mBtnLogout) {
            logout();
        } else if (v == mGroupLogoff) {
            logoff();
        } else if (v == mGroupNickName) {
            displayUpdateNickName();
        } else if (v == mGroupGender) {
            displayUpdateGender();
        } else if (v == mGroupMobile) {
            displayUpdateMobile();
        } else if (v == mGroupEmail) {
            displayUpdateEmail();
        } else if (v == mGroupUserIcon) {
            // displayUpdateUserIcon runs only through the onHasPermission action, so the image
            // selector never opens without both storage permissions.
            mPermissionAgent.requestMorePermissions(PERMISSIONS, PERMISSION_REQUEST_CODE)
                    .onHasPermission(new PermissionAgent.Action() {
                        @Override
                        public void call() {
                            displayUpdateUserIcon();
                        }
                    });
        } else if (v == mGroupConstellation) {
            // The current id is handed over so the picker can start at the user's present choice;
            // the chosen value comes back through mReceiver.
            pickConstellation(mConstellationId);
        } else if (v == mGroupZodiac) {
            pickZodiac(mZodiacId);
        } else if (v == mGroupVip) {
            VipActivity.open(this);
        } else if (v == mImageUser) {
            PreviewImageActivity.open(this, mIconUrl);
        } else if (v == mGroupQQ) {
            displayUpdateQQ();
        } else if (v == mGroupBirthday) {
            displayUpdateBirthday();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3000 matches the request code in displayUpdateUserIcon; other codes, and a cancelled
        // selection, are ignored.
        if (requestCode == 3000) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the result list of select image paths
                ArrayList<String> path = data.getStringArrayListExtra("select_result");
                // The selector runs in single mode, so only the first path is used; an empty or
                // absent list leaves the icon unchanged.
                if (path != null && path.size() > 0) {
                    String imagePath = path.get(0);
                    uploadIcon(imagePath);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request code is forwarded; the agent decides whether the pending action from
        // onClick can now run.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    /**
     * Uploads the chosen image, then hands the uploaded file to updateIcon. The progress dialog is
     * created here and passed down the chain, so it stays up through upload, user update and
     * old-file deletion, and each final branch dismisses it.
     */
    private void uploadIcon(String imagePath) {
        final BmobFile iconFile = new BmobFile(new File(imagePath));
        final CustomDialog dialog = new CustomDialog(this, R.string.uploading_icon);
        dialog.show();
        iconFile.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    updateIcon(dialog, iconFile);
                } else {
                    toast(R.string.upload_icon_failure);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Points the user record at the uploaded file. The old icon URL is read before the update, so
     * the old file can be deleted only after the record no longer refers to it; with no old icon
     * the flow ends here with the success toast and refresh event.
     */
    private void updateIcon(final CustomDialog dialog, final BmobFile iconFile) {
        final User user = User.getCurrentUser(User.class);
        BmobFile file = user.getIcon();
        String oldIconUrl = null;
        if (file != null) {
            oldIconUrl = file.getUrl();
        }
        User newUser = new User();
        newUser.setIcon(iconFile);
        final String finalOldIconUrl = oldIconUrl;
        newUser.update(user.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    if (!TextUtils.isEmpty(finalOldIconUrl)) {
                        deleteOldUserIcon(dialog, finalOldIconUrl);
                    } else {
                        toast(R.string.update_success);
                        EventBus.getDefault().post("event_update_user_data");
                        dialog.dismiss();
                    }
                } else {
                    // On failure the old icon is neither replaced nor deleted; the new upload
                    // stays stored but unreferenced.
                    doneBmobException(e);
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Deletes the previous icon file by URL. The delete outcome is not checked: the user record
     * already points at the new icon, so the toast, refresh event and dismiss follow either way.
     */
    private void deleteOldUserIcon(final CustomDialog dialog, String oldIconUrl) {
        BmobFile file = new BmobFile();
        file.setUrl(oldIconUrl);
        file.delete(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                toast(R.string.update_success);
                EventBus.getDefault().post("event_update_user_data");
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation first; the cancel listener only closes the dialog. On OK the local
     * session is cleared, the refresh event is posted for any listening screen, and this screen
     * closes.
     */
    private void logout() {
        showDialog(R.string.friend_hint, R.string.logout_account_message, R.string.cancel,
                R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        BmobUser.logOut();
                        toast(R.string.logout_success);
                        EventBus.getDefault().post("event_update_user_data");
                        finish();
                    }
                });
    }

    /**
     * Deletes the account on the server after confirmation. The local logout, event and finish
     * happen only when the delete succeeds; on failure the user stays logged in and the screen
     * stays open.
     */
    private void logoff() {
        showDialog(R.string.friend_hint, R.string.confirm_logoff, R.string.cancel,
                R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        User user = User.getCurrentUser(User.class);
                        user.delete(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    toast(R.string.logoff_success);
                                    BmobUser.logOut();
                                    EventBus.getDefault().post("event_update_user_data");
                                    finish();
                                } else {
                                    toast(R.string.logoff_failure);
                                    doneBmobException(e);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Shows an input dialog prefilled with the displayed nickname; the update button passes the
     * text and the dialog to updateNick, which closes the dialog only after the server accepts the
     * change.
     */
    private void displayUpdateNickName() {
        final View layout = mLayoutInflater.inflate(R.layout.input_layout, mGroupNickName, false);
        final EditText editText = (EditText) layout.findViewById(R.id.editText1);
        String nickname = mTextNickName.getText().toString();
        editText.setHint(R.string.nickname_hint_label);
        // Applies a LimitLengthFilter built with 32 to the nickname input.
        editText.setFilters(new InputFilter[] {new LimitLengthFilter(32)});
        if (!TextUtils.isEmpty(nickname)) {
            editText.setText(nickname);
            // Selects the whole prefilled text so typing replaces it instead of appending.
            editText.setSelection(0, nickname.length());
        }
        new AlertDialog.Builder(this).setAutoDismiss(false).setDialogTitle(R.string.update_nickname_label)
                .setDialogView(layout).setButton1(R.string.cancel_label, null)
                .setButton2(R.string.update_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nickname = editText.getText().toString();
                        updateNick(dialog, nickname);
                    }
                }).show();
    }

    /**
     * An empty nickname is refused with a toast and never sent. On a server error the dialog stays
     * open so the user can try again.
     */
    private void updateNick(final DialogInterface dialog, String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            User user = User.getCurrentUser(User.class);
            User newUser = new User();
            newUser.setNickname(nickname);
            newUser.update(user.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        dialog.dismiss();
                        toast(R.string.update_success);
                        EventBus.getDefault().post("event_update_user_data");
                    } else {
                        doneBmobException(e);
                    }
                }
            });
        } else {
            toast(R.string.empty_error_label);
        }
    }

    /**
     * Pre-checks a radio button from the stored gender, with a missing value treated as 1 (male);
     * a stored value other than 0 or 1 leaves both unchecked.
     */
    private void displayUpdateGender() {
        User user = User.getCurrentUser(User.class);
        int gender = 1;
        if (user.getGender() != null) {
            gender = user.getGender();
        }
        final RadioGroup layout = (RadioGroup) mLayoutInflater.inflate(R.layout.gender_layout, mGroupGender, false);
        final RadioButton radioMale = (RadioButton) layout.findViewById(R.id.radioMale);
        final RadioButton radioFemale = (RadioButton) layout.findViewById(R.id.radioFemale);
        // 1 is male, 0 is female
        if (gender == 1) {
            radioMale.setChecked(true);
        } else if (gender == 0) {
            radioFemale.setChecked(true);
        }
        new AlertDialog.Builder(this).setAutoDismiss(false).setDialogTitle(R.string.update_gender_label)
                .setDialogView(layout).setButton1(R.string.cancel_label, null)
                .setButton2(R.string.update_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the checked radio back to the stored numbers, 1 male and 0 female;
                        // with nothing checked gender stays -1.
                        int checkedId = layout.getCheckedRadioButtonId();
                        int gender = -1;
                        if (checkedId == R.id.radioMale) {
                            gender = 1;
                        } else if (checkedId == R.id.radioFemale) {
                            gender = 0;
                        }
                        updateGender(dialog, gender);
                    }
                }).show();
    }

    /**
     * A negative gender means nothing was checked, so it shows the failure toast and sends
     * nothing; the dialog stays open.
     */
    private void updateGender(final DialogInterface dialog, int gender) {
        if (gender >= 0) {
            User user = User.getCurrentUser(User.class);
            User newUser = new User();
            newUser.setGender(gender);
            newUser.update(user.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        dialog.dismiss();
                        toast(R.string.update_success);
                        EventBus.getDefault().post("event_update_user_data");
                    } else {
                        doneBmobException(e);
                    }
                }
            });
        } else {
            toast(R.string.update_failure);
        }
    }

    /**
     * Same input dialog flow as the nickname, prefilled from the displayed number and checked by
     * updateMobile.
     */
    private void displayUpdateMobile() {
        final View layout = mLayoutInflater.inflate(R.layout.input_layout, mGroupMobile, false);
        final EditText editText = (EditText) layout.findViewById(R.id.editText1);
        String mobile = mTextMobile.getText().toString();
        editText.setHint(R.string.mobile_hint_label);
        if (!TextUtils.isEmpty(mobile)) {
            editText.setText(mobile);
            editText.setSelection(0, mobile.length());
        }
        new AlertDialog.Builder(this).setAutoDismiss(false).setDialogTitle(R.string.update_mobile_label)
                .setDialogView(layout).setButton1(R.string.cancel_label, null)
                .setButton2(R.string.update_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mobile = editText.getText().toString();
                        updateMobile(dialog, mobile);
                    }
                }).show();
    }

    /**
     * Checks run in order: empty, then UserUtils.isMobile. The request is sent only when both
     * pass, and the dialog closes only after the server accepts it.
     */
    private void updateMobile(final DialogInterface dialog, String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            toast(R.string.empty_error_label);
        } else if (!UserUtils.isMobile(mobile)) {
            toast(R.string.mobile_format_error_label);
        } else {
            User user = User.getCurrentUser(User.class);
            User newUser = new User();
            newUser.setMobilePhoneNumber(mobile);
            newUser.update(user.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        dialog.dismiss();
                        toast(R.string.update_success);
                        EventBus.getDefault().post("event_update_user_data");
                    } else {
                        doneBmobException(e);
                    }
                }
            });
        }
    }

    /**
     * Opens the selector in single mode with cropping under a name that UserUtils.getUserIconName
     * builds from the username; the camera is offered, and the result comes back to
     * onActivityResult under request code 3000.
     */
    private void displayUpdateUserIcon() {
        User user = User.getCurrentUser(User.class);
        String username = user.getUsername();
        String name = UserUtils.getUserIconName(username);
        MultiImageSelector.create().single().cropImage(name).showCamera(true).start(this, 3000);
    }

    /**
     * Same input dialog flow as the nickname, prefilled from the displayed email and checked by
     * updateEmail.
     */
    private void displayUpdateEmail() {
        final View layout = mLayoutInflater.inflate(R.layout.input_layout, mGroupEmail, false);
        final EditText editText = (EditText) layout.findViewById(R.id.editText1);
        String email = mTextEmail.getText().toString();
        editText.setHint(R.string.email_hint_label);
        if (!TextUtils.isEmpty(email)) {
            editText.setText(email);
            editText.setSelection(0, email.length());
        }
        new AlertDialog.Builder(this).setAutoDismiss(false).setDialogTitle(R.string.update_email_label)
                .setDialogView(layout).setButton1(R.string.cancel_label, null)
                .setButton2(R.string.update_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = editText.getText().toString();
                        updateEmail(dialog, email);
                    }
                }).show();
    }

    /**
     * Empty input and addresses refused by UserUtils.isEmail are rejected with their own toasts
     * before any request is sent.
     */
    private void updateEmail(final DialogInterface dialog, String email) {
        if (TextUtils.isEmpty(email)) {
            toast(R.string.empty_error_label);
        } else if (!UserUtils.isEmail(email)) {
            toast(R.string.email_format_error_label);
        } else {
            User user = User.getCurrentUser(User.class);
            User newUser = new User();
            newUser.setEmail(email);
            newUser.update(user.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        dialog.dismiss();
                        toast(R.string.update_success);
                        EventBus.getDefault().post("event_update_user_data");
                    } else {
                        doneBmobException(e);
                    }
                }
            });
        }
    }

    /**
     * Same input dialog flow, with the keyboard switched to numbers; validation happens in
     * updateQQ.
     */
    private void displayUpdateQQ() {
        final View layout = mLayoutInflater.inflate(R.layout.input_layout, mGroupQQ, false);
        final EditText editText = (EditText) layout.findViewById(R.id.editText1);
        String qq = mTextQQ.getText().toString();
        editText.setHint(R.string.qq_label);
        editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        if (!TextUtils.isEmpty(qq)) {
            editText.setText(qq);
            editText.setSelection(0, qq.length());
        }
        new AlertDialog.Builder(this).setAutoDismiss(false).setDialogTitle(R.string.update_qq_label)
                .setDialogView(layout).setButton1(R.string.cancel_label, null)
                .setButton2(R.string.update_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String qq = editText.getText().toString();
                        updateQQ(dialog, qq);
                    }
                }).show();
    }

    private void displayUpdateBirthday() {
        // Does nothing if the picker was never built, though initTimePickerDialog always assigns
        // it in onCreate.
        if (mTimePickerDialog != null) {
            mTimePickerDialog.show(mFragmentManager, "year_month_day");
        }
    }

    /**
     * Sets the picker range from 1930-01-01 00:00:00 local time up to this moment, opening on the
     * stored birthday or on now when there is none. Only hour, minute and second are cleared; the
     * millisecond field keeps its current value.
     */
    private void initTimePickerDialog() {
        User user = User.getCurrentUser(User.class);
        BmobDate date = user != null ? user.getBirthday() : null;
        long currentMillis = System.currentTimeMillis();
        if (date != null) {
            currentMillis = UserUtils.getTimeMillis(date);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1930);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long minMillis = calendar.getTimeInMillis();
        long maxMillis = System.currentTimeMillis();

        mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
                .setTitleString(getString(R.string.picker_date_title))
                .setType(Type.YEAR_MONTH_DAY)
                .setCyclic(false)
                .setMinMilliseconds(minMillis)
                .setMaxMilliseconds(maxMillis)
                .setCurrentMilliseconds(currentMillis)
                .setCallBack(this).build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        User user = User.getCurrentUser(User.class);
        User newUser = new User();
        newUser.setBirthday(new BmobDate(calendar.getTime()));
        newUser.update(user.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    toast(R.string.update_success);
                    EventBus.getDefault().post("event_update_user_data");
                } else {
                    doneBmobException(e);
                }
            }
        });
    }

    /**
     * Empty input and values refused by UserUtils.isQQ are rejected before any request; the dialog
     * closes only on server success.
     */
    private void updateQQ(final DialogInterface dialog, String qq) {
        if (TextUtils.isEmpty(qq)) {
            toast(R.string.empty_error_label);
        } else if (!UserUtils.isQQ(qq)) {
            toast(R.string.qq_format_error_label);
        } else {
            User user = User.getCurrentUser(User.class);
            User newUser = new User();
            newUser.setQq(qq);
            newUser.update(user.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        dialog.dismiss();
                        toast(R.string.update_success);
                        EventBus.getDefault().post("event_update_user_data");
                    } else {
                        doneBmobException(e);
                    }
                }
            });
        }
    }

    /**
     * Called from mReceiver with a non-negative id. There is no dialog here, so the outcome is
     * reported only by toast and, on success, the refresh event.
     */
    private void updateConstellation(int constellation) {
        User user = User.getCurrentUser(User.class);
        User newUser = new User();
        newUser.setConstellation(constellation);
        newUser.update(user.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    toast(R.string.update_success);
                    EventBus.getDefault().post("event_update_user_data");
                } else {
                    doneBmobException(e);
                }
            }
        });
    }

    /**
     * Same as updateConstellation, for the zodiac id.
     */
    private void updateZodiac(int zodiac) {
        User user = User.getCurrentUser(User.class);
        User newUser = new User();
        newUser.setZodiac(zodiac);
        newUser.update(user.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    toast(R.string.update_success);
                    EventBus.getDefault().post("event_update_user_data");
                } else {
                    doneBmobException(e);
                }
            }
        });
    }

    /**
     * Receives the picker results sent under the two actions registered in onCreate. A missing
     * extra reads as -1 and is ignored, so only real ids reach the update methods.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.cybelia.star.action.ACTION_PICK_CONSTELLATION".equals(action)) {
                int constellation = intent.getIntExtra("extra_constellation_id", -1);
                if (constellation >= 0) {
                    updateConstellation(constellation);
                }
            } else if ("net.cybelia.star.action.ACTION_PICK_ZODIAC".equals(action)) {
                int zodiac = intent.getIntExtra("extra_zodiac_id", -1);
                if (zodiac >= 0) {
                    updateZodiac(zodiac);
                }
            }
        }
    };

    /**
     * Starts this screen from any Context; no extras are needed because everything is read from
     * the current user.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, UserActivity.class);
        context.startActivity(intent);
    }
}
