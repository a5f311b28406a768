// Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlPlacemark (not served): a KML Placemark with a
// Point (built as an osmdroid Marker) or a LineString (built as an osmdroid Polyline).
package org.osmdroid.bonuspack.kml;

import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

public class KmlPlacemark extends KmlFeature {
	public boolean mIsLine;
	public ArrayList<GeoPoint> mCoordinates = new ArrayList<>();

	/**
	 * This stub ignores kmlDocument and styles only from defaultStyle, unlike osmbonuspack, which
	 * first looks up the placemark's own style in the document.
	 */
	@Override
	public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
		Overlay overlay;
		if (mIsLine) {
			Polyline line = new Polyline(map);
			line.setPoints(mCoordinates);
			if (defaultStyle != null) {
				line.getOutlinePaint().setColor(defaultStyle.mLineColor);
				line.getOutlinePaint().setStrokeWidth(defaultStyle.mLineWidth);
			}
			line.setTitle(mName);
			line.setSnippet(mDescription);
			overlay = line;
		} else {
			Marker marker = new Marker(map);
			if (!mCoordinates.isEmpty()) marker.setPosition(mCoordinates.get(0));
			if (defaultStyle != null && defaultStyle.mIcon != null)
				marker.setIcon(new BitmapDrawable(map.getContext().getResources(), defaultStyle.mIcon));
			marker.setTitle(mName);
			marker.setSnippet(mDescription);
			overlay = marker;
		}
		if (styler != null) styler.onFeature(overlay, this);
		return overlay;
	}
}
