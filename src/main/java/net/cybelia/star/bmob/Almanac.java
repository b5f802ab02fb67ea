/*
 * Holds one day's almanac record as a Bmob cloud object, keyed by year, month and day, plus
 * thirteen text fields stored under their own names. Query code can use the COLUMN_ and ORDER
 * constants to pick a date and sort by update time. After fetching, translate passes each text
 * field through TranslateUtils for a Context. saveData and loadData write and read every field in
 * one fixed binary order for a local cache, and getCalendar turns the stored date into a Calendar.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * <p>万年历</p>
 *
 */
public class Almanac extends BmobObject implements ITranslate, IDataCache {

    /**
     * Sorts on the updatedAt column. The DESC form is the same column with a leading minus for
     * reverse order.
     */
    public static final String DEFAULT_ASC_ORDER = "updatedAt";

    public static final String DEFAULT_DESC_ORDER = "-updatedAt";

    /**
     * Column names matching the three int fields, used to filter queries down to a single day.
     */
    public static final String COLUMN_YEAR = "year";

    public static final String COLUMN_MONTH = "month";

    public static final String COLUMN_DAY = "day";

    /**
     * month is 1-based, which is why getCalendar subtracts one.
     */
    private int year;
    private int month;
    private int day;
    private String nongli;
    private String tiangan;
    private String yi;
    private String ji;
    private String taishen;
    private String chongxiao;
    private String chongfang;
    private String zhengchong;
    private String xingxiu;
    private String jishen;
    private String xiongshen;
    private String pengzu;
    private String wuxing;

    /**
     * Leaves every field at its default, to be filled by setters or loadData.
     */
    public Almanac() {
    }

    public Almanac(int year, int month, int day, String nongli, String tiangan, String yi, String ji, String taishen,
                   String chongxiao, String chongfang, String zhengchong, String xingxiu, String jishen,
                   String xiongshen, String pengzu, String wuxing) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.nongli = nongli;
        this.tiangan = tiangan;
        this.yi = yi;
        this.ji = ji;
        this.taishen = taishen;
        this.chongxiao = chongxiao;
        this.chongfang = chongfang;
        this.zhengchong = zhengchong;
        this.xingxiu = xingxiu;
        this.jishen = jishen;
        this.xiongshen = xiongshen;
        this.pengzu = pengzu;
        this.wuxing = wuxing;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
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

    public String getNongli() {
        return nongli;
    }

    public void setNongli(String nongli) {
        this.nongli = nongli;
    }

    public String getTiangan() {
        return tiangan;
    }

    public void setTiangan(String tiangan) {
        this.tiangan = tiangan;
    }

    public String getYi() {
        return yi;
    }

    public void setYi(String yi) {
        this.yi = yi;
    }

    public String getJi() {
        return ji;
    }

    public void setJi(String ji) {
        this.ji = ji;
    }

    public String getTaishen() {
        return taishen;
    }

    public void setTaishen(String taishen) {
        this.taishen = taishen;
    }

    public String getChongxiao() {
        return chongxiao;
    }

    public void setChongxiao(String chongxiao) {
        this.chongxiao = chongxiao;
    }

    public String getChongfang() {
        return chongfang;
    }

    public void setChongfang(String chongfang) {
        this.chongfang = chongfang;
    }

    public String getZhengchong() {
        return zhengchong;
    }

    public void setZhengchong(String zhengchong) {
        this.zhengchong = zhengchong;
    }

    public String getXingxiu() {
        return xingxiu;
    }

    public void setXingxiu(String xingxiu) {
        this.xingxiu = xingxiu;
    }

    public String getJishen() {
        return jishen;
    }

    public void setJishen(String jishen) {
        this.jishen = jishen;
    }

    public String getXiongshen() {
        return xiongshen;
    }

    public void setXiongshen(String xiongshen) {
        this.xiongshen = xiongshen;
    }

    public String getPengzu() {
        return pengzu;
    }

    public void setPengzu(String pengzu) {
        this.pengzu = pengzu;
    }

    public String getWuxing() {
        return wuxing;
    }

    public void setWuxing(String wuxing) {
        this.wuxing = wuxing;
    }

    /**
     * Converts month from 1-based to Calendar's 0-based index, so month 3 becomes index 2, which
     * is March. Hour, minute, second and millisecond keep the current time from getInstance, so
     * two calls on the same record can differ.
     */
    public Calendar getCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day);
        return cal;
    }

    @Override
    public void translate(Context context) {
        nongli = TranslateUtils.translate(context, nongli);
        tiangan = TranslateUtils.translate(context, tiangan);
        yi = TranslateUtils.translate(context, yi);
        ji = TranslateUtils.translate(context, ji);
        taishen = TranslateUtils.translate(context, taishen);
        chongxiao = TranslateUtils.translate(context, chongxiao);
        chongfang = TranslateUtils.translate(context, chongfang);
        zhengchong = TranslateUtils.translate(context, zhengchong);
        xingxiu = TranslateUtils.translate(context, xingxiu);
        jishen = TranslateUtils.translate(context, jishen);
        xiongshen = TranslateUtils.translate(context, xiongshen);
        pengzu = TranslateUtils.translate(context, pengzu);
        wuxing = TranslateUtils.translate(context, wuxing);
    }

    @Override
    public void saveData(DataOutputStream out) {
        if (out != null) {
            try {
                out.writeInt(year);
                out.writeInt(month);
                out.writeInt(day);
                // A null field is written as an empty string because writeUTF rejects null, so
                // after loadData that field holds an empty string instead of null.
                out.writeUTF(nongli == null ? "" : nongli);
                out.writeUTF(tiangan == null ? "" : tiangan);
                out.writeUTF(yi == null ? "" : yi);
                out.writeUTF(ji == null ? "" : ji);
                out.writeUTF(taishen == null ? "" : taishen);
                out.writeUTF(chongxiao == null ? "" : chongxiao);
                out.writeUTF(chongfang == null ? "" : chongfang);
                out.writeUTF(zhengchong == null ? "" : zhengchong);
                out.writeUTF(xingxiu == null ? "" : xingxiu);
                out.writeUTF(jishen == null ? "" : jishen);
                out.writeUTF(xiongshen == null ? "" : xiongshen);
                out.writeUTF(pengzu == null ? "" : pengzu);
                out.writeUTF(wuxing == null ? "" : wuxing);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadData(DataInputStream in) {
        try {
            // available() above zero is taken as the sign that cached data exists. An empty stream
            // leaves every field unchanged.
            if (in != null && in.available() > 0) {
                year = in.readInt();
                month = in.readInt();
                day = in.readInt();
                nongli = in.readUTF();
                tiangan = in.readUTF();
                yi = in.readUTF();
                ji = in.readUTF();
                taishen = in.readUTF();
                chongxiao = in.readUTF();
                chongfang = in.readUTF();
                zhengchong = in.readUTF();
                xingxiu = in.readUTF();
                jishen = in.readUTF();
                xiongshen = in.readUTF();
                pengzu = in.readUTF();
                wuxing = in.readUTF();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "Almanac{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", nongli='" + nongli + '\'' +
                ", tiangan='" + tiangan + '\'' +
                ", yi='" + yi + '\'' +
                ", ji='" + ji + '\'' +
                ", taishen='" + taishen + '\'' +
                ", chongxiao='" + chongxiao + '\'' +
                ", chongfang='" + chongfang + '\'' +
                ", zhengchong='" + zhengchong + '\'' +
                ", xingxiu='" + xingxiu + '\'' +
                ", jishen='" + jishen + '\'' +
                ", xiongshen='" + xiongshen + '\'' +
                ", pengzu='" + pengzu + '\'' +
                ", wuxing='" + wuxing + '\'' +
                '}';
    }
}
