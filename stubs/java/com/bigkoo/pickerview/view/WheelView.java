/*
 * Stand-in for Android-PickerView (not served by a registry here): one wheel of a picker, a
 * NumberPicker over a list of items. It shows an item's getPickerViewText() when the item has
 * one, else its text, and tells its picker when its value changes, by the user's hand or by code.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.widget.NumberPicker;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class WheelView extends NumberPicker {

    private Runnable onChange;

    public WheelView(Context context, int textColor) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(textColor);
        }
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changed();
            }
        });
    }

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    /** Shows these items (one empty row when there are none) and selects the first. */
    void setItems(List<?> items) {
        int count = items == null || items.isEmpty() ? 1 : items.size();
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            Object item = items == null || items.isEmpty() ? "" : items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(count - 1);
        setDisplayedValues(texts);
        super.setValue(0);
        changed();
    }

    @Override
    public void setValue(int value) {
        int old = getValue();
        super.setValue(value);
        if (old != getValue()) {
            changed();
        }
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
