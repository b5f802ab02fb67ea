/*
 * Holds one day's almanac entry as a LitePal model and converts it to and from Almanac. The
 * Almanac constructor copies every field, including objectId and the timestamps, while toAlmanac
 * passes on only the date and the text fields. translate rewrites the text fields in place through
 * TranslateUtils. If the object is saved after that, the translated text is what gets stored.
 */
package net.cybelia.star.litepal;

import android.content.Context;

import java.util.Calendar;

import net.cybelia.star.bmob.Almanac;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

import org.litepal.crud.DataSupport;

public class LocalAlmanac extends DataSupport implements ITranslate {
   
    /**
     * Column names for where clauses on the date. They must match the field names year, month and
     * day, which LitePal uses as column names.
     */
    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_MONTH = "month";
    public static final String COLUMN_DAY = "day";
    
    /**
     * Order clauses on updatedAt. updatedAt is a String, so rows are ordered by text; this matches
     * time order only if every stored value uses the same sortable format.
     */
    public static final String DEFAULT_DESC_ORDER = "updatedAt desc";
    public static final String DEFAULT_ASC_ORDER = "updatedAt asc";
    
    /**
     * Identifier copied from the source Almanac; toAlmanac does not pass it back.
     */
    private String objectId;
    /**
     * Date of the entry. month is 1-based, as getCalendar shows by subtracting 1.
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
    private String createdAt;
    private String updatedAt;
    

    /**
     * A no-argument constructor lets LitePal create instances when it reads rows.
     */
    public LocalAlmanac() {
        
    }

    /**
     * Sets every field directly with no checks, so null strings are kept as null.
     */
    public LocalAlmanac(String objectId, int year, int month, int day,
            String nongli, String tiangan, String yi, String ji,
            String taishen, String chongxiao, String chongfang,
            String zhengchong, String xingxiu, String jishen,
            String xiongshen, String pengzu, String wuxing, String createdAt,
            String updatedAt) {
        super();
        this.objectId = objectId;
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
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }
    
    /**
     * A null Almanac leaves every string null and year, month and day at 0.
     */
    public LocalAlmanac(Almanac data){
        if (data != null) {
            this.objectId = data.getObjectId();
            this.year = data.getYear();
            this.month = data.getMonth();
            this.day = data.getDay();
            this.nongli = data.getNongli();
            this.tiangan = data.getTiangan();
            this.yi = data.getYi();
            this.ji = data.getJi();
            this.taishen = data.getTaishen();
            this.chongxiao = data.getChongxiao();
            this.chongfang = data.getChongfang();
            this.zhengchong = data.getZhengchong();
            this.xingxiu = data.getXingxiu();
            this.jishen = data.getJishen();
            this.xiongshen = data.getXiongshen();
            this.pengzu = data.getPengzu();
            this.wuxing = data.getWuxing();
            this.createdAt = data.getCreatedAt();
            this.updatedAt = data.getUpdatedAt();
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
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

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
    
    /**
     * Builds a Calendar for the stored date: month 3 and day 15 set Calendar month 2, which is
     * March. Hour, minute, second and millisecond keep the current time from getInstance. The
     * default lenient Calendar normalises out-of-range values instead of failing, e.g. month 0
     * becomes December of the previous year.
     */
    public Calendar getCalendar(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        return calendar;
    }
    
    /**
     * Replaces each text field with the result TranslateUtils returns for it. objectId, the date
     * numbers and both timestamps are left alone. A second call passes already translated text
     * through again.
     */
    @Override
    public void translate(Context context) {
        this.nongli = TranslateUtils.translate(context, nongli);

        this.tiangan = TranslateUtils.translate(context, tiangan);

        this.yi = TranslateUtils.translate(context, yi);
        this.ji = TranslateUtils.translate(context, ji);

        this.taishen = TranslateUtils.translate(context, taishen);

        this.chongxiao = TranslateUtils.translate(context, chongxiao);
        this.chongfang = TranslateUtils.translate(context, chongfang);
        this.zhengchong = TranslateUtils.translate(context, zhengchong);

        this.xingxiu = TranslateUtils.translate(context, xingxiu);

        this.jishen = TranslateUtils.translate(context, jishen);
        this.xiongshen = TranslateUtils.translate(context, xiongshen);

        this.pengzu = TranslateUtils.translate(context, pengzu);

        this.wuxing = TranslateUtils.translate(context, wuxing);
    }
    
    /**
     * objectId, createdAt and updatedAt are dropped.
     */
    public Almanac toAlmanac() {
        return new Almanac(year, month, day, nongli, tiangan, yi,
                ji, taishen, chongxiao, chongfang, zhengchong, xingxiu, jishen,
                xiongshen, pengzu, wuxing);
    }

    @Override
    public String toString() {
        return "LocalAlmanac{" +
                "objectId='" + objectId + '\'' +
                ", year=" + year +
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
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
