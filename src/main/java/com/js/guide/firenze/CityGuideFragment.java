/*
 * Shows one place of a city guide as a page inside a pager and runs that page's buttons; the place
 * is a site, restaurant, shop or tour stop according to JsGuideV.menuType. onCreate sends the user
 * back to JsGuideV when menuType is 0 or backPressCount is 1. Otherwise onCreateView reads the
 * page arguments, picks a default place code per city, wires every listener and ends by calling
 * showEntry, which fills the text and picture through contentView. Most state is shared with other
 * screens through static JsGuideV fields such as albumMode, pictureCounter, siteId, ttsCurrent and
 * ttsIndex, and through the static textToSpeech engine that each new page replaces. Each button
 * tap first resolves the place's id and logs an analytics event, then does its own work.
 */
package com.js.guide.firenze;

import android.Manifest;
import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.text.Normalizer.Form;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance per pager page. Instance fields hold this page's place and picture, while the mode
 * and speech state it acts on live in static JsGuideV fields, so that state carries from page to
 * page.
 */
public class CityGuideFragment extends Fragment{
	
	 /**
	  * Place code of this page: the "nop" argument, or a per-city default when that is null. It
	  * forms the DataRepository keys, caption keys and image names, and the listeners replace it
	  * with JsGuideV.currentNop when an id lookup throws.
	  */
	 private String nopCode;
	/**
	 * Place name fetched for the web search button just before the search URL is built.
	 */
	private String searchText;
	/**
	 * Created in onCreate and passed to every JsGuideV.logSelectContent call, so onCreate must run
	 * before any listener logs.
	 */
	private FirebaseAnalytics analytics;

	// Member variables for state
	private int listPosition = 0;
	/**
	 * Saved by onSaveInstanceState and copied into JsGuideV.quartierId there. No method here
	 * assigns it, so the value written is 0.
	 */
	private int category = 0;
	/**
	 * The map and subway buttons open MapActivityF only while this is false.
	 */
	private boolean mapLaunchDisabled = false;
	/**
	 * Read by the page's tap listener to choose the argument for toggleSystemUi, and saved with
	 * the instance state.
	 */
	private boolean systemUiVisible = true;
	
	/**
	 * Screen name for the next analytics event, for example "CFP_0_1" after onCreateView on a site
	 * page. Each logging point overwrites it first.
	 */
	private String screenName = "CFP_0";
	/**
	 * Event detail joined from the JsGuideV menu fields and the place code, rebuilt before each
	 * log call.
	 */
	private String analyticsType = "msg";
	/**
	 * Passed unchanged as the "theme" extra when a long press on the page starts the camera.
	 */
	private int theme = -1; //for camera
	/**
	 * While this is set, taps on the page do nothing, and showEntry ends it before drawing a new
	 * entry.
	 */
	private ActionMode actionMode;
	/**
	 * Root view inflated by onCreateView. showEntry and the album branch of the camera button find
	 * their views through it, so both need onCreateView to have run first. setUserVisibleHint
	 * tests it for null for the same reason.
	 */
	private View contentView;
	/**
	 * Page position from the "index" argument; it is only logged.
	 */
	private int index = 0;
	/**
	 * Application context, taken again just before an album photo is looked up.
	 */
	private Context context;
	/**
	 * Recycled by showEntry whenever it is not null.
	 */
	private Bitmap currentBitmap = null;
	
/**
 * Place code that showEntry drew last. The description lookups read this field rather than the
 * argument.
 */
private String lastPlace="rien";
/**
 * Name of the picture now on this page. In guide mode it is a drawable name; in album mode it is a
 * photo file name without ".jpg". It becomes JsGuideV.shownGuideImageName when the page is
 * visible.
 */
private String imageName = "null_img";
/**
 * Either empty or the picture number z. It is appended to nopCode to form the caption key, so
 * picture 2 of "pontneuf" reads the caption stored under "pontneuf2".
 */
private String captionSuffix = "";
/**
 * Fixed part of album photo file names, placed between the place code and the photo key.
 */
private String picIndexText = "1";
/**
 * Value of the "nok" argument; it is only logged.
 */
private int tourIndex = 0;
/**
 * Number of pictures used by the current camera tap. Both picture branches of that tap end by
 * setting it back to 0, so the next tap reads the count again.
 */
private int picCount = 0;
/**
 * Id of this place, resolved at the start of each button tap or camera long press. A value of 0
 * sends the user back to JsGuideV.
 */
private int lastId = 0;
/**
 * A single static engine is shared by every instance of this fragment. Creating a new one shuts
 * down the one it replaces.
 */
public static TextToSpeech textToSpeech;

/**
 * Number of utterances finished since the last speakFrom call or pause; it is used only in the
 * log.
 */
int spokenCount = 0;

/**
 * Title for the action bar's custom title view, built in onCreateView from menuType and
 * choiceCode.
 */
private String title = null;

/**
 * Share button of the action bar's custom view, looked up again each time album mode is switched.
 */
Button shareButton;
/**
 * Photo keys of this place from getPhotoNamesForNop, refreshed on each album-mode camera tap
 * before indexing.
 */
ArrayList<String> photoNames ;
/**
 * Default shared preferences. prefs stores the web warning counter, and defaultPrefs reads the
 * "opening" switch in showEntry.
 */
SharedPreferences prefs = null;
SharedPreferences defaultPrefs = null;


/**
 * Needs an attached activity, because the context checked is getActivity(). Only the camera long
 * press consults it, and only on API 23 and later.
 */
private boolean hasStoragePermission(){
	return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
}
//remplace les caractères Windows-1252 restants
public static String cleanText( String accentedText ) {
	// NFD splits each accented letter into its base letter and a combining mark, so "é" becomes
	// "e" followed by U+0301.
	accentedText = Normalizer.normalize(accentedText, Form.NFD);
	// In a Java regex "\\x92" matches the single character U+0092. Each of these five lines swaps
	// one code point of the U+0080 to U+009F range for the Windows-1252 character written beside
	// it. For example, "l", U+0092, "arte" becomes "l'arte".
	accentedText = accentedText.replaceAll("\\x92", "'");
	accentedText = accentedText.replaceAll("\\x96", "-");
	accentedText = accentedText.replaceAll("\\x85", "...");
	accentedText = accentedText.replaceAll("\\x80", "€");
	accentedText = accentedText.replaceAll("\\x9c", "œ");
	return accentedText;
} 
/**
 * Lists the photo folder and returns a 14-character key for each matching file; album photo names
 * use these keys. A file matches when it is not a directory, its name does not start with "X", and
 * its lower-cased name contains the city prefix, the lower-cased place code and "_". Only the file
 * name is lower-cased, so the prefix matches only in its stored case. Names shorter than 18
 * characters are skipped, and the keys follow the order listFiles gives, which File does not
 * guarantee.
 */
public static ArrayList<String> getPhotoNamesForNop(String nopIn)
{
	 ArrayList<String> fileNames = new ArrayList<String>();
	 ArrayList<String> photoKeys = new ArrayList<String>();
	 File extFilesDir = ExternalStorage.
			 getPhotosStorageFolder(MyApplication.getAppContext());
		 String path = extFilesDir.toString();
		 Log.d("JS", "CFP_getArrayPhotoNamesbyNop__1_" +extFilesDir);
          File directory = new File (path); 
          File[] file = directory.listFiles();
		 
			for(int i = 0; i < file.length; i++) {
				if (!file[i].isDirectory() ) {
					if(!file[i].getName().startsWith("X"))
					{
		       		fileNames.add(file[i].getName());
					}
				}
			}
 
      for (int i = 0; i < fileNames.size(); i++) {
					if((fileNames.get(i).toLowerCase()).contains(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nopIn.toLowerCase()+"_"))
					{
					if(fileNames.get(i)!=null)
					{
						if(fileNames.get(i).length()>=18)
						{
					// Takes the last 18 characters and keeps their first 14, so the final four,
					// such as ".jpg", are dropped. For a 30-character name the key is characters
					// 12 to 25.
					String result = fileNames.get(i).substring(fileNames.get(i).length()-18);
							String s = result.substring(0, 14);
						photoKeys.add(s);
						}
					}
					}
				}
	   return photoKeys;
}


/**
 * Queues the text line by line on the given engine, starting at line index. It keeps
 * JsGuideV.ttsIndex pointing at the next line to speak, so play can resume there. Each line's
 * utterance id is its line number.
 */
private void speakFrom(String text, int index, final TextToSpeech textToSpeech) {
	Log.d("JS", "CFP_speech__0_index = " + index);
spokenCount = 0;
// Splits on any run of CR and LF, so blank lines give no empty items: "A\r\nB\n\nC" becomes three
// lines, with lastIndex 2. Starting at index 1 queues "B" as id "1" and "C" as id "2". When "C"
// completes, ttsIndex becomes 3, which is past lastIndex, so it goes back to 0.
final String[] splittedText = text.split("[\\r\\n]+");
final int lastIndex = splittedText.length - 1;
Log.d("JS", "CFP_speech__1_index length= " + lastIndex);

		// An index above lastIndex queues nothing. QUEUE_ADD keeps the lines in order behind
		// anything already queued on this engine.
		for (int i = index; i <= lastIndex; i++) {
			     Log.d("JS", "CFP_speech__2_index = "+index+" text = "+ splittedText[i]);
			      try {
					 final String cmdmsg = splittedText[i];

					 HashMap<String, String> params = new HashMap<String, String>();

					 params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(i));
				     textToSpeech.speak(cmdmsg, TextToSpeech.QUEUE_ADD, params);
					 
			         Log.d("JS", "CFP_speech__3 speak_index = " + i);
			         // each finished line moves the resume position to the line after it
			         textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                        // The same kind of listener is set again for every line, and each setter
                        // call replaces the previous one. Each listener captures lastIndex from
                        // this call.
                        @Override
                        public void onUtteranceCompleted(String utteranceId) {
                            try{
			         Log.d("JS", "CFP_speech__3 speak_Completed = " +Integer.parseInt(utteranceId));
			         spokenCount = spokenCount+1;
					 // Sets the shared index to the line after the completed one, only while
					 // speaking (ttsCurrent 1): the lines that a pause, rewind or stop drops are
					 // reported too and must not move it. After the last line it goes back to 0.
					 if(JsGuideV.ttsCurrent==1){JsGuideV.ttsIndex=Integer.parseInt(utteranceId)+1;}
					 if(JsGuideV.ttsIndex>lastIndex){JsGuideV.ttsIndex=0;}
                            Log.d("JS", "CFP_speech__3 speak_Completed JsGuideV.tts_index " + JsGuideV.ttsIndex+"utteranceNbre= "+spokenCount);
                            }
                            catch(NumberFormatException nfe)
                            {
								// An utterance id that is not a number resets the resume position
								// to the first line.
								JsGuideV.ttsIndex=0;
                                System.out.println("Could not parse " + nfe);
                            }

                        }
                    });

			      }
			      catch(Exception e)
			      {
			    	  // Any failure while queuing ends the loop, so later lines are not queued.
			    	  break;
			      }
				Log.d("JS", "CFP_speech__2_index = "+ JsGuideV.ttsIndex);
				
			}
}
	
	
	
	/**
	 * Shrinks an image so that neither side exceeds 4096 pixels, keeping the aspect ratio. An
	 * image already within the limit is returned as the same instance, and null is returned if
	 * scaling throws.
	 */
	public Bitmap scaleBitmap(final Bitmap image) {
		final int MAX_SIZE_IN_PIXEL = 4096;

		final int height = image.getHeight();
		final int width = image.getWidth();
    int preferredWidth = width, preferredHeight = height;
 Log.d("JS", "CFP__bitmapScaled init "+width+" x "+   height);
		if(width<=MAX_SIZE_IN_PIXEL && height<=MAX_SIZE_IN_PIXEL) {
	
			Log.d("JS", "CFP__bitmapScaled 0 "+width+" x "+   height);
			 return image;
		}

		// The width is fitted first: 8000 x 2000 has ratio 4.0, which gives 4096 x 1024.
		if ( image.getWidth() > MAX_SIZE_IN_PIXEL) {
			preferredHeight = Math.round(MAX_SIZE_IN_PIXEL / ((float) image.getWidth() / image.getHeight()));
			preferredWidth = MAX_SIZE_IN_PIXEL; 
		}
		// Reached when the image was tall to begin with, or is still too tall after the width
		// step. The width is then derived from the original ratio: 3000 x 6000 skips the width
		// step and becomes 2048 x 4096.
		if ( preferredHeight > MAX_SIZE_IN_PIXEL)
		{
			preferredWidth = Math.round(MAX_SIZE_IN_PIXEL * ((float) image.getWidth() / image.getHeight()));
			preferredHeight = MAX_SIZE_IN_PIXEL; 
		}
		Bitmap scaledBitmap = null;
 try{
		// The last argument turns off bilinear filtering, so scaling samples the nearest pixels.
		scaledBitmap = Bitmap.createScaledBitmap(image, preferredWidth, preferredHeight, false);
 
 Log.d("JS", "CFP__bitmapScaled end "+preferredWidth+" x "+   preferredHeight);
 }
 catch(Exception e)
 {
  return null;
 }
		return scaledBitmap;
	}
	
	/**
	 * Answers ACTION_DRAG_STARTED: only drags whose clip description carries text/plain are
	 * accepted. Returning false there means this view receives no further events for that drag.
	 */
	boolean canAcceptDrop(DragEvent event) {
		ClipDescription description = event.getClipDescription();
		if (description != null) {
			return description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
		}
		return false;
	}

	/**
	 * Handles the drop. Returns true if successful, false otherwise.
	 * @param event the DragEvent
	 * @return true if successful, false otherwise.
	 */
	boolean handleDrop(DragEvent event, ImageView imageView) {
		ClipData clipData = event.getClipData();
		if (clipData == null || clipData.getItemCount() <= 0) {
			return false;
		}
		CharSequence dragContent = clipData.getItemAt(0).getText();
		if (dragContent == null) {
			return false;
		}
		// StringTokenizer treats each character of "||" as a delimiter and skips empty tokens. So
		// "3||7", "3|7" and "|3|7|" all give the two tokens "3" and "7".
		StringTokenizer tokenizer = new StringTokenizer(dragContent.toString(), "||");
		if (tokenizer.countTokens() != 2) {
			return false;
		}
		try {
			// Both tokens must parse as int, but their values are not kept.
			Integer.parseInt(tokenizer.nextToken());
			Integer.parseInt(tokenizer.nextToken());
		} catch (NumberFormatException e) {
			return false;
		}
		// A valid drop has no place code attached and the pair names no place here, so the page
		// shows its own place again.
		showEntry(nopCode);

		return true;
	}

	
	/**
	 * Returns one entry of the raw resource named fileName. The whole resource is read byte by
	 * byte and decoded as Windows-1252. The entry is the text between the marker "______" plus
	 * placeName and the next "______"; DOTALL lets it span lines, and the lazy group stops at the
	 * first following marker. With no match, the place name itself is returned.
	 */
	public CharSequence loadRawText(String placeName, String fileName) {
	    // Read text from file
	       ByteArrayOutputStream outputStream 
	         = new ByteArrayOutputStream(); 

	        // looks up the raw resource by its name
	       int rawId = getResources()
	       .getIdentifier(fileName,"raw", "com.js.guide.firenze");
	       // getIdentifier returns 0 when no raw resource has that name. openRawResource then
	       // throws Resources.NotFoundException, which the IOException handler below does not
	       // catch.
	       InputStream inputStream = getResources()
	       .openRawResource(rawId);

	       int i;
	       try {
	          i = inputStream.read();
	          while (i != -1)
	         {
	            outputStream.write(i);
	             i = inputStream.read();
	         }
	          inputStream.close();
	         
	        
	      } 
	       catch (IOException e) {
	          // On a read error, the bytes read so far are still decoded and searched.
	          e.printStackTrace();
	      }

	       // convert byte [] to String
	       // format specified to accommodate French accents
	       String rawText = null;
	    try {
	      rawText = outputStream.toString("Windows-1252");
	} catch (UnsupportedEncodingException e) {
	   e.printStackTrace();
	   // A charset the platform lacks leaves a single space, which matches no marker.
	   rawText = " ";
	}

	   // the entry lies between "______<name>" and the next "______"
	   Pattern pattern = Pattern.compile(Pattern.quote("______"+placeName)+"(.*?)"+Pattern.quote("______"),Pattern.DOTALL);
	   Matcher matcher = pattern.matcher(rawText);
	   String entryText = placeName;
	   if (matcher.find())
	     {
	     entryText = matcher.group(1);
	 }

	     // Restaurant and shop entries (menuType 2 and 4) get the iplus string appended, even when
	     // no entry matched.
	     if(JsGuideV.menuType==2||JsGuideV.menuType==4){
	      entryText+=getString(R.string.iplus);
	     }
	    Log.d("JS", "CFP TextInAsset Fin Routine"+ entryText);

	   return entryText;
	}

	
	

/**
 * Draws place nop into the page already inflated by onCreateView. It puts the name into
 * textViewVar, sets the guide picture when guide mode or a restaurant or shop allows it, fills the
 * opening-hours line for sites and tours, and fills the long description. Sites and tours take
 * their texts from DataRepository and PoiDatabase2, while restaurant and shop descriptions come
 * from one raw file per language.
 */
void showEntry(String nop) {
	defaultPrefs = PreferenceManager
			.getDefaultSharedPreferences(getActivity());

	  AppSettings appSettings = new AppSettings(MyApplication.getAppContext());
	  // onCreate and onCreateView make the same save-or-load choice on startDelay, each time
	  // before DataRepository.ensureDatabaseReady.
	  if(JsGuideV.startDelay == 5){
	  appSettings.saveSettings();}
	  else{
		  appSettings.loadSettings();

	  }
	  
	  DataRepository.ensureDatabaseReady();
	String getEntry = "none";
	int option = JsGuideV.choiceCode;

	// menuType 1 reads the site name, and every other value first gets a single space. Types 2, 3
	// and 4 then overwrite it, so only a menuType outside 1 to 4 keeps the space.
	if(JsGuideV.menuType == 1)
	{
		
	getEntry = DataRepository.getSiteNfrByNop(nop);
	}
	else{
		getEntry = " ";
	}
	if(JsGuideV.menuType == 2)
	{
	getEntry= DataRepository.getRestNfrByNop(nop);
	}
	
	if(JsGuideV.menuType == 3)
	{
	getEntry= DataRepository.getSiteNfrByNop(nop);
	}
	
	if(JsGuideV.menuType == 4)
	{
	getEntry= DataRepository.getShopNfrByNop(nop);
	}


	Log.d("JS", "ContentFrag0____getEntry__"+getEntry+"  mode= " +JsGuideV.albumMode);


    // Only U+0092 is mapped here, to an apostrophe. cleanText covers more of the range and is
    // applied to the description below.
    getEntry = Normalizer.normalize(getEntry, Form.NFD);
	getEntry = getEntry.replaceAll("\\x92", "'");
    ((TextView) contentView.findViewById(R.id.textViewVar)).setMovementMethod(new ScrollingMovementMethod());
    ((TextView) contentView.findViewById(R.id.textViewVar)).setText(getEntry);
	// An open action mode belongs to the previous entry, so it is closed before the text changes.
	if (actionMode != null) {
		actionMode.finish();
	}

	if (currentBitmap != null) {
		currentBitmap.recycle();
	}
	Bitmap bitmap=null;
	Resources res=getResources();
	int id =0;
	 // Guide drawable name: for place "pontneuf" it is the city prefix followed by "pontneuf_img".
	 // getIdentifier gives 0 when no drawable has that name.
	 String keyword1 = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nop + "_img";

	// The guide image is set only in guide mode (albumMode 0) or for restaurants and shops. In
	// album mode the photo on screen is left as it is.
	if(JsGuideV.albumMode==0||JsGuideV.menuType==2||JsGuideV.menuType==4)
	{
		  id = res.getIdentifier(keyword1, "drawable", "com.js.guide.firenze");
		bitmap =BitmapFactory.decodeResource(getResources(), id);
	((ImageView) contentView.findViewById(R.id.image)).setImageBitmap(bitmap);

			 Log.d("JS", "CFP_lastFotoSeen 5"+imageName);
			 imageName = keyword1;
			 // shownPictureIsPhoto 0 records that the picture of the page on screen is a bundled guide image whose
			 // name is in shownGuideImageName. The album view sets 1 and uses shownPhotoName.
			 if (getUserVisibleHint()) {
				 JsGuideV.shownGuideImageName = imageName;
				 JsGuideV.shownPictureIsPhoto = 0;
			 }
	}

defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Runs for sites and tours only, and only while the "opening" preference is on, which it is by
    // default.
    if(JsGuideV.menuType == 1||JsGuideV.menuType == 3)
    {
	Boolean opening =defaultPrefs.getBoolean("opening", true);	if( opening)
    {
    String subtitle = PoiDatabase2.getOpeningsText(nop);
    String iframe = PoiDatabase2.getSitesMapPlug(nop);
    String iframe1="";
// A map value longer than two characters adds the illustrated_map label to the line.
if(iframe.length()>2){iframe1 = getString(R.string.illustrated_map);}
    Log.d("JS", "CFP_______subtitle__1___"+subtitle);
    		// The line is shown when the hours text is longer than three characters or the map
    		// label is present. Otherwise the view's height is set to 0 to collapse it.
    		if (subtitle.length()>3 ||iframe1.length()>3 ) 
    		{
    			subtitle = Normalizer.normalize(subtitle, Form.NFD);
    			
    			subtitle+=iframe1;
					subtitle = subtitle.replaceAll("\\x80", "€");
    			((TextView) contentView.findViewById(R.id.cf_subtitle)).setText(subtitle);
    		Log.d("JS", "CFP_subtitle_card___1__"+subtitle);}
    		else{
    	((TextView) contentView.findViewById(R.id.cf_subtitle)).getLayoutParams().height=0;
    	Log.d("JS", "CF_opening hours___0_null_"+nop);}
    }
    }
   
       	lastPlace = nop;
    	 
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

String description = "";
    if(JsGuideV.menuType == 1||JsGuideV.menuType == 3)
    {
		// Sites and tours take the description from PoiDatabase2 by lastPlace, which was just set
		// to nop.
		description = Normalizer.normalize(PoiDatabase2.getTextByNop(lastPlace), Form.NFD);
		description = description.replaceAll("\\x92", "'");
	Log.d("JS", "CF_selectTextInAsset___1__"+nop);
    }
    else
    {
    // Other types read a raw file named by kind and language, for example "restaus_fr" for a
    // restaurant with promoLanguage "fr". "sites" is used for any type that is not 2 or 4.
    String rawFileKind = "sites";
    if(JsGuideV.menuType==2)
    { 
    rawFileKind= "restaus";	
    }
    if(JsGuideV.menuType==4)
    {
    rawFileKind= "shops";	
    }
    	String rawFileName  = rawFileKind+"_"+ JsGuideV.promoLanguage;
    	Resources res1 = getResources();
    	int rawId = res1.getIdentifier(rawFileName, "raw", "com.js.guide.firenze");
    	try {
    		// Opening and closing the resource at once makes a missing file fail here with
    		// Resources.NotFoundException; only IOException is caught.
    		getResources().openRawResource(rawId).close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
description = loadRawText(lastPlace, rawFileName).toString();
    	// Drops the first two characters of the entry. When the marker line ends in CR LF, those
    	// two characters are the line break.
    	description = description.substring(2);
    }	
    	
    	// Descriptions from both sources go through cleanText.
    	description=cleanText(description);
		((TextView)contentView.findViewById(R.id.textDescription)).setMovementMethod(new ScrollingMovementMethod());
    	((TextView)contentView.findViewById(R.id.textDescription)).setText(description);
	Log.d("JS", "CF1.05");		
}


/**
 * Runs before onCreateView. It resets the page to guide mode, creates the analytics instance, and
 * prepares the settings and the database. It may then leave for JsGuideV instead of showing
 * anything; otherwise it styles the action bar.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	
	// albumMode 0 is guide mode and siteIndex follows it. So each new page starts on guide
	// pictures, even if album mode was on for the previous page.
	JsGuideV.albumMode =0;
	JsGuideV.siteIndex =0;
	

	analytics = FirebaseAnalytics.getInstance(getActivity());

	
	Log.d("JS", "CFP_onCreate_1_tce_"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
	getActivity();

	  AppSettings appSettings = new AppSettings(MyApplication.getAppContext());
	  if(JsGuideV.startDelay == 5){
	  appSettings.saveSettings();}
	  else{
		  appSettings.loadSettings();

	  }
	  
	  DataRepository.ensureDatabaseReady();

	  // menuType 0 means no list was chosen. The menu fields are set to the site list, JsGuideV is
	  // started and this activity is finished; the return skips the action bar setup.
	  if(JsGuideV.menuType == 0)
	  {
		  JsGuideV.menuType = 1;
		  JsGuideV.choiceCode = 1;
		  JsGuideV.stepCode = 0;
		  Intent intentRet = new Intent(getActivity(),JsGuideV.class);
		  startActivity(intentRet);
		  Log.d("JS", "CFP__2__finish__");
		  getActivity().finish();
		  Log.d("JS", "CFP__2__finish__");
		  return;
	  }
	  
	  // A pending back press is consumed: the counter goes back to 0 and the user is sent to
	  // JsGuideV in the same way.
	  if(JsGuideV.backPressCount ==1){
		  JsGuideV.backPressCount = 0;
		  Intent intentRet = new Intent(getActivity(),JsGuideV.class);
		  startActivity(intentRet);
		  Log.d("JS", "CFP__3__finish__");
		  getActivity().finish(); 
		  return;
	  }

	  String getEntry = null;

/////liste quartier
	if(JsGuideV.menuType == 1 &&JsGuideV.choiceCode != 2)
	getEntry = DataRepository.getCategories("sites") [JsGuideV.quartierId];

	 // For list views (choiceCode not 2) the entry is the category name at index quartierId in the
	 // category array for the type. choiceCode 2 uses the nearby-list label instead. getEntry is
	 // only logged.
	 if(JsGuideV.menuType == 2 &&JsGuideV.choiceCode != 2)
	 getEntry = DataRepository.getCategories("restaus") [JsGuideV.quartierId];
	 
	 
	 if(JsGuideV.menuType == 4 &&JsGuideV.choiceCode != 2)
	 getEntry = DataRepository.getCategories("shops") [JsGuideV.quartierId];
	
	 ///// list proxi
	
	if(JsGuideV.menuType == 1 &&JsGuideV.choiceCode==2)
		 getEntry =getString(R.string.sites_proxi);
	
	if(JsGuideV.menuType == 2 &&JsGuideV.choiceCode==2)
		 getEntry =getString(R.string.restaus_proxi);	
	 
	// Tours use the tour name from tourId, whatever choiceCode is.
	if(JsGuideV.menuType == 3)
		 getEntry ="Tour n°"+DataRepository.getTourNameById(JsGuideV.tourId);	
	
	if(JsGuideV.menuType == 4&&JsGuideV.choiceCode==2)
		 getEntry =getString(R.string.shops_proxi);	
	
	 Log.d("JS", "CFP____getEntry__"+getEntry);

	 // This is the framework action bar, not a support one. Every page sets the logo icon and the
	 // same light background colour.
	 ActionBar actionBar = getActivity().getActionBar();
     actionBar.setDisplayShowTitleEnabled(true);
     actionBar.setDisplayUseLogoEnabled(true);
     actionBar.setDisplayShowHomeEnabled(true);
     actionBar.setIcon(R.drawable.logo);
     actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffeeb7")));
}




// The pager marks the page on screen visible: Share sends that page's guide picture.
@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	// A set contentView means onCreateView ran, so imageName is this page's picture. In album mode
	// the shared photo name is left to the album branch of the camera button.
	if (isVisibleToUser && contentView != null && JsGuideV.albumMode == 0) {
		JsGuideV.shownGuideImageName = imageName;
		JsGuideV.shownPictureIsPhoto = 0;
	}
}

/**
 * Reads the page arguments, then fills the default place code and the shared ids. It builds the
 * page header and buttons, registers the listeners and finally draws the entry with showEntry,
 * which needs contentView set here first. It also shuts down and replaces the static speech
 * engine.
 */
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		JsGuideV.albumMode =0;
		JsGuideV.siteIndex =0;
	 

		  AppSettings appSettings = new AppSettings(MyApplication.getAppContext());
		  if(JsGuideV.startDelay == 5){
		  appSettings.saveSettings();}
		  else{
			  appSettings.loadSettings();

		  }
		  
		  DataRepository.ensureDatabaseReady();
		// The arguments bundle must be present. A missing "nop" or "id" reads as null, and a
		// missing "nok" or "index" reads as 0.
		nopCode = getArguments().getString("nop");
		tourIndex = getArguments().getInt("nok");
		final String idCode = getArguments().getString("id");

		index = getArguments().getInt("index");
		
		Log.d("JS", "CFP_onCreate_View_"+" 0  nop="+nopCode +"  id="+idCode+"  index="+index);
		Log.d("JS", "CFP__onCreateview _0000_"+nopCode+"  nok=  "+tourIndex+"  index=  "+index);
		Log.d("JS", "CF_onCreate_000view0_tce_"+JsGuideV.menuType+"_"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
		// option is only logged below.
		final int option = JsGuideV.choiceCode;

		
		// default place per city when none was passed
		if(JsGuideV.cityIndex==1){
		//venezia	
			
			if(nopCode==null&&JsGuideV.menuType==1)
			{
				nopCode="sanmarco";
			}
			if(nopCode==null&&JsGuideV.menuType==3)
			{
				nopCode="sanmarco";
			}
			if(nopCode==null&&JsGuideV.menuType==2)
			{
				nopCode="florian";
			}
			if(nopCode==null&&JsGuideV.menuType==4)
			{
				nopCode="nardi";
			}
			
		}

		if(JsGuideV.cityIndex==2){
			//paris	
		
				
				if(nopCode==null&&JsGuideV.menuType==1)
				{
					nopCode= "pontneuf";
				}
				if(nopCode==null&&JsGuideV.menuType==3)
				{
					nopCode="pontneuf";
				}
				if(nopCode==null&&JsGuideV.menuType==2)
				{
					nopCode="brasserielipp";
				}
				if(nopCode==null&&JsGuideV.menuType==4)
				{
					nopCode="librairiegibertjeune";
				}
				
			}
		
		

		if(JsGuideV.cityIndex==3){
			//new york;	
		
				if(nopCode==null&&JsGuideV.menuType==1)
				{
					nopCode= "timessquare";
				}
				if(nopCode==null&&JsGuideV.menuType==3)
				{
					nopCode="timessquare";
				}
				if(nopCode==null&&JsGuideV.menuType==2)
				{
					nopCode="sardis";
				}
				if(nopCode==null&&JsGuideV.menuType==4)
				{
					nopCode="macys";
				}
				
			}
			
		
		
		// After the per-city defaults, nopCode is still null only when no argument was given and
		// the city is not 1, 2 or 3, or menuType is outside 1 to 4.
		Log.d("JS", "CF_onCreate_2_tce_"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
		
		// siteId becomes the database id of this place. Sites and tours always look it up, but
		// restaurants and shops do so only for list views (choiceCode below 2); on a nearby list
		// the previous siteId stays.
		if(JsGuideV.menuType == 1||JsGuideV.menuType == 3)
		{JsGuideV.siteId =  DataRepository.getSiteByNop(nopCode).getId();
		Log.d("JS", "CFP_5___"+JsGuideV.siteId);
		}
		if(JsGuideV.menuType == 2 && JsGuideV.choiceCode < 2)
		{
		Log.d("JS", "CF_onCreate__nop_"+ nopCode+"_choix_"+option+"__");
		JsGuideV.siteId =   DataRepository.getRestByNop(nopCode).getId();
		}

		if(JsGuideV.menuType == 4 && JsGuideV.choiceCode < 2)
		{
		Log.d("JS", "CF_onCreate__shops nop_"+ nopCode+"__"+option+"__");
		JsGuideV.siteId =   DataRepository.getShopByNop(nopCode).getId();
		}

			// iconCode is the stored preference flag of the place. Further down, 1 or 0 picks the
			// pref button's background, and any other value changes nothing.
			int iconCode =0;
			Log.d("JS", "ContentFrag____buttons__"+ nopCode+JsGuideV.menuType);
			if(JsGuideV.menuType == 1)
			iconCode =  DataRepository.getSitePrefByNop(nopCode);
			
			if(JsGuideV.menuType == 2)
				iconCode =  DataRepository.getRestPrefByNop(nopCode);
			
			if(JsGuideV.menuType == 3)
				iconCode =  DataRepository.getSitePrefByNop(nopCode);
			
			if(JsGuideV.menuType == 4)
				iconCode =  DataRepository.getShopPrefByNop(nopCode);

	// With attachToRoot false, the inflated layout itself is returned, and the fragment host adds
	// it to container.
	final View rootView = inflater.inflate(R.layout.content_pager, container, false);
	contentView = rootView;

	final TextView title = (TextView) rootView.findViewById(R.id.textView2);
	final ImageView imageView=(ImageView) rootView.findViewById(R.id.image);
	

	rootView.setDrawingCacheEnabled(false);
	final Button mapButton = (Button) rootView.findViewById(R.id.button_map);
	final Button prefButton = (Button) rootView.findViewById(R.id.button_pref);
	final Button camButton = (Button) rootView.findViewById(R.id.button_cam);
	final Button bspeak = (Button) rootView.findViewById(R.id.button_speak);
	final Button subwayButton = (Button) rootView.findViewById(R.id.button_subway);
	final Button btel = (Button) rootView.findViewById(R.id.button_tel);
	final Button bstop = (Button) rootView.findViewById(R.id.button_stop);
	final Button brewind = (Button) rootView.findViewById(R.id.button_rewind);
	final Button bplay = (Button) rootView.findViewById(R.id.button_play);
	final Button bpause = (Button) rootView.findViewById(R.id.button_pause);
	final LinearLayout media = (LinearLayout) rootView.findViewById(R.id.media);

	// media controls stay hidden until speech starts
	final LayoutParams params = media.getLayoutParams();
	// The listeners keep this same LayoutParams object. They switch its height between 0 and 100
	// pixels and call setLayoutParams so the row is laid out again.
	params.height = 0;

	// On site and tour pages the camera button shows the number of guide pictures, or "1" when
	// that count is 0.
	if(JsGuideV.menuType == 1||JsGuideV.menuType == 3) {
		subwayButton.setBackgroundResource(R.drawable.map_plus);
		camButton.setBackgroundResource(R.drawable.camera);
		camButton.setVisibility(View.VISIBLE);
		if (JsGuideV.siteIndex == 0) {
			picCount = DataRepository.getSitePictureCountByNop(nopCode);
			camButton.setText(String.valueOf(picCount));
			if(picCount==0)
				camButton.setText("1");
		}
	}

	String caption=null;
	// For list views the title is the caption of the first picture. captionSuffix starts empty, so
	// the caption is stored under the bare place code. A caption of one character or less falls
	// back to the district name.
	if((JsGuideV.menuType == 1 ||JsGuideV.menuType == 2||JsGuideV.menuType == 4)&&JsGuideV.choiceCode != 2)
	{
	Log.d("JS", "ContentFrag____cat__"+nopCode);
	caption=PoiDatabase2.getCaption( nopCode + captionSuffix );
	caption=cleanText(caption);

	if(caption.length()>1)
	{
		title.setText(caption);
	}
	else
	{
	title.setText(getString(R.string.quartier)+DataRepository.getDistrictByNop( nopCode , JsGuideV.menuType));
	}
	}

	// Nearby lists show the list label and the time stored in nearbyListTime instead.
	if(( JsGuideV.menuType == 1||JsGuideV.menuType == 2||JsGuideV.menuType == 4)&&JsGuideV.choiceCode == 2)
	{
		title.setText(getString(R.string.sites_proxi) + "  "+getString(R.string.a)+"  " +JsGuideV.nearbyListTime);
	}
	
	if(JsGuideV.menuType == 3)
	{
		title.setText("Tour n° "+JsGuideV.tourId );
	}
	
	// Restaurant and shop pages have no speech or camera buttons, and cityIndex 6 also hides the
	// subway button.
	if(JsGuideV.menuType == 2||JsGuideV.menuType == 4)
	{
	bspeak.setVisibility(View.GONE);
	camButton.setVisibility(View.GONE);
		if(JsGuideV.cityIndex==6){
			subwayButton.setVisibility(View.GONE);
		}
	}
	
	// When the user photo feature is off for this city (myPicsOnOff 0) and guide pictures exist,
	// the camera button shows their count.
	if((JsGuideV.menuType == 1||JsGuideV.menuType == 3)&&DataRepository.getSitePictureCountByNop(nopCode)!=0&&Splash.myPicsOnOff[JsGuideV.cityIndex]==0)
	{   camButton.setVisibility(View.VISIBLE);
		camButton.setBackgroundResource(R.drawable.camera);
		picCount = DataRepository.getSitePictureCountByNop(nopCode);
		camButton.setText(String.valueOf(picCount));
		}

	if(iconCode ==1)
	{
		prefButton.setBackgroundResource(R.drawable.choix_ico);
		Log.d("JS", "ContentFrag____change button__"+ nopCode+iconCode);
	}

	if(iconCode ==0)
	{
		prefButton.setBackgroundResource(R.drawable.choix_off_ico);
		Log.d("JS", "ContentFrag____change button_pref_"+ nopCode+iconCode);
	}	


	// ttsCurrent 2 is the paused state set by pause and rewind. A page built while speech is
	// paused hides its speak button.
	if(JsGuideV.ttsCurrent==2)
	{
		bspeak.setVisibility(View.GONE);
	}	

	
	

	// For a site list page with choiceCode 1, stepCode 0, siteId 12, tourId 0 and place
	// "pontneuf", this logs screen "CFP_0_1" with detail "1__1_0_12_0_pontneuf".
	screenName = "CFP_0" + "_" + JsGuideV.menuType;
	analyticsType = JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId
	+ "_" + JsGuideV.tourId + "_" + nopCode;
	Log.d("JS", "f" + screenName + " f_type " + analyticsType);
	JsGuideV.logSelectContent(null, screenName, analyticsType, analytics);

	// long click on the camera switches between guide pictures and the user's photo album
	camButton.setOnLongClickListener(new View.OnLongClickListener() {

		// Acts only when the user photo feature is on for this city (myPicsOnOff 1). It resolves
		// the place id the way a tap does, then switches between guide and album mode. It returns
		// false in every path except the redirect for id 0.
		@Override
		public boolean onLongClick(View view) {
			Log.d("JS", "ContentFrag00__olcl__find buttons_myPics_onoff =_"+Splash.myPicsOnOff[JsGuideV.cityIndex]);
			if(Splash.myPicsOnOff[JsGuideV.cityIndex]==1){
			lastId=0;
			try {
				// Each type looks up its own table. On success, siteId and currentNop record this
				// place for other screens.
				if (JsGuideV.menuType == 1 || JsGuideV.menuType == 3) {
					lastId = DataRepository.getSiteIdOrZeroByNop(nopCode);
					JsGuideV.siteId = lastId;
					JsGuideV.currentNop = nopCode;
				}
				if (JsGuideV.menuType == 2) {
					lastId = DataRepository.getRestIdOrZeroByNop(nopCode);
					JsGuideV.siteId = lastId;
					JsGuideV.currentNop = nopCode;
				}
				if (JsGuideV.menuType == 4) {
					lastId = DataRepository.getShopIdOrZeroByNop(nopCode);
					JsGuideV.siteId = lastId;
					JsGuideV.currentNop = nopCode;
				}

				screenName = "CFP_lcl_myPhotos";
				analyticsType = JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId
						+ "_" + JsGuideV.tourId + "_" + nopCode+" lastId_"+lastId;
				Log.d("JS", "f" + screenName + " f_type " + analyticsType);
				JsGuideV.logSelectContent(null, screenName, analyticsType, analytics);
			}
			catch (Exception e)
			{

				Log.d("JS", "ContentFrag00__olcl_ exception  nop="+nopCode+" type= " +JsGuideV.menuType+"  currentNop = "+JsGuideV.currentNop);
				// When a lookup throws, the place code is taken from currentNop, the last one a
				// listener stored, and the id is read again without updating siteId.
				nopCode=JsGuideV.currentNop;
				if (JsGuideV.menuType == 1 || JsGuideV.menuType == 3) {
					lastId = DataRepository.getSiteIdOrZeroByNop(nopCode);
				}
				if (JsGuideV.menuType == 2) {
					lastId = DataRepository.getRestIdOrZeroByNop(nopCode);

				}
				if (JsGuideV.menuType == 4) {
					lastId = DataRepository.getShopIdOrZeroByNop(nopCode);
				}
			}
         // An id of 0 means the place is not in its table. The menu fields are reset to the site
         // list and JsGuideV is started, without finishing this activity.
         if(lastId==0)
		 {
			 Log.d("JS", "CFP____ocl_ exception 1"+JsGuideV.siteId+ "nop ="+nopCode);
			 JsGuideV.menuType = 1;
			 JsGuideV.choiceCode = 1;
			 JsGuideV.stepCode = 0;
			 JsGuideV.backPressCount = 0;

			 Intent intentRet = new Intent(getActivity(), JsGuideV.class);
			 getActivity().startActivity(intentRet);
			 return true;
		 }

			if (view.getId() == R.id.button_cam) {

					Log.d("JS", "CFP_click long sur camera_init___"+JsGuideV.albumMode);
					ActionBar actionBar = getActivity().getActionBar();
					// A place with no user photos stays in its current mode and shows a toast near
					// the top of the screen, 200 pixels down.
					if(DataRepository.getSiteUserPicCountByNop(nopCode)==0){
						Toast toast = Toast.makeText(getActivity(), getString(R.string.no_myphotos), Toast.LENGTH_LONG);
						View view2 = toast.getView();
						view2.setBackgroundColor(Color.parseColor("#ffab91"));
						TextView text = (TextView) view2.findViewById(android.R.id.message);
						text.setTextColor(Color.BLACK);
						toast.setGravity(Gravity.TOP, 0, 200);
						toast.show();
					}
					else if(JsGuideV.albumMode==0)
					{
						// On API 23 and later the storage permission must be granted at run time.
						// Earlier versions grant it at install time, so on them the mode always
						// switches.
						if ((hasStoragePermission() &&Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)||Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

							Log.d("JS", "CFP_onpasse en mode album Transient_" + JsGuideV.albumMode);

							// albumMode 1 is album mode. siteIndex follows it, and the share
							// button is shown only in this mode.
							JsGuideV.albumMode = 1;
							JsGuideV.siteIndex = 1;

							// The try covers a missing custom view or share button. The mode
							// switch has already happened before it.
							try {
								shareButton = (Button) actionBar
										.getCustomView().findViewById(R.id.button_share);
								shareButton.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else
						{
							Log.d("JS", "CFP_mode album_permission not allowed" +JsGuideV.albumMode);
							Toast.makeText(getActivity(), getString(R.string.change_perm), Toast.LENGTH_LONG).show();
						}
					}
					else {
						// Leaving album mode restores the guide colour and title, and puts the
						// guide picture count back on the button, or "1" when the count is 0.
						actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffeeb7")));
						actionBar.setTitle(getString(R.string.app_name) + " - " + "Guide");
						JsGuideV.albumMode = 0;
						JsGuideV.siteIndex = 0;
						picCount = DataRepository.getSitePictureCountByNop(nopCode);
						if (picCount == 0) {

							camButton.setText("1");
						} else {
							camButton.setText(String.valueOf(picCount));
						}
						try {
							shareButton = (Button) actionBar
									.getCustomView().findViewById(R.id.button_share);
							shareButton.setVisibility(View.INVISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d("JS", "CFP_onpasse en mode guide_"+JsGuideV.albumMode);
						camButton.setVisibility(View.VISIBLE);
						camButton.setBackgroundResource(R.drawable.camera);
					}


			}

	}
		return false;
	}
});

	// Builds the action bar title with the same rules as the page title: the district for list
	// views, the nearby label for choiceCode 2 and the tour name for tours. A custom view without
	// a title view leaves titleView null, and the setText below then throws into its own catch.
	ActionBar actionBar = getActivity().getActionBar();
	this.title = " ";
	TextView titleView = null;
	try {
		titleView = (TextView) actionBar.getCustomView().findViewById(R.id.titre);
	} catch (Exception e) {
		e.printStackTrace();
	}
	Log.d("JS", "CFP__nop=" + nopCode + "___idQuartier=" + JsGuideV.quartierId);
	if (JsGuideV.choiceCode != 2) {
		if (JsGuideV.menuType == 1 || JsGuideV.menuType == 2 || JsGuideV.menuType == 4) {
			this.title = getString(R.string.quartier) + DataRepository.getDistrictByNop(nopCode, JsGuideV.menuType);
		}
	}
	if (JsGuideV.menuType == 1 && JsGuideV.choiceCode == 2) {
		this.title = getString(R.string.sites_proxi);
	}
	if (JsGuideV.menuType == 2 && JsGuideV.choiceCode == 2) {
		this.title = getString(R.string.restaus_proxi);
	}
	if (JsGuideV.menuType == 3) {
		this.title = "Tour n°" + DataRepository.getTourNameById(JsGuideV.tourId);
	}
	if (JsGuideV.menuType == 4 && JsGuideV.choiceCode == 2) {
		this.title = getString(R.string.shops_proxi);
	}
	try {
		titleView.setText(this.title);
	} catch (Exception e) {
		e.printStackTrace();
	}

	// The previous page's engine is shut down before the static reference is replaced.
	if (textToSpeech != null) {
		textToSpeech.shutdown();
	}
	// The init callback reads the static field, not this engine, so if another page has already
	// replaced the engine, the newer one is configured. The language starts as UK English and is
	// replaced for promoLanguage "fr", "en" or "it"; any other value keeps UK. A single space is
	// queued after init, whatever the status.
	textToSpeech = new TextToSpeech(getActivity().getApplicationContext(), new TextToSpeech.OnInitListener() {

		@Override
		public void onInit(int status) {
			if(status != TextToSpeech.ERROR) {
				Log.d("JS", "CFP_tts oninit _"+JsGuideV.ttsCurrent);
				textToSpeech.setLanguage(Locale.UK);
				String lang1 = "fr";
				if(lang1.equals(JsGuideV.promoLanguage))
				{
					textToSpeech.setLanguage(Locale.FRENCH);
					Log.d("JS", "CFP__init tts fr____" + nopCode);
				}
				String lang2 = "en";
				if(lang2.equals(JsGuideV.promoLanguage))
				{
					textToSpeech.setLanguage(Locale.ENGLISH);
				}
				String lang3 = "it";
				if(lang3.equals(JsGuideV.promoLanguage))
				{
					textToSpeech.setLanguage(Locale.ITALIAN);
				}
			}
			if (textToSpeech != null) {
				textToSpeech.speak(" ", TextToSpeech.QUEUE_ADD, null);
			}
		}
	});

	// Shared by all ten page buttons. Each tap first resolves this place's id as the camera long
	// press does, then logs the tap, then acts according to the button's id.
	View.OnClickListener sfragButtonListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		Log.d("JS", "ContentFrag00__ocl__find buttons__");
		lastId = 0;
		try {
			if (JsGuideV.menuType == 1 || JsGuideV.menuType == 3) {
				lastId = DataRepository.getSiteIdOrZeroByNop(nopCode);
				JsGuideV.siteId = lastId;
				JsGuideV.currentNop = nopCode;
			}
			if (JsGuideV.menuType == 2) {
				lastId = DataRepository.getRestIdOrZeroByNop(nopCode);
				JsGuideV.siteId = lastId;
				JsGuideV.currentNop = nopCode;
			}
			if (JsGuideV.menuType == 4) {
				lastId = DataRepository.getShopIdOrZeroByNop(nopCode);
				JsGuideV.siteId = lastId;
				JsGuideV.currentNop = nopCode;
			}
		}
		catch (Exception e)
		{
			Log.d("JS", "ContentFrag00__ocl_ exception  nop="+nopCode+" type= " +JsGuideV.menuType+"  currentNop = "+JsGuideV.currentNop);
            nopCode=JsGuideV.currentNop;
			if (JsGuideV.menuType == 1 || JsGuideV.menuType == 3) {
				lastId = DataRepository.getSiteIdOrZeroByNop(nopCode);
			}
			if (JsGuideV.menuType == 2) {
				lastId = DataRepository.getRestIdOrZeroByNop(nopCode);

			}
			if (JsGuideV.menuType == 4) {
				lastId = DataRepository.getShopIdOrZeroByNop(nopCode);
			}

		}
          if(lastId==0)
		  {
			  Log.d("JS", "CFP____ocl_ exception 1"+JsGuideV.siteId+ "nop ="+nopCode);
			  JsGuideV.menuType = 1;
			  JsGuideV.choiceCode = 1;
			  JsGuideV.stepCode = 0;
			  JsGuideV.backPressCount = 0;

			  Intent intentRet = new Intent(getActivity(), JsGuideV.class);
			  getActivity().startActivity(intentRet);
			  return;
		  }
		
		// btnPressed only names the button for the log. The speak button on a site page, for
		// example, logs screen "CFP_cl_1_speak".
		String btnPressed = "none ?";

        	switch (v.getId()) {

			case R.id.button_map:

				btnPressed = "map";
				break;
			case R.id.button_subway:

				btnPressed = "allPoi";
				break;
			case R.id.button_pref:

				btnPressed = "pref";
				break;
			case R.id.button_cam:

				btnPressed = "cam";
				break;
			case R.id.button_tel:

				btnPressed = "tel";
				break;
			case R.id.button_stop:

				btnPressed = "stop";
				break;
			case R.id.button_rewind:

				btnPressed = "rewind";
				break;
			case R.id.button_play:

				btnPressed = "play";
				break;
			case R.id.button_pause:

				btnPressed = "pause";
				break;
			case R.id.button_speak:

				btnPressed = "speak";
				break;
		

		}
		screenName = "CFP_" + "cl_" + JsGuideV.menuType+"_" + btnPressed ;
		analyticsType = JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId
				+ "_" + JsGuideV.tourId + "_" + nopCode+"_mode= "+JsGuideV.albumMode;
		Log.d("JS", "f" + screenName + " f_type " + analyticsType);
		JsGuideV.logSelectContent(null, screenName, analyticsType, analytics);


		switch (v.getId()) {
		
		// A camera tap shows the next picture. JsGuideV.pictureCounter is shared by every page, so
		// the first picture a tap shows depends on taps made on earlier pages.
		case R.id.button_cam:
			// guide mode: cycle through the bundled pictures
			if(JsGuideV.albumMode == 0) {
			// Only sites and tours read a count here. Restaurants and shops keep picCount at 0, so
			// they always show the main picture.
			if(JsGuideV.menuType == 1 ||JsGuideV.menuType ==3) {
				picCount = DataRepository.getSitePictureCountByNop(nopCode);

				camButton.setVisibility(View.VISIBLE);
				camButton.setBackgroundResource(R.drawable.camera);

			}

			int z;
			// z = counter mod count picks the picture. With 3 pictures and the counter at 4, the
			// tap makes the counter 5 and z 2, so the name is the prefix plus "pontneuf2_img". The
			// next tap gives 6 and z 0, which shows the main picture.
			if(picCount!=0)
			{    JsGuideV.pictureCounter++;
				z = JsGuideV.pictureCounter%picCount;
				Log.d("JS", "CFP_change Pics z=_"+z+"current_="+JsGuideV.pictureCounter+"nbPics_="+picCount);
				if(z == 0)
				{
					
				 imageName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nopCode+"_img";
				imageView.setImageResource(getResources().getIdentifier(imageName, "drawable", "com.js.guide.firenze"));			
				Log.d("JS", "CFP_change Pics 3 z=_"+z+"current_="+JsGuideV.pictureCounter+"nbPics_="+picCount);
			    	
				}
				else 
					{
				
				// z is at least 1 here, so the layered picture is used only when z + 1 equals the
				// order value stored for the place; for order "3" that means z 2. The numbered
				// picture is then drawn over a background drawable named from the place's
				// background value.
				if(z == 0|| z+1 == 
						( Integer.valueOf(DataRepository.getSiteOrderByNop(nopCode)) ) )
				{
	         
				Resources res = getResources();
				 imageName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nopCode+z+"_img";
				 String picPriority = DataRepository.getSiteBackgroundByNopText(nopCode);
				 int id1 = res.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"pic_"+picPriority+"_img", "drawable", "com.js.guide.firenze");
				 int id2 = res.getIdentifier(imageName, "drawable", "com.js.guide.firenze");

				 Drawable bg = res.getDrawable(id1);
				 Drawable fg = res.getDrawable(id2);

				 // LayerDrawable draws layers[0] first, so the numbered picture lies on top of the
				 // background.
				 Drawable[] layers = new Drawable[2];
				 layers[0] = bg;
				 layers[1] = fg;

				 LayerDrawable layerDrawable = new LayerDrawable(layers);
				 Log.d("JS", "CFP super draw"+category);
				imageView.setImageDrawable(layerDrawable);
			
	
				}
			
				else
				{
				
					imageName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nopCode+z+"_img";
					Log.d("JS", "CFP_change Pics 2 z=_"+z+"current_="+JsGuideV.pictureCounter+"nbPics_="+picCount);
				       
					imageView.setImageResource(getResources().getIdentifier(imageName, "drawable", "com.js.guide.firenze"));
							
				}
				}
				JsGuideV.shownGuideImageName = imageName;
			
			JsGuideV.shownPictureIsPhoto = 0;
			
			}
			else
				z=0;
			// With 0 or 1 pictures, z is 0 and the main picture is shown.
			if(picCount ==0||picCount ==1)
			{
			imageName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nopCode+"_img";
			String keyword = imageName;
			imageView.setImageResource(getResources().getIdentifier(keyword, "drawable", "com.js.guide.firenze"));
			Log.d("JS", "CFP_lastFotoSeen 2"+imageName);
			JsGuideV.shownGuideImageName = imageName;
			JsGuideV.shownPictureIsPhoto = 0;
			}
			// The caption key follows the picture: the bare place code for z 0, otherwise the code
			// with z appended.
			captionSuffix = "";
			if(z!=0)
			{
				captionSuffix  = String.valueOf(z);
			}
			
			String caption=PoiDatabase2.getCaption( nopCode + captionSuffix );
			caption=cleanText(caption);
			
			
			Log.d("JS", "CFP_captions z=_"+z+"caption_="+caption+" nop+nopic=  "+nopCode + captionSuffix);
			// A caption longer than one character becomes the title. Otherwise the title falls
			// back by the same rules used when the page was built.
			if(caption.length()>1)
			{
				Log.d("JS", "CFP_captions >0 z=_"+z+"caption_="+caption+" nop=  "+nopCode);
				title.setText(caption);
			}
			else
			{

				if((JsGuideV.menuType == 1 ||JsGuideV.menuType == 2||JsGuideV.menuType == 4)&&JsGuideV.choiceCode != 2)
				{
				Log.d("JS", "ContentFrag____cat__"+nopCode);
				title.setText(getString(R.string.quartier)+DataRepository.getDistrictByNop( nopCode , JsGuideV.menuType));
				}
				
				if(( JsGuideV.menuType == 1||JsGuideV.menuType == 2||JsGuideV.menuType == 4)&&JsGuideV.choiceCode == 2)
				{
					title.setText(getString(R.string.sites_proxi) + "  "+getString(R.string.a)+ "  "  +JsGuideV.nearbyListTime);
				}
				
				if(JsGuideV.menuType == 3)
				{
					title.setText("Tour n° " + JsGuideV.tourId);
				}
			}
			picCount = 0;
			}
			// album mode: cycle through the user's own photos
			if(JsGuideV.albumMode == 1&&(JsGuideV.menuType == 1 ||JsGuideV.menuType ==3)) {
				picIndexText = "1";
				camButton.setVisibility(View.VISIBLE);
				picCount = DataRepository.getSiteUserPicCountByNop(nopCode);
				if(picCount != 0)
				{
				camButton.setText(String.valueOf(picCount));
				camButton.setBackgroundResource(R.drawable.camera_green_next);

					 JsGuideV.pictureCounter++;
					 int z = JsGuideV.pictureCounter%picCount;
					 z+=1;
					 Log.d("JS", "CFP_change Pics 0 z=_"+z+"current_="+JsGuideV.pictureCounter+"nbPics_="+picCount);
					 if(z != 0)
					 {
						 photoNames = getPhotoNamesForNop(nopCode);
					 }
					// The count from the database can differ from the files actually found. When
					// there are fewer keys than z, the guide picture is shown and the button reads
					// "1".
					if(z!=0&&photoNames.size()>=z)
				     {
						 Log.d("JS", "CFP_getArrayPhotoNamesbyNop__cfp_"+photoNames.size());

							// Photo file name: city prefix, place code, "_1_" and the key; ".jpg"
							// is added below.
							imageName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nopCode+"_"+picIndexText+"_"+photoNames.get(z-1) ;
				
						 Log.d("JS", "CFP_change Pics 1 z=_"+z+"img_nop_="+imageName);
						 context = MyApplication.getAppContext();
						 File extFilesDir1 = ExternalStorage.getPhotosStorageFolder(context);

						 String imageFileName3 = imageName+".jpg";
						 File photoFile2 = new File(extFilesDir1,imageFileName3);
						 Log.d("JS", "CFP_change Pics 3 imgFile ="+photoFile2);

						 
								// A missing file leaves both the picture and the shared photo name
								// unchanged.
								if(photoFile2.exists())
								{
									Bitmap photo = BitmapFactory.decodeFile(photoFile2.getAbsolutePath());				
									Log.d("JS", "CFP_change Pics 3 imgFile ="+photoFile2.getAbsolutePath());	


									Bitmap scaledPhoto = scaleBitmap(photo);
									
									// scaleBitmap returns the same bitmap when no side exceeds
									// 4096, so equal byte counts show the original. A 6000 x 4000
									// photo becomes 4096 x 2731, and the smaller scaled copy is
									// shown.
									if(photo.getByteCount()>scaledPhoto.getByteCount())
									{
								
										((ImageView) contentView.findViewById(R.id.image))
								         .setImageBitmap(scaledPhoto);
									}
									else{
									((ImageView) contentView.findViewById(R.id.image))
								         .setImageBitmap(photo);
									}
								
									Log.d("JS", "CFP_ myPics 2 z=_"+z+"img_file_="+ photoFile2+" size ="+photo.getByteCount()+" size scaled  ="+scaledPhoto.getByteCount());
									Log.d("JS", "CFP_lastFotoSeen 3"+imageName);
									JsGuideV.shownPhotoName = imageName;
								JsGuideV.shownPictureIsPhoto = 1;
								}
							
							}
					 else
					 {
						 camButton.setText("1");
						 imageName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nopCode+"_img";
						 imageView.setImageResource(getResources().getIdentifier(imageName, "drawable", "com.js.guide.firenze"));
						 Log.d("JS", "CFP_lastFotoSeen 4"+imageName);
							JsGuideV.shownGuideImageName = imageName;
							JsGuideV.shownPictureIsPhoto = 0;

							}
				picCount = 0;
				}
			}



			break;

		// Speak and stop share one toggle on ttsCurrent: 0 starts reading and any other value
		// stops it. The values used here are 0 for idle, 1 for speaking and 2 for paused.
		case R.id.button_speak:
		case R.id.button_stop:
			Log.d("JS", "ContentFrag00____bt speak_debut_"+JsGuideV.ttsCurrent);
			if(JsGuideV.ttsCurrent == 0)
			{  Log.d("JS", "ContentFrag00____bt speak_1_"+JsGuideV.ttsCurrent);

				Toast.makeText(getActivity(), getString(R.string.init_tts), Toast.LENGTH_LONG).show();

				JsGuideV.ttsCurrent = 1;

				bspeak.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_speaker));
				// A height of 100 pixels shows the media row, and 0 hides it again.
				params.height = 100;
				media.setLayoutParams(params);

				CharSequence description;
				if(JsGuideV.menuType ==1||JsGuideV.menuType == 3)
				{
					description = PoiDatabase2.getTextByNop(nopCode);
				}
				else
				{
					description = "bonjour";
				}
				String rawFileKind = "sites";
				if(JsGuideV.menuType==2)
				{ 
				rawFileKind= "restaus";
				description = loadRawText( nopCode, "restaus_"+ JsGuideV.promoLanguage);
				}
				if(JsGuideV.menuType==3)
				{ 
				description = PoiDatabase2.getTextByNop(nopCode);
				}
				if(JsGuideV.menuType==4)
				{ 
				rawFileKind= "shops";
				description = loadRawText( nopCode, rawFileKind+"_"+ JsGuideV.promoLanguage);
				}
				description.toString();			
			
				 // Speech starts only from the new engine's init callback, so the lines are queued
				 // once the engine is ready. The engine it replaces is shut down.
				 textToSpeech.shutdown();
				 textToSpeech = new TextToSpeech(getActivity().getApplicationContext(), new TextToSpeech.OnInitListener() {

					@Override
					public void onInit(int status) {
						try {
							if(status != TextToSpeech.ERROR) {
								Log.d("JS", "CFP_tts oninit _"+JsGuideV.ttsCurrent);
								textToSpeech.setLanguage(Locale.UK);
								String lang1 = "fr";
								if(lang1.equals(JsGuideV.promoLanguage))
								{
									textToSpeech.setLanguage(Locale.FRENCH);
									Log.d("JS", "CFP__init tts fr____" + nopCode);
								}
								String lang2 = "en";
								if(lang2.equals(JsGuideV.promoLanguage))
								{
									textToSpeech.setLanguage(Locale.ENGLISH);
								}
								String lang3 = "it";
								if(lang3.equals(JsGuideV.promoLanguage))
								{
									textToSpeech.setLanguage(Locale.ITALIAN);
								}
							}
							Log.d("JS", "ContentFrag00____bt speak_3_"+JsGuideV.ttsCurrent);
							speakFrom(PoiDatabase2.getTextByNop(nopCode), 0, textToSpeech);
						}
						catch (Exception e1)
						{
							Log.d("JS", "CFP____bt speak_exception_"+JsGuideV.ttsCurrent);

						}
					

					}
				});

			}
			else
			{ Log.d("JS", "ContentFrag00____bt speak_2_"+JsGuideV.ttsCurrent);
			// ttsIndex returns to 0, and stop() drops the lines still queued.
			JsGuideV.ttsCurrent = 0;
			bspeak.setBackgroundDrawable(getResources().getDrawable(R.drawable.speaker));
			params.height = 0;
			media.setLayoutParams(params);
			JsGuideV.ttsIndex=0;
			textToSpeech.stop();
			}
			break;
		case R.id.button_rewind:
			Log.d("JS", "CFP____bt rewind_2_"+JsGuideV.ttsIndex);
			JsGuideV.ttsCurrent = 2;
			int index = JsGuideV.ttsIndex;
			bspeak.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_speaker));
			params.height = 100;
			media.setLayoutParams(params);
			if(index>=1)
	       {
	    	JsGuideV.ttsIndex = JsGuideV.ttsIndex-1;
	       }
			textToSpeech.stop();
			break;
		// Pause keeps ttsIndex, sets ttsCurrent to 2 and stops the engine, so play resumes from
		// the next unfinished line.
		case R.id.button_pause:
			spokenCount = 0;
			Log.d("JS", "CFP____bt pause_2_"+JsGuideV.ttsIndex);
			JsGuideV.ttsCurrent = 2;
			bspeak.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_speaker));
			params.height = 100;
			media.setLayoutParams(params);
			textToSpeech.stop();
			break;
		// When speech is paused or running, play creates a fresh engine and starts reading at
		// ttsIndex once the engine is ready. When idle, play only hides the controls and stops the
		// engine.
		case R.id.button_play:
			// resumes reading from the last spoken line
			if(JsGuideV.ttsCurrent != 0)
			{     
				  
				JsGuideV.ttsCurrent = 1;
				Log.d("JS", "CFP____bt play_2_"+JsGuideV.ttsIndex);
				if(JsGuideV.menuType ==1||JsGuideV.menuType == 3)
				{
				 PoiDatabase2.getTextByNop(nopCode);
				}
				textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(getActivity().getApplicationContext(), new TextToSpeech.OnInitListener() {

					@Override
					public void onInit(int status) {
						try{
							if(status != TextToSpeech.ERROR) {
								Log.d("JS", "CFP_tts oninit _"+JsGuideV.ttsCurrent);
								textToSpeech.setLanguage(Locale.UK);
								String lang1 = "fr";
								if(lang1.equals(JsGuideV.promoLanguage))
								{
									textToSpeech.setLanguage(Locale.FRENCH);
									Log.d("JS", "CFP__init tts fr____" + nopCode);
								}
								String lang2 = "en";
								if(lang2.equals(JsGuideV.promoLanguage))
								{
									textToSpeech.setLanguage(Locale.ENGLISH);
								}
								String lang3 = "it";
								if(lang3.equals(JsGuideV.promoLanguage))
								{
									textToSpeech.setLanguage(Locale.ITALIAN);
								}
							}
							speakFrom(PoiDatabase2.getTextByNop(nopCode), JsGuideV.ttsIndex, textToSpeech);
						}
						catch (Exception e1)
						{

						}

					}
				});
			}

			else
			{JsGuideV.ttsCurrent = 0;
			bspeak.setBackgroundDrawable(getResources().getDrawable(R.drawable.speaker));	
			params.height = 0;
			media.setLayoutParams(params);
			textToSpeech.stop();
				}
			break;	
		// Opens a web search for the place. It increments the shared warning counter and stores it
		// as "warning_web", looks up the place name for the type, replaces U+2019 with a space,
		// and starts ACTION_VIEW on a Google search URL made of the app name, two spaces and the
		// name. Any exception, such as no activity able to open the URL, shows the toast.
		case R.id.button_tel:
			Boolean on_web =PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("on_web", false);
			prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("warning_web", ++JsGuideV.webWarnings);
			// commit writes synchronously, so the counter is stored before the browser starts.
			editor.commit();
			Log.d("JS", "JsGuideV____paging___="+JsGuideV.webWarnings);
			int ii=JsGuideV.webWarnings;
			Log.d("JS", "CF__call tel_pref __"+on_web);
			 {
		       		                                                
		         Intent intent = null;
				 try{

				 
		      if(JsGuideV.menuType ==3 || JsGuideV.menuType ==1)
			{
		       	searchText = DataRepository.getSiteNfrByNop(nopCode);
			}
		       if(JsGuideV.menuType ==2)
			{
		        searchText = DataRepository.getRestNfrByNop(nopCode);
			}
		       if(JsGuideV.menuType ==4)
			{
		        searchText = DataRepository.getShopNfrByNop(nopCode);
			}
		    	
		            try {
						// The text is encoded as Windows-1252 and the bytes are decoded again with
						// the same charset, so accented letters and curly quotes are kept.
						searchText = new String(searchText.getBytes("Windows-1252"), "Windows-1252");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		  			searchText = searchText.replace('\u2019', ' ' );
					Log.d("JS", "JsGuideV____send to web__url_=" + "https://www.google.com/search?q=" + getString(R.string.app_name)+"  "+ searchText);
					intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://www.google.com/search?q=" + getString(R.string.app_name)+"  "+ searchText));
					         
					      startActivity(intent);
				 }
				 catch(Exception e)
				 {
					 Toast.makeText(getActivity(), "Connexion issue - try later", Toast.LENGTH_LONG).show();
				 }
			}
						
			Log.d("JS", "CF_onMapItemSelected_"+ nopCode);
			break;
			
			case R.id.button_map:
			
				// showAllNearby 0 is used for the map button and 1 for the subway button. Both open
				// the same map activity.
				JsGuideV.showAllNearby = 0;
			Log.d("JS", "CF__call mapActivity__mapClick____"+ nopCode);
			 
			if(!mapLaunchDisabled) {

				if(JsGuideV.menuType ==3||JsGuideV.menuType==1)
				{
				// getSiteIdByNop returns text, which is parsed to int for siteId. Other types keep
				// the siteId resolved when the tap began.
				JsGuideV.siteId = Integer.parseInt(DataRepository.getSiteIdByNop(nopCode));
				}

				Intent intent = new Intent(getActivity(),MapActivityF.class);
				intent.putExtra("param1", JsGuideV.menuType);
				startActivity(intent);

				}

		
			Log.d("JS", "CF_onMapItemSelected_"+ nopCode);
			break;
		case R.id.button_subway:
			
			Log.d("JS", "CF__call mapActivity__mapClick_subway___"+ nopCode);
			 
			if(!mapLaunchDisabled) {

				if(JsGuideV.menuType ==3||JsGuideV.menuType==1){
				JsGuideV.siteId =Integer.parseInt(DataRepository.getSiteIdByNop(nopCode)) ; 
				}
				// The subway button sets siteId for every type, each from its own table.
				if(JsGuideV.menuType ==4){
				JsGuideV.siteId =Integer.parseInt(DataRepository.getShopIdByNop(nopCode)) ; 
				}
				if(JsGuideV.menuType ==2){
				JsGuideV.siteId =Integer.parseInt(DataRepository.getRestIdByNop(nopCode)) ; 
				}
				
				Intent intent = new Intent(getActivity(),MapActivityF.class);
				intent.putExtra("param1", JsGuideV.menuType);
				JsGuideV.showAllNearby = 1;
				startActivity(intent);

				}

		
			Log.d("JS", "CF_onMapItemSelected_"+ nopCode);
			break;
			
		
		// Each type reads its place's stored flag and writes the opposite value. A flag other than
		// 0 or 1 changes nothing.
		case R.id.button_pref:
		
			////pref_site		
		if(JsGuideV.menuType ==1) {

			int pref = 0;
			pref = DataRepository.getSitePrefByNop(nopCode);
			// utpref 1 means not chosen: "add" stores 0 (unmarkSiteChecked), and 0 shows "cancel" and
			// stores 1 (markSiteChecked). For sites and tours the enwiki value is also cleared.
			if (pref == 1) {
				Toast.makeText(getActivity(), getString(R.string.add_pref), Toast.LENGTH_LONG).show();

				DataRepository.unmarkSiteChecked(nopCode);

			}
			if (pref == 0) {
				Toast.makeText(getActivity(), getString(R.string.cancel_pref), Toast.LENGTH_LONG).show();
				DataRepository.markSiteChecked(nopCode);
				DataRepository.clearSiteEnwiki(nopCode);
			}

			
			
		}
		
		/////pref tour
		if(JsGuideV.menuType ==3) {

			
			int pref = 0;
			pref = DataRepository.getSitePrefByNop(nopCode);
			if (pref == 1) {
				Toast.makeText(getActivity(), getString(R.string.add_pref), Toast.LENGTH_LONG).show();

				DataRepository.unmarkSiteChecked(nopCode);

			}
			if (pref == 0) {
				Toast.makeText(getActivity(), getString(R.string.cancel_pref), Toast.LENGTH_LONG).show();
				DataRepository.markSiteChecked(nopCode);
				DataRepository.clearSiteEnwiki(nopCode);
			}
			
		  ////go Tours menu
			Intent intent = new Intent(getActivity(),com.js.guide.firenze.LesTours.class);
			// After the toggle, a tour stop goes to the tour list with stepCode 1.
			JsGuideV.stepCode = 1;
			intent.putExtra("param1", JsGuideV.menuType);
			startActivity(intent);
		}	
		
		
		
		
		////pref_rest
		if(JsGuideV.menuType ==2) {	

			int pref = 0;
			pref = DataRepository.getRestPrefByNop(nopCode);
			if (pref == 1) {
				Toast.makeText(getActivity(), getString(R.string.add_pref), Toast.LENGTH_LONG).show();
				DataRepository.unmarkRestChecked(nopCode);
			}
			if (pref == 0) {
				Toast.makeText(getActivity(), getString(R.string.cancel_pref), Toast.LENGTH_LONG).show();
				DataRepository.markRestChecked(nopCode);
			}



		}
		
		////pref_shops
		if(JsGuideV.menuType ==4) {

			int pref = 0;
			pref = DataRepository.getShopPrefByNop(nopCode);
			if (pref == 1) {
				Toast.makeText(getActivity(), getString(R.string.add_pref), Toast.LENGTH_LONG).show();
				DataRepository.unmarkShopChecked(nopCode);
			}
			if (pref == 0) {
				Toast.makeText(getActivity(), getString(R.string.cancel_pref), Toast.LENGTH_LONG).show();
				DataRepository.markShopChecked(nopCode);
			}

		}
		break;

		}

	}



	
	};

	bspeak.setOnClickListener(sfragButtonListener);
	mapButton.setOnClickListener(sfragButtonListener);
	subwayButton.setOnClickListener(sfragButtonListener);
	prefButton.setOnClickListener(sfragButtonListener);
	camButton.setOnClickListener(sfragButtonListener);
	btel.setOnClickListener(sfragButtonListener);
	bstop.setOnClickListener(sfragButtonListener);
	brewind.setOnClickListener(sfragButtonListener);
	bpause.setOnClickListener(sfragButtonListener);
	bplay .setOnClickListener(sfragButtonListener);

	// Highlights the page while a plain-text drag is over it and hands the drop to handleDrop.
	// Only the results for ACTION_DRAG_STARTED and ACTION_DROP matter; the false returned for
	// entered and exited is not used.
	View.OnDragListener dragListener = new View.OnDragListener() {
	@Override
	public boolean onDrag(View view, DragEvent dragEvent) {
		switch (dragEvent.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				return canAcceptDrop(dragEvent);
			case DragEvent.ACTION_DRAG_ENTERED:
				view.setBackgroundColor(getResources().getColor(
						R.color.drag_active_color));
				return false;
			case DragEvent.ACTION_DRAG_EXITED:
				view.setBackgroundColor(Color.TRANSPARENT);
				return false;
			case DragEvent.ACTION_DROP:
				view.setBackgroundColor(Color.TRANSPARENT);
				return handleDrop(dragEvent, imageView);
		}
		return false;
	}
	};
	
	
contentView.setOnDragListener(dragListener);

	// A tap on the page flips the system UI flag passed to toggleSystemUi, except while an action
	// mode is open.
	contentView.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View view) {
		if (actionMode != null) {
			return;
		}
		if (systemUiVisible) {
			toggleSystemUi(false);
			} else {
				toggleSystemUi(true);
			}
		}
	});
	// A long press on the page logs an event. When Splash.permissionGranted is 1 it opens
	// CameraActivity with request code 1; otherwise a toast is shown. The press is always
	// consumed.
	contentView.setOnLongClickListener(new View.OnLongClickListener() {

	@Override
	public boolean onLongClick(View view) {


		screenName = "CFP_shoot";
		analyticsType = JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId
				+ "_" + JsGuideV.tourId + "_" + nopCode+"_mode= "+JsGuideV.albumMode;
		Log.d("JS", "f" + screenName + " f_type " + analyticsType);
		JsGuideV.logSelectContent(null, screenName, analyticsType, analytics);

		if(Splash.permissionGranted==1) {
			Log.d("JS", "CFP_camera init z=_"+JsGuideV.cityIndex);
			if(JsGuideV.menuType ==3||JsGuideV.menuType==1){
		        // Sites and tours store their id in siteId for the camera, and other types leave
		        // siteId as it is.
		        JsGuideV.siteId =  Integer.parseInt(DataRepository.getSiteIdByNop(nopCode));
			}
			// setRetainInstance(true) keeps this fragment instance across a configuration change
			// while the camera is open.
			setRetainInstance(true);
	           Intent intent = new Intent(getActivity(), com.js.guide.firenze.CameraActivity.class);
	        		intent.putExtra("theme", theme);
	        		startActivityForResult(intent, 1);
				Log.d("JS", "CFP_camera end  z=_"+JsGuideV.cityIndex);
			}
		else{
			Toast toast = Toast.makeText(getActivity(), getString(R.string.fonctionsphoto), Toast.LENGTH_LONG);
			View view1 = toast.getView();
			view1.setBackgroundColor(Color.parseColor("#ffab91"));
			TextView text = (TextView) view1.findViewById(android.R.id.message);
			text.setTextColor(Color.BLACK);
			toast.show();
		}

	return true;
	}
});

	final TextView textDescr =(TextView) rootView.findViewById(R.id.textDescription);
// Long pressing the description copies it to the clipboard, but only when promoLanguage is "en".
// The press is consumed in every language.
textDescr.setOnLongClickListener(new View.OnLongClickListener() {

	@Override
	public boolean onLongClick(View view) {

		if(JsGuideV.promoLanguage.equals("en"))
		{
			Log.d("JS", "CFPNE_click long text in the clipboard");
			ClipboardManager clipboard =
					(ClipboardManager) MyApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(textDescr.getText().toString());

			Toast toast = Toast.makeText(getActivity(), " Description is in the Clipboard to be translated", Toast.LENGTH_LONG);
			View view1 = toast.getView();
			view1.setBackgroundColor(Color.parseColor("#c5e1a5"));
			TextView text = (TextView) view1.findViewById(android.R.id.message);
			text.setTextColor(Color.BLACK);

			toast.show();
		}

	return true;
	}
});	
		
	Log.d("JS", "ContentFrag____return mContentView__"+ nopCode);
	  // The entry is drawn last, after contentView and all listeners are set.
	  showEntry(nopCode);

return rootView;
}

@Override
public void onDestroy() {

	Log.d("JS", "CFP_onDestroy__1_");

// Shuts down the engine that is shared by all instances when the screen goes, not when the pager
// drops an offscreen page while another page may be speaking.
if(textToSpeech !=null && !isRemoving()){
	
		textToSpeech.shutdown();


	}

super.onDestroy();

}

/**
 * The home button opens LesSites with FLAG_ACTIVITY_CLEAR_TOP, so if LesSites is already in the
 * task, the activities above it are closed. Other items get the default handling.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
  int id = item.getItemId();

  if (id == android.R.id.home ) {
	  Intent upIntent = new Intent(getActivity(), com.js.guide.firenze.LesSites.class);
	    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(upIntent);
	    return true;
  }

  return super.onOptionsItemSelected(item);
}

 

@Override
public void onPause() {
	Log.d("JS", "CFP_Pause__1_");

super.onPause();
}

@Override
public void onStop() {

	Log.d("JS", "CFP_onStop__1_");

super.onStop();

}

/**
 * Saves the list position, category and system UI flag. Writing category into JsGuideV.quartierId
 * also changes which category name a later onCreate looks up, since onCreate indexes the category
 * array with quartierId.
 */
@Override
public void onSaveInstanceState(Bundle outState) {
super.onSaveInstanceState(outState);
outState.putInt("listPosition", listPosition);
outState.putInt("category", category);
outState.putBoolean("systemUiVisible", systemUiVisible);
JsGuideV.quartierId = category;
}

/**
 * Receives the visibility chosen by the page's tap listener.
 */
void toggleSystemUi(boolean visible) {}
}
