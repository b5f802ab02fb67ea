package net.cybelia.star.data;

import android.content.Context;

/**
 * 需要翻译部分的数据模型需要实现该接口
 */
public interface ITranslate {
	/**
	 * 翻译数据字段
	 */
	public void translate(Context context);
}
