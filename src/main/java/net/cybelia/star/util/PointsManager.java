package net.cybelia.star.util;

/**
 * The user's points, kept in SettingsUtils.
 */
public class PointsManager {

    private static final String KEY_POINTS = "key_points";

    private static PointsManager mInstance;

    public static synchronized PointsManager getInstance() {

        if (mInstance == null) {

            mInstance = new PointsManager();
        }

        return mInstance;
    }

    private PointsManager() {
    }

    public float queryPoints() {

        return SettingsUtils.getInt(KEY_POINTS, 0);
    }

    /**
     * Adds the points to the balance; false when they could not be stored.
     */
    public boolean awardPoints(int points) {

        return SettingsUtils.putInt(KEY_POINTS, SettingsUtils.getInt(KEY_POINTS, 0) + points);
    }
}
