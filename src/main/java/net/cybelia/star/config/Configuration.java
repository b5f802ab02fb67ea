/*
 * Reads and writes the app's persisted preferences through SettingsUtils, each under its own
 * string key from the KEY_ constants, and turns stored constellation and zodiac indexes into
 * display text from Android string arrays. getInstance creates one instance lazily and keeps it in
 * a static field, together with the Context and Resources from the first call. Most methods are
 * plain setter/getter pairs whose getter passes a default to SettingsUtils. A few compare stored
 * values instead: the daily award checks store the current day as yyyy-MM-dd text, the update
 * checks store the last seen object id, and the like-app and start-time keys carry the app version
 * code as a suffix.
 */
package net.cybelia.star.config;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import net.cybelia.star.R;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.SettingsUtils;

/**
 * <p>Description: 设置管理类</p>
 */
public class Configuration {

	/**
	 * Holds the single shared instance; it is null until the first getInstance call.
	 */
	private static Configuration mInstance;

	public static Configuration getInstance(Context context) {
		// An instance is created only when none exists, so later callers' contexts are ignored and
		// the first caller's context stays in use for resource lookups and version codes.
		if (mInstance == null) {
			mInstance = new Configuration(context);
		}
		return mInstance;
	}

	/**
	 * Used by the version-suffixed keys (like-app and start time) to read the app version code.
	 */
	private Context mContext;
	/**
	 * Fetched once in the constructor and used for the constellation and zodiac string arrays and
	 * the unknown label.
	 */
	private Resources mRes;

	/**
	 * Pattern for the day stamp that the award methods store. Two stamps taken on the same day
	 * produce identical text, so string equality works as a same-day test.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	// 通知默认时间
	private static final int NOTIFY_DEFAULT_TIME_HOUR = 10;
	/**
	 * Together with the hour constant, these make the default reminder time 10:00:00. Only the
	 * hour and minute can be overridden in settings; the second is never stored.
	 */
	private static final int NOTIFY_DEFAULT_TIME_MINUTE = 0;
	private static final int NOTIFY_DEFAULT_TIME_SECOND = 0;

	/**
	 * Each string is the storage name of one setting, so changing one loses access to values
	 * already saved under the old name.
	 */
	private static final String KEY_ALWAYS_DISPLAY_ADS = "key_always_display_ads";
	private static final String KEY_ALARM_CONSTELLATION = "key_alarm_constellation";
	private static final String KEY_UPDATED_OF_PSYCHOLOGICAL_TEST = "key_updated_of_psychological_test";
	private static final String KEY_UPDATED_OF_NEWS = "key_updated_of_news";
	private static final String KEY_LAST_PSYCHOLOGICAL_TEST_OBJECT_ID = "key_last_psychological_test_object_id";
	private static final String KEY_LAST_NEWS_OBJECT_ID = "key_last_news_object_id";
	private static final String KEY_SHURE_RECORD_TIME = "key_shure_record_time";
	private static final String KEY_JIYI_RECORD_TIME = "key_jiyi_record_time";
	private static final String KEY_FIND_COLOR_RECORD_SCORE = "key_find_color_record_score";
	private static final String KEY_LIKE_APP_OF_VERSION = "key_like_app_of_version";
	private static final String KEY_ALARM_HOUR = "key_alarm_hour";
	private static final String KEY_ALARM_MINUTE = "key_alarm_minute";
	private static final String KEY_NO_IMAGE_WHERE_NO_WIFI = "key_no_image_where_no_wifi";
	private static final String KEY_DATABASE_VERSION = "key_database_version";
	private static final String KEY_PROVINCE = "key_province";
	private static final String KEY_CITY = "key_city";
	private static final String KEY_LOGIN_NAME = "key_login_name";
	private static final String KEY_CONTENT_TEXT_SIZE_INDEX = "key_content_text_size_index";
	private static final String KEY_LANGUAGE_INDEX = "key_language_index";
	private static final String KEY_CYCLE_AD_VERSION = "key_cycle_ad_version";
	private static final String KEY_AGREE_PRIVACY_POLICY = "key_agree_privacy_policy";
	private static final String KEY_START_APP_TIME = "key_start_app_time";
	private static final String KEY_CONSTELLATION = "key_constellation";
	private static final String KEY_ZODIAC = "key_zodiac";
	private static final String KEY_AWARD_POINTS_FOR_NEW_USER = "key_award_points_for_new_user";
	private static final String KEY_AWARD_POINTS_FOR_SIGN_IN = "key_award_points_for_sign_in";
	private static final String KEY_AWARD_POINTS_FOR_CLICK_ADS = "key_award_points_for_click_ads";
	private static final String KEY_CREATE_SHORTCUT = "key_create_shortcut";


	private Configuration(Context context) {
		mContext = context;
		mRes = mContext.getResources();
	}

	/**
	 * <p>设置添加快捷方式</p>
	 * @param enabled
	 * @return
	 */
	public boolean setCreateShortCut(boolean enabled) {
		return SettingsUtils.putBoolean(KEY_CREATE_SHORTCUT, enabled);
	}

	/**
	 * <p>获取添加快捷方式</p>
	 * @return
	 */
	public boolean getCreateShortCut() {
		// Defaults to false, so no shortcut is recorded until setCreateShortCut(true) runs.
		return SettingsUtils.getBoolean(KEY_CREATE_SHORTCUT, false);
	}

	/**
	 * <p>设置新用户奖励</p>
	 * @param enabled
	 * @return
	 */
	public boolean setAwardPointsForNewUser(boolean enabled) {
		return SettingsUtils.putBoolean(KEY_AWARD_POINTS_FOR_NEW_USER, enabled);
	}

	/**
	 * <p>获取新用户奖励</p>
	 * @return
	 */
	public boolean getAwardPointsForNewUser() {
		return SettingsUtils.getBoolean(KEY_AWARD_POINTS_FOR_NEW_USER, false);
	}

	/**
	 * <p>获取每日签到奖励</p>
	 * @return
	 */
	public boolean getAwardPointsForSignIn() {
		// Reads the day stamp left by setAwardPointsForSignIn and returns true (award still
		// available) when none is stored or it differs from today's stamp. For example, a stamp
		// from yesterday yields true; after the setter runs today, it yields false until the date
		// changes.
		String date = SettingsUtils.getString(KEY_AWARD_POINTS_FOR_SIGN_IN);
		String nowDate = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
		if (date == null || !date.equals(nowDate)) {
			return true;
		}
		return false;
	}

	/**
	 * <p>设置每日签到奖励</p>
	 * @return
	 */
	public boolean setAwardPointsForSignIn() {
		// Stores today's stamp rather than a flag, which lets the getter make the award available
		// again automatically on the next day.
		return SettingsUtils.putString(KEY_AWARD_POINTS_FOR_SIGN_IN, DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString());
	}

	/**
	 * <p>获取点击广告奖励</p>
	 * @return
	 */
	public boolean getAwardPointsForClickAds() {
		// Uses the same day-stamp test as the sign-in award but on its own key, so claiming one
		// award leaves the other unaffected.
		String date = SettingsUtils.getString(KEY_AWARD_POINTS_FOR_CLICK_ADS);
		String nowDate = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
		if (date == null || !date.equals(nowDate)) {
			return true;
		}
		return false;
	}
	/**
	 * <p>设置点击广告奖励</p>
	 * @return
	 */
	public boolean setAwardPointsForClickAds() {
		return SettingsUtils.putString(KEY_AWARD_POINTS_FOR_CLICK_ADS, DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString());
	}

	/**
	 * <p>保存用户星座ID</p>
	 * @param value
	 * @return
	 */
	public boolean setConstellationId(int value) {
		return SettingsUtils.putInt(KEY_CONSTELLATION, value);
	}

	/**
	 * <p>获取用户星座ID</p>
	 * @return
	 */
	public int getConstellationId() {
		// Returns -1 when no constellation has been saved. getConstellationOfSetting maps that to
		// index 0, while getConstellationById maps it to the unknown label.
		return SettingsUtils.getInt(KEY_CONSTELLATION, -1);
	}

	/**
	 * <p>保存用户设置属相ID</p>
	 * @param value
	 * @return
	 */
	public boolean setZodiacId(int value) {
		return SettingsUtils.putInt(KEY_ZODIAC, value);
	}

	/**
	 * <p>获取用户属相ID</p>
	 * @return
	 */
	public int getZodiacId() {
		// Returns -1 when unset, which getZodiacById turns into the unknown label.
		return SettingsUtils.getInt(KEY_ZODIAC, -1);
	}

	/**
	 * <p>设置的星座信息</p>
	 * @return
	 */
	public String getConstellationOfSetting() {
		int id = getConstellationId();
		// Falls back to the first array entry when nothing is set: a stored -1 becomes index 0.
		if (id < 0) {
			id = 0;
		}
		String result = null;
		String[] array = mRes.getStringArray(R.array.constellation_options);
		if (array != null) {
			// Only an upper bound is checked, because negatives were clamped above. An id at or
			// past the array length leaves result null; for example, id 12 in a 12-entry array
			// returns null.
			if (id < array.length) {
				result = array[id];
			}
		}
		return result;
	}

	/**
	 * <p>根据id获取星座</p>
	 * @param position
	 * @return
	 */
	public String getConstellationById(int position) {
		// Starts from the unknown label, so an out-of-range position returns that label rather
		// than null, unlike getConstellationOfSetting.
		String result = mRes.getString(R.string.unknown_label);
		String[] array = mRes.getStringArray(R.array.constellation_options);
		if (array != null) {
			// Both bounds are checked: a position of -1 or of array.length keeps the unknown
			// label.
			if (position < array.length && position >= 0) {
				result = array[position];
			}
		}
		return result;
	}

	/**
	 * <p>根据id获取属相</p>
	 * @param position
	 * @return
	 */
	public String getZodiacById(int position) {
		// Same lookup as getConstellationById, but against the zodiac array.
		String result = mRes.getString(R.string.unknown_label);
		String[] array = mRes.getStringArray(R.array.zodiac_options);
		if (array != null) {
			if (position < array.length && position >= 0) {
				result = array[position];
			}
		}
		return result;
	}

	/**
	 * <p>设置是否总是显示广告</p>
	 * @param enabled
	 * @return
	 */
	public boolean setAlwaysDislayAds(boolean enabled) {
		return SettingsUtils.putBoolean(KEY_ALWAYS_DISPLAY_ADS, enabled);
	}

	/**
	 * <p>获取是否总是显示广告</p>
	 * @return
	 */
	public boolean getAlwaysDislayAds() {
		// Defaults to true, so ads show until this is turned off.
		return SettingsUtils.getBoolean(KEY_ALWAYS_DISPLAY_ADS, true);
	}

	/**
	 * <p>设置是否开启星座每日提醒</p>
	 * @param enabled
	 * @return
	 */
	public boolean setAlarmConstellation(boolean enabled) {
		return SettingsUtils.putBoolean(KEY_ALARM_CONSTELLATION, enabled);
	}

	/**
	 * <p>获取是否开启星座每日提醒</p>
	 * @return
	 */
	public boolean getAlarmConstellation() {
		// The daily reminder is on by default.
		return SettingsUtils.getBoolean(KEY_ALARM_CONSTELLATION, true);
	}

	/**
	 * <p>设置当前心理测试是否未更新</p>
	 * @param enabled
	 * @return
	 */
	public boolean setUpdatedOfPsychologicalTest(boolean enabled) {
		return SettingsUtils.putBoolean(KEY_UPDATED_OF_PSYCHOLOGICAL_TEST, enabled);
	}

	/**
	 * <p>获取当前心理测试是否未更新</p>
	 * @return
	 */
	public boolean getUpdatedOfPsychologicalTest() {
		// False until set. The flag is only stored here and has no link to the object-id checks
		// below.
		return SettingsUtils.getBoolean(KEY_UPDATED_OF_PSYCHOLOGICAL_TEST, false);
	}

	/**
	 * <p>设置当前消息是否未更新</p>
	 * @param enabled
	 * @return
	 */
	public boolean setUpdatedOfNews(boolean enabled) {
		return SettingsUtils.putBoolean(KEY_UPDATED_OF_NEWS, enabled);
	}

	/**
	 * <p>获取当前消息是否未更新</p>
	 * @return
	 */
	public boolean getUpdatedOfNews() {
		return SettingsUtils.getBoolean(KEY_UPDATED_OF_NEWS, false);
	}

	/**
	 * <p>设置每日心理测试</p>
	 * @param objectId
	 * @return
	 */
	public boolean setPsychologicalTestUpdated(String objectId) {
		return SettingsUtils.putString(KEY_LAST_PSYCHOLOGICAL_TEST_OBJECT_ID, objectId);
	}

	/**
	 * <p>检测是否为每日心理测试</p>
	 * @param objectId
	 * @return
	 */
	public boolean checkPsychologicalTestUpdated(String objectId) {
		boolean result = false;
		// Returns true when no id has been recorded or the stored id differs from objectId; after
		// setPsychologicalTestUpdated(id), the same id returns false. A null objectId with a
		// stored id also returns true, since equals(null) is false.
		String _objectId = SettingsUtils.getString(KEY_LAST_PSYCHOLOGICAL_TEST_OBJECT_ID);
		if (_objectId == null) {
			result = true;
		} else {
			if (!_objectId.equals(objectId)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * <p>设置每日消息</p>
	 * @param objectId
	 * @return
	 */
	public boolean setNewsUpdated(String objectId) {
		return SettingsUtils.putString(KEY_LAST_NEWS_OBJECT_ID, objectId);
	}

	/**
	 * <p>检测是否为消息</p>
	 * @param objectId
	 * @return
	 */
	public boolean checkNewsUpdated(String objectId) {
		boolean result = false;
		// Same comparison as checkPsychologicalTestUpdated, made against the last news id saved by
		// setNewsUpdated.
		String _objectId = SettingsUtils.getString(KEY_LAST_NEWS_OBJECT_ID);
		if (_objectId == null) {
			result = true;
		} else {
			if (!_objectId.equals(objectId)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * <p>获取舒尔特棋盘纪录</p>
	 * @return
	 */
	public int getRecordOfShure() {
		// A value of 0 means no record is stored yet. The setter overwrites unconditionally, so
		// any best-score comparison must happen before it is called.
		return SettingsUtils.getInt(KEY_SHURE_RECORD_TIME, 0);
	}

	/**
	 * <p>设置舒尔特棋盘纪录</p>
	 * @param record
	 */
	public boolean setRecordOfShure(int record) {
		return SettingsUtils.putInt(KEY_SHURE_RECORD_TIME, record);
	}

	/**
	 * <p>获取记忆颜色</p>
	 * @return
	 */
	public int getRecordOfJiyi() {
		return SettingsUtils.getInt(KEY_JIYI_RECORD_TIME, 0);
	}

	/**
	 * <p>设置默认记录</p>
	 * @param record
	 */
	public boolean setRecordOfJiyi(int record) {
		return SettingsUtils.putInt(KEY_JIYI_RECORD_TIME, record);
	}

	/**
	 * <p>获取找颜色</p>
	 * @return
	 */
	public int getRecordOfFindColor() {
		return SettingsUtils.getInt(KEY_FIND_COLOR_RECORD_SCORE, 0);
	}

	/**
	 * <p>设置默认记录</p>
	 * @param record
	 */
	public boolean setRecordOfFindColor(int record) {
		return SettingsUtils.putInt(KEY_FIND_COLOR_RECORD_SCORE, record);
	}

	/**
	 * <p>设置是否应用是否已被点赞</p>
	 * @param enabled
	 * @return
	 */
	public boolean setLikeAppOfVersion(boolean enabled) {
		// The current version code is appended to the key; with version code 5 the key is
		// key_like_app_of_version_5. A like saved under one version therefore reads as false after
		// an update changes the code.
		String key = KEY_LIKE_APP_OF_VERSION + "_" + NormalUtils.getAppVersionCode(mContext);
		return SettingsUtils.putBoolean(key, enabled);
	}

	/**
	 * <p>获取是否应用是否已被点赞</p>
	 * @return
	 */
	public boolean getLikeAppOfVersion() {
		// The key must be built exactly as the setter builds it, or the stored value is never
		// found.
		String key = KEY_LIKE_APP_OF_VERSION + "_" + NormalUtils.getAppVersionCode(mContext);
		return SettingsUtils.getBoolean(key, false);
	}

	/**
	 * <p>获取提醒时间（时）</p>
	 * @return
	 */
	public int getAlarmHour() {
		// Defaults to hour 10; the value is not range-checked here.
		return SettingsUtils.getInt(KEY_ALARM_HOUR, NOTIFY_DEFAULT_TIME_HOUR);
	}

	/**
	 * <p>保存提醒时间（时）</p>
	 * @param value
	 * @return
	 */
	public boolean setAlarmHour(int value) {
		return SettingsUtils.putInt(KEY_ALARM_HOUR, value);
	}

	/**
	 * <p>获取提醒时间（分）</p>
	 * @return
	 */
	public int getAlarmMinute() {
		return SettingsUtils.getInt(KEY_ALARM_MINUTE, NOTIFY_DEFAULT_TIME_MINUTE);
	}

	/**
	 * <p>保存提醒时间（分）</p>
	 * @param value
	 * @return
	 */
	public boolean setAlarmMinute(int value) {
		return SettingsUtils.putInt(KEY_ALARM_MINUTE, value);
	}

	/**
	 * <p>获取提醒时间（秒）</p>
	 * @return
	 */
	public int getAlarmSecond() {
		// Not persisted: this always returns the constant 0, so reminders fall on a whole minute.
		return NOTIFY_DEFAULT_TIME_SECOND;
	}

	/**
	 * <p>保存是否设置无WIFI模式不显示图片</p>
	 * @param enabled
	 * @return
	 */
	public boolean setNoImageWhereNoWifi(boolean enabled) {
		return SettingsUtils.putBoolean(KEY_NO_IMAGE_WHERE_NO_WIFI, enabled);
	}

	/**
	 * <p>获取是否设置无WIFI模式不显示图片</p>
	 * @return
	 */
	public boolean getNoImageWhereNoWifi() {
		return SettingsUtils.getBoolean(KEY_NO_IMAGE_WHERE_NO_WIFI, false);
	}

	/**
	 * <p>获取数据库版本</p>
	 * @return
	 */
	public int getDatabaseVersion() {
		// Returns 0 when no database version has been recorded.
		int version = SettingsUtils.getInt(KEY_DATABASE_VERSION, 0);
		return version;
	}

	/**
	 * <p>保存数据库版本</p>
	 * @param value
	 * @return
	 */
	public boolean setDatabaseVersion(int value) {
		return SettingsUtils.putInt(KEY_DATABASE_VERSION, value);
	}

	/**
	 * <p>获取用户省份</p>
	 * @return
	 */
	public String getProvince() {
		// Read with no default argument, so the result for a missing key is whatever
		// SettingsUtils.getString gives; the null checks elsewhere in this class treat that result
		// as possibly null.
		return SettingsUtils.getString(KEY_PROVINCE);
	}

	/**
	 * <p>保存用户省份</p>
	 * @param value
	 * @return
	 */
	public boolean setProvince(String value) {
		return SettingsUtils.putString(KEY_PROVINCE, value);
	}

	/**
	 * <p>获取用户城市</p>
	 * @return
	 */
	public String getCity() {
		return SettingsUtils.getString(KEY_CITY);
	}

	/**
	 * <p>保存用户城市</p>
	 * @param value
	 * @return
	 */
	public boolean setCity(String value) {
		return SettingsUtils.putString(KEY_CITY, value);
	}

	/**
	 * <p>获取用户登录名称</p>
	 * @return
	 */
	public String getLoginName() {
		return SettingsUtils.getString(KEY_LOGIN_NAME);
	}

	/**
	 * <p>保存用户登录名称</p>
	 * @param value
	 * @return
	 */
	public boolean setLoginName(String value) {
		return SettingsUtils.putString(KEY_LOGIN_NAME, value);
	}

	/**
	 * <p>获取字符偏好</p>
	 * @return
	 */
	public int getContentTextSizeIndex() {
		// Uses index 2 when no text size has been chosen.
		return SettingsUtils.getInt(KEY_CONTENT_TEXT_SIZE_INDEX, 2);
	}

	/**
	 * <p>保存字符偏好</p>
	 * @param value
	 * @return 
	 */
	public boolean setContentTextSizeIndex(int value) {
		return SettingsUtils.putInt(KEY_CONTENT_TEXT_SIZE_INDEX, value);
	}

	/**
	 * <p>获取语言索引</p>
	 * @return
	 */
	public int getLanguageIndex() {
		// Uses language index 0 when none has been chosen.
		return SettingsUtils.getInt(KEY_LANGUAGE_INDEX, 0);
	}

	/**
	 * <p>保存语言索引</p>
	 * @param value
	 * @return
	 */
	public boolean setLanguageIndex(int value) {
		return SettingsUtils.putInt(KEY_LANGUAGE_INDEX, value);
	}

	/**
	 * <p>获取顶部循环广告信息更新版本</p>
	 * @return
	 */
	public String getCycleAdVersion() {
		return SettingsUtils.getString(KEY_CYCLE_AD_VERSION);
	}

	/**
	 * <p>保存顶部循环广告信息更新版本</p>
	 * @param value
	 */
	public boolean setCycleAdVersion(String value) {
		return SettingsUtils.putString(KEY_CYCLE_AD_VERSION, value);
	}

	/**
	 * <p>是否同意隐私条款</p>
	 * @return
	 */
	public boolean getAgreePrivacyPolicy() {
		// The default comes from Constants.DEFAULT_AGREE_PRIVACY_POLICY, so that constant decides
		// whether an untouched install counts as agreed.
		return SettingsUtils.getBoolean(KEY_AGREE_PRIVACY_POLICY, Constants.DEFAULT_AGREE_PRIVACY_POLICY);
	}
	/**
	 * <p>保存是否同意隐私条款</p>
	 * @param enabled
	 * @return
	 */
	public boolean setAgreePrivacyPolicy(boolean enabled) {
		return SettingsUtils.putBoolean(KEY_AGREE_PRIVACY_POLICY, enabled);
	}
	/**
	 * <p>保存软件启动时间</p>
	 * @param value
	 * @return
	 */
	public boolean setStartAppTime(long value) {
		// Version-suffixed like the like-app key, so each version code keeps its own start time.
		String key = KEY_START_APP_TIME + "_" + NormalUtils.getAppVersionCode(mContext);
		return SettingsUtils.putLong(key, value);
	}

	/**
	 * <p>获取软件启动时间</p>
	 * @return
	 */
	public long getStartAppTime() {
		String key = KEY_START_APP_TIME + "_" + NormalUtils.getAppVersionCode(mContext);
		// Returns 0L when no start time has been saved for the current version code, for example
		// after an update that changed the code.
		return SettingsUtils.getLong(key, 0L);
	}
}
