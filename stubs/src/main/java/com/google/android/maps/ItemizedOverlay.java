// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), which no registry serves; an Overlay of items drawn with one marker.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable dwMarker;
	private final List<Item> alItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		dwMarker = defaultMarker;
	}

	// bounds put the marker's bottom centre on the point
	protected static Drawable boundCenterBottom(Drawable dw) {
		if (dw != null) {
			int w = Math.max(0, dw.getIntrinsicWidth()), h = Math.max(0, dw.getIntrinsicHeight());
			dw.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return dw;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	// takes the items from createItem(0..size()-1)
	protected final void populate() {
		alItems.clear();
		for (int i = 0; i < size(); i++) alItems.add(createItem(i));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || dwMarker == null) return;
		Point pt = new Point();
		for (Item item : alItems) {
			mapView.getProjection().toPixels(item.getPoint(), pt);
			canvas.save();
			canvas.translate(pt.x, pt.y);
			dwMarker.draw(canvas);
			canvas.restore();
		}
	}
}
