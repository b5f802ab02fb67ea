/*
 * Holds one Bmob record that pairs a constellation code with a zodiac code and a result text, and
 * lets it be localized and cached. The cached form is int constellation, int zodiac, then a UTF
 * result, and saveData and loadData must keep that same order.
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

public class ConstellationZodiac extends BmobObject implements ITranslate, IDataCache {

	private int constellation;
	private int zodiac;
	private String result;

	public ConstellationZodiac() {
		super();
	}
	
	public ConstellationZodiac(int constellation, int zodiac, String result) {
		super();
		this.constellation = constellation;
		this.zodiac = zodiac;
		this.result = result;
	}

	public int getConstellation() {
		return constellation;
	}
	
	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}
	
	public int getZodiac() {
		return zodiac;
	}
	
	public void setZodiac(int zodiac) {
		this.zodiac = zodiac;
	}
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	/**
	 * Only result is translated; both int codes are left as they are.
	 */
	@Override
	public void translate(Context context) {
		this.result = TranslateUtils.translate(context, this.result);
	}
	
	/**
	 * Two 4-byte ints are followed by a 2-byte length and the text's modified UTF-8 bytes, so a
	 * 5-character ASCII result writes 4 + 4 + 2 + 5 = 15 bytes.
	 */
	@Override
	public void saveData(DataOutputStream out) {
		if (out != null) {
			try {
				out.writeInt(this.constellation);
				out.writeInt(this.zodiac);
				out.writeUTF(this.result);
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Reads nothing unless the stream reports bytes available. An IOException is printed, and any
	 * field read before it keeps its new value.
	 */
	@Override
	public void loadData(DataInputStream in) {
		try {
			if (in != null && in.available() > 0) {
	            this.constellation = in.readInt();
	            this.zodiac = in.readInt();
	            this.result = in.readUTF();
	        }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public String toString() {
		return "ConstellationZodiac{" + "constellation=" + constellation + ", zodiac=" + zodiac + ", result='" + result + '\'' + '}';
	}
	
}
