// Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.Style (not served): the default look (point icon,
// line colour/width, fill colour) that KmlFolder.buildOverlay gives to the Markers and Polylines it builds.
package org.osmdroid.bonuspack.kml;

import android.graphics.Bitmap;

public class Style {
	public Bitmap mIcon;
	public int mLineColor;
	public float mLineWidth;
	public int mFillColor;

	public Style(Bitmap icon, int lineColor, float lineWidth, int fillColor) {
		mIcon = icon;
		mLineColor = lineColor;
		mLineWidth = lineWidth;
		mFillColor = fillColor;
	}
}
