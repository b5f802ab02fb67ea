/*
 * Holds one row of a day-of-year query: a month, a day and a result text read from a Cursor's
 * current row, with the text replaceable in place by its translation through TranslateUtils.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

public class HistoryTodayData implements ITranslate {
	private int mMonth;
	private int mDay;
	private String mResult;

	/**
	 * The cursor must already sit on a row, and getColumnIndexOrThrow throws
	 * IllegalArgumentException if the month, day or result column is missing from the query.
	 */
	public HistoryTodayData(Cursor cursor){
		this.mMonth = cursor.getInt(cursor.getColumnIndexOrThrow("month"));
		this.mDay = cursor.getInt(cursor.getColumnIndexOrThrow("day"));
		this.mResult = cursor.getString(cursor.getColumnIndexOrThrow("result"));
	}

	public int getMonth() {
		return mMonth;
	}

	public void setMonth(int mMonth) {
		this.mMonth = mMonth;
	}

	public int getDay() {
		return mDay;
	}

	public void setDay(int mDay) {
		this.mDay = mDay;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String mResult) {
		this.mResult = mResult;
	}

	@Override
	public String toString() {
		return "HistoryTodayData{" +
				"mMonth=" + mMonth +
				", mDay=" + mDay +
				", mResult='" + mResult + '\'' +
				'}';
	}

	@Override
	public void translate(Context context) {
		this.mResult = TranslateUtils.translate(context, this.mResult);
	}
}
