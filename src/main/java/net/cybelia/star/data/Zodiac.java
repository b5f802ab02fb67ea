/*
 * Holds a name, a value text, a numeric id and a drawable resource name, passed between Android
 * components as a Parcelable and translated in place. writeToParcel and the private Parcel
 * constructor must use the same field order, and CREATOR is what Android calls to rebuild
 * instances from a Parcel.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.cybelia.star.util.TranslateUtils;

/**
 * 星座信息的数据模型
 */
public class Zodiac implements Parcelable, ITranslate {
    private String name;
    private String value;
    private int dataId;
    private String icon;

    public Zodiac(String name, String value, int dataId, String icon) {
        this.name = name;
        this.value = value;
        this.dataId = dataId;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    /**
     * 获取星座图标
     */
    public int getIcon(Context context) {
        // getIdentifier looks the name up among this package's drawable resources and returns 0
        // when none matches, the same value returned below for a null icon, so 0 means no icon.
        if (icon != null) {
            return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        }
        return 0;
    }

    @Override
    public String toString() {
        return "Zodiac [name=" + name + ", value=" + value + ", dataId="
                + dataId + ", icon=" + icon + "]";
    }

    public static final Parcelable.Creator<Zodiac> CREATOR = new Parcelable.Creator<Zodiac>() {
        @Override
        public Zodiac createFromParcel(Parcel source) {
            return new Zodiac(source);
        }

        @Override
        public Zodiac[] newArray(int size) {
            return new Zodiac[size];
        }
    };

    private Zodiac(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        this.dataId = in.readInt();
        this.icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the private constructor: name, value, dataId, icon; swapping entries
        // would read the wrong fields or types back.
        dest.writeString(name);
        dest.writeString(value);
        dest.writeInt(dataId);
        dest.writeString(icon);
    }

    @Override
    public void translate(Context context) {
        // dataId and icon stay as they were, so getIcon is unaffected by translation.
        this.name = TranslateUtils.translate(context, name);
        this.value = TranslateUtils.translate(context, value);
    }
}
