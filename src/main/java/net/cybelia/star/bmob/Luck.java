/*
 * Holds one Bmob record that maps a key string to a JSON text, which toConstellationData parses
 * into a ConstellationData. translate, saveData and loadData let the record be localized and
 * cached. The cached layout is key then json, both UTF strings.
 */
package net.cybelia.star.bmob;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.JsonUtils;
import net.cybelia.star.util.TranslateUtils;

public class Luck extends BmobObject implements ITranslate, IDataCache {

	private static final long serialVersionUID = 1L;
	
	// 当前类的字段名
	public static final String COLUMN_JSON = "json";
	public static final String COLUMN_OBJECT_ID = "objectId";
	public static final String COLUMN_KEY = "key";
	public static final String DEFAULT_ASC_ORDER = "updatedAt";
    public static final String DEFAULT_DESC_ORDER = "-updatedAt";

	private String key;
	private String json;

	public Luck() {
		super();
	}
	
	public Luck(String key, String json) {
		super();
		this.key = key;
		this.json = json;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return "Luck [key=" + key + ", json=" + json + "]";
	}

	/**
	 * Returns null for a null or empty json without calling the parser; otherwise the text is
	 * handed to the shared JsonUtils instance.
	 */
	public ConstellationData toConstellationData() {
		return !TextUtils.isEmpty(this.json) ? JsonUtils.getInstance().toObject(this.json, ConstellationData.class) : null;
	}
	
	@Override
	public void saveData(DataOutputStream out) {
		if (out != null) {
			try {
				out.writeUTF(this.key);
				out.writeUTF(this.json);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads key then json, in the order saveData wrote them, and only when the stream reports
	 * bytes available. An IOException is printed, not thrown.
	 */
	@Override
	public void loadData(DataInputStream in) {
		try {
			if (in != null && in.available() > 0) {
	            this.key = in.readUTF();
	            this.json = in.readUTF();
	        }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Translates the raw json text, so a later toConstellationData call parses the translated
	 * text.
	 */
	@Override
	public void translate(Context context) {
		this.json = TranslateUtils.translate(context, this.json);
	}
	
	public boolean isEmpty() {
		if (TextUtils.isEmpty(this.json)) {
			return true;
		}
		return false;
	}

}
