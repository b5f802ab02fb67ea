package net.cybelia.star.data;

import android.content.Context;

import net.cybelia.star.util.TranslateUtils;

/**
 * Events of one day in history as the history-today API returns them. Gson fills the fields by
 * their JSON names.
 */
public class HistoryEventList implements ITranslate {
	private EventItem[] result;

	public EventItem[] getResult() {
		return result;
	}

	@Override
	public void translate(Context context) {
		if (result != null) {
			for (EventItem item : result) {
				if (item != null) {
					item.translate(context);
				}
			}
		}
	}

	/**
	 * One event; e_id opens its detail (HistoryEventListDetail). Only title is translated.
	 */
	public static final class EventItem implements ITranslate {
		private String day;
		private String date;
		private String title;
		private String e_id;

		public EventItem() {

		}

		public EventItem(String day, String date, String title, String e_id) {
			super();
			this.day = day;
			this.date = date;
			this.title = title;
			this.e_id = e_id;
		}

		public String getDate() {
			return date;
		}

		public String getTitle() {
			return title;
		}

		public String getE_id() {
			return e_id;
		}

		@Override
		public void translate(Context context) {
			title = TranslateUtils.translate(context, title);
		}
	}

}
