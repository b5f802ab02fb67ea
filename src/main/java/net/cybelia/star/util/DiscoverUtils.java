/*
 * Keeps "new" badge flags and forced-rating flags for discover items, keyed by view id. Built-in
 * defaults sit in static SparseBooleanArrays seeded once. User choices are persisted through
 * SettingsUtils. The badge and like-new-function keys include the app version code, so every new
 * version starts again from the defaults.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.util.SparseBooleanArray;

import net.cybelia.star.R;

public class DiscoverUtils {

    private static final String KEY_DISPLAY_NEW_FLAG    = "key_display_new_flag";

    private static final String KEY_LIKE_NEW_FUNCTION   = "key_like_new_function";

    private static final String KEY_FORCE_LIKE_APP      = "key_force_like_app";

    /**
     * Ids seeded true here are the only ones whose badge can be persisted; an id not present reads
     * as false.
     */
    public static SparseBooleanArray mHashMapOfNew      = new SparseBooleanArray();

    public static boolean            DISPLAY_NEW_FEATURE_RATING;

    /**
     * Ids whose screens trigger the forced rating prompt; an id not present reads as false.
     */
    public static SparseBooleanArray mHashMapOfForce    = new SparseBooleanArray();

    public static boolean            DISPLAY_FORCE_RATING       = false;

    static {
        
        mHashMapOfNew.append(R.id.id_ziweicaiyun, true);

        mHashMapOfNew.append(R.id.id_xingzuozhanbu, true);

        mHashMapOfNew.append(R.id.id_baziyunshi, true);

        mHashMapOfNew.append(R.id.id_liunian, true);

        mHashMapOfForce.append(R.id.id_luck_search, true);

        mHashMapOfForce.append(R.id.id_constellation_match, true);

        mHashMapOfForce.append(R.id.id_constellation_analysis, true);

        mHashMapOfForce.append(R.id.id_constellation_character, true);

        mHashMapOfForce.append(R.id.id_zodiac_character, true);

        mHashMapOfForce.append(R.id.id_blood_character, true);
    }

    public static boolean getNew(Context context, int id) {

        boolean show = false; 

        // With version code 12, for example, the key is "key_display_new_flag_12_" followed by the
        // numeric id.
        String key = KEY_DISPLAY_NEW_FLAG + "_" + NormalUtils.getAppVersionCode(context) + "_" + id;

        // A stored value overrides the static default, so a dismissed badge stays hidden for this
        // version only.
        if (SettingsUtils.hasKey(key)) {

            show = SettingsUtils.getBoolean(key);
        } else {

            show = mHashMapOfNew.get(id);
        }

        return show;
    }

    public static boolean getNew(int id) {

        return mHashMapOfNew.get(id);
    }

    public static boolean forceLikeApp(int id) {

        return mHashMapOfForce.get(id);
    }

    public static boolean setNew(Context context, int id, boolean showNewIcon) {

        boolean succ = false;

        String key = KEY_DISPLAY_NEW_FLAG + "_" + NormalUtils.getAppVersionCode(context) + "_" + id;

        // Writes nothing and returns false for ids that are not seeded as new.
        if (mHashMapOfNew.get(id)) {

            succ = SettingsUtils.putBoolean(key, showNewIcon);
        }

        return succ;
    }

    public static boolean setLikeNewFunction(Context context, boolean showDialog) {

        return SettingsUtils.putBoolean(KEY_LIKE_NEW_FUNCTION + "_" + NormalUtils.getAppVersionCode(context), showDialog);
    }

    public static boolean getLikeNewFunction(Context context) {

        // Defaults to true when nothing is stored for the current version.
        return SettingsUtils.getBoolean(KEY_LIKE_NEW_FUNCTION + "_" + NormalUtils.getAppVersionCode(context), true);
    }

    /**
     * This key has no version suffix, so the stored choice carries over across versions.
     */
    public static boolean setForceLikeApp(boolean showDialog) {

        return SettingsUtils.putBoolean(KEY_FORCE_LIKE_APP, showDialog);
    }

    public static boolean getForceLikeApp() {

        return SettingsUtils.getBoolean(KEY_FORCE_LIKE_APP, true);
    }
}
