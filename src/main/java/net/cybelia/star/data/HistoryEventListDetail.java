package net.cybelia.star.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import net.cybelia.star.util.TranslateUtils;

/**
 * Event list with reason and error code; each event carries its own PicData array, cached in the
 * same stream.
 */
public class HistoryEventListDetail implements IDataCache, ITranslate {
	private String reason;
	private EventDetailItem[] result;
	private int error_code;

	public HistoryEventListDetail(String reason, EventDetailItem[] result, int error_code) {
		super();
		this.reason = reason;
		this.result = result;
		this.error_code = error_code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public EventDetailItem[] getResult() {
		return result;
	}

	public void setResult(EventDetailItem[] result) {
		this.result = result;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	@Override
	public String toString() {
		return "HistoryEventList [reason=" + reason + ", result=" + Arrays.toString(result) + ", error_code="
				+ error_code + "]";
	}

	@Override
	public void translate(Context context) {
		if (result != null) {
			for (EventDetailItem item : result) {
				if (item != null) {
					item.translate(context);
				}
			}
		}
	}

	/**
	 * Writes reason, error code and the number of events, then each event with its PicData
	 * directly after that event's own fields and count.
	 */
	@Override
	public void saveData(DataOutputStream dos) {
		if (dos == null) {
			return;
		}
		try {
			dos.writeUTF(reason);
			dos.writeInt(error_code);
			dos.writeInt(count(result));
			if (result != null) {
				for (EventDetailItem item : result) {
					if (item != null) {
						item.saveData(dos);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds as many events as were saved.
	 */
	@Override
	public void loadData(DataInputStream dis) {
		try {
			if (dis == null || dis.available() <= 0) {
				return;
			}
			reason = dis.readUTF();
			error_code = dis.readInt();
			result = new EventDetailItem[dis.readInt()];
			int index = 0;
			for (EventDetailItem eventDetailItem : result) {
				EventDetailItem item = eventDetailItem;
				if (item == null) {
					item = new EventDetailItem();
				}
				item.loadData(dis);
				result[index++] = item;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The number of entries that saveData writes: the array's entries that are not null.
	 */
	private static int count(Object[] items) {
		int count = 0;
		if (items != null) {
			for (Object item : items) {
				if (item != null) {
					count++;
				}
			}
		}
		return count;
	}

	public static final class EventDetailItem implements IDataCache, ITranslate {
		private String e_id;
		private String title;
		private String content;
		private String picNo;
		private PicData[] picUrl;

		public EventDetailItem() {

		}

		public EventDetailItem(String e_id, String title, String content, String picNo, PicData[] picUrl) {
			super();
			this.e_id = e_id;
			this.title = title;
			this.content = content;
			this.picNo = picNo;
			this.picUrl = picUrl;
		}

		public String getE_id() {
			return e_id;
		}

		public void setE_id(String e_id) {
			this.e_id = e_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getPicNo() {
			return picNo;
		}

		public void setPicNo(String picNo) {
			this.picNo = picNo;
		}

		public PicData[] getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(PicData[] picUrl) {
			this.picUrl = picUrl;
		}

		@Override
		public String toString() {
			return "EventDetailItem [e_id=" + e_id + ", title=" + title + ", content=" + content + ", picNo=" + picNo
					+ ", picUrl=" + Arrays.toString(picUrl) + "]";
		}

		/**
		 * Translates title, content and each picture title; e_id, picNo and url stay as they are.
		 */
		@Override
		public void translate(Context context) {
			title = TranslateUtils.translate(context, title);
			content = TranslateUtils.translate(context, content);
			if (picUrl != null) {
				for (PicData data : picUrl) {
					if (data != null) {
						data.translate(context);
					}
				}
			}
		}

		@Override
		public void saveData(DataOutputStream dos) {
			if (dos == null) {
				return;
			}
			try {
				dos.writeUTF(e_id);
				dos.writeUTF(title);
				dos.writeUTF(content);
				dos.writeUTF(picNo);
				dos.writeInt(count(picUrl));
				if (picUrl != null) {
					for (PicData data : picUrl) {
						if (data != null) {
							data.saveData(dos);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * After its four strings, reads as many PicData records as saveData counted, in the layout
		 * it writes.
		 */
		@Override
		public void loadData(DataInputStream dis) {
			try {
				if (dis == null || dis.available() <= 0) {
					return;
				}
				e_id = dis.readUTF();
				title = dis.readUTF();
				content = dis.readUTF();
				picNo = dis.readUTF();
				picUrl = new PicData[dis.readInt()];
				int index = 0;
				for (PicData picData : picUrl) {
					PicData data = picData;
					if (data == null) {
						data = new PicData();
					}
					data.loadData(dis);
					picUrl[index++] = data;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picture entry of an event; only pic_title is translated.
	 */
	public static final class PicData implements IDataCache, ITranslate {
		private int id;
		private String pic_title;
		private String url;

		public PicData() {

		}

		public PicData(int id, String pic_title, String url) {
			super();
			this.id = id;
			this.pic_title = pic_title;
			this.url = url;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getPic_title() {
			return pic_title;
		}

		public void setPic_title(String pic_title) {
			this.pic_title = pic_title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public String toString() {
			return "PicData [id=" + id + ", pic_title=" + pic_title + ", url=" + url + "]";
		}

		@Override
		public void translate(Context context) {
			pic_title = TranslateUtils.translate(context, pic_title);
		}

		@Override
		public void saveData(DataOutputStream dos) {
			if (dos == null) {
				return;
			}
			try {
				dos.writeInt(id);
				dos.writeUTF(pic_title);
				dos.writeUTF(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads id, pic_title and url in the order saveData writes them. With no bytes left, it
		 * leaves all three at their defaults.
		 */
		@Override
		public void loadData(DataInputStream dis) {
			try {
				if (dis == null || dis.available() <= 0) {
					return;
				}
				id = dis.readInt();
				pic_title = dis.readUTF();
				url = dis.readUTF();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
