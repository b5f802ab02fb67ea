/*
 * Holds one Bmob record for an ad entry with title, description, an image file, a link, a sort
 * position and a visibility flag. toCycleAdData turns it into a CycleAdData, taking the image's
 * URL. translate localizes title and description. saveData and loadData cache every field except
 * the image, in one fixed order.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.ad.data.CycleAdData;
import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

public class CycleAd extends BmobObject implements ITranslate, IDataCache {
	
	private static final long serialVersionUID = 1L;

	// 当前类的字段名
	public static final String COLUMN_VISIBILITY = "visibility";
	public static final String COLUMN_OBJECT_ID = "objectId";
	/**
	 * Ascending sorts go by the order column, which has the same name as the order field below.
	 */
	public static final String DEFAULT_ASC_ORDER = "order";

	private String title;
	private String description;
	private BmobFile image;
	private String url;
	private int order;
	private Boolean visibility;

	public CycleAd() {
		super();
	}

	public CycleAd(String title, String description, BmobFile image, String url, int order,
			Boolean visibility) {
		super();
		this.title = title;
		this.description = description;
		this.image = image;
		this.url = url;
		this.order = order;
		this.visibility = visibility;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BmobFile getImage() {
		return image;
	}

	public void setImage(BmobFile image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public Boolean getVisibility() {
		return visibility;
	}

	public void setVisibility(Boolean visibility) {
		this.visibility = visibility;
	}

	@Override
	public String toString() {
		return "CycleAd [title=" + title + ", description=" + description + ", image=" + image + ", url=" + url + ", order=" + order
				+ ", visibility=" + visibility + "]";
	}

	/**
	 * imagePath stays null when no image is set; otherwise it is the URL the BmobFile reports.
	 */
	public CycleAdData toCycleAdData() {
		String imagePath = null;
		if (image != null) {
			imagePath = image.getUrl();
		}
		return new CycleAdData(imagePath, title, description, url);
	}

	/**
	 * Layout: UTF title, UTF description, UTF url, int order, boolean visibility. image is not
	 * written, so loadData leaves image as it was.
	 */
	@Override
	public void saveData(DataOutputStream out) {
		if (out != null) {
			try {
				out.writeUTF(this.title);
				out.writeUTF(this.description);
				out.writeUTF(this.url);
				out.writeInt(this.order);
				out.writeBoolean(this.visibility);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * All five values are read into locals first and assigned only after the last read succeeds,
	 * so an IOException partway leaves every field unchanged.
	 */
	@Override
	public void loadData(DataInputStream in) {
		try {
			if (in != null && in.available() > 0) {
				String title = in.readUTF();
				String description = in.readUTF();
				String url = in.readUTF();
				int order = in.readInt();
				Boolean visibility = in.readBoolean();
				this.title = title;
				this.description = description;
				this.url = url;
				this.order = order;
				this.visibility = visibility;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * url and order stay as they are; only the two display texts are translated.
	 */
	@Override
	public void translate(Context context) {
		this.title = TranslateUtils.translate(context, this.title);
		this.description = TranslateUtils.translate(context, this.description);
	}

}
