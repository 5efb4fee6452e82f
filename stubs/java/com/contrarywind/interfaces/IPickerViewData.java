/*
 * Stand-in for Android-PickerView's wheel item (the library is not served by a registry here): an
 * item that tells the wheel which text to show for it.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
