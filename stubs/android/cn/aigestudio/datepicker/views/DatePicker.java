// Stand-in for AigeStudio's DatePicker: wraps the platform date picker and reports the picked day as "yyyy-M-d".
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.widget.FrameLayout;

import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends FrameLayout implements android.widget.DatePicker.OnDateChangedListener {
    private final android.widget.DatePicker picker;
    private OnDatePickedListener listener;

    public DatePicker(Context context) {
        super(context);
        picker = new android.widget.DatePicker(context);
        picker.setOnDateChangedListener(this);
        addView(picker);
    }

    public void setDate(int year, int month) {
        picker.init(year, month - 1, picker.getDayOfMonth(), this);
    }

    /**
     * The mode is ignored in this stub, so only single days are reported; AigeStudio's DatePicker
     * also supports multiple selection.
     */
    public void setMode(DPMode mode) {
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateChanged(android.widget.DatePicker view, int year, int month, int day) {
        if (listener != null) listener.onDatePicked(year + "-" + (month + 1) + "-" + day);
    }

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }
}
