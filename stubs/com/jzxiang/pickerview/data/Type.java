// Replacement for the com.jzxiang.pickerview library: what the picker lets the user choose.
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY,
    MONTH_DAY,
    HOURS_MINS
}
