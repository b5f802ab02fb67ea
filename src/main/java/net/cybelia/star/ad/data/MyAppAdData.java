/*
 * Ad data for one of the app's own products, adding a local drawable icon id to the base fields.
 */
package net.cybelia.star.ad.data;

/**
 * 自家App广告的实体类，带本地图标
 *
 */
public class MyAppAdData extends AbstractAdData {

	private int icon;

	/**
	 * @param icon 本地图标的drawable资源id，0表示没有
	 */
	public MyAppAdData(String image, String name, String desc, String url, int icon) {
		super(image, name, desc, url);
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

}
