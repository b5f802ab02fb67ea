package net.cybelia.star.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import net.cybelia.star.util.TranslateUtils;

/**
 * Result list with its reason and error code, cacheable through the stream methods and
 * translatable item by item.
 */
public class DreamList implements IDataCache, ITranslate {
	private String reason;
	private DreamItem[] result;
	private int error_code;

	public DreamList(String reason, DreamItem[] result, int error_code) {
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

	public DreamItem[] getResult() {
		return result;
	}

	public void setResult(DreamItem[] result) {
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
		return "DreamList [reason=" + reason + ", result=" + Arrays.toString(result) + ", error_code=" + error_code
				+ "]";
	}

	@Override
	public void translate(Context context) {
		if (result != null) {
			for (DreamItem item : result) {
				if (item != null) {
					item.translate(context);
				}
			}
		}
	}

	/**
	 * Writes reason and error code, then each non-null item back to back with no count.
	 */
	@Override
	public void saveData(DataOutputStream dos) {
		if (dos == null) {
			return;
		}
		try {
			dos.writeUTF(reason);
			dos.writeInt(error_code);
			if (result != null) {
				for (DreamItem item : result) {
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
	 * Always fills exactly 60 slots. Slots read after the stream is empty stay as blank items with
	 * null title and des.
	 */
	@Override
	public void loadData(DataInputStream dis) {
		try {
			if (dis == null || dis.available() <= 0) {
				return;
			}
			reason = dis.readUTF();
			error_code = dis.readInt();
			result = new DreamItem[60];
			int index = 0;
			for (DreamItem dreamItem : result) {
				DreamItem item = dreamItem;
				if (item == null) {
					item = new DreamItem();
				}
				item.loadData(dis);
				result[index++] = item;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static final class DreamItem implements IDataCache, ITranslate {
		private String id;
		private String title;
		private String des;

		public DreamItem() {

		}

		public DreamItem(String id, String title, String des) {
			super();
			this.id = id;
			this.title = title;
			this.des = des;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}

		@Override
		public String toString() {
			return "DreamItem [id=" + id + ", title=" + title + ", des=" + des + "]";
		}

		@Override
		public void translate(Context context) {
			title = TranslateUtils.translate(context, title);
			des = TranslateUtils.translate(context, des);
		}

		/**
		 * Only title and des are written, and loadData reads the same two, so id is not restored
		 * from the cache.
		 */
		@Override
		public void saveData(DataOutputStream dos) {
			if (dos == null) {
				return;
			}
			try {
				dos.writeUTF(title);
				dos.writeUTF(des);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void loadData(DataInputStream dis) {
			try {
				if (dis == null || dis.available() <= 0) {
					return;
				}
				title = dis.readUTF();
				des = dis.readUTF();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
