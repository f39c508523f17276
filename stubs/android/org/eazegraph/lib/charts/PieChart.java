// Stand-in for EazeGraph's PieChart: draws each slice as an arc in proportion to its value.
package org.eazegraph.lib.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.eazegraph.lib.models.PieModel;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {
    private final List<PieModel> slices = new ArrayList<PieModel>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPieSlice(PieModel slice) {
        slices.add(slice);
        invalidate();
    }

    public void clearChart() {
        slices.clear();
        invalidate();
    }

    public List<PieModel> getData() {
        return slices;
    }

    /**
     * Only redraws in this stub; EazeGraph animates the slices in.
     */
    public void startAnimation() {
        invalidate();
    }

    /**
     * Draws the slices only; EazeGraph's chart also draws a legend.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (PieModel s : slices) total += Math.max(0, s.getValue());
        if (total <= 0) return;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2, cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        float start = -90;
        for (PieModel s : slices) {
            float sweep = 360 * Math.max(0, s.getValue()) / total;
            paint.setColor(s.getColor());
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
