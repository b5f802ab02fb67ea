package net.cybelia.star.data;

import android.content.Context;

import net.cybelia.star.util.TranslateUtils;

/**
 * One dream explanation as the dream "queryid" API returns it. Gson fills result by its JSON name.
 */
public class DreamDetail implements ITranslate {
	private DreamResult result;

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
	 * The dream: its title and the explanation as a list of paragraphs.
	 */
	public static final class DreamResult implements ITranslate {
		private String title;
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
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					list[i] = TranslateUtils.translate(context, list[i]);
				}
			}
		}
	}

}
