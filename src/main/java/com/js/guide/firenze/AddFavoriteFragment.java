/*
 * Form for adding a named favourite place. onCreateView inflates the form, keeps its two EditTexts
 * in static fields and wires the validate button to saveFavorite and the cancel button to Extra1s.
 * saveFavorite rejects an empty or already used name, takes coordinates either from the geocoded
 * address or from JsGuideV's current position, inserts a Favorite2 through DataRepository and
 * returns to JsGuideV. The favoriteSaved flag links saveFavorite to onDetach, which opens Extra1s
 * only when nothing was saved.
 */
package com.js.guide.firenze;

import android.app.Fragment;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class AddFavoriteFragment extends Fragment {
    /**
     * Static, so shared by every instance: each onCreateView replaces both fields with the newest
     * view's widgets, and saveFavorite reads whichever were set last.
     */
    private static EditText nameField;
    private static EditText addressField;
    /**
     * The starting value of 1 is never read, because saveFavorite replaces it with the repository
     * count before checking it.
     */
    private static int sameNameCount=1;
    /**
     * Becomes true only after a successful insert; onDetach reads it to decide whether to open
     * Extra1s.
     */
    private boolean favoriteSaved = false;
    
    /**
     * Filled by saveFavorite from the current position or the geocoder, then copied into the new
     * Favorite2.
     */
    double latitude;
    double longitude;

    // Adds a Favorite to the database, placed at the typed address or, if none, at the current location
    public void saveFavorite(View target) {
        Log.d("JS", "FF_add       6");
    	String address = addressField.getText().toString();
        String name = nameField.getText().toString();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(),
                    getString(R.string.nameMissing),
                    Toast.LENGTH_LONG).show();
            return;
        }
        else { sameNameCount = DataRepository.countFavoritesByNfr(name);}
        if (sameNameCount != 0) {
            Toast.makeText(getActivity(),
                    getString(R.string.namePresent),
                    Toast.LENGTH_LONG).show();
            return;}
        if (TextUtils.isEmpty(address)){
	    {
	    	// An empty address means the position JsGuideV last recorded is used as it stands,
	    	// with no check here.
	    	latitude = JsGuideV.currentLatitude;
			longitude = JsGuideV.currentLongitude;
			Log.d("JS","Favorite_add input_3__"+latitude+"_____"+longitude);
	    }
        }else {
	     //get latitude and longitude from address
	        Geocoder geocoder = new Geocoder(MyApplication.getAppContext());
        try {
		     // may throw an IOException
	            List<Address> addresses = geocoder.getFromLocationName(address, 1);
	            
	            // At most one result is requested. With no match nothing is saved, as when the
	            // lookup fails.
	            if (addresses == null || addresses.isEmpty()) {
	                Toast.makeText(getActivity(),
	                        getString(R.string.addressNotFound),
	                        Toast.LENGTH_LONG).show();
	                return;
	            }
	            // Each pass overwrites the previous coordinates, so the last address returned
	            // wins; with one result requested, that is the only one.
	            for (Address a : addresses) {
	                latitude = a.getLatitude();
    	            longitude = a.getLongitude();
	            }
            
            
        } catch (IOException ex){
            Toast.makeText(getActivity(),
                    getString(R.string.addressNotFound),
                    Toast.LENGTH_LONG).show();
            return;
            }
        }
        Toast.makeText(getActivity(),
                    getString(R.string.saveLocation),
                    Toast.LENGTH_LONG).show();
   //save favorite into database
        Favorite2 favorite = new Favorite2(null,0,0,0);
        favorite.setCategory(0);
            
        favorite.setName(nameField.getText().toString());
        favorite.setCategory(0);
            
        favorite.setLatitude(latitude);
        favorite.setLongitude(longitude);
        Log.d("JS","Favorite_add input_4"+nameField.getText().toString()+"______"+favorite.getName());
        
        DataRepository.insertFavorite(favorite);
 
        Intent intent = new Intent(getActivity(), JsGuideV.class);
          intent.putExtra("action",1);
		  // With CLEAR_TOP and SINGLE_TOP, an existing JsGuideV in the task is brought forward and
		  // given this intent, with the activities above it finished, rather than a new instance
		  // being stacked.
		  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		  // Set here so that onDetach, when the fragment is later torn down, does not also open
		  // Extra1s.
		  favoriteSaved = true;
      	  startActivity(intent);
     }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(R.layout.favorite_add, container, false);
        PreferenceManager.getDefaultSharedPreferences(getActivity());
         addressField = (EditText) rootView.findViewById(R.id.editAddress);
         nameField = (EditText) rootView.findViewById(R.id.editText);
         // Focus goes to the name field so the user starts typing there.
         nameField.setFocusableInTouchMode(true);
         nameField.requestFocus();
        Log.d("JS", "FF_add       1");
        ((Button) rootView.findViewById(R.id.valider)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// saveFavorite leaves the form itself once saved; on a missing or duplicate name
            	// or an address not found the form stays.
            	saveFavorite(v);
            	 Log.d("JS", "FF_add       2");
          }
        });
        Log.d("JS", "FF_add       3");
        ((Button) rootView.findViewById(R.id.cancel)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) { 
            	
            	 Log.d("JS", "FF_cancel   2");
            	 // Cancel opens Extra1s directly, without setting favoriteSaved.
            	 Intent intent = new Intent(getActivity(), Extra1s.class);
           
        	     startActivity(intent);
           
          }
        });
        
        return rootView;
    }
    
    @Override
    public void onDestroy() {

        super.onDestroy();
    }
    
    @Override
    public void onPause() {
         super.onPause();
    }
    
    @Override
    public void onDetach(){
        super.onDetach();
        Log.d("JS", "Favorite_add detach"); 
        // Leaving the fragment by any route but a save, which returns to JsGuideV, also opens Extra1s.
        if (!favoriteSaved) {
            Intent intent = new Intent(getActivity(), Extra1s.class);
            startActivity(intent);
        }
    }
    
    @Override
    public void onStop() {
         super.onStop(); 
    }
}
