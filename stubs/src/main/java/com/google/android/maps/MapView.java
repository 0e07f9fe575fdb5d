// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), which no registry serves; a ViewGroup holding the centre, zoom and overlays the code sets, drawing the overlays on a plain background (no map tiles), panned by dragging, and placing child views at screen points.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {
	private static final int TILE_SIZE = 256;
	private static final int MIN_ZOOM = 1, MAX_ZOOM = 21;

	private final List<Overlay> alOverlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new MercatorProjection();
	private GeoPoint gpCenter = new GeoPoint(0, 0);
	private int intZoom = 1;
	private boolean bnBuiltInZoomControls = false;
	private float flDownX, flDownY, flLastX, flLastY;
	private boolean bnDragging = false;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setClickable(true);
		setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return alOverlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setBuiltInZoomControls(boolean bnOn) {
		bnBuiltInZoomControls = bnOn;
	}

	void setCenter(GeoPoint point) {
		if (point != null) gpCenter = point;
		requestLayout();
		invalidate();
	}

	int setZoom(int intZoomLevel) {
		intZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, intZoomLevel));
		requestLayout();
		invalidate();
		return intZoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : alOverlays) overlay.draw(canvas, this, true);
		for (Overlay overlay : alOverlays) overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (int i = alOverlays.size() - 1; i >= 0; i--) {
			if (alOverlays.get(i).onTouchEvent(e, this)) return true;
		}
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				flDownX = flLastX = e.getX();
				flDownY = flLastY = e.getY();
				bnDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				int intSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(e.getX() - flDownX) > intSlop || Math.abs(e.getY() - flDownY) > intSlop) bnDragging = true;
				if (bnDragging) {
					// pan: the point under the finger follows it
					gpCenter = projection.fromPixels(Math.round(getWidth() / 2f - (e.getX() - flLastX)), Math.round(getHeight() / 2f - (e.getY() - flLastY)));
					flLastX = e.getX();
					flLastY = e.getY();
					requestLayout();
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!bnDragging) {
					GeoPoint gp = projection.fromPixels(Math.round(e.getX()), Math.round(e.getY()));
					for (int i = alOverlays.size() - 1; i >= 0; i--) {
						if (alOverlays.get(i).onTap(gp, this)) return true;
					}
					performClick();
				}
				return true;
		}
		return super.onTouchEvent(e);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = lp.x, y = lp.y;
			if (lp.point != null) {
				Point pt = projection.toPixels(lp.point, null);
				x = pt.x;
				y = pt.y;
			}
			int intHorizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK, intVertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if (intHorizontal == Gravity.CENTER_HORIZONTAL) x -= w / 2;
			else if (intHorizontal == Gravity.RIGHT) x -= w;
			if (intVertical == Gravity.CENTER_VERTICAL) y -= h / 2;
			else if (intVertical == Gravity.BOTTOM) y -= h;
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, 0, 0, LayoutParams.TOP_LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(getContext(), attrs);
		return generateLayoutParams(p);
	}

	/**
	 * Child placement: a screen point (x, y) or a map point, and the child's side put on it
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		// Gravity bits, as the Maps constants
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT, BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int x, y;
		public GeoPoint point = null;
		public int alignment;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	// web mercator, 256 pixel tiles, the centre in the middle of the view
	private class MercatorProjection implements Projection {
		private double worldSize() {
			return (double) TILE_SIZE * (1L << intZoom);
		}

		private double worldX(int intLonE6) {
			return (intLonE6 / 1E6 + 180) / 360 * worldSize();
		}

		private double worldY(int intLatE6) {
			double flSin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, intLatE6 / 1E6))));
			return (0.5 - Math.log((1 + flSin) / (1 - flSin)) / (4 * Math.PI)) * worldSize();
		}

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) out = new Point();
			out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(gpCenter.getLongitudeE6()) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(gpCenter.getLatitudeE6()) + getHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double wx = worldX(gpCenter.getLongitudeE6()) + x - getWidth() / 2.0;
			double wy = worldY(gpCenter.getLatitudeE6()) + y - getHeight() / 2.0;
			double lon = wx / worldSize() * 360 - 180;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
			return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
		}
	}
}
