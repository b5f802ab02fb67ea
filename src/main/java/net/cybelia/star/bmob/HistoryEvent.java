/*
 * Holds one Bmob record that stores a day string with a JSON text, and lets it be localized,
 * cached and checked for content. saveData and loadData share the layout day then json, both as
 * UTF strings.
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

public class HistoryEvent extends BmobObject implements ITranslate, IDataCache {

	private static final long serialVersionUID = 1L;
	
	// 当前类的字段名
	public static final String COLUMN_DAY = "day";
	public static final String COLUMN_JSON = "json";
	public static final String COLUMN_OBJECT_ID = "objectId";
	public static final String DEFAULT_ASC_ORDER = "updatedAt";
    /**
     * The leading minus marks the descending form of the same updatedAt sort key.
     */
    public static final String DEFAULT_DESC_ORDER = "-updatedAt";

	private String day;
	private String json;

	public HistoryEvent() {
		super();
	}

	public HistoryEvent(String day, String json) {
		super();
		this.day = day;
		this.json = json;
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

	@Override
	public String toString() {
		return "HistoryEvent{" + "day='" + day + '\''
				+ ", json='" + json + '\'' + '}';
	}

	@Override
	public void saveData(DataOutputStream out) {
		if (out != null) {
			try {
				out.writeUTF(this.day);
				out.writeUTF(this.json);
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * Reads day then json, matching saveData, and only when the stream reports bytes available. An
	 * IOException is printed, and fields already read keep their new values.
	 */
	@Override
	public void loadData(DataInputStream in) {
		try {
			if (in != null && in.available() > 0) {
	            this.day = in.readUTF();
	            this.json = in.readUTF();
	        }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * The whole json text goes through TranslateUtils without being parsed; day is left as it is.
	 */
	@Override
	public void translate(Context context) {
		this.json = TranslateUtils.translate(context, this.json);
	}
	
	/**
	 * Returns true when json is null or "", since TextUtils.isEmpty covers both; day is not
	 * checked.
	 */
	public boolean isEmpty() {
		if (TextUtils.isEmpty(this.json)) {
			return true;
		}
		return false;
	}

}
