// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: only the members the app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A map view. There are no map tiles here: it draws a plain grid, with the markers and the user's
 * position placed around the centre by their distance at the map's zoom.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint grid = new Paint();
    private final Paint me = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid.setColor(0xFFD8D8D8);
        me.setColor(0xFF1E88E5);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
    }

    /** Pixels per degree at the map's zoom (256 px per world at zoom 0). */
    private double scale() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360.0;
    }

    private float x(double longitude) {
        return (float) (getWidth() / 2.0 + (longitude - map.getMapStatus().target.longitude) * scale());
    }

    private float y(double latitude) {
        return (float) (getHeight() / 2.0 - (latitude - map.getMapStatus().target.latitude) * scale());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        int step = Math.max(1, getWidth() / 8);
        for (int i = 0; i < getWidth(); i += step) {
            canvas.drawLine(i, 0, i, getHeight(), grid);
        }
        for (int j = 0; j < getHeight(); j += step) {
            canvas.drawLine(0, j, getWidth(), j, grid);
        }
        for (MarkerOptions marker : map.overlays) {
            LatLng p = marker.position;
            if (p == null || marker.icon == null) {
                continue;
            }
            Drawable d = getContext().getResources().getDrawable(marker.icon.resId, null);
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48;
            int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48;
            int cx = (int) x(p.longitude);
            int cy = (int) y(p.latitude);
            d.setBounds(cx - w / 2, cy - h, cx + w / 2, cy);
            d.draw(canvas);
        }
        if (map.myLocationEnabled && map.myLocation != null) {
            canvas.drawCircle(x(map.myLocation.longitude), y(map.myLocation.latitude), 12, me);
        }
    }
}
