/*
 * osmdroid marker bubble whose contents and button depend on the static JsGuideV.menuType. The
 * constructor removes the more-info button in menu types 5 and 11; in other types it attaches a
 * handler. That handler uses the hidden subdescription text as a key for DataRepository lookups,
 * picks a detail activity by menu type, stores the resulting nop in JsGuideV.currentNop and starts
 * the activity with extras. onOpen normalises the displayed title, shows or hides the button, and
 * in menu type 11 stores the favourite id in JsGuideV.siteId.
 */
package com.js.guide.firenze;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Normalizer;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

public class MoreInfoWindow extends MarkerInfoWindow {
	/**
	 * Set only in the menu type 1 click path, as city prefix plus nop plus "_ico"; prefix P and
	 * nop N give "PN_ico".
	 */
	String iconName;
	
	public MoreInfoWindow(MapView mapView)
	{
		super(R.layout.bonuspack_bubble, mapView);
		Log.d("JS","CustomInfo___start__");
		final TextView titleView = (TextView) mView.findViewById(R.id.bubble_title);
		final ImageView imageView = (ImageView) mView.findViewById(R.id.bubble_image);
		
		final TextView subDescription = (TextView) mView.findViewById(R.id.bubble_subdescription);

		Button moreInfo = (Button)mView.findViewById(R.id.bubble_moreinfo);
		// menuType is read once, at construction, so a bubble built in menu type 5 or 11 keeps no
		// button even if the menu type changes later.
		if(JsGuideV.menuType==5 || JsGuideV.menuType==11)
		{	
			ViewGroup parent = (ViewGroup)moreInfo.getParent();
			if (parent != null)
			{ parent.removeView(moreInfo);}
		}
		if(JsGuideV.menuType!=5 && JsGuideV.menuType!=11)
		{
		moreInfo.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				Log.d("JS","CustomInfo___0__"+JsGuideV.menuType);
				// Menu type 7 does nothing on click; onOpen also hides the button in that case.
				if(JsGuideV.menuType==7){return;}
				
				Intent detailIntent = null;
				String nop = null;
				// The subdescription carries the key used by every DataRepository lookup here;
				// onOpen hides it, so the user never sees it. NfrName is only logged.
				String NfrName = DataRepository.getSiteNfrById(subDescription.getText().toString());
				Resources resources = MyApplication.getAppContext().getResources();
				Log.d("JS","CustomInfo___0__"+NfrName);
                if (JsGuideV.menuType==1){	
                	nop = DataRepository.getSiteNopById(subDescription.getText().toString());
                	iconName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nop+"_ico";
                	// getIdentifier searches this package's drawables by name and returns 0 when
                	// none matches.
                	int iconId = resources.getIdentifier(iconName, "drawable", "com.js.guide.firenze");
                	imageView.setImageDrawable(resources.getDrawable(iconId));
                	detailIntent = new Intent(Intent.ACTION_VIEW, null, v.getContext(),LesSites.class);
                }
        		if (JsGuideV.menuType==2) {
        			nop = DataRepository.getRestNopById(subDescription.getText().toString());
        			detailIntent = new Intent(Intent.ACTION_VIEW, null, v.getContext(),LesRestaus.class);
                }
        		if (JsGuideV.menuType==4) {
                	nop =DataRepository.getShopNopById(subDescription.getText().toString());
        			detailIntent = new Intent(Intent.ACTION_VIEW, null, v.getContext(),LesShops.class);
                }
        		// For menu type 3, stepCode is set to 2 before LesTours is opened.
        		if (JsGuideV.menuType==3 && JsGuideV.stepCode>=0) {
        			nop =DataRepository.getSiteNopById(subDescription.getText().toString());
                	JsGuideV.stepCode = 2;
                	detailIntent = new Intent(Intent.ACTION_VIEW, null, v.getContext(),LesTours.class) ;
                }
                if (JsGuideV.menuType==3 && JsGuideV.stepCode==0) {
                	nop =DataRepository.getSiteNopById(subDescription.getText().toString());
                	JsGuideV.stepCode = 2;
        			detailIntent = new Intent(Intent.ACTION_VIEW, null, v.getContext(),LesTours.class);
                }
                // currentNop is updated even when no activity is started below.
                JsGuideV.currentNop = nop;
                Log.d("JS","CustomInfo___1__"+ JsGuideV.computeTce());
                // When JsGuideV.computeTce() returns 610, nothing is launched.
                if (JsGuideV.computeTce() != 610 && JsGuideV.menuType!=5) {
					// CLEAR_TOP with SINGLE_TOP reuses a detail activity already in the task
					// instead of stacking another one.
					detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	      	// The category extra always comes from LesTours.shownTourId, whatever the menu
        	      	// type.
        	      	detailIntent.putExtra("category", LesTours.shownTourId);
        			detailIntent.putExtra("nop", nop);
        	     	detailIntent.putExtra("methodName", "OnInfoSelected");
        		    v.getContext().startActivity(detailIntent);
                }
        	    
			}
		});}
	}
	
	@Override 
	public void onOpen(Object item) {
		// super.onOpen fills the bubble from the marker first; the title handling below reads that
		// text back.
		super.onOpen(item);
		Log.d("JS","call CustomInfo_moreinfo"+mMarkerRef.getSnippet() + "   jstype =  " + JsGuideV.menuType);

		if(JsGuideV.menuType!=5 && JsGuideV.menuType!=11){
		mView.findViewById(R.id.bubble_moreinfo).setVisibility(View.VISIBLE);
		TextView infoTitle =(TextView)mView.findViewById(R.id.bubble_title);
		mView.findViewById(R.id.bubble_subdescription).setVisibility(View.GONE);
		String infoTitleS = infoTitle.getText().toString();
		// NFD splits each accented letter into a base letter plus a combining mark; for example,
		// "é" becomes "e" followed by U+0301.
		infoTitleS = Normalizer.normalize(infoTitleS, Normalizer.Form.NFD);
		infoTitleS = infoTitleS.replaceAll("\\x92", "\'");
		infoTitle.setText(infoTitleS);}
		// This must come after the visibility set above: in menu type 1 with searchLaunched 1 the button is
		// shown and then hidden again.
		if(JsGuideV.menuType==1 && JsGuideV.searchLaunched==1)
		{mView.findViewById(R.id.bubble_moreinfo).setVisibility(View.GONE);}
		if(JsGuideV.menuType==1 && JsGuideV.stepCode>=0);
		if(JsGuideV.menuType==2 && JsGuideV.stepCode>=0);
		if(JsGuideV.menuType==4 && JsGuideV.stepCode>=0);
		// Matches the early return in the click handler for menu type 7.
		if(JsGuideV.menuType==7)            	
        {mView.findViewById(R.id.bubble_moreinfo).setVisibility(View.GONE);}	
		if(JsGuideV.menuType==11 )
		{
			TextView titleView =(TextView)mView.findViewById(R.id.bubble_title);
            // In menu type 11 the normalisation block above is skipped, so the lookup uses the
            // title exactly as super.onOpen set it.
            JsGuideV.siteId = DataRepository.getFavoriteIdByNfr(titleView.getText().toString());
		}

			
			
	}
	
}
