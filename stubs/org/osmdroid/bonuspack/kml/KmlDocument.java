// Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlDocument (not served): reads and writes KML files
// (Document/Folder, Placemark with name, description, Point or LineString) with the platform XML parser and
// serializer; the parsed tree is mKmlRoot.
package org.osmdroid.bonuspack.kml;

import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;

import org.osmdroid.util.GeoPoint;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class KmlDocument {
	public KmlFolder mKmlRoot;

	public KmlDocument() {
		mKmlRoot = new KmlFolder();
	}

	/** Returns &lt;external storage&gt;/kml/fileName, creating the kml folder. */
	public File getDefaultPathForAndroid(String fileName) {
		File folder = new File(Environment.getExternalStorageDirectory(), "kml");
		folder.mkdirs();
		return new File(folder, fileName);
	}

	public boolean parseKMLFile(File file) {
		KmlFolder root = new KmlFolder();
		try (InputStream in = new FileInputStream(file)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			ArrayDeque<KmlFolder> folders = new ArrayDeque<>();
			folders.push(root);
			KmlPlacemark placemark = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if (tag.equals("Folder")) {
						KmlFolder folder = new KmlFolder();
						folders.peek().mItems.add(folder);
						folders.push(folder);
					} else if (tag.equals("Placemark")) {
						placemark = new KmlPlacemark();
						folders.peek().mItems.add(placemark);
					} else if (tag.equals("LineString") && placemark != null) {
						placemark.mIsLine = true;
					} else if (tag.equals("name") || tag.equals("description")) {
						KmlFeature feature = placemark != null ? placemark : folders.peek();
						String text = parser.nextText().trim();
						if (tag.equals("name")) feature.mName = text; else feature.mDescription = text;
					} else if (tag.equals("coordinates") && placemark != null) {
						for (String tuple : parser.nextText().trim().split("\\s+")) {
							String[] v = tuple.split(",");
							if (v.length >= 2)
								placemark.mCoordinates.add(new GeoPoint(Double.parseDouble(v[1]), Double.parseDouble(v[0])));
						}
					}
				} else if (event == XmlPullParser.END_TAG) {
					if (tag.equals("Folder")) folders.pop();
					else if (tag.equals("Placemark")) placemark = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		mKmlRoot = root;
		return true;
	}

	public boolean saveAsKML(File file) {
		try (OutputStream out = new FileOutputStream(file)) {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", null);
			xml.startTag(null, "kml").attribute(null, "xmlns", "http://www.opengis.net/kml/2.2");
			xml.startTag(null, "Document");
			writeItems(xml, mKmlRoot);
			xml.endTag(null, "Document");
			xml.endTag(null, "kml");
			xml.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void writeItems(XmlSerializer xml, KmlFeature feature) throws Exception {
		if (feature.mName != null) xml.startTag(null, "name").text(feature.mName).endTag(null, "name");
		if (feature.mDescription != null) xml.startTag(null, "description").text(feature.mDescription).endTag(null, "description");
		if (feature instanceof KmlFolder) {
			for (KmlFeature item : ((KmlFolder) feature).mItems) {
				String tag = item instanceof KmlFolder ? "Folder" : "Placemark";
				xml.startTag(null, tag);
				writeItems(xml, item);
				xml.endTag(null, tag);
			}
		} else {
			KmlPlacemark placemark = (KmlPlacemark) feature;
			String geometry = placemark.mIsLine ? "LineString" : "Point";
			StringBuilder coordinates = new StringBuilder();
			for (GeoPoint p : placemark.mCoordinates)
				coordinates.append(p.getLongitude()).append(',').append(p.getLatitude()).append(' ');
			xml.startTag(null, geometry).startTag(null, "coordinates").text(coordinates.toString().trim())
					.endTag(null, "coordinates").endTag(null, geometry);
		}
	}
}
