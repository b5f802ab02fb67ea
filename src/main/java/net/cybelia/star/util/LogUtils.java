/*
 * Forwards a message to android.util.Log only when its level is at or above the fixed LEVEL
 * threshold.
 */
package net.cybelia.star.util;

import android.util.Log;

public class LogUtils {

  public static int VERBOSE = 1;
  public static int DEBUG = 2;
  public static int INFO = 3;
  public static int WARN = 4;
  public static int ERROR = 5;
  public static int NOTHING = 6;

  /**
   * With LEVEL at NOTHING (6), every check below fails, even ERROR (5), so no method logs; setting
   * LEVEL to DEBUG would enable d, i, w and e.
   */
  public final static int LEVEL = NOTHING;

  public static void v(String tag, String msg) {
    if (LEVEL <= VERBOSE) {
      Log.v(tag, msg);
    }
  }

  public static void d(String tag, String msg) {
    if (LEVEL <= DEBUG) {
      Log.d(tag, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (LEVEL <= INFO) {
      Log.i(tag, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (LEVEL <= WARN) {
      Log.w(tag, msg);
    }
  }

  public static void e(String tag, String msg) {
    if (LEVEL <= ERROR) {
      Log.e(tag, msg);
    }
  }

}
