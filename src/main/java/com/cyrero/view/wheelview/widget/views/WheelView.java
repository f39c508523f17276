/*
 * NumberPicker that blocks focus for its child views, which keeps its text field from taking focus
 * or opening the soft keyboard, so the value changes only by scrolling.
 */
package com.cyrero.view.wheelview.widget.views;

import android.content.Context;
import android.widget.NumberPicker;

public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
