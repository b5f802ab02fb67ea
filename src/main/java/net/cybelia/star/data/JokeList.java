/*
 * Models a joke response of reason text, error code and an array of jokes, which can be translated
 * in place or cached as bytes. saveData writes the reason and code, then each non-null joke's
 * fields back to back with no count. loadData reads that header and then reads jokes until
 * available() reports no bytes left, so the stream must hold one saved JokeList and nothing after
 * it. Each operation walks from JokeList through JokeItemList to JokeData, skipping null levels.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cybelia.star.util.TranslateUtils;

public class JokeList implements IDataCache, ITranslate {
	private String reason;
	private JokeItemList result;
	private int error_code;

	public JokeList(String reason, JokeItemList result, int error_code) {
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

	public JokeItemList getResult() {
		return result;
	}

	public void setResult(JokeItemList result) {
		this.result = result;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	/**
	 * Null elements inside a non-empty array still count as content.
	 */
	public boolean isEmpty() {
		return (result == null || result.data == null || result.data.length == 0);
	}

	/**
	 * The list is fixed-size and backed by the array, so set() writes through to it; a zero-length
	 * array yields an empty list rather than null.
	 */
	public List<JokeData> asList() {
		if (result != null) {
			JokeData[] items = result.getData();
			if (items != null) {
				return Arrays.asList(items);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "JokeList [reason=" + reason + ", result=" + result
				+ ", error_code=" + error_code + "]";
	}

	@Override
	public void translate(Context context) {
		if (result != null) {
			result.translate(context);
		}
	}

	public static final class JokeItemList implements IDataCache, ITranslate {
		private JokeData[] data;

		public JokeItemList() {
		}

		public JokeItemList(JokeData[] data) {
			this.data = data;
		}

		public JokeData[] getData() {
			return data;
		}

		public void setData(JokeData[] data) {
			this.data = data;
		}

		@Override
		public String toString() {
			return "JokeItemList [data=" + Arrays.toString(data) + "]";
		}

		@Override
		public void translate(Context context) {
			if (this.data != null && this.data.length > 0) {
				for (JokeData item : this.data) {
					if (item != null) {
						item.translate(context);
					}
				}
			}
		}

		@Override
		public void saveData(DataOutputStream stream) {
			// Null jokes leave no bytes, so a later load sees one record per non-null slot.
			if (stream != null && this.data != null) {
				for (JokeData joke : data) {
					if (joke != null) {
						joke.saveData(stream);
					}
				}
			}
		}

		@Override
		public void loadData(DataInputStream stream) {
			try {
				// Fills the existing slots only; the stream carries no item count
				if (stream != null && stream.available() > 0 && data != null) {
					int i = 0;
					// With three slots, three records are read in order; a null slot first gets a
					// new JokeData, and once the stream runs dry the remaining slots keep their
					// old values or stay empty.
					for (JokeData joke : data) {
						if (joke == null) {
							joke = new JokeData();
						}
						joke.loadData(stream);
						data[i++] = joke;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Serialized as UTF content, UTF hashId, long unixtime, UTF updatetime and UTF url, in that
	 * fixed order.
	 */
	public static final class JokeData implements IDataCache, ITranslate, Serializable {
		private static final long serialVersionUID = 1L;
		private String content;
		private String hashId;
		private long unixtime;
		private String updatetime;
		private String url;		

		public JokeData() {
		}

		public JokeData(String content, String hashId, long unixtime,
				String updatetime, String url) {
			this.content = content;
			this.hashId = hashId;
			this.unixtime = unixtime;
			this.updatetime = updatetime;
			this.url = url;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getHashId() {
			return hashId;
		}

		public void setHashId(String hashId) {
			this.hashId = hashId;
		}

		public long getUnixtime() {
			return unixtime;
		}

		public void setUnixtime(long unixtime) {
			this.unixtime = unixtime;
		}

		public String getUpdatetime() {
			return updatetime;
		}

		public void setUpdatetime(String updatetime) {
			this.updatetime = updatetime;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public String toString() {
			return "JokeData [content=" + content + ", hashId=" + hashId
					+ ", unixtime=" + unixtime + ", updatetime=" + updatetime
					+ ", url=" + url + "]";
		}

		@Override
		public void translate(Context context) {
			this.content = TranslateUtils.translate(context, content);
		}

		/**
		 * Every String field must be non-null, since writeUTF throws NullPointerException for null
		 * and only IOException is caught; each string costs two length bytes plus its encoded
		 * bytes, so "ab", "c", "d" and "e" with the long take 4+3+8+3+3 = 21 bytes.
		 */
		@Override
		public void saveData(DataOutputStream stream) {
			if (stream != null) {
				try {
					stream.writeUTF(content);
					stream.writeUTF(hashId);
					stream.writeLong(unixtime);
					stream.writeUTF(updatetime);
					stream.writeUTF(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void loadData(DataInputStream stream) {
			try {
				// If the stream ends mid-record, the EOFException is caught here, leaving the
				// fields read so far set and the rest unchanged.
				if (stream != null && stream.available() > 0) {
					content = stream.readUTF();
					hashId = stream.readUTF();
					unixtime = stream.readLong();
					updatetime = stream.readUTF();
					url = stream.readUTF();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * reason must be non-null for writeUTF; with result null only the header is written, and
	 * reloading it gives a result holding an empty array rather than a null result.
	 */
	@Override
	public void saveData(DataOutputStream stream) {
		if (stream != null) {
			try {
				stream.writeUTF(reason);
				stream.writeInt(error_code);
				if (result != null) {
					result.saveData(stream);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream stream) {
		try {
			if (stream != null && stream.available() > 0) {
				reason = stream.readUTF();
				error_code = stream.readInt();
				// A fresh JokeItemList replaces the old result; every remaining joke is read into it.
				result = new JokeItemList();
				List<JokeData> items = new ArrayList<JokeData>();
				// A truncated final record still ends this loop, because JokeData.loadData
				// swallows the read error: that joke is added with only the fields read before it.
				while (stream.available() > 0) {
					JokeData joke = new JokeData();
					joke.loadData(stream);
					items.add(joke);
				}
				result.setData(items.toArray(new JokeData[items.size()]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
