// Replacement for the com.jzxiang.pickerview library: told the chosen time when OK is pressed.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {

    void onDateSet(TimePickerDialog timePickerDialog, long millseconds);
}
