/*
 * Holds one Bmob comment record with text fields and links to a User and a News record, and lets
 * it be localized and cached. saveData writes username, content and publishAt, then each linked
 * record behind a presence flag. loadData reads them in the same order, creating new User and News
 * objects to read into. province and city are neither cached nor translated.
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

public class NewsComment extends BmobObject implements ITranslate, IDataCache {

	private static final long serialVersionUID = 1L;
	
	// 当前类的字段名
	public static final String COLUMN_USER = "user";
	public static final String COLUMN_NEWS = "news";
	public static final String DEFAULT_ASC_ORDER = "updatedAt";
	public static final String DEFAULT_DESC_ORDER = "-updatedAt";
	
	// 关联表中的字段名
	public static final String INCLUDE_FIELD_NAME = "user.nickname,user.gender,news";

	private String username;
	private String content;
	private String province;
	private String city;
	private String publishAt;
	/**
	 * user and news are linked records; their own saveData and loadData output is nested inside
	 * this record's cached bytes.
	 */
	private User user;
	private News news;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPublishAt() {
		return publishAt;
	}

	public void setPublishAt(String publishAt) {
		this.publishAt = publishAt;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	@Override
	public String toString() {
		return "NewsComment [username=" + username + ", content=" + content + ", province=" + province + ", city=" + city
				+ ", publishAt=" + publishAt + ", user=" + user + ", news=" + news + "]";
	}

	/**
	 * With user and news both null, the stream gets the three strings and two false bytes, so
	 * loadData leaves both null.
	 */
	@Override
	public void saveData(DataOutputStream out) {
		if (out != null) {
			try {
				out.writeUTF(this.username);
				out.writeUTF(this.content);
				// After the three strings come the user record and then the news record, each
				// written by its own saveData after a flag telling whether it is there; loadData
				// reads them back in this order.
				out.writeUTF(this.publishAt);
				out.writeBoolean(this.user != null);
				if (this.user != null) {
					this.user.saveData(out);
				}
				out.writeBoolean(this.news != null);
				if (this.news != null) {
					this.news.saveData(out);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream in) {
		try {
			// Reads only when the stream reports bytes available. An IOException is printed, and
			// the reads after it are skipped.
			if (in != null && in.available() > 0) {
				this.username = in.readUTF();
				this.content = in.readUTF();
				this.publishAt = in.readUTF();
				// user and news are always replaced here, with new objects or with null when
				// none was saved, dropping any set before.
				this.user = in.readBoolean() ? new User() : null;
				if (this.user != null) {
					this.user.loadData(in);
				}
				this.news = in.readBoolean() ? new News() : null;
				if (this.news != null) {
					this.news.loadData(in);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only username and content are translated; the linked user and news records are not touched.
	 */
	@Override
	public void translate(Context context) {
		this.username = TranslateUtils.translate(context, this.username);
		this.content = TranslateUtils.translate(context, this.content);
	}

}
