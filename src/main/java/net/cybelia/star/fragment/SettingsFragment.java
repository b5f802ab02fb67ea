/*
 * Builds the settings screen. It offers toggles for a daily alarm and for hiding images without
 * Wi-Fi, choices for language and content text size, the cache size with a clear action, an update
 * check, the about page, and an entry to VipActivity, or to login when no user is signed in. init
 * binds every row, reads the current values from the shared Configuration instance, and writes
 * changes back to it as the user acts. The cache is measured and cleared on an I/O thread with
 * RxJava, and results are delivered to the main thread. The alarm time picker is built from the
 * stored hour and minute; a picked time is saved and then NotifyService.open is called.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.Calendar;

import net.cybelia.star.NotifyService;
import net.cybelia.star.R;
import net.cybelia.star.activity.AboutActivity;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.VipActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.User;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.update.AppUpdateAgent;
import net.cybelia.star.util.LanguageUtils;
import net.cybelia.star.util.MobileClickAgent;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, OnDateSetListener {


    private View mGroupAlarmSettings;
    private View mGroupCheckUpdate;
    private View mGroupClearData;
    private TextView mTextVersion;
    private TextView mTextCacheSize;
    private CheckBox mCheckAlarm;
    private TextView mTextAlarmTime;
    private Configuration mConfig;
    private Context mContext;
    private FragmentManager mFragmentManager;
    private PermissionAgent mPermissionAgent;
    private View mGroupNoImageNoWifi;
    private CheckBox mCheckNoImageNoWifi;
    private View mGroupAbout;
    private View mGroupLanguage;
    private TextView mTextLanguage;
    private View mGroupBlockAds;
    private View mGroupContentTextSize;
    private TextView mTextContentTextSize;
    private String[] mContentTextSizeOptions;

    /**
     * Passed to the host's text size dialog; when invoked it rereads the stored index from
     * Configuration and shows the matching option label.
     */
    private BaseActivity.Callback mCallback = new BaseActivity.Callback() {

        @Override
        public void callback() {
            int value = mConfig.getContentTextSizeIndex();
            mTextContentTextSize.setText(mContentTextSizeOptions[value]);

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base context is kept for later Configuration, Glide and Formatter calls, including
        // those made from background work.
        mContext = getActivity().getBaseContext();
        mFragmentManager = getFragmentManager();

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        mTextVersion = (TextView) view.findViewById(R.id.textVersion);
        mTextCacheSize = (TextView) view.findViewById(R.id.textCacheSize);

        mCheckAlarm = (CheckBox) view.findViewById(R.id.checkAlarm);
        mCheckNoImageNoWifi = (CheckBox) view.findViewById(R.id.checkNoImageNoWifi);

        mGroupClearData = view.findViewById(R.id.groupClearData);
        mGroupAlarmSettings = view.findViewById(R.id.groupAlarmSettings);
        mGroupCheckUpdate = view.findViewById(R.id.groupCheckUpdate);
        mGroupAbout = view.findViewById(R.id.groupAbout);
        mGroupNoImageNoWifi = view.findViewById(R.id.groupNoImageNoWifi);
        mGroupLanguage = view.findViewById(R.id.groupLanguage);
        mGroupContentTextSize = view.findViewById(R.id.groupContentTextSize);

        mTextAlarmTime = (TextView) view.findViewById(R.id.textAlarmTime);
        mTextLanguage = (TextView) view.findViewById(R.id.textLanguage);
        mTextContentTextSize = (TextView) view.findViewById(R.id.textContentTextSize);
        mGroupBlockAds = view.findViewById(R.id.groupBlockAds);
        // The ad row is shown only when BaseActivity.mDisplayVip is set.
        mGroupBlockAds.setVisibility(BaseActivity.mDisplayVip ? View.VISIBLE : View.GONE);

        // Loaded before init, which indexes into this array with the stored text size index.
        mContentTextSizeOptions = getResources().getStringArray(R.array.content_text_size_options);


        mPermissionAgent = PermissionAgent.create(this);

        // init must run first: it assigns mConfig, which initTimePickerDialog reads for the stored
        // alarm time.
        init();

        initTimePickerDialog();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private void init() {
        mGroupAlarmSettings.setOnClickListener(this);
        mGroupCheckUpdate.setOnClickListener(this);
        mGroupAbout.setOnClickListener(this);
        mGroupClearData.setOnClickListener(this);
        mGroupNoImageNoWifi.setOnClickListener(this);
        mGroupLanguage.setOnClickListener(this);
        mGroupBlockAds.setOnClickListener(this);
        mGroupContentTextSize.setOnClickListener(this);

        // Assigned before any listener is attached, since setting the check boxes below can
        // trigger listeners that write to it.
        mConfig = Configuration.getInstance(mContext);

        int value = mConfig.getContentTextSizeIndex();
        mTextContentTextSize.setText(mContentTextSizeOptions[value]);

        // Listeners are attached before the stored values are applied, so setChecked below runs
        // them when the value changes. Restoring a checked alarm writes the same value back and
        // calls pickTimeDialog, which on first creation does nothing because the picker is built
        // only after init returns.
        mCheckAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfig.setAlarmConstellation(isChecked);
                mTextAlarmTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    pickTimeDialog();
                }
            }
        });

        mCheckNoImageNoWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfig.setNoImageWhereNoWifi(isChecked);
            }
        });

        boolean alarmConstellation = mConfig.getAlarmConstellation();
        mCheckAlarm.setChecked(alarmConstellation);


        boolean noImageNoWifi = mConfig.getNoImageWhereNoWifi();
        mCheckNoImageNoWifi.setChecked(noImageNoWifi);

        // Visibility is set here as well because the listener does not fire when the stored value
        // is false and the box is already unchecked.
        mTextAlarmTime.setVisibility(alarmConstellation ? View.VISIBLE : View.GONE);
        if (alarmConstellation) {
            initTime();
        }

        // The version line is hidden when no version name can be read.
        String versionName = NormalUtils.getAppVersionName(mContext);
        if (!TextUtils.isEmpty(versionName)) {
            mTextVersion.setText(getString(R.string.version_settings_format, versionName));
            mTextVersion.setVisibility(View.VISIBLE);
        } else {
            mTextVersion.setVisibility(View.GONE);
        }

        int languageIndex = mConfig.getLanguageIndex();
        displayLanguage(languageIndex);

        displayCacheSize();
    }


    private void displayCacheSize() {
        // Glide's photo cache directory is sized on an I/O thread and turned into a readable size
        // string, which is then set on the main thread.
        final Observable<String> observable = Observable.just(Glide.getPhotoCacheDir(mContext)).map(new Func1<File, String>() {
            @Override
            public String call(File s) {
                long size = NormalUtils.getFolderSize(s);
                return Formatter.formatFileSize(mContext, size);
            }
        });
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String string) {
                mTextCacheSize.setText(string);
            }

        });

    }

    private void initTime() {
        Configuration config = Configuration.getInstance(mContext);
        int hour = config.getAlarmHour();
        int minute = config.getAlarmMinute();
        // Both fields are zero-padded, so an hour of 7 and a minute of 5 display as 07 and 05.
        String alarmTime = getString(R.string.alarm_time_format, formatNumber(hour), formatNumber(minute));
        mTextAlarmTime.setText(alarmTime);
        // The shown time is recorded as an analytics event only when Constants.RECORD_UMENG_EVENT
        // is on.
        if (Constants.RECORD_UMENG_EVENT) {
            MobileClickAgent.onEvent(mContext, "alarm_time", alarmTime);
        }
    }

    /**
     * Pads values below 10 with a leading zero: 9 gives "09", and 10 gives "10".
     */
    private String formatNumber(int number) {
        StringBuffer sb = new StringBuffer();
        if (number < 10) {
            sb.append("0");
        }
        sb.append(number);
        return sb.toString();
    }


    @Override
    public void onClick(View view) {
        // Tapping the whole row flips the check box; setChecked also triggers its listener, which
        // writes the same value and, when switching on, opens the time picker.
        if (view == mGroupAlarmSettings) {
            boolean value = !mCheckAlarm.isChecked();
            mCheckAlarm.setChecked(value);
            mConfig.setAlarmConstellation(value);
        } else if (view == mGroupNoImageNoWifi) {
            boolean value = !mCheckNoImageNoWifi.isChecked();
            mCheckNoImageNoWifi.setChecked(value);
            mConfig.setNoImageWhereNoWifi(value);
        } else if (view == mGroupCheckUpdate) {
            // The permission agent is passed so that permission requests made during the update
            // report back through onRequestPermissionsResult below.
            AppUpdateAgent.forceUpdate(getActivity(), mPermissionAgent);
        } else if (view == mGroupAbout) {
            AboutActivity.open(getActivity());
        } else if (view == mGroupClearData) {
            clearDataDialog();
        } else if (view == mGroupLanguage) {
            setLanguage();
        } else if (view == mGroupBlockAds) {
            // Signed-in users go to VipActivity; everyone else is sent to login first.
            User user = User.getCurrentUser(User.class);
            if (UserUtils.isLogin(user)) {
                VipActivity.open(getActivity());
            } else {
                LoginActivity.open(getActivity());
            }
        } else if (view == mGroupContentTextSize) {
            // The text size dialog belongs to BaseActivity; any other host gets no dialog.
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).displayContentTextSizeOptionsDialog(mCallback);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwards only the request code to the agent created in onCreateView.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    /**
     * Opens a single-choice list with the current language preselected. Choosing the same entry
     * does nothing. A different entry is saved, applied through LanguageUtils, shown in the row,
     * and announced as the string event "event_refresh_language" on the default EventBus.
     */
    public void setLanguage() {
        final int languageIndex = mConfig.getLanguageIndex();
        new AlertDialog.Builder(getActivity()).selectMode(true).setSelectIndex(languageIndex)
                .setDialogTitle(R.string.language_settings)
                .setDialogItems(R.array.language_options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (languageIndex != which) {
                            mConfig.setLanguageIndex(which);
                            String language = LanguageUtils.getLanguage(which);
                            LanguageUtils.switchLanguage(mContext, language);
                            displayLanguage(which);
                            EventBus.getDefault().post("event_refresh_language");
                        }
                    }


                }).show();
    }

    /**
     * which must be a valid index into language_options, such as the index stored by setLanguage.
     */
    private void displayLanguage(int which) {
        String c = getResources().getStringArray(R.array.language_options)[which];
        mTextLanguage.setText(c);
    }

    /**
     * Clearing runs only from the confirm button; the cancel button has no listener.
     */
    private void clearDataDialog() {
        new AlertDialog.Builder(getActivity()).setDialogTitle(R.string.clear_data)
                .setDialogMessage(R.string.clear_data_message)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCache();
                    }
                }).setButton1(R.string.cancel, null).show();
    }


    private TimePickerDialog mTimePickerDialog;

    /**
     * Shows the picker only after initTimePickerDialog has built it.
     */
    private void pickTimeDialog() {
        if (mTimePickerDialog != null) {
            mTimePickerDialog.show(mFragmentManager, "hour_minute");
        }
    }

    /**
     * Seeds the picker with today's date at the stored hour and minute; it offers only hours and
     * minutes, without wrapping.
     */
    private void initTimePickerDialog() {
        int hour = mConfig.getAlarmHour();
        int minute = mConfig.getAlarmMinute();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        long millSeconds = calendar.getTimeInMillis();

        mTimePickerDialog = new TimePickerDialog.Builder(mContext)
                .setTitleString(getString(R.string.picker_time_title))
                .setType(Type.HOURS_MINS).setCyclic(false).setCallBack(this)
                .setCurrentMilliseconds(millSeconds).build();
    }

    /**
     * Only the hour and minute of the picked time are used. Both setters must report success
     * before the label is refreshed and the service opened; && skips setAlarmMinute when
     * setAlarmHour returns false.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        if (mConfig.setAlarmHour(hour) && mConfig.setAlarmMinute(minute)) {
            initTime();
            NotifyService.open(mContext);
        }
    }


    /**
     * Appends suffix to each number, so {12, 14} with "sp" gives {"12sp", "14sp"}; null input
     * yields null.
     */
    protected String[] addSuffixes(int[] items, String suffix) {
        if (items != null) {
            String[] result = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                result[i] = items[i] + suffix;
            }
            return result;
        }
        return null;
    }

    /**
     * Glide's disk cache is cleared on an I/O thread, and the result is handled on the main
     * thread, where the label is updated.
     */
    private void clearCache() {

        Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Glide.get(mContext).clearDiskCache();
                subscriber.onNext(Boolean.TRUE);
                subscriber.onCompleted();
            }
        });
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {

            @Override
            public void call(Boolean b) {
                if (b) {
                    // Zero is formatted with the same Formatter as displayCacheSize, so the label
                    // keeps the same style after clearing.
                    mTextCacheSize.setText(Formatter.formatFileSize(mContext, 0));
                    toast(R.string.clear_data_success);
                } else {
                    toast(R.string.clear_data_failure);
                }
            }
        });

    }
}
