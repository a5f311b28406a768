/*
 * ArrayAdapter that renders one WeatherEntry per list row. getView stacks three icons, looked up
 * as resource ids in the static weatherIcons map, into one image, falling back to the "Other" icon
 * when any lookup fails. It then writes the temperature in °C and °F, and the wind as a Beaufort
 * force with a direction arrow. It also writes a description, adding the rain amount or cloud
 * percentage, and the date, coloured by day of week. The rain label language follows
 * JsGuideV.promoLanguage.
 */
package com.js.guide.firenze;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherListAdapter extends ArrayAdapter<WeatherEntry>{
	
	

    
	/**
	 * The same list object handed to ArrayAdapter; getView reads each row's entry from it by
	 * position.
	 */
	private List<WeatherEntry> items;
    private int layoutResource;

    /**
     * The order must match the en, fr and it checks in getView.
     */
    String[] rainLabels = {"Rain ","Pluie ","Pioggia "};
    
    public WeatherListAdapter(Context context, int layoutResource, List<WeatherEntry> items) 
    {
        super(context, layoutResource, items);
        Log.i("MyLog Size",String.valueOf(items.size()));
        this.items = items;
        this.layoutResource = layoutResource;
    }
    
    /**
     * Maps a wind speed in m/s to Beaufort force; each bound is an exclusive upper limit. For
     * example, 5.0 gives 3, 5.5 gives 4, a negative speed gives 0, and any speed from 32.6 up
     * gives 12. Callers cast the result to int.
     */
    public static double toBeaufort(double ms) {
		if (ms < 0.3) {
			return 0;
		} else if (ms < 1.5) {
			return 1;
		} else if (ms < 3.3) {
			return 2;
		} else if (ms < 5.5) {
			return 3;
		} else if (ms < 7.9) {
			return 4;
		} else if (ms < 10.7) {
			return 5;
		} else if (ms < 13.8) {
			return 6;
		} else if (ms < 17.1) {
			return 7;
		} else if (ms < 20.7) {
			return 8;
		} else if (ms < 24.4) {
			return 9;
		} else if (ms < 28.4) {
			return 10;
		} else if (ms < 32.6) {
			return 11;
		}
		
		return 12;
		
	}
    

    
    /**
     * Sixteen points of 22.5° each; adding 11 centres each sector on its point. For example, 100
     * gives 111/22.5 = 4.93, so index 4 (E), and 350 gives 16.04 % 16 = 0.04, so index 0 (N). A
     * null bearing throws NullPointerException on unboxing.
     */
    public String toCompassName(Integer bearing){
    	       CompassPoint[] valueArray =CompassPoint.values(); 
    	        return valueArray[(int) ((bearing + 11) / 22.5 % 16)].toString();
    	    }
    
    public String getWindArrow(Integer bearing,Context context){
		// Eight sectors of 45° centred on N, NE, E, ...: index 0–7, so windDirectionArrows needs at
		// least 8 entries. Example: bearing 100 gives 122.5/45 = 2 (E), 30 gives 1 (NE).
		int arrowIndex = (int) ((bearing + 22.5) / 45 % 8);
		return context.getResources().getStringArray(R.array.windDirectionArrows)[arrowIndex];
    }
       
    /**
     * toCompassName relies on this order: constant i stands for i × 22.5°.
     */
    public enum CompassPoint {
    	    N, NNE, NE, ENE, E, ESE, SE, SSE, S, SSW, SW, WSW, W, WNW, NW, NNW
    	}
    

        
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Recycled rows are reused as they are; every text, the status image and the date
        // background are set again below, so nothing carries over from the previous row.
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            view = vi.inflate(layoutResource, parent, false);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.ivStatus);
        ImageView borderImage = (ImageView) view.findViewById(R.id.ivBorder);
        TextView tvMaxTempVal = (TextView) view.findViewById(R.id.tvMaxTempVal);
        TextView tvSpeed_windVal = (TextView) view.findViewById(R.id.tvSpeed_windVal);
        TextView tvDescriptionVal = (TextView) view.findViewById(R.id.tvDescriptionVal);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        
        String weatherGroup = items.get(position).getWeatherGroup();
        String skyIcon = items.get(position).getSkyIcon();
        String windIcon = items.get(position).getWindIcon();
        String temperatureIcon = items.get(position).getTemperatureIcon();
        
        Log.d("JS", "WeatherListModel  except keys 0 " + weatherGroup + " 1 " + skyIcon + " 2 " + windIcon + " 3  " + temperatureIcon);
        try {
			Resources res = MyApplication.getAppContext().getResources();
			Drawable[] layers = new Drawable[3];
			layers[0] = res.getDrawable(R.drawable.ic_clouds_70_ico);
			// the three icon keys are stacked into one image
			layers[0] = res.getDrawable(weatherIcons.get(skyIcon));
			layers[1] = res.getDrawable(weatherIcons.get(windIcon));
			layers[2] = res.getDrawable(weatherIcons.get(temperatureIcon));
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			imageView.setImageDrawable(layerDrawable);
        } catch (Exception f) {
        	imageView.setImageResource(weatherIcons.get("Other"));
        }

        Context context = MyApplication.getAppContext();
		toCompassName(items.get(position).getWindDirection());
		String windArrow = getWindArrow(items.get(position).getWindDirection(),context);
		
		int temperature = items.get(position).getTemperature();
		// The Fahrenheit value uses integer arithmetic: 21 °C gives 189/5 = 37, plus 32, so 69
		// (not 69.8), and -3 °C gives -27/5 = -5, plus 32, so 27.
		tvMaxTempVal.setText(getContext().getString(R.string.temperature)+String.valueOf(temperature)+" °C   ("+String.valueOf(temperature*9/5 +32)+" °F)");
		
		// A nonzero force shows the arrow, as in "3 Bft (arrow)" for 5.0 m/s; force 0 is shown
		// without one.
		if(((int)toBeaufort(items.get(position).getWindSpeed()))!=0 )
		{tvSpeed_windVal.setText(getContext().getString(R.string.wind_force)+String.valueOf((int)toBeaufort(items.get(position).getWindSpeed()))+" Bft ("+windArrow+")" );}
		if(((int)toBeaufort(items.get(position).getWindSpeed()))==0 )
		{tvSpeed_windVal.setText(getContext().getString(R.string.wind_force)+String.valueOf( (int)toBeaufort(items.get(position).getWindSpeed()) )+" Bft " );}
		
		String descriptionText = String.valueOf(items.get(position).getDescription());
		Log.d("JS", "WeatherListModel   "+descriptionText);
		// Every row first gets the plain description; the Rain and Clouds cases below overwrite
		// it.
		tvDescriptionVal.setText(descriptionText);

		// With a language other than en, fr or it, the entry's own description is kept ahead of
		// the rain amount.
		if(weatherGroup.equals("Rain"))
		{if(JsGuideV.promoLanguage.equals("en")){descriptionText = rainLabels[0];}
		if(JsGuideV.promoLanguage.equals("fr")){descriptionText = rainLabels[1];}
		if(JsGuideV.promoLanguage.equals("it")){descriptionText = rainLabels[2];}
		}
		
		// A rain amount of 0 is shown as "< 1mm"; a negative amount matches neither case and
		// leaves the plain description set above.
		if(weatherGroup.equals("Rain") && items.get(position).getRain()==0)
		{tvDescriptionVal.setText(descriptionText+" (< 1mm)");}
		if(weatherGroup.equals("Rain") && items.get(position).getRain()>0)
		{tvDescriptionVal.setText(descriptionText+" ("+items.get(position).getRain()+" mm)");}
		if(weatherGroup.equals("Clouds"))
		{tvDescriptionVal.setText(descriptionText+" ("+items.get(position).getCloudiness()+" %)");}

		tvDate.setText(String.valueOf(items.get(position).getDate()));
		Log.d("JS", "WeatherListModel  position getDayNum= "+items.get(position).getDayOfWeek()+" /2  = "+(items.get(position).getDayOfWeek()%2) );
	    // Odd and even day numbers get different colours; day 0 is checked last, so its own colour
	    // replaces the even one.
	    if(((items.get(position).getDayOfWeek()%2)==1))tvDate.setBackgroundColor(Color.parseColor("#FFB6B546"));
	    else { tvDate.setBackgroundColor(Color.parseColor("#FF31B404"));}
	    if((items.get(position).getDayOfWeek()==0))tvDate.setBackgroundColor(Color.parseColor("#FFF68F79"));
	    	
        return view;
    }
    
    /**
     * Built once when the class loads. Keys are the group and icon strings from WeatherEntry;
     * "Rain" and "Drizzle" share a drawable, as do "Other" and "Transparent". "Other" is the
     * fallback used by getView.
     */
    public static Map<String, Integer> weatherIcons;
    static {
        Map<String, Integer> aMap = new HashMap<>();
        aMap.put("Clear", R.drawable.ic_w_clear_ico);
        aMap.put("Rain", R.drawable.ic_rain_70_ico);
        aMap.put("LittleRain", R.drawable.ic_w_pluie_petite_ico);
        aMap.put("StrongRain", R.drawable.ic_w_pluie_forte_ico);
        aMap.put("Clouds", R.drawable.ic_clouds_70_ico);
        aMap.put("FewClouds", R.drawable.ic_w_clouds_15_ico);
        aMap.put("OvercastClouds", R.drawable.ic_w_clouds_100_ico);
        aMap.put("ScatteredClouds", R.drawable.ic_w_clouds_35_ico);
        aMap.put("BrokenClouds", R.drawable.ic_w_clouds_70_ico);
        aMap.put("Snow", R.drawable.ic_snow_70_ico);
        aMap.put("Drizzle", R.drawable.ic_rain_70_ico);
        aMap.put("Thunderstorm", R.drawable.ic_thunderstorm_70_ico);
        aMap.put("Other", R.drawable.ic_weather_null_70_ico);
        aMap.put("Wind", R.drawable.ic_w_vent_ico);
        aMap.put("Cold", R.drawable.ic_w_froid_ico);
        aMap.put("Hot", R.drawable.ic_w_chaud_ico);
        aMap.put("Transparent",  R.drawable.ic_weather_null_70_ico);

        weatherIcons = aMap;
    }
    
    
}
