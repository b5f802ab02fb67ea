// Replacement for the com.jzxiang.pickerview wheel picker: Android's own DatePicker (spinners) or
// TimePicker in a support DialogFragment, set up by its Builder.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private Type mType = Type.YEAR_MONTH_DAY;
    private String mTitle;
    // 0 means not set: no bound, and the picker opens on the present time
    private long mMinMillis;
    private long mMaxMillis;
    private long mCurrentMillis;
    private OnDateSetListener mCallBack;

    private Calendar mCalendar;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long current = mCurrentMillis != 0 ? mCurrentMillis : System.currentTimeMillis();
        if (mMinMillis != 0) {
            current = Math.max(current, mMinMillis);
        }
        if (mMaxMillis != 0) {
            current = Math.min(current, mMaxMillis);
        }
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(current);
        // with the year hidden, the days run as in a leap year, so 29 February can be picked
        while (mType == Type.MONTH_DAY && !new GregorianCalendar().isLeapYear(mCalendar.get(Calendar.YEAR))) {
            mCalendar.add(Calendar.YEAR, 1);
        }
        // the Holo theme gives the pickers their spinner form
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        Context context = builder.getContext();
        View view;
        if (mType == Type.HOURS_MINS) {
            mTimePicker = new TimePicker(context);
            mTimePicker.setIs24HourView(true);
            mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
            view = mTimePicker;
        } else {
            // Every type but HOURS_MINS gets only the date spinners, including types that show
            // hours and minutes in the wheel picker. The time of day passed back is then that of
            // the starting time, because onClick sets only year, month and day on mCalendar.
            mDatePicker = new DatePicker(context);
            mDatePicker.setCalendarViewShown(false);
            if (mMinMillis != 0) {
                mDatePicker.setMinDate(mMinMillis);
            }
            if (mMaxMillis != 0) {
                mDatePicker.setMaxDate(mMaxMillis);
            }
            mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH), null);
            if (mType == Type.MONTH_DAY) {
                View year = mDatePicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                if (year != null) {
                    year.setVisibility(View.GONE);
                }
            }
            view = mDatePicker;
        }
        return builder.setTitle(mTitle).setView(view)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mTimePicker != null) {
            mTimePicker.clearFocus();
            mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
            mCalendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
        } else {
            mDatePicker.clearFocus();
            mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
        if (mCallBack != null) {
            mCallBack.onDateSet(this, mCalendar.getTimeInMillis());
        }
    }

    public static class Builder {

        private final TimePickerDialog mDialog = new TimePickerDialog();

        /** The dialog takes its context from the activity that shows it. */
        public Builder(Context context) {
        }

        public Builder setType(Type type) {
            mDialog.mType = type;
            return this;
        }

        public Builder setTitleString(String title) {
            mDialog.mTitle = title;
            return this;
        }

        /** Kept for the callers; Android's spinners decide their own wrapping. */
        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMilliseconds(long millis) {
            mDialog.mMinMillis = millis;
            return this;
        }

        public Builder setMaxMilliseconds(long millis) {
            mDialog.mMaxMillis = millis;
            return this;
        }

        public Builder setCurrentMilliseconds(long millis) {
            mDialog.mCurrentMillis = millis;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            mDialog.mCallBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            return mDialog;
        }
    }
}
