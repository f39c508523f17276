/*
 * Dialog with two wheels of strings side by side and a confirm button that reports the item each
 * wheel is showing. Callers fill the wheels with setData and may set a listener with
 * setSucceedListener. The button passes the left and right strings to the listener if one is set,
 * then always dismisses. The wheels share the width equally by weight, with the button below them.
 */
package com.cyrero.view.wheelview.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyrero.view.wheelview.widget.views.WheelView;

import java.util.ArrayList;

public class CountAndDateDialog extends Dialog {

    private final WheelView left;
    private final WheelView right;
    /**
     * May stay null; the button then only dismisses.
     */
    private OnSucceedListener listener;

    public interface OnSucceedListener {
        void onClick(String left, String right);
    }

    public CountAndDateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        left = new WheelView(context);
        right = new WheelView(context);
        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(selected(left), selected(right));
                }
                dismiss();
            }
        });
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(wheels);
        root.addView(ok);
        setContentView(root);
    }

    public void setData(ArrayList<String> leftItems, ArrayList<String> rightItems) {
        fill(left, leftItems);
        fill(right, rightItems);
    }

    public void setSucceedListener(OnSucceedListener listener) {
        this.listener = listener;
    }

    private static void fill(WheelView wheel, ArrayList<String> items) {
        // Clearing the old list first stops the picker indexing a shorter previous array while the
        // value range grows.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // An empty list gives a max of -1, which NumberPicker rejects with an exception, so each
        // list needs at least one item; three items give the range 0 to 2.
        wheel.setMaxValue(items.size() - 1);
        wheel.setDisplayedValues(items.toArray(new String[0]));
        // With wrapping off, the wheel stops at the first and last item instead of cycling.
        wheel.setWrapSelectorWheel(false);
    }

    private static String selected(WheelView wheel) {
        // With the minimum at 0, the value is an index into the shown array, so value 2 of ["a",
        // "b", "c"] returns "c"; setData must have run first, or the array is null.
        return wheel.getDisplayedValues()[wheel.getValue()];
    }
}
