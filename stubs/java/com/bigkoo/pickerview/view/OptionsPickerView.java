/*
 * Stand-in for Android-PickerView (not served by a registry here): a picker of one to three
 * linked wheels; the second wheel shows the items that belong to the first wheel's choice, the
 * third those of the first two. Confirm answers the three positions.
 */
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final WheelView wheel1;
    private final WheelView wheel2;
    private final WheelView wheel3;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
        wheel1.setOnChange(new Runnable() {
            @Override
            public void run() {
                if (options2Items != null) {
                    wheel2.setItems(options2Items.get(wheel1.getValue()));
                }
            }
        });
        wheel2.setOnChange(new Runnable() {
            @Override
            public void run() {
                if (options3Items != null) {
                    wheel3.setItems(options3Items.get(wheel1.getValue()).get(wheel2.getValue()));
                }
            }
        });
    }

    private WheelView addWheel() {
        WheelView wheel = new WheelView(mPickerOptions.context, mPickerOptions.textColorCenter);
        wheels.addView(wheel);
        return wheel;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        wheel2.setVisibility(options2Items == null ? WheelView.GONE : WheelView.VISIBLE);
        wheel3.setVisibility(options3Items == null ? WheelView.GONE : WheelView.VISIBLE);
        wheel1.setItems(options1Items);
    }

    @Override
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getValue(),
                    options2Items == null ? 0 : wheel2.getValue(),
                    options3Items == null ? 0 : wheel3.getValue(), btnSubmit);
        }
    }
}
