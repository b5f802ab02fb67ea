/*
 * Bmob cloud object holding one result text for a pair of ints named man and woman. translate
 * passes result through TranslateUtils. saveData and loadData store man, woman and result in that
 * order for a local cache.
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
 * <p>血型配对</p>
 *
 */
public class BloodMatch extends BmobObject implements ITranslate, IDataCache {

    private int man;
    private int woman;
    private String result;

    public BloodMatch() {
    }

    public BloodMatch(int man, int woman, String result) {
        this.man = man;
        this.woman = woman;
        this.result = result;
    }

    public int getMan() {
        return man;
    }

    public void setMan(int man) {
        this.man = man;
    }

    public int getWoman() {
        return woman;
    }

    public void setWoman(int woman) {
        this.woman = woman;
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

    @Override
    public void loadData(DataInputStream in) {
        try {
            // Reads only when bytes are available, so an empty stream keeps the current values. A
            // mid-read failure keeps whatever was read before it.
            if (in != null && in.available() > 0) {
                man = in.readInt();
                woman = in.readInt();
                result = in.readUTF();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // The ints are wrapped in single quotes like the string field, so the output reads man='1'
        // for a man value of 1.
        return "BloodMatch{" +
                "man='" + man + '\'' +
                ", woman='" + woman + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
