// Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlFolder (not served): a KML Document/Folder whose
// features become one osmdroid FolderOverlay.
package org.osmdroid.bonuspack.kml;

import java.util.ArrayList;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;

public class KmlFolder extends KmlFeature {
	public ArrayList<KmlFeature> mItems = new ArrayList<>();

	@Override
	public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
		FolderOverlay folder = new FolderOverlay();
		folder.setName(mName);
		folder.setDescription(mDescription);
		for (KmlFeature item : mItems) {
			folder.add(item.buildOverlay(map, defaultStyle, styler, kmlDocument));
		}
		if (styler != null) styler.onFeature(folder, this);
		return folder;
	}
}
