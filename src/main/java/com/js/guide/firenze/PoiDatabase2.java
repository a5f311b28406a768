/*
 * Static access layer for the SQLCipher database "dbin_2" in the app's databases directory, seeded
 * by copying the asset "dbout_2". initDatabase or copyDatabaseFromAssets sets the password and
 * path, loads the native libraries and creates the GuideDbHelperV2, and openDatabase then fills
 * the shared static database handle. Every lookup reads that handle, so one of the init methods
 * and openDatabase must run before any query. The lookups read the captions, metro, textes and
 * toilets tables by column position, and the text lookups choose a column from
 * JsGuideV.promoLanguage. The nearest-point searches measure metres with Location.distanceTo.
 */
package com.js.guide.firenze;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class PoiDatabase2  {
	
	
	/**
	 * checkDb sets this during initDatabase, and copyDatabaseFromAssets resets it to false.
	 */
	public static boolean dbReady=false;
	/**
	 * initDatabase sets it to 1 once openDatabase succeeds; it stays 0 on any failure, which
	 * triggers the asset copy.
	 */
	public static int dbState=0;// bdd non chargée ou non ouverte
	/**
	 * Both init methods replace this with a path built from the package name. In initDatabase,
	 * checkDb runs before that replacement, so it opens the value current at that moment.
	 */
	static String dbPath="/data/data/com.js.guide.firenze/databases/";
	private static GuideDbHelperV2 helper;
	
	/**
	 * Both init methods overwrite this before openDatabase uses it as the key.
	 */
	public static String dbPassword="x";
	/**
	 * Null until openDatabase succeeds; every lookup below dereferences it.
	 */
	private static SQLiteDatabase database;
	/**
	 * this method return true if the database can be opened or created at the specified path
	 *
	 * @return true if the database is opened, false otherwise.
	 */
	static boolean checkDb() {
	    // openOrCreateDatabase creates the file when it is missing, so a true result does not show
	    // that the file existed beforehand. Any Throwable, such as a key that does not match,
	    // gives false.
	    SQLiteDatabase checkDB = null;
	    
	try {
		String myPath = dbPath + "dbin_2";
	    Log.d("JS","Poibdd2 1____checkDB__1");
	    checkDB = SQLiteDatabase.openOrCreateDatabase(myPath, dbPassword, null);
	    Log.d("JS","PoiBDD2_2___checkDB__1"+checkDB);
	} catch (Throwable e) {
	    // database don't exists yet.
		Log.d("JS","Poibdd2_e___checkDB__error");
	    
	}

	if (checkDB != null) {
	    checkDB.close();
	}

	return checkDB != null ? true : false;
	}
	// sert à construire le mot de passe de la base
	 public static String reverse(String s) {
        // Copies the chars from last to first, so "abc" becomes "cba" and an empty string stays
        // empty.
        int length = s.length();

        StringBuilder reverse = new StringBuilder(length);

        for (int i = length - 1; i >= 0; i--)
            reverse.append(s.charAt(i));

        return reverse.toString();
    }
/**
 * Returns the map's entries in a new list sorted by value, smallest first. Collections.sort is
 * stable, so entries with equal values keep the map's iteration order, which is unspecified for a
 * HashMap.
 */
public static <K, V extends Comparable<? super V>> List<Map.Entry<K, V>> sortByValue(Map<K, V> map){
        List<Map.Entry<K, V>> list = new ArrayList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>(){
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2){
            	return o1.getValue().compareTo(o2.getValue());
            }
        });
        
        return list;
    }
	

public static SQLiteDatabase getDatabase() {
		return database; 
	}

/**
 * The pic argument is used as a LIKE pattern, so % and _ in it act as wildcards. Only the first
 * row in name-descending order is read, with column 3 for fr, 2 for en and 4 for it. The method
 * returns "e" when the query fails and " " when there is no row or the language is none of the
 * three.
 */
public static String getCaption(String pic) {
	Log.d("JS","PoiBDD2___getCaptionByPic_"+pic);
	Cursor c=null;
	String txt=" ";
	String query=" select * from captions where name like  ? ORDER BY name DESC";

	try	
	{
	c =  database.rawQuery(query,new String[]{pic});
		}
		catch (Exception e)	{

		    // Before returning the "e" marker, the shared JsGuideV.backPressCount is set to 1.
		    JsGuideV.backPressCount=1;
			 
			Log.d("JS","PoiBDD2___getCaptionByPic_error_"+pic);
			return "e";
			
		}
	try
{
	c.moveToFirst();
}
catch (Exception e)	{

	JsGuideV.backPressCount=1;
	 
		
	Log.d("JS","PoiBDD2___getCaptionByPic_error2");
	c.close();
	return "e";
	
}
	
	// The row count is checked so that getString is never called on an empty cursor.
	if (c != null  && c.getCount() > 0 ){
			
		if (JsGuideV.promoLanguage.equals("fr"))   
					{
					txt=c.getString(3);
					}
			if (JsGuideV.promoLanguage.equals("en"))   
					{
					txt=c.getString(2);
					}
			
			if (JsGuideV.promoLanguage.equals("it"))   
					{
						 txt=c.getString(4);
					}
			
			Log.d("JS","Poibdd_2_getCaptionByPic________"+pic+"_______text___"+txt);
			c.close();
        }
	return txt;
	
	
	}// fin get text

/**
 * Returns {the id as passed, column 1, column 4} from the first metro row in cat-descending order.
 */
public static String[] getMetroInfo(String _id) {

	Log.d("JS","Poibdd_2_getMetroById________"+_id);
	
	String[] metroFound={"a","b","c"};
	Cursor c=null;
	String query=" select * from metro where _id like  ? ORDER BY cat DESC";
c =  database.rawQuery(query,new String[]{_id});
	
	if (c != null) 
	{
	c.moveToFirst();
	metroFound[0]=_id;
	metroFound[1]=c.getString(1); // title
	metroFound[2]=c.getString(4); // label
	
	
	c.close();
	Log.d("JS","Poibdd_2_getMetroNfrById________"+metroFound);
	return metroFound;
	}
	c.close();
	return null;
	}


/**
 * Returns column 4 of the first metro row whose _id matches the pattern.
 */
public static String getMetroLabel(String metro) {
	
	Log.d("JS","Poibdd_2_getMetroNfrById________"+metro);
	
	Cursor c=null;
	String result=" ";
	String query=" select * from metro where _id like  ? ORDER BY cat DESC";
	c =  database.rawQuery(query,new String[]{metro});

	c.moveToFirst();
	result=c.getString(4); // label
	
	c.close();
	Log.d("JS","Poibdd_2_getMetroNfrById________"+result);
	return result;
	}

	
/**
 * Returns station ids ordered by straight-line distance in metres from the given point, nearest
 * first. At most res_max ids come back, or null when there are no rows. Columns
 * 2 and 3 hold latitude and longitude.
 */
public static String[] getNearestMetros(int res_max, double latitude, double longitude,int deviation ) 
{
	int resultNbre=res_max;
	// Keyed by station id, so a repeated id keeps only the distance from the last row read.
	Map<String, Double> distances = new HashMap<String, Double>();
	Location origin = new Location("locationA");
	origin.setLatitude(latitude);
	origin.setLongitude(longitude); 
	List<String> locations = new ArrayList<String>() ;
	Location stationLocation;
	Cursor entries;
    Cursor c;
    int start = 1;
	
	entries=null;

    String query = " select * from metro where _id >=  " + "'" + start + "' ORDER BY _id DESC";

    	entries = database.rawQuery(query,null);
   
 

		if (entries == null ){
			
			Log.d("JS", "getMetroProxyNbre____liste entries null"+resultNbre+"__"+latitude+"___"+longitude);
			entries.close();
			return null;
		}
		
		Log.d("JS", "getMetroProxyNbre____liste entries"+resultNbre+"__"+latitude+"___"+longitude);
		 entries.moveToFirst();
			
		 while (!entries.isAfterLast())
    {
    	c=entries;
    	stationLocation = new Location("locationB");
    	
		stationLocation.setLatitude(c.getDouble(2)) ;
		stationLocation.setLongitude(c.getDouble(3)) ;
		// distanceTo returns a float in metres, which is widened to double here.
		double distance = origin.distanceTo(stationLocation);
		distances.put(c.getString(0), distance);// avec id et distance
		entries.moveToNext();
		
    }
		 entries.close();
     
		    
		    // sortByValue puts the smallest distance first, so locations ends up nearest first.
		    for (Map.Entry<String,Double> entry : sortByValue(distances))
		    {
		        locations.add((entry.getKey()));// on ne garde que l'id et pas la distance dans locations
		        
		    }

		
		    if (locations.size()==0) 
		    {
				return null;
		    }
		    
		    // Example: with res_max 3 and 5 stations, the 3 nearest come back; with 2
		    // stations, both come back.
		    if( locations.size() <= resultNbre )
		    {
		    	resultNbre=locations.size();
		    }
		    Log.d("JS", "getMetroChoiceProxy____locations_size__"+locations.size()); 
		    
		  
		    	 String[] sortedIds = new String[locations.size()];
		    	 locations.toArray(sortedIds);
		    	
		    	
		    	 

		    	 // Copies the first resultNbre ids from the sorted array.
		    	 String[] nearestIds=new String[resultNbre];
		    	 for (int i=0;i<=resultNbre-1;i++)
		    	 {
		        	nearestIds[i]=sortedIds[i];
		    	 }
		    	
		    

		    	 Log.d("JS", "Poibdd_2____liste entries_"+nearestIds);
		    	 entries.close();
		    	return nearestIds;
}




/**
 * Returns column 5 of the first metro row matching the id pattern.
 */
public static String getMetroLine(String _id) {

	
	Log.d("JS","Poibdd_2_getMetroLineById________"+_id);
	Cursor c=null;
	String line="";
	String query=" select * from metro where _id like  ? ORDER BY cat DESC";
c =  database.rawQuery(query,new String[]{_id});

c.moveToFirst();
	
	line=c.getString(5);
	c.close();
	
	Log.d("JS","Poibdd_2_getMetroLineById________"+line);
	return line;
	}

	/**
	 * The int id is placed into the query as a quoted literal. Columns 2 and 3 of the first row
	 * are read as text and parsed, and the result is returned as {latitude, longitude}.
	 */
	public static Double[] getMetroLocation(int id) {
	Double lat=0.0;
	Double longi=0.0;
	
	Cursor c=null;
	String query=" select * from metro where _id like  '"+id+"' ORDER BY cat DESC";
c =  database.rawQuery(query,null);

			c.moveToFirst();
			Log.d("JS","Poibdd_2_getLocationById____10____"+id);
			lat=Double.parseDouble(c.getString(2));
			longi=Double.parseDouble(c.getString(3));
			Log.d("JS","Poibdd_22_getLocationById_______"+c.getString(2));
			Double locs[]={lat,longi};
			c.close();
	
	
	return locs;
	}


/**
 * Returns column 1 of the first metro row matching the id pattern.
 */
public static String getMetroTitle(String _id) {

	Log.d("JS","Poibdd_2_getMetroNfrById________"+_id);
	Cursor c=null;
	String txt=" ";
	String query=" select * from metro where _id like  ? ORDER BY cat DESC";
c =  database.rawQuery(query,new String[]{_id});

c.moveToFirst();
	
		txt=c.getString(1);
		c.close();
		
		Log.d("JS","Poibdd_2_getMetroNfrById________"+txt);
		return txt;
	}

/**
 * Reads column 6 for fr, 5 for en and 7 for it. Because equals is called on the literal, a null
 * promoLanguage yields " " instead of throwing.
 */
public static String getOpeningsText(String nop) {
	
	Cursor c=null;
	String txt=" ";
	String query=" select * from textes where nop like  ? ORDER BY nop DESC";
	c =  database.rawQuery(query,new String[]{nop});
	c.moveToFirst();
	Log.d("JS","PoiBDD2_getOpeningsNop__"+nop);
	
	if (new String("fr").equals(JsGuideV.promoLanguage))
	{
	txt=c.getString(6);
	}
	
	if (new String("en").equals(JsGuideV.promoLanguage))   
	{
	txt=c.getString(5);
	}
	if (new String("it").equals(JsGuideV.promoLanguage))   
	{
	txt=c.getString(7);
	}

	
	c.close();


	Log.d("JS","PoiBDD2_getOpeningsNop___result=_"+txt+"_____nop_=__"+nop);
	return txt;
}// fin get openings Text

/**
 * Reads the same textes table as getOpeningsText but different columns: 2 for fr, 3 for en and 4
 * for it. It shares getCaption's "e" marker for failures and " " for an empty result.
 */
public static String getTextByNop(String nop) {



	Cursor c=null;
	String txt=" ";
	String query=" select * from textes where nop like  ? ORDER BY nop DESC";
	
	try	
	{
	c =  database.rawQuery(query,new String[]{nop});
		}
		catch (Exception e)	{

		    JsGuideV.backPressCount=1;
			 
			
			Log.d("JS","PoiBDD2___getTextByNop_error_");
			return "e";
			
		}
	
	

	
	try
{
	c.moveToFirst();
}
catch (Exception e)	{

	JsGuideV.backPressCount=1;
	 
		
	Log.d("JS","PoiBDD2___getTextByNop_error2");
	return "e";
	
}
	if (c != null  && c.getCount() > 0 ){
		if (JsGuideV.promoLanguage.equals("fr"))   
		{
		txt=c.getString(2);
		}
		
		if (JsGuideV.promoLanguage.equals("en"))   
		{
		txt=c.getString(3);
		}
		if (JsGuideV.promoLanguage.equals("it"))   
		{
		txt=c.getString(4);
		}
		c.close();
	}
	
	return txt;
	
	
	}// fin get text by nop
	
	
	
	
	

/**
 * Returns column 4 of the first toilets row matching the id pattern in cat-descending order.
 */
public static String getToiletField(String id) {
	
	
	Cursor c=null;
	String txt="tou";
	String query=" select * from toilets where _id like  ? ORDER BY cat DESC";
	c =  database.rawQuery(query,new String[]{id});

	c.moveToFirst();
	 
		txt=c.getString(4);
		Log.d("JS","Poibdd_2_getLocationById_______"+c.getString(4));
		c.close();
		return txt;
	}




	/**
	 * Returns every toilet id within deviation metres of the point, in query order and not sorted
	 * by distance, or null when none is that close. With deviation 500, a toilet 320 m away is
	 * kept and one 650 m away is left out.
	 */
	public static String[] getNearestToilets(int res_max, double latitude, double longitude,int deviation ) 
{
	Location origin = new Location("locationA");
	origin.setLatitude(latitude);
	origin.setLongitude(longitude); 
	List<String> locations = new ArrayList<String>() ;
	
    Cursor c;
    Cursor entries;
  
	
    String query = " select * from toilets ";
   
	Log.d("JS", "getToiletsChoiceProxy____locations_x_lat_long "+latitude+"_____"+longitude);
	entries=null;
    

    	entries = database.rawQuery(query,null);
   
 

		if (entries == null ){
			return null;
		}
		
		 entries.moveToFirst();
			
		 while (!entries.isAfterLast())
   {
   	c=entries;
   	Location toiletLocation = new Location("locationB");
		toiletLocation.setLatitude(c.getDouble(2)) ;
		toiletLocation.setLongitude(c.getDouble(3)) ;

		double distance = origin.distanceTo(toiletLocation);
		// The limit is inclusive, so a toilet exactly deviation metres away is kept.
		if (distance <= deviation )
			{
			locations.add(c.getString(0));
			}
		entries.moveToNext();
		
   }
		
		entries.close();


   int count = locations.size(); 
     String[] result = new String[count];
   locations.toArray(result );
 

   // Callers get null, never an empty array, when nothing is in range.
   if (count==0)
   {
   	return null;
   }
		    return result;
}



/**
 * Works like getMetroLocation but on the toilets table, returning {latitude, longitude} from
 * columns 2 and 3.
 */
public static Double[] getToiletLocation(int id) {
	Double lat=0.0;
	Double longi=0.0;
	Cursor c=null;
	String query=" select * from toilets where _id like  '"+id+"' ORDER BY cat DESC";
	c =  database.rawQuery(query,null);

	c.moveToFirst();
	lat=Double.parseDouble(c.getString(2));
	longi=Double.parseDouble(c.getString(3));
			Log.d("JS","PoiBDD_getLocationById_______"+c.getString(2));
			Double locs[]={lat,longi};
			c.close();

	return locs;
	}



/**
 * There is no ORDER BY, so when several rows match, which row supplies column 8 depends on SQLite.
 */
public static String getSitesMapPlug(String nop) {
	Cursor c=null;
	String txt=" ";
	String query=" select * from textes where nop like  ? ";
	
		c =  database.rawQuery(query,new String[]{nop});

		c.moveToFirst();
		
			txt=c.getString(8);
					
		
		c.close();
	
		Log.d("JS","PoiBDD___getSitesMapPlugById______"+txt);
	
	return txt;
	
	
	}
	
	 
		

	/**
	 * Sets the key and path, loads the native libraries, builds the helper and tries to open the
	 * database. When the open fails, the asset is copied over dbin_2 but the database is not
	 * reopened here, so database stays null until openDatabase is called again.
	 */
	public static void initDatabase(Context context) throws IOException {


			
		
			
		Log.d("JS", "Poibdd_22____init bdd_2 0_____");	

		// The key has to be in place before checkDb and openDatabase use it.
		dbPassword=reverse("<DB_PASSWORD>");
			dbReady=checkDb();
		dbPath="/data/data/"+context.getPackageName()+"/databases/";
		
			// SQLCipher's native libraries must be loaded before the helper opens any database.
			SQLiteDatabase.loadLibs(context);
		

			 helper = new GuideDbHelperV2 (context,"dbin_2", null, 1);
			 Log.d("JS", "POIbdd_22_DB___create___");
			 Log.d("JS", "POIbdd_22_DB___create_2__");
			 
			try {
					openDatabase();
					dbState=1;
				} 
				catch (Throwable e) {
					// database don't exists yet.
					dbState=0;
					Log.d("JS", "JsGuideV___exception___search spoi");


				}	
				    
				  
                if(dbState==0) 
                				{
                				Log.d("JS", "Poibdd_2_Base vide non chargée___loadbase");
                				
                				Log.d("JS", "Poibdd_2___chargement_path DB1_____"+dbPath);
                				InputStream myInput = context.getAssets().open("dbout_2");
                				String outFileName = dbPath+"dbin_2";
                				OutputStream myOutput = new FileOutputStream(outFileName);
                		
                				//transfert bytes from the inputfile to the outputfile
                				byte[] buffer = new byte[1024];
                				int length;
                				// read returns -1 at the end of the stream, which ends the loop; a
                				// 0-byte read would also stop it.
                				while ((length = myInput.read(buffer))>0){
                				myOutput.write(buffer, 0, length);
                				}
                		
                				//close the streams
                				myOutput.close();
                				myInput.close();
                		} 
                       else
                       {
                    	   Log.d("JS", "Poibdd_2__base présente___");
                       }
                     Log.d("JS", "Poibdd_2___fin chargement_path DB1_____"+dbPath);
			
		}
	
	    
		/**
		 * Overwrites dbin_2 with the asset every time and rebuilds the helper, then resets
		 * dbReady. It does not open the database, so openDatabase has to follow.
		 */
		public static void copyDatabaseFromAssets(Context context) throws IOException {
			SQLiteDatabase.loadLibs(context);
			Log.d("JS", "Poibdd_22____init bdd_2 0_____");	
			try {
			dbPassword=reverse("<DB_PASSWORD>");
			} catch (Exception e) {
				e.printStackTrace();
			}
	    Log.d("JS", "Poibdd_22____init bdd_2 avant test exist_____"+dbReady);
	    
	    dbReady=false;
	    dbPath="/data/data/"+context.getPackageName()+"/databases/";
        	
        	
        	
        	File directory = new File(dbPath);
            // mkdir creates only the last directory in the path, so the package's data directory
            // must already exist.
            if(!directory.exists())
                directory.mkdir();
            
            Log.d("JS", "Poibdd2_22____init bdd_2 1_____"+dbReady);
            	
            	InputStream myInput = context.getAssets().open("dbout_2");
        		String outFileName = dbPath+"dbin_2";
        		OutputStream myOutput = new FileOutputStream(outFileName);
        		
        		//transfert bytes from the inputfile to the outputfile
   
        		byte[] buffer = new byte[1024];
        		int length;
        		while ((length = myInput.read(buffer))>0){
        		myOutput.write(buffer, 0, length);
        		}
        		
        		myOutput.close();
        		
        		myInput.close();
        	
        		Log.d("JS", "PoiBDD2 DB2___fin de transfert___");
        		
        		 helper = new GuideDbHelperV2 (context,"dbin_2", null, 1);
        		 Log.d("JS", "POIbdd_22_DB___end init___");
			
	}
	
	/**
	 * helper is only set by the two init methods, so one of them must run first. The handle
	 * obtained with dbPassword replaces the shared static database used by every lookup.
	 */
	public static void openDatabase() {
		Log.d("JS", "Poibdd_2____open DB0_____");
		database=helper.getWritableDatabase(dbPassword);
		Log.d("JS", "Poibdd_2____open DB1_____");
	    
	}
	
}
