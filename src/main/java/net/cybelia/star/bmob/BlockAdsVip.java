/*
 * Describes one purchasable option as a Bmob cloud object: a name and brief text, a price in
 * money, a duration as length plus unit, a sort position and a visibility flag. The UNIT_
 * constants are the strings unit is meant to hold. The column and order constants serve queries
 * that list visible options sorted by order. translate localizes the three text fields, and
 * saveData and loadData keep a fixed binary layout for a local cache.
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
 * <p>去广告</p>
 *
 */
public class BlockAdsVip extends BmobObject implements ITranslate, IDataCache {

    /**
     * Ascending sort on the order column, so lower order values come first.
     */
    public static final String DEFAULT_ASC_ORDER = "order";

    /**
     * A duration is length units of this kind. For example, length 3 with UNIT_MONTH means three
     * months.
     */
    public static final String UNIT_SECOND = "second";
    public static final String UNIT_MINUTE = "minute";
    public static final String UNIT_HOUR = "hour";
    public static final String UNIT_DAY = "day";
    public static final String UNIT_MONTH = "month";
    public static final String UNIT_YEAR = "year";

    /**
     * Name of the Boolean visibility column, for filtering query results.
     */
    public static final String COLUMN_VISIBILITY = "visibility";

    private static final long serialVersionUID = 1L;

    // vip内容
    private String name;

    // vip描述
    private String brief;

    // 价格
    private double money;

    // 时间长度
    private int length;

    // 单为（day/month/year...）
    private String unit;

    // 排列顺序
    private int order;

    // 可见
    private Boolean visibility;

    public BlockAdsVip() {

    }

    /**
     * visibility is a boxed Boolean, so a record can carry null as well as true or false.
     */
    public BlockAdsVip(String name, String brief, double money, int length, String unit, int order, Boolean visibility) {
        this.name = name;
        this.brief = brief;
        this.money = money;
        this.length = length;
        this.unit = unit;
        this.order = order;
        this.visibility = visibility;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(Boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public void saveData(DataOutputStream out) {
        if (out != null) {
            try {
                out.writeUTF(name);
                out.writeUTF(brief);
                out.writeDouble(money);
                out.writeInt(length);
                out.writeUTF(unit);
                out.writeInt(order);
                out.writeBoolean(visibility);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadData(DataInputStream in) {
        try {
            // An empty stream leaves the fields unchanged. A failure part-way overwrites only the
            // fields read before it.
            if (in != null && in.available() > 0) {
                name = in.readUTF();
                brief = in.readUTF();
                money = in.readDouble();
                length = in.readInt();
                unit = in.readUTF();
                order = in.readInt();
                visibility = in.readBoolean();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void translate(Context context) {
        name = TranslateUtils.translate(context, name);
        brief = TranslateUtils.translate(context, brief);
        unit = TranslateUtils.translate(context, unit);
    }

    @Override
    public String toString() {
        return "BlockAdsVip [name=" + name + ", brief=" + brief + ", money=" + money + ", length=" + length + ", unit="
                + unit + ", order=" + order + ", visibility=" + visibility + "]";
    }

}
