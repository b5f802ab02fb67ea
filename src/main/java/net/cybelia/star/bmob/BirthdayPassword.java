/*
 * Bmob cloud object holding a month, a day and one result text. translate passes result through
 * TranslateUtils. saveData and loadData keep month, day and result in a fixed binary order so a
 * cached copy can be restored.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * <p>生日密码</p>
 *
 */
public class BirthdayPassword extends BmobObject implements ITranslate,IDataCache {

    private int month;
    private int day;
    private String result;

    public BirthdayPassword() {
    }

    public BirthdayPassword(int month, int day, String result) {
        this.month = month;
        this.day = day;
        this.result = result;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public void translate(Context context) {
        result = TranslateUtils.translate(context, result);
    }

    /**
     * Layout is two ints, month then day, followed by result in modified UTF. loadData depends on
     * exactly this order. Errors are printed, and the output then stops at the failing field.
     */
    @Override
    public void saveData(DataOutputStream out) {
        if (out != null) {
            try {
                out.writeInt(month);
                out.writeInt(day);
                out.writeUTF(result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadData(DataInputStream in) {
        try {
            // Nothing is read unless the stream has bytes available, so an empty cache leaves the
            // object unchanged.
            if (in != null && in.available() > 0) {
                month = in.readInt();
                day = in.readInt();
                result = in.readUTF();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "BirthdayPassword{" +
                "month=" + month +
                ", day=" + day +
                ", result='" + result + '\'' +
                '}';
    }
}
