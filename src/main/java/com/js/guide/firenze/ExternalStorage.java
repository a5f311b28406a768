/*
 * Static helpers that choose where photos are stored and check whether expansion (OBB) files are
 * present. getSdCardPaths builds a two-slot array, primary path then secondary path, that the
 * other methods read. Slot 1 is only ever null as built here, so getBestExternalStorage falls back
 * to the primary external storage and hasSecondaryStorage returns false. getPhotosStorageFolder
 * combines a preference, the write permission and that secondary slot to choose a camera_jsg
 * folder, and creates it when missing. All members are static and need only a Context, even though
 * the class extends Activity.
 */
package com.js.guide.firenze;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;

public class ExternalStorage extends Activity {
	
	/**
	 * Shared static reference, reassigned from the default preferences on every
	 * getPhotosStorageFolder call.
	 */
	static SharedPreferences sharedPrefs;

	/**
	 * Reflects the permission state at the moment of the call, so a permission granted later is
	 * picked up by the next call.
	 */
	private static boolean hasWriteStoragePermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	// Returns the path if it is mounted or removable, else null
	public static File getMountedStorage(String path) {

		if (path == null) {
			return null;
		}

		Boolean isRemovable ;
		Log.d("JS", "ExtStorage isRemovable real externalST 1 " + path );
		File externalStorage = new File(path);

		// isExternalStorageRemovable(File) throws for a path that is not on a known storage
		// volume; any such exception is printed and the path counts as unavailable.
		try {
			isRemovable = Environment.isExternalStorageRemovable(externalStorage);

			String externalStorageState = Environment.getExternalStorageState(externalStorage);
			
			if (Environment.MEDIA_MOUNTED.equals(externalStorageState) || isRemovable) {
				Log.d("JS", "ExtStorage isRemovable real externalST 2" + path );
				return externalStorage;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
		
	// Returns the best external storage
	static public File getBestExternalStorage(Context context) {
		File theExternalStorage;
		// Only slot 1, the secondary card, is checked; when it is unavailable the primary external
		// storage directory is returned.
		String[] sdCardPaths = getSdCardPaths(context);
		
	   		theExternalStorage = getMountedStorage(sdCardPaths[1]);
	  		if (theExternalStorage != null) {
	  			Log.d("JS", "ExtStorage getBestExternal real externalST " + theExternalStorage );
				return theExternalStorage;
			} 
	  		Log.d("JS", "ExtStorage getBestExternal internalST " + Environment.getExternalStorageDirectory());
	  		return Environment.getExternalStorageDirectory();
	}
	
	// Returns the folder where photos are stored
	static public File getPhotosStorageFolder(Context context) {

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharedPrefs.edit();
		
		// The "sdcard_photos" preference defaults to false, which selects the public DCIM folder.
		Boolean sdPhotos = sharedPrefs.getBoolean("sdcard_photos", false);
		Log.d("JS", "ExtStorage getPhotosStorageFolder 1 " + sdPhotos);

		String[] sdCardPaths = getSdCardPaths(context);
		
		File theExternalStorage = getMountedStorage(sdCardPaths[1]);
				
		File photosFolder = null;
		// The secondary card's DCIM/camera_jsg is used only when all three hold: write permission,
		// a mounted secondary volume and the preference; otherwise the public DCIM/camera_jsg
		// folder is used.
		if ( hasWriteStoragePermission(context)&& (theExternalStorage != null) && sdPhotos ) {
			Log.d("JS", "ExtStorage getBestExternal internalST " + Environment.getExternalStorageDirectory());
			photosFolder = new File(getBestExternalStorage(context),"DCIM/camera_jsg" );
	        if (!photosFolder.exists()) {
	        	photosFolder.mkdirs(); }  
        } else {
            photosFolder = new File(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_DCIM), "camera_jsg");

            if (!photosFolder.exists()) {
                    photosFolder.mkdirs(); }
        }

		Log.d("JS", "External Storage getPhotosStorageFolder   " + photosFolder + "check permission storage   "+ hasWriteStoragePermission(context));
		return photosFolder;
	}
	
	/**
	 * 
	 * @return a String array of paths to Sdcard(s) 
	 */
	static public String[] getSdCardPaths(Context context) {


		String[] output;
	    
		output =new String[2];
				
		File externalStorage = Environment.getExternalStorageDirectory();
		
		// list() returns null when the directory cannot be read; then both slots stay null, and
		// slot 1 is never filled in either case.
		if( externalStorage.list() != null) {
			Log.d("JS", "External Storage getSDCards List" + externalStorage.list().toString());
			output[0] = externalStorage.getAbsolutePath();
			output[1] = null;
			}
		
			return output;

	    }

	/**
	 * Returns {primary OBB found, secondary storage exists, secondary OBB found}. A file counts
	 * when its name starts with "main." inside Android/obb/<package>.
	 */
	public static boolean[] checkObbFiles(Context context){

        String basePath = "Android/obb/" + context.getPackageName();
		String filter = "main.";
        File[] listOfFiles = new File(basePath).listFiles();
		boolean primaryObbFound = false, secondaryObbFound = false,	
				secondaryStorageExists = false ;
		String pathEmulated = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + context.getPackageName();
		
		File f = new File(pathEmulated);

		Log.d("JS", "ExtStorage isObbFileExits 0 " + pathEmulated  );
		File[] f1 = new File(pathEmulated).listFiles();
		// A missing folder or a null listing counts as no primary OBB file.
		if (!f.exists() || (f1 == null)) {
			primaryObbFound =false;
		}
		//if obb folder exists list file and find file with filter
		else {
			File[] listOfFiles1 = new File(pathEmulated).listFiles();    

			Log.d("JS", "ExtStorage isObbFileExits 1 " + pathEmulated + "___" + listOfFiles1.length  );

			for (int i = 0; i < listOfFiles1.length; i++) 
			{
				if (listOfFiles1[i].isFile()) 
				{
					String file = listOfFiles1[i].getName();
					if (file.startsWith(filter))
					{
						System.out.println("found file " + file);
						primaryObbFound =true;
					}
				}
			}
		}

		if(!(hasSecondaryStorage(context))){
			secondaryObbFound =false;
			secondaryStorageExists =false;}
		else { 
			secondaryStorageExists =true; 

            // The secondary folder path is built from getBestExternalStorage, which gives the
            // primary storage when slot 1 is unavailable.
            String pathEmulated2 = getBestExternalStorage(context)  + "/Android/obb/" + context.getPackageName();
            File f2 = new File(pathEmulated2);

		if (!f2.exists()) {
			secondaryObbFound =false;
		}
		//if obb folder exists list file and find file with filter
		else {
			File[] listOfFiles2 = new File(pathEmulated2).listFiles();    

			for (int i = 0; i < listOfFiles2.length; i++) 
			{
				if (listOfFiles2[i].isFile()) 
				{
					String file = listOfFiles2[i].getName();
					if (file.startsWith(filter))
					{
						System.out.println("found file " + file);
						secondaryObbFound =true;
					}
				}
			}
		}
		}
		
		boolean[] obbFile  = { primaryObbFound , secondaryStorageExists,secondaryObbFound};
		Log.d("JS", "ExtStorage isObbFileExitsByPartialName 1 " 
					+ primaryObbFound 
					+ secondaryStorageExists
					+ secondaryObbFound ) ;
		
	
	return obbFile;
		
	}
				
	static public Boolean hasSecondaryStorage(Context context) {
			
		// True only when slot 1 holds a non-empty path.
		if ((getSdCardPaths(context)[1] == null ) || (getSdCardPaths(context)[1].isEmpty()))
			return false;
		else return true;
		}
}
