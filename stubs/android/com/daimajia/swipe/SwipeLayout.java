// Stand-in for AndroidSwipeLayout's SwipeLayout: dragging the surface (last child) left reveals the bottom view (first child).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    private ShowMode showMode = ShowMode.PullOut;
    private final int slop;
    private float downX, downY;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        float dx = ev.getX() - downX;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dx) > slop
                && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(dx) > slop) getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_UP:
            // Any drag past the slop snaps open or shut with no animation; the library follows the
            // finger and settles by drag distance and speed.
            if (Math.abs(dx) > slop) setOpen(dx < 0);
            break;
        }
        return true;
    }

    private void setOpen(boolean open) {
        if (getChildCount() < 2) return;
        View bottom = getChildAt(0);
        int w = bottom.getWidth();
        getChildAt(getChildCount() - 1).setTranslationX(open ? -w : 0);
        bottom.setTranslationX(showMode == ShowMode.PullOut && !open ? w : 0);
    }
}
