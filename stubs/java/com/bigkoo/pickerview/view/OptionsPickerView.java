// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.OptionsPickerView), written from its callers in this tree.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

/** A one-level options picker built by OptionsPickerBuilder. */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder builder;
    private List<? extends T> options;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    /** The options to list (shown by toString); a list of any subtype of T. */
    public void setPicker(List<? extends T> options) {
        this.options = options;
    }

    public void show() {
        builder.createDialog(options).show();
    }
}
