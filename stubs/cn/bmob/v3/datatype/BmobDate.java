/*
 * Stand-in for the Bmob SDK's BmobDate: a date column, kept as "yyyy-MM-dd HH:mm:ss".
 */
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate implements Serializable {

    private String iso;

    public BmobDate(Date date) {
        iso = format().format(date);
    }

    public String getDate() {
        return iso;
    }

    /** Milliseconds of a date string; 0 when it does not parse. */
    public static long getTimeStamp(String date) {
        try {
            return format().parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }
}
