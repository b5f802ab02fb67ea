package net.cybelia.star.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

import net.cybelia.star.R;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.TranslateUtils;

/**
 * Horoscope data cached through Data streams in a fixed field order and rendered as share text by
 * toText.
 */
public class ConstellationData implements IDataCache, ITranslate, Serializable {

	private static final long serialVersionUID = 1L;

	public String mCnName = "";
	public String mEnName = "";
	public String mDataType = "";
	public String mDate = "";
	public String mDataSource = "";
	public boolean mReal = true;
	public ConstellationItem[] mItems = null;

	@Override
	public String toString() {
		return "ConstellationData [mCnName=" + mCnName + ", mEnName=" + mEnName + ", mDataType=" + mDataType
				+ ", mDate=" + mDate + ", mDataSource=" + mDataSource
				+ ", mReal=" + mReal + ", mItems=" + Arrays.toString(mItems) + "]";
	}

	/**
	 * Writes the header fields, then every item with mHasData, back to back with no count.
	 * writeUTF needs every string to be non-null.
	 */
	@Override
	public void saveData(DataOutputStream dos) {
		if (dos == null) {
			return;
		}
		try {
			dos.writeUTF(mCnName);
			dos.writeUTF(mEnName);
			dos.writeUTF(mDataType);
			dos.writeUTF(mDate);
			dos.writeUTF(mDataSource);
			dos.writeBoolean(mReal);
			if (mItems != null) {
				for (ConstellationItem mItem : mItems) {
					if (mItem != null && mItem.mHasData) {
						mItem.saveData(dos);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the header in saveData's order, then fills all 30 slots. Once the stream is exhausted,
	 * each remaining item returns early with mHasData false. isEmpty ignores such items, and
	 * toText skips them because their titles are empty.
	 */
	@Override
	public void loadData(DataInputStream dis) {
		try {
			if (dis == null || dis.available() <= 0) {
				return;
			}
			mCnName = dis.readUTF();
			mEnName = dis.readUTF();
			mDataType = dis.readUTF();
			mDate = dis.readUTF();
			mDataSource = dis.readUTF();
			mReal = dis.readBoolean();
			// Items beyond the 30th in the stream are not read.
			mItems = new ConstellationItem[30];
			int index = 0;
			// Slots of a new array are null, so a fresh item is made for each one.
			for (ConstellationItem constellationItem : mItems) {
				ConstellationItem item = constellationItem;
				if (item == null) {
					item = new ConstellationItem();
				}
				item.loadData(dis);
				mItems[index++] = item;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void translate(Context context) {
		this.mCnName = TranslateUtils.translate(context, mCnName);
		this.mEnName = TranslateUtils.translate(context, mEnName);
		this.mDataType = TranslateUtils.translate(context, mDataType);
		this.mDate = TranslateUtils.translate(context, mDate);
		if (mItems != null) {
			for (ConstellationItem item : mItems) {
				if (item != null) {
					item.translate(context);
				}
			}
		}
	}

	/**
	 * True when there are no items or none of them holds loaded data.
	 */
	public boolean isEmpty() {
		if (mItems != null && mItems.length > 0) {
			for (ConstellationItem item : mItems) {
				if (item != null && item.mHasData) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns [header line or null, full share text]. The full text is empty whenever mItems is
	 * null, even if the name and date are set.
	 */
	public String[] toText(Context context) {

		ConstellationItem[] mItems = this.mItems;
		String mDate = this.mDate;
		String mCnName = this.mCnName;
		String[] textArray = new String[2];

		StringBuffer sb = new StringBuffer();
		String shareText = "";
		if (mItems != null) {
			String rankYes = context.getString(R.string.star_solid);
			String rankNo = context.getString(R.string.star_hollow);
			boolean hasContent = false;
			if (!TextUtils.isEmpty(mCnName)) {
				shareText = context.getString(R.string.horoscope_format, mCnName);
				textArray[0] = shareText;
				sb.append(shareText);
				hasContent = true;
			}
			if (!TextUtils.isEmpty(mDate)) {
				shareText = context.getString(R.string.constellation_date) + mDate;
				if (hasContent) {
					sb.append("\n");
				}
				sb.append(shareText);
				hasContent = true;
			}
			for (ConstellationItem item : mItems) {
				if (item != null) {
					int type = item.mType;
					boolean checkValid;
					if (type == ConstellationItem.TYPE_RATING) {
						String title = item.mTitle;
						int rank = item.mRank;
						shareText = title + NormalUtils.getRank(rankYes, rankNo, rank);
						checkValid = !TextUtils.isEmpty(title) && rank != 0;
					} else if (type == ConstellationItem.TYPE_HORIZONTAL) {
						String title = item.mTitle;
						String value = item.mValue;
						if (value != null) {
							// Collapses runs of newlines and drops one trailing newline, e.g.
							// "a\n\n\nb\n\n" becomes "a\nb".
							value = value.replaceAll("\n+", "\n");
							if (value.endsWith("\n")) {
								value = value.substring(0, value.lastIndexOf("\n"));
							}
						}
						shareText = title + value;
						checkValid = !TextUtils.isEmpty(item.mTitle) && !TextUtils.isEmpty(value);
					} else if (type == ConstellationItem.TYPE_VERTICAL) {
						String title = item.mTitle;
						String value = item.mValue;
						if (value != null) {
							value = value.replaceAll("\n+", "\n");
							if (value.endsWith("\n")) {
								value = value.substring(0, value.lastIndexOf("\n"));
							}
						}
						shareText = title + "\n" + value;
						checkValid = !TextUtils.isEmpty(item.mTitle) && !TextUtils.isEmpty(value);
					} else {
						shareText = null;
						checkValid = true;
					}
					// Rating items with an empty title or rank 0 are left out. Text items with an
					// empty title or value are left out too.
					if (checkValid && !TextUtils.isEmpty(shareText)) {
						if (hasContent) {
							sb.append("\n");
						}
						sb.append(shareText);
						hasContent = true;
					}
				}
			}
		}
		textArray[1] = sb.toString();

		return textArray;
	}

	/**
	 * One entry of the horoscope; mType selects how toText formats it.
	 */
	public static final class ConstellationItem implements IDataCache, ITranslate, Serializable {

		private static final long serialVersionUID = 1L;

		public static final int TYPE_RATING = 0;
		public static final int TYPE_VERTICAL = 1;
		public static final int TYPE_HORIZONTAL = 2;

		public String mTitle = "";
		public int mRank = 0;
		public String mValue = "";
		public int mType = 0;
		public boolean mHasData = false;

		public ConstellationItem() {

		}

		public ConstellationItem(String title, int rank, String value, int type, boolean hasData) {
			super();
			this.mTitle = title;
			this.mRank = rank;
			this.mValue = value;
			this.mType = type;
			this.mHasData = hasData;
		}

		@Override
		public String toString() {
			return "ConstellationItem [mTitle=" + mTitle + ", mRank=" + mRank + ", mValue=" + mValue + ", mType=" + mType
					+ ", mHasData=" + mHasData + "]";
		}

		/**
		 * mHasData is not written; loadData sets it to true whenever it reads an item.
		 */
		@Override
		public void saveData(DataOutputStream dos) {
			if (dos == null) {
				return;
			}
			try {
				dos.writeUTF(mTitle);
				dos.writeInt(mRank);
				dos.writeUTF(mValue);
				dos.writeInt(mType);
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
				mTitle = dis.readUTF();
				mRank = dis.readInt();
				mValue = dis.readUTF();
				mType = dis.readInt();
				mHasData = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void translate(Context context) {
			this.mTitle = TranslateUtils.translate(context, mTitle);
			this.mValue = TranslateUtils.translate(context, mValue);
		}
	}
}
