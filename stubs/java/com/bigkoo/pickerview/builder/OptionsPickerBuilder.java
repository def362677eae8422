// Stand-in for Android-PickerView (com.bigkoo.pickerview.builder.OptionsPickerBuilder), written from its callers in this tree.
package com.bigkoo.pickerview.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.List;

/**
 * Settings of a one-level options picker, shown as a list dialog. Title background, visible item
 * count and the wheel's look have no counterpart in a list; the colours map onto it.
 */
public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private int dividerColor, textColorCenter, bgColor, cancelColor, textColorOut;
    private int selectOption;
    private boolean outSideCancelable = true;
    private float lineSpacingMultiplier = 1f;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** A list dialog has no title bar: accepted, nothing to colour. */
    public OptionsPickerBuilder setTitleBgColor(int color) { return this; }

    public OptionsPickerBuilder setDividerColor(int color) { dividerColor = color; return this; }

    /** A list shows as many rows as fit: accepted, no wheel to size. */
    public OptionsPickerBuilder setItemVisibleCount(int count) { return this; }

    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) { outSideCancelable = cancelable; return this; }

    public OptionsPickerBuilder setTextColorCenter(int color) { textColorCenter = color; return this; }

    public OptionsPickerBuilder setBgColor(int color) { bgColor = color; return this; }

    public OptionsPickerBuilder setSelectOptions(int option) { selectOption = option; return this; }

    public OptionsPickerBuilder setCancelColor(int color) { cancelColor = color; return this; }

    public OptionsPickerBuilder setTextColorOut(int color) { textColorOut = color; return this; }

    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) { lineSpacingMultiplier = multiplier; return this; }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }

    /** The dialog listing options (by toString); a tap closes it and tells the listener. */
    public Dialog createDialog(List<?> options) {
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_1, options.toArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                if (textColorCenter != 0) row.setTextColor(position == selectOption ? textColorCenter : textColorOut);
                row.setLineSpacing(0f, lineSpacingMultiplier);
                return row;
            }
        });
        if (dividerColor != 0) {
            list.setDivider(new ColorDrawable(dividerColor));
            list.setDividerHeight(1);
        }
        if (bgColor != 0) list.setBackgroundColor(bgColor);
        list.setSelection(selectOption);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(list)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onOptionsSelect(position, 0, 0, view);
        });
        if (cancelColor != 0) {
            dialog.setOnShowListener(d -> {
                Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (cancel != null) cancel.setTextColor(cancelColor);
            });
        }
        return dialog;
    }
}
