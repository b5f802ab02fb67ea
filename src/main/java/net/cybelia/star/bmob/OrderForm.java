/*
 * Models a payment order stored through Bmob that links a User and a BlockAdsVip with order
 * details, and caches it in a binary stream. saveData writes orderId, name, descript, channel, the
 * isPay flag and payment, then a flagged User block and a flagged BlockAdsVip block. loadData
 * reads these back in that exact order. money and availability are not part of the cache, so a
 * loaded object keeps whatever values it held before. translate rewrites name, descript and
 * payment through TranslateUtils.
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
 * 订单表
 *
 */
public class OrderForm extends BmobObject implements ITranslate, IDataCache {
    private static final long serialVersionUID = 1L;
    /**
     * Comma-separated names of the two object fields, user and vip.
     */
    public static final String INCLUDE_COLUMN = "user,vip";
    /**
     * Sort keys on updatedAt; the minus prefix selects descending order in Bmob queries.
     */
    public static final String DEFAULT_DESC_ORDER = "-updatedAt";
    public static final String DEFAULT_ASC_ORDER = "updatedAt";
    /**
     * Same name as the user field.
     */
    public static final String COLUMN_USER = "user";

    private User user;
    private String orderId;
    private BlockAdsVip vip;
    private String name;
    private String descript;
    /**
     * Nullable. saveData stores null as false, so a null isPay reads back as false after a cache
     * round trip.
     */
    private Boolean isPay;
    private String payment;
    private String channel;
    /**
     * availability and money are never written or read by the cache methods. After loadData on a
     * new object, both stay null.
     */
    private Boolean availability;
    private Double money;

    public OrderForm() {
    }

    public OrderForm(User user, String orderId, BlockAdsVip vip, String name, String descript, Boolean isPay,
                     String payment, String channel, Boolean availability, Double money) {
        this.user = user;
        this.orderId = orderId;
        this.vip = vip;
        this.name = name;
        this.descript = descript;
        this.isPay = isPay;
        this.payment = payment;
        this.channel = channel;
        this.availability = availability;
        this.money = money;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public BlockAdsVip getVip() {
        return vip;
    }

    public void setVip(BlockAdsVip vip) {
        this.vip = vip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public Boolean getIsPay() {
        return isPay;
    }

    public void setIsPay(Boolean isPay) {
        this.isPay = isPay;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Boolean getAvailability() {
        return availability;
    }

    public void setAvailability(Boolean availability) {
        this.availability = availability;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    @Override
    public String toString() {
        return "OrderForm [user=" + user + ", orderId=" + orderId + ", vip=" + vip + ", name=" + name + ", descript="
                + descript + ", isPay=" + isPay + ", payment=" + payment + ", channel=" + channel + ", availability="
                + availability + ", money=" + money + "]";
    }

    /**
     * Does nothing for a null stream. The order of the writes is the cache format, and loadData
     * depends on every position in it.
     */
    @Override
    public void saveData(DataOutputStream out) {
        if (out != null) {
            try {
                out.writeUTF(orderId);
                out.writeUTF(name);
                out.writeUTF(descript);
                out.writeUTF(channel);
                // A null isPay is written as false. Null strings passed to writeUTF throw
                // NullPointerException, which the IOException handler does not catch.
                out.writeBoolean(isPay != null && isPay);
                out.writeUTF(payment);
                // A User block and then a BlockAdsVip block follow, each after a flag telling
                // loadData whether it is there.
                out.writeBoolean(user != null);
                if (user != null) {
                    user.saveData(out);
                }
                // This flag comes straight after the User block. User.saveData and User.loadData
                // must therefore handle the same number of bytes, or this flag is read from the
                // wrong place.
                out.writeBoolean(vip != null);
                if (vip != null) {
                    vip.saveData(out);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without change for a null stream or one with no bytes available. For example, an
     * order saved with isPay null, user set and vip null reads back with isPay false, a freshly
     * filled User and vip null. An EOFException partway through is printed, and fields after that
     * point keep their old values.
     */
    @Override
    public void loadData(DataInputStream in) {
        try {
            if (in != null && in.available() > 0) {
                orderId = in.readUTF();
                name = in.readUTF();
                descript = in.readUTF();
                channel = in.readUTF();
                // The primitive read is boxed on assignment, so isPay is never null after this
                // line runs.
                isPay = in.readBoolean();
                payment = in.readUTF();
                // Attached user and vip instances are reused and filled in place. New ones are
                // created only when absent, and none is kept when none was saved.
                if (in.readBoolean()) {
                    if (user == null) {
                        user = new User();
                    }
                    user.loadData(in);
                } else {
                    user = null;
                }
                if (in.readBoolean()) {
                    if (vip == null) {
                        vip = new BlockAdsVip();
                    }
                    vip.loadData(in);
                } else {
                    vip = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Translates only the three descriptive text fields. orderId, channel and the nested user and
     * vip are left as they are.
     */
    @Override
    public void translate(Context context) {
        name = TranslateUtils.translate(context, name);
        descript = TranslateUtils.translate(context, descript);
        payment = TranslateUtils.translate(context, payment);
    }
}
