/*
 * Stores a result text for a pairing of man and woman codes as a Bmob record, cached as two ints
 * and a UTF string. loadData reads man, woman and result in the same order saveData writes them.
 * translate rewrites only result.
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

public class ZodiacMatch extends BmobObject implements ITranslate, IDataCache {
    /**
     * Cached with writeInt as four bytes each.
     */
    private int man;
    private int woman;
    private String result;

    public ZodiacMatch() {
    }

    public ZodiacMatch(final int man, final int woman, final String result) {
        this.man = man;
        this.woman = woman;
        this.result = result;
    }

    public int getMan() {
        return man;
    }

    public void setMan(final int man) {
        this.man = man;
    }

    public int getWoman() {
        return woman;
    }

    public void setWoman(final int woman) {
        this.woman = woman;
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
     * Does nothing for a null stream. A null result makes writeUTF throw NullPointerException,
     * which the IOException handler does not catch.
     */
    @Override
    public void saveData(DataOutputStream out) {
        if (out != null) {
            try {
                out.writeInt(man);
                out.writeInt(woman);
                out.writeUTF(result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves the fields unchanged for a null stream or no available bytes. A truncated record
     * prints an EOFException and keeps the fields read before it.
     */
    @Override
    public void loadData(DataInputStream in) {
        try {
            if (in != null && in.available() > 0) {
                man = in.readInt();
                woman = in.readInt();
                result = in.readUTF();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Quotes the int codes like strings, so man 3 and woman 5 give ZodiacMatch{man='3', woman='5',
     * result='…'}.
     */
    @Override
    public String toString() {
        return "ZodiacMatch{" +
                "man='" + man + '\'' +
                ", woman='" + woman + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
