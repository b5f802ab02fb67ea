/*
 * Base data of an ad: image, name, description and target url, all set in the constructor.
 * translate replaces only name and desc in place through TranslateUtils, so after it runs the
 * getters return the translated text.
 */
package net.cybelia.star.ad.data;

import android.content.Context;

import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * 广告数据的基类：图片、名称、描述、链接地址
 *
 */
public abstract class AbstractAdData implements ITranslate {

	private String image;
	private String name;
	private String desc;
	private String url;

	public AbstractAdData(String image, String name, String desc, String url) {
		this.image = image;
		this.name = name;
		this.desc = desc;
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void translate(Context context) {
		// image and url are addresses and stay as they are.
		this.name = TranslateUtils.translate(context, this.name);
		this.desc = TranslateUtils.translate(context, this.desc);
	}

	@Override
	public String toString() {
		// getClass().getSimpleName() prints the name of the concrete subclass, so each kind of ad
		// labels its own dump.
		return getClass().getSimpleName() + " [image=" + image + ", name=" + name + ", desc=" + desc + ", url=" + url + "]";
	}

}
