package net.cybelia.star.ad.data;

/**
 * App广告的实体类
 *
 */
public class AppAdData extends AbstractAdData {

	/**
	 * 其它应用的数据信息
	 * @param image 图标
	 * @param title 名称
	 * @param description 描述
	 * @param url 下载地址
	 */
	public AppAdData(String image, String title, String description, String url) {
		super(image, title, description, url);
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
}
