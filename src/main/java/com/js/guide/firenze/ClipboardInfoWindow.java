/*
 * osmdroid marker bubble using the bonuspack_bubble_2 layout. When opened, it copies the marker
 * title to the system clipboard, hides the subdescription, and shows the title with each \x92
 * character replaced by an apostrophe.
 */
package com.js.guide.firenze;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

public class ClipboardInfoWindow extends MarkerInfoWindow {

	public ClipboardInfoWindow(MapView mapView)
	{
		super(R.layout.bonuspack_bubble_2, mapView);
		Log.d("JS","CustomInfo2___start__");
		final TextView titleView = (TextView) mView.findViewById(R.id.bubble_title);
	
	}
	
	@Override 
	public void onOpen(Object item) {
		super.onOpen(item);
		Marker marker = (Marker)item;
		mView.findViewById(R.id.bubble_subdescription).setVisibility(View.GONE);
		Log.d("JS","call CustomInfo_moreinfos_2"+ marker.getTitle());
		
        ClipboardManager clipboard = 
                (ClipboardManager) MyApplication.getAppContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
        // The copy happens before the replacement, so the clipboard receives the title unchanged
        // while the bubble shows the edited text.
        clipboard.setText(marker.getTitle());
		String title  = marker.getTitle().replaceAll("\\x92", "\'");
		TextView infoTitle =(TextView)mView.findViewById(R.id.bubble_title);
		infoTitle.setText(title);
		if(JsGuideV.menuType==5);
		if(JsGuideV.menuType==1 && JsGuideV.stepCode>=0);
		if(JsGuideV.menuType==2 && JsGuideV.stepCode>=0);
		if(JsGuideV.menuType==4 && JsGuideV.stepCode>=0);
		
			
			
	}
	
}
