/*
 * Holds one Bmob record that links an e_id string and a day to a JSON text, and lets it be
 * localized, cached and checked for content. saveData and loadData share the layout e_id, day,
 * json: three UTF strings in that order, so both methods must change together.
 */
package net.cybelia.star.bmob;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

public class HistoryEventDetail extends BmobObject implements ITranslate, IDataCache {

	private static final long serialVersionUID = 1L;
	
	// 当前类的字段名
	public static final String COLUMN_E_ID = "e_id";
	public static final String COLUMN_DAY = "day";
	public static final String COLUMN_JSON = "json";
	public static final String COLUMN_OBJECT_ID = "objectId";
	public static final String DEFAULT_ASC_ORDER = "updatedAt";
    /**
     * Paired with DEFAULT_ASC_ORDER; the minus prefix gives the descending form of the updatedAt
     * sort.
     */
    public static final String DEFAULT_DESC_ORDER = "-updatedAt";

	private String e_id;
	private String day;
	private String json;

	public HistoryEventDetail() {
		super();
	}

	public HistoryEventDetail(String e_id, String day, String json) {
		super();
		this.e_id = e_id;
		this.day = day;
		this.json = json;
	}

	public String getE_id() {
		return e_id;
	}

	public void setE_id(String e_id) {
		this.e_id = e_id;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	/**
	 * The label reads HistoryEventListDetail, not the class name.
	 */
	@Override
	public String toString() {
		return "HistoryEventListDetail{" + "e_id='" + e_id + '\'' + ", day='" + day + '\'' + ", json='" + json
				+ '\'' + '}';
	}

	/**
	 * Each string is written as a 2-byte length followed by its modified UTF-8 bytes, so e_id "7",
	 * day "0101" and json "{}" take 3 + 6 + 4 = 13 bytes.
	 */
	@Override
	public void saveData(DataOutputStream out) {
		if (out != null) {
			try {
				out.writeUTF(this.e_id);
				out.writeUTF(this.day);
				out.writeUTF(this.json);
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
	}

	@Override
	public void loadData(DataInputStream in) {
		try {
			if (in != null && in.available() > 0) {
	            this.e_id = in.readUTF();
	            this.day = in.readUTF();
	            this.json = in.readUTF();
	        }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Only json is translated; e_id and day are left as they are.
	 */
	@Override
	public void translate(Context context) {
		this.json = TranslateUtils.translate(context, this.json);
	}
	
	/**
	 * Returns true for a null or empty json, whatever e_id and day hold.
	 */
	public boolean isEmpty() {
		if (TextUtils.isEmpty(this.json)) {
			return true;
		}
		return false;
	}

}
