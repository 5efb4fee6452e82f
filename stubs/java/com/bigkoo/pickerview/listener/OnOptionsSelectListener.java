/*
 * Stand-in for Android-PickerView (not served by a registry here): the option picker's answer,
 * the chosen position on each of its three wheels.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
