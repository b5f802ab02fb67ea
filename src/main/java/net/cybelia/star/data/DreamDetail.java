package net.cybelia.star.data;

import android.content.Context;

import net.cybelia.star.util.TranslateUtils;

/**
 * One dream explanation as the dream "queryid" API returns it: reason, result and error_code.
 * Gson fills the fields by their JSON names.
 */
public class DreamDetail implements ITranslate {
	private String reason;
	private DreamResult result;
	private int error_code;

	public DreamResult getResult() {
		return result;
	}

	@Override
	public void translate(Context context) {
		if (result != null) {
			result.translate(context);
		}
	}

	/**
	 * The dream: its title, a short des and the explanation as a list of paragraphs.
	 */
	public static final class DreamResult implements ITranslate {
		private String id;
		private String title;
		private String des;
		private String[] list;

		public String getTitle() {
			return title;
		}

		public String[] getList() {
			return list;
		}

		@Override
		public void translate(Context context) {
			title = TranslateUtils.translate(context, title);
			des = TranslateUtils.translate(context, des);
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					list[i] = TranslateUtils.translate(context, list[i]);
				}
			}
		}
	}

}
