/*
 * Converts Chinese text to traditional characters when the device locale is Taiwan or Hong Kong
 * Chinese, and otherwise returns it unchanged. translate gets a language_country key, or null,
 * from getSupportLanguageAndCountry. Only for the two traditional keys does it pass the text to
 * the JChineseConvertor wrapper.
 */
package net.cybelia.star.util;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import taobe.tec.jcc.JChineseConvertor;

/**
 * @项目名 : Star
 * @包名 : net.cybelia.star.util
 * @说明 : 翻译工具类
 *         目前只支持简体中文，繁体中文(台，港)
 */
public class TranslateUtils {

    //支持的语言
    private static final String[] SUPPORT_LANGUAGE = {"zh_CN" ,"zh_TW" , "zh_HK" };
    private static final String ZH_CN = "zh_CN";
    private static final String ZH_HK = "zh_HK";
    private static final String ZH_TW = "zh_TW";

    /**
     * 翻译字符串
     * @param chanage  源语言(中文)
     * @return 相应语言的字符串
     */
    public static String translate(Context context, String chanage){
        // Null means the locale is outside the supported list, e.g. en_US, and the text is
        // returned as given. zh_CN is in the list but needs no conversion.
        String lan = getSupportLanguageAndCountry(context);
        if(lan != null) {
            //繁体中文(台湾地区，香港地区)
            if (lan.equals(ZH_TW) || lan.equals(ZH_HK)) {
                chanage = translateStringToTraditional(chanage);
            }
        }
        return chanage;
    }


    /**
     * 把中文字符串转换为繁体中文
     * @param source 源中文字符串
     * @return   繁体中文
     */
    private static String translateStringToTraditional(String source){
        // A null source stays null. If the converter throws IOException the source is returned as
        // is, so the caller still gets text.
        String target = null;

        if(source != null){
            try {
                target = JChineseConvertor.getInstance().s2t(source);
            } catch (IOException e) {
                e.printStackTrace();
                target = source;
            }
        }

        return target;
    }

    /**
     * 获取系统支持的语言
     * @param context  上下文
     * @return   支持的语言
     */
    private static String getSupportLanguageAndCountry(Context context){


        String lan = null;
        Locale locale = context.getResources().getConfiguration().locale;
        // A Taiwan Chinese locale yields "zh_TW". A locale with no country yields "zh_" and so
        // matches no entry.
        lan = locale.getLanguage() + "_" + locale.getCountry();

        boolean isSupport = false;
        for(String ln : SUPPORT_LANGUAGE){
            if(ln.equals(lan)){
                isSupport = true;
                break;
            }
        }

        return isSupport ? lan : null;
    }


    /**
     * 判断是否时支持的语言
     * @param context      上下文
     * @return  是否支持的语言
     */
    private static boolean isSupportLanguageAndCountry(Context context){
        String lan = null;
        Locale locale = context.getResources().getConfiguration().locale;
        lan = locale.getLanguage() + "_" + locale.getCountry();

        boolean isSupport = false;
        for(String ln : SUPPORT_LANGUAGE){
            if(ln.equals(lan)){
                isSupport = true;
                break;
            }
        }

        return isSupport;
    }

}
