/*
 * Stores a result text for one pair of zodiac and blood codes as a Bmob record. Its binary cache
 * form is two ints followed by a UTF string. loadData must read zodiac, blood and result in the
 * order saveData writes them. translate rewrites only result.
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

public class ZodiacBlood extends BmobObject implements ITranslate, IDataCache {
    /**
     * Cached with writeInt as four bytes each.
     */
    private int zodiac;
    private int blood;
    private String result;

    public ZodiacBlood() {
    }

    public ZodiacBlood(final int zodiac, final int blood, final String result) {
        this.zodiac = zodiac;
        this.blood = blood;
        this.result = result;
    }

    public int getZodiac() {
        return zodiac;
    }

    public void setZodiac(final int zodiac) {
        this.zodiac = zodiac;
    }

    public int getBlood() {
        return blood;
    }

    public void setBlood(final int blood) {
        this.blood = blood;
    }

    public String getResult() {
        return result;
    }

    public void setResult(final String result) {
        this.result = result;
    }

    @Override
    public void translate(Context context) {
        result = TranslateUtils.translate(context, result);
    }

    /**
     * Writes 4 + 4 bytes, then the string's two-byte length and its modified UTF-8 bytes. A null
     * result throws NullPointerException, which is not caught.
     */
    @Override
    public void saveData(DataOutputStream out) {
        if (out != null) {
            try {
                out.writeInt(zodiac);
                out.writeInt(blood);
                out.writeUTF(result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves the fields unchanged for a null stream or one with no bytes available. An
     * EOFException partway through is printed, and the fields read so far keep their new values.
     */
    @Override
    public void loadData(DataInputStream in) {
        try {
            if (in != null && in.available() > 0) {
                zodiac = in.readInt();
                blood = in.readInt();
                result = in.readUTF();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "ZodiacBlood{" +
                "zodiac=" + zodiac +
                ", blood=" + blood +
                ", result='" + result + '\'' +
                '}';
    }
}
