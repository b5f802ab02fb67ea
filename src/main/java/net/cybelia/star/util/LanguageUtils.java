/*
 * Switches the app's resource locale from a stored language name, and maps a list index to one of
 * those names.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtils {

  private static final String DEFAULT = "default";
  private static final String SIMPLIFIED_CHINESE = "simplified_chinese";
  private static final String TRADITIONAL_CHINESE = "traditional_chinese";
  private static final String[] SUPPORT_LANGUAGE = {DEFAULT, SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE};

  public static void switchLanguage(Context context, String language) {
    Resources resources = context.getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    Configuration config = resources.getConfiguration();
    // Starts from the device default locale, so "default", null or any unknown name keep it; only
    // the two Chinese names replace it.
    config.locale = Locale.getDefault();
    if (SIMPLIFIED_CHINESE.equals(language)) {
      config.locale = Locale.SIMPLIFIED_CHINESE;
    } else if (TRADITIONAL_CHINESE.equals(language)) {
      config.locale = Locale.TRADITIONAL_CHINESE;
    }
    resources.updateConfiguration(config, dm);
  }

  public static String getLanguage(int which) {
    // Index 0 is default, 1 simplified Chinese and 2 traditional Chinese; any other index throws
    // ArrayIndexOutOfBoundsException.
    return SUPPORT_LANGUAGE[which];
  }
}
