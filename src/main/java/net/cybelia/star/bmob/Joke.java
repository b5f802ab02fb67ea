/*
 * Holds one Bmob record of a text with an image link and two flags, and can be built from a
 * JokeList.JokeData, localized and cached. saveData and loadData share the layout content, image,
 * withImage, visibility: two UTF strings, then two booleans.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.data.JokeList;
import net.cybelia.star.util.TranslateUtils;

public class Joke extends BmobObject implements ITranslate, IDataCache {

	private static final long serialVersionUID = 1L;
	
	// 当前类的字段名
	public static final String COLUMN_WITH_IMAGE = "withImage";
	public static final String COLUMN_VISIBILITY = "visibility";
	public static final String COLUMN_OBJECT_ID = "objectId";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_IMAGE = "image";
	public static final String DEFAULT_ASC_ORDER = "updatedAt";
	/**
	 * The minus prefix gives the descending form of the updatedAt sort key.
	 */
	public static final String DEFAULT_DESC_ORDER = "-updatedAt";
	
	private String content;
	private String image;
	private Boolean withImage;
	private Boolean visibility;

	public Joke() {
		super();
	}
	
	/** 
	 * 将JokeList内部类JokeData转换为Joke
	 */
	public Joke(JokeList.JokeData data, Boolean withImage, Boolean visibility) {
		super();
		// With a null data every field stays null, including withImage and visibility, even when
		// those arguments are given.
		if (data != null) {
			this.content = data.getContent();
			this.image = data.getUrl();
			this.withImage = withImage;
			this.visibility = visibility;
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Boolean getWithImage() {
		return withImage;
	}

	public void setWithImage(Boolean withImage) {
		this.withImage = withImage;
	}
	
	public Boolean getVisibility() {
		return visibility;
	}

	public void setVisibility(Boolean visibility) {
		this.visibility = visibility;
	}

	@Override
	public String toString() {
		return "Joke [content=" + content + ", image=" + image + ", withImage=" + withImage + ", visibility=" + visibility + "]";
	}

	/**
	 * Layout: UTF content, UTF image, then one byte each for withImage and visibility.
	 */
	@Override
	public void saveData(DataOutputStream out) {
		if (out != null) {
			try {
				out.writeUTF(this.content);
				out.writeUTF(this.image);
				out.writeBoolean(this.withImage);
				out.writeBoolean(this.visibility);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the four values in the order saveData wrote them, and only when the stream reports
	 * bytes available. An IOException is printed, and values read before it stay in place.
	 */
	@Override
	public void loadData(DataInputStream in) {
		try {
			if (in != null && in.available() > 0) {
	            this.content = in.readUTF();
	            this.image = in.readUTF();
	            this.withImage = in.readBoolean();
	            this.visibility = in.readBoolean();
	        }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Only content is translated; the image link and the flags are kept.
	 */
	@Override
	public void translate(Context context) {
		this.content = TranslateUtils.translate(context, this.content);
	}

}
