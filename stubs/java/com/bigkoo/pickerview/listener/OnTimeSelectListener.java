/*
 * Stand-in for Android-PickerView (not served by a registry here): the time picker's answer.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
