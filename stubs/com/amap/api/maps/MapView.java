// Stand-in for the AMap maps SDK's map view (com.amap.api.maps.MapView): a plain view that draws
// what its AMap keeps (circles and markers around the camera's centre, flat Mercator scale by
// zoom) and turns a long press into the map point under the finger. No tiles are fetched.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setLongClickable(true);
	}

	public AMap getMap() {
		return map;
	}

	// The renderer holds nothing that follows the host's lifecycle.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** Like a map's drawing surface, it fills the room its parent offers, also where it may wrap. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getMeasuredWidth(), widthMeasureSpec),
				getDefaultSize(getMeasuredHeight(), heightMeasureSpec));
	}

	/** Screen pixels per degree of longitude at the camera's zoom. */
	private double pixelsPerDegree() {
		return 256 * Math.pow(2, map.zoom) / 360;
	}

	private float x(LatLng p) {
		return (float) (getWidth() / 2.0 + (p.longitude - map.target.longitude) * pixelsPerDegree());
	}

	private float y(LatLng p) {
		return (float) (getHeight() / 2.0 - (p.latitude - map.target.latitude) * pixelsPerDegree()
				/ Math.cos(Math.toRadians(map.target.latitude)));
	}

	@Override
	public boolean performLongClick(float px, float py) {
		if (map.longClickListener == null || map.target == null) return super.performLongClick(px, py);
		double lon = map.target.longitude + (px - getWidth() / 2.0) / pixelsPerDegree();
		double lat = map.target.latitude - (py - getHeight() / 2.0) / pixelsPerDegree()
				* Math.cos(Math.toRadians(map.target.latitude));
		map.longClickListener.onMapLongClick(new LatLng(lat, lon));
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 228, 216));
		if (map.target == null) return;
		for (CircleOptions c : map.circles) {
			float r = (float) (c.getRadius() / 111320 * pixelsPerDegree()
					/ Math.cos(Math.toRadians(map.target.latitude)));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(c.getFillColor());
			canvas.drawCircle(x(c.getCenter()), y(c.getCenter()), r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(c.getStrokeWidth());
			paint.setColor(c.getStrokeColor());
			canvas.drawCircle(x(c.getCenter()), y(c.getCenter()), r, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(220, 40, 40));
		for (Marker m : map.markers) {
			canvas.drawCircle(x(m.getPosition()), y(m.getPosition()), 10, paint);
		}
	}
}
