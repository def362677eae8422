package com.jaltatix.sleep.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * CustomSeekBar's value bubble: a PopupWindow above the touch point on the bar, showing the bar's
 * rounded value (getProgressText). The float passed to show/update is the touch coordinate along
 * the bar, which for this vertical bar is its Y.
 */
class Indicator {

    private final CustomSeekBar seekBar;
    private final View contentView;
    private final View topContentView;
    private TextView valueView;
    private PopupWindow pop;

    /**
     * type 0 draws a rounded bubble, any other type a square one. Without a contentView the bubble
     * is a TextView in textColor/textSize (sp) on color; topContentView, if given, sits above it.
     */
    Indicator(Context context, CustomSeekBar seekBar, int color, int type, int textSize, int textColor,
              View contentView, View topContentView) {
        this.seekBar = seekBar;
        this.topContentView = topContentView;
        if (contentView == null) {
            valueView = new TextView(context);
            valueView.setTextColor(textColor);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            valueView.setGravity(Gravity.CENTER);
            int pad = CustomSeekBar.dip2px(context, 6);
            valueView.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(color);
            bg.setCornerRadius(type == 0 ? CustomSeekBar.dip2px(context, 6) : 0);
            valueView.setBackground(bg);
            contentView = valueView;
        } else if (contentView instanceof TextView) {
            valueView = (TextView) contentView;
        }
        this.contentView = contentView;
    }

    View getInsideContentView() {
        return contentView;
    }

    void initPop() {
        if (pop != null) {
            return;
        }
        View content = contentView;
        if (topContentView != null) {
            LinearLayout column = new LinearLayout(seekBar.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            column.addView(topContentView);
            column.addView(contentView);
            content = column;
        }
        pop = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setTouchable(false);
    }

    boolean isShowing() {
        return pop != null && pop.isShowing();
    }

    void show(float x) {
        if (pop == null || seekBar.getWindowToken() == null) {
            return;
        }
        int[] at = place(x);
        pop.showAtLocation(seekBar, Gravity.NO_GRAVITY, at[0], at[1]);
    }

    void update(float x) {
        if (!isShowing()) {
            return;
        }
        int[] at = place(x);
        pop.update(at[0], at[1], -1, -1);
    }

    void hide() {
        if (isShowing()) {
            pop.dismiss();
        }
    }

    /** Refreshes the text and returns the bubble's screen position: centred on the bar, just above the touch. */
    private int[] place(float along) {
        if (valueView != null) {
            valueView.setText(String.valueOf(seekBar.getProgressText()));
        }
        View content = pop.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] bar = new int[2];
        seekBar.getLocationOnScreen(bar);
        float y = Math.max(0, Math.min(along, seekBar.getHeight()));
        int left = bar[0] + (seekBar.getWidth() - content.getMeasuredWidth()) / 2;
        int top = bar[1] + (int) y - content.getMeasuredHeight() - CustomSeekBar.dip2px(seekBar.getContext(), 8);
        return new int[]{left, top};
    }
}
