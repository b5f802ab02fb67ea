/*
 * Holds one Bmob record that scores a pairing of two int codes, with three int indexes and four
 * texts, and lets it be localized and cached. translate rewrites the four string fields through
 * TranslateUtils. saveData and loadData share one fixed layout of nine values, so adding or moving
 * a field means changing both methods together.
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

public class ConstellationMatch extends BmobObject implements ITranslate, IDataCache {
	
	private int man;
	private int woman;
	private int matchIndex;
	private String matchScale;
	private int loveIndex;
	private int timeIndex;
	private String result;
	private String loveAdvise;
	private String attention;
	
	public ConstellationMatch() {
		super();
	}
	
	public ConstellationMatch(int man, int woman, int matchIndex, String matchScale, int loveIndex, int timeIndex, String result,
			String loveAdvise, String attention) {
		super();
		this.man = man;
		this.woman = woman;
		this.matchIndex = matchIndex;
		this.matchScale = matchScale;
		this.loveIndex = loveIndex;
		this.timeIndex = timeIndex;
		this.result = result;
		this.loveAdvise = loveAdvise;
		this.attention = attention;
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
	
	public int getMatchIndex() {
		return matchIndex;
	}
	
	public void setMatchIndex(int matchIndex) {
		this.matchIndex = matchIndex;
	}
	
	public String getMatchScale() {
		return matchScale;
	}

	public void setMatchScale(String matchScale) {
		this.matchScale = matchScale;
	}

	public int getLoveIndex() {
		return loveIndex;
	}
	
	public void setLoveIndex(int loveIndex) {
		this.loveIndex = loveIndex;
	}
	
	public int getTimeIndex() {
		return timeIndex;
	}
	
	public void setTimeIndex(int timeIndex) {
		this.timeIndex = timeIndex;
	}
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public String getLoveAdvise() {
		return loveAdvise;
	}
	
	public void setLoveAdvise(String loveAdvise) {
		this.loveAdvise = loveAdvise;
	}
	
	public String getAttention() {
		return attention;
	}
	
	public void setAttention(String attention) {
		this.attention = attention;
	}
	
	/**
	 * All four strings are translated. man, woman and the three indexes are numbers and stay as
	 * they are.
	 */
	@Override
	public void translate(Context context) {
		this.matchScale = TranslateUtils.translate(context, this.matchScale);
		this.result = TranslateUtils.translate(context, this.result);
		this.loveAdvise = TranslateUtils.translate(context, this.loveAdvise);
		this.attention = TranslateUtils.translate(context, this.attention);
	}
	
	/**
	 * Layout: int man, int woman, int matchIndex, UTF matchScale, int loveIndex, int timeIndex,
	 * then UTF result, loveAdvise and attention. The five ints take 20 bytes. Each string adds a
	 * 2-byte length plus its modified UTF-8 bytes, so four strings of 3 ASCII characters each make
	 * 20 + 4 × 5 = 40 bytes.
	 */
	@Override
	public void saveData(DataOutputStream out) {
		if (out != null) {
			try {
				out.writeInt(this.man);
				out.writeInt(this.woman);
				out.writeInt(this.matchIndex);
				out.writeUTF(this.matchScale);
				out.writeInt(this.loveIndex);
				out.writeInt(this.timeIndex);
				out.writeUTF(this.result);
				out.writeUTF(this.loveAdvise);
				out.writeUTF(this.attention);
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Reads the nine values in the order saveData wrote them, and only when the stream reports
	 * bytes available. A read that fails partway leaves the fields already read with their new
	 * values and the rest unchanged, and the exception is printed.
	 */
	@Override
	public void loadData(DataInputStream in) {
		try {
			if (in != null && in.available() > 0) {
	            this.man = in.readInt();
	            this.woman = in.readInt();
	            this.matchIndex = in.readInt();
	            this.matchScale = in.readUTF();
	            this.loveIndex = in.readInt();
	            this.timeIndex = in.readInt();
	            this.result = in.readUTF();
	            this.loveAdvise = in.readUTF();
	            this.attention = in.readUTF();
	        }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * man and woman are shown in quotes although they are ints.
	 */
	@Override
	public String toString() {
		return "ConstellationMatch{" + "man='" + man + '\'' + ", woman='" + woman + '\'' + ", matchIndex=" + matchIndex
				+ ", matchScale='" + matchScale + '\'' + ", loveIndex=" + loveIndex + ", timeIndex=" + timeIndex
				+ ", result='" + result + '\'' + ", loveAdvise='" + loveAdvise + '\'' + ", attention='" + attention
				+ '\'' + '}';
	}
	
}
