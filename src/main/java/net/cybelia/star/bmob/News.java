package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.litepal.LocalNews;
import net.cybelia.star.util.TranslateUtils;

/**
 * News article. Cached as title, brief, thumbnail, url, content and source; NewsComment and
 * NewsError embed this block after their own fields.
 */
public class News extends BmobObject implements ITranslate, IDataCache {

	private static final long serialVersionUID = 1L;

	private String title;
	private String brief;
	private String thumbnail;
	private String url;
	private String content;
	private String source;
	// Only rows with visibility 1 are listed.
	private Integer visibility;

	public News() {
		super();
	}

	/**
	 * Back from the local copy, with its objectId and timestamps. With null data every field
	 * stays null.
	 */
	public News(LocalNews data) {
		super();
		if (data != null) {
			setObjectId(data.getObjectId());
			this.title = data.getTitle();
			this.brief = data.getBrief();
			this.thumbnail = data.getThumbnail();
			this.url = data.getUrl();
			this.content = data.getContent();
			this.source = data.getSource();
			setCreatedAt(data.getCreatedAt());
			setUpdatedAt(data.getUpdatedAt());
		}
	}

	public String getTitle() {
		return title;
	}

	public String getBrief() {
		return brief;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	public String getSource() {
		return source;
	}

	@Override
	public void saveData(DataOutputStream out) {
		if (out != null) {
			try {
				out.writeUTF(this.title);
				out.writeUTF(this.brief);
				out.writeUTF(this.thumbnail);
				out.writeUTF(this.url);
				out.writeUTF(this.content);
				out.writeUTF(this.source);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream in) {
		try {
			if (in != null && in.available() > 0) {
				this.title = in.readUTF();
				this.brief = in.readUTF();
				this.thumbnail = in.readUTF();
				this.url = in.readUTF();
				this.content = in.readUTF();
				this.source = in.readUTF();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void translate(Context context) {
		// thumbnail and url are addresses and stay as they are.
		this.title = TranslateUtils.translate(context, this.title);
		this.brief = TranslateUtils.translate(context, this.brief);
		this.content = TranslateUtils.translate(context, this.content);
		this.source = TranslateUtils.translate(context, this.source);
	}

}
