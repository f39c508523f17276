// Stand-in for the Baidu map SDK's MapView: a plain view (no tiles) that passes taps to its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY(), getWidth(), getHeight(), 24 * getResources().getDisplayMetrics().density);
            performClick();
        }
        return true;
    }
}
