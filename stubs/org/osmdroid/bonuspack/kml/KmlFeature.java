// Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlFeature (not served): a named KML element that
// builds its osmdroid overlay; Styler is the per-feature styling hook callers may pass (null here).
package org.osmdroid.bonuspack.kml;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public abstract class KmlFeature {
	public String mName;
	public String mDescription;

	public interface Styler {
		void onFeature(Overlay overlay, KmlFeature kmlFeature);
	}

	public abstract Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument);
}
