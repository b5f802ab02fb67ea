package net.cybelia.star.ad.data;

/**
 * 轮播图片的实体类
 *
 */
public class CycleAdData extends AbstractAdData {

	/**
	 * 轮播图片的数据信息
	 * @param image 图片网络地址
	 * @param title 标题
	 * @param description 描述
	 * @param url 链接地址
	 */
	public CycleAdData(String image, String title, String description, String url) {
		super(image, title, description, url);
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
}
