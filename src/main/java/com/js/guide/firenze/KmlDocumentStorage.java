/*
 * KML document whose default file location is moved to a "kml" folder under the app's private
 * files directory.
 */
package com.js.guide.firenze;

import android.content.Context;

import java.io.File;

import org.osmdroid.bonuspack.kml.KmlDocument;

public class KmlDocumentStorage extends KmlDocument{
	public KmlDocumentStorage() {
	}
	
	// stores KML files in the app's internal "kml" folder
	@Override
	public File getDefaultPathForAndroid(String fileNameInit){
		 super.getDefaultPathForAndroid(fileNameInit);
		 try {
			 Context context = MyApplication.getAppContext();
		     File kmlFolder = new File(context.getFilesDir(), "kml");
			 // mkdir returns false when the folder already exists, and that result is ignored.
			 kmlFolder.mkdir();
			 return new File(kmlFolder.getAbsolutePath(), fileNameInit);
		 }
		
		 catch (NullPointerException e) {e.printStackTrace();}
		 // Reached only when a NullPointerException was caught, for example when no application
		 // context is available.
		 return null;
		 }
	
	
	 
	
}
