/*
 * Shows a weather forecast list for the city chosen in JsGuideV, using JsGuideV's static city
 * index and language fields. onCreate builds an empty entry list and its adapter, attaches the
 * adapter to the list view, then queues one Volley GET request. The response callback turns each
 * forecast slot into a WeatherEntry and adds it to the same list the adapter reads. The callback
 * builds a localized date label and icon names from the rain, temperature, wind and cloud values,
 * then refreshes the adapter once. Pressing back returns to JsGuideV.
 */
package com.js.guide.firenze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class Weather extends Activity {

    /**
     * Reads weatherEntries by reference, so the list is changed in place and notifyDataSetChanged
     * is called to redraw.
     */
    private WeatherListAdapter adapter;
    private List<WeatherEntry> weatherEntries;

    private ListView listView;

    /**
     * Indexed by Date.getDay(), which gives 0 for Sunday through 6 for Saturday.
     */
    private String[] dayNamesEnglish={"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
    private String[] dayNamesFrench={"Dimanche","Lundi","Mardi","Mercredi","Jeudi","Vendredi","Samedi","Dimanche"};
    private String[] dayNamesItalian={"Domenica","Lunedi","Martedi","Mercoledi","Giovedi","Venerdi","Sabato","Domenica"};

    /**
     * Must run before listView.setAdapter in onCreate, or the adapter is still null there.
     */
    private void initAdapter(){
        weatherEntries=new LinkedList<WeatherEntry>();
        adapter=new WeatherListAdapter(getApplicationContext(), R.layout.weather_entry, weatherEntries);
    }

    /**
     * Only listView is kept in a field; onCreate needs it set before attaching the adapter.
     */
    private void bindViews(){
        Button btnCityDetail;
        DrawerLayout drawerLayout;
        btnCityDetail = (Button) findViewById(R.id.btnCityDetail);
        listView=(ListView) findViewById(R.id.lvWeatherEntries);
        drawerLayout=(DrawerLayout) findViewById(R.id.layoutDrawer);
      }


    /**
     * After the default finish, CLEAR_TOP brings an existing JsGuideV instance forward and removes
     * the activities above it in the task.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();


        Log.d("JS", "weather return ");
        Intent intent = new Intent(Weather.this, JsGuideV.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_main);



        Log.d("JS", "Weather init");
        initAdapter();
        bindViews();
        listView.setAdapter(adapter);
        // Starts with an empty list on screen until the network response fills it.
        weatherEntries.clear();


        adapter.notifyDataSetChanged();

            // Volley delivers listener callbacks on the main thread, so the callbacks can touch
            // the list and adapter directly.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        String[] iDs = new String[7];
        iDs[0] = "3169069";
        iDs[1] = "6542284";
        iDs[2] = "2988507";
        iDs[3] = "5128581";
        iDs[4] = "2643743";
        iDs[5] = "3169069";
        iDs[6] = "3176959";
        // JsGuideV.cityIndex must be 0 to 6; anything else throws ArrayIndexOutOfBoundsException
        // before any request is made.
        String cityId = iDs[JsGuideV.cityIndex];
        String lang = JsGuideV.systemLanguage;

        String url;

        // The "weather_url" preference can replace the base endpoint, and the id, appid and lang
        // query parameters are appended after it.
        url = PreferenceManager.getDefaultSharedPreferences(this).getString("weather_url", "https://api.openweathermap.org/data/2.5/forecast") + "?id=" + cityId + "&appid=YOUR_OPENWEATHERMAP_APP_ID&lang=" + lang;

        // Older devices fall back to plain HTTP
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

            // This branch ignores the weather_url preference and always uses the fixed endpoint.
            url = "http://api.openweathermap.org/data/2.5/forecast?id=" + cityId + "&appid=YOUR_OPENWEATHERMAP_APP_ID&lang=" + lang;
        }

        StringRequest jsonCityReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String description,rainIcon,weatherGroup;
                        int windDirection,pressure,min,sysWeatherID,rainRange,cloudness;
                        try {
                            JSONObject forecast = new JSONObject(response);

                            JSONArray forecastList = forecast.getJSONArray("list");


                            for (int i = 0; i < forecastList.length(); ++i) {
                                JSONObject slot = forecastList.getJSONObject(i);
                                // dt is in epoch seconds, and Date needs milliseconds, so dt
                                // 1700000000 becomes 1700000000000.
                                Date date = new Date(slot.getLong("dt")*1000);
                                SimpleDateFormat format2 = new SimpleDateFormat(" MMM dd   HH:mm");
                                new SimpleDateFormat("MMM dd HH:mm", Locale.getDefault());
                                // The English day name comes before a month-day-time string; the
                                // Italian and French branches below replace it with
                                // day-before-month order.
                                String dateLabel=dayNamesEnglish[date.getDay()]+"  "+format2.format(date);
                                if(JsGuideV.promoLanguage.equals("it")) {
                                    SimpleDateFormat format1 = new SimpleDateFormat("dd MMM  HH:mm", Locale.getDefault());
                                    dateLabel=dayNamesItalian[date.getDay()]+"  "+format1.format(date);

                                }


                                if(JsGuideV.promoLanguage.equals("fr")) {
                                    SimpleDateFormat format1 = new SimpleDateFormat("dd MMM  HH:mm", Locale.getDefault());
                                    dateLabel=dayNamesFrench[date.getDay()]+"  "+format1.format(date);
                                }

                                int dayOfWeek=date.getDay();

                                JSONObject main = slot.getJSONObject("main");
                                JSONArray weather = slot.getJSONArray("weather");
                                JSONObject wind=slot.getJSONObject("wind");
                                JSONObject clouds=slot.getJSONObject("clouds");
                                weatherGroup=weather.getJSONObject(0).getString("main");

                                // The 3h value is read with getInt, which truncates, so 0.6 gives
                                // 0 (LittleRain), 1.4 gives 1 (Rain) and 2.3 gives 2 (StrongRain).
                                if(slot.has("rain")) {

                                          JSONObject rain=slot.getJSONObject("rain");
                                          rainRange =rain.getInt("3h");
                                          rainIcon = "Transparent";
                                        if (rainRange< 1) {
                                            rainIcon = "LittleRain";
                                        }
                                        if (rainRange>= 1 && rainRange < 2) {
                                            rainIcon = "Rain";
                                        }
                                        if (rainRange >= 2) {
                                            rainIcon = "StrongRain";
                                        }

                                        Log.d("JS", "Rain image1 " + rainIcon + " range " + rainRange);
                                } else {
                                    rainRange=0;
                                    rainIcon = "Transparent";
                                }

                                // Kelvin to Celsius
                                min=(int) (main.getDouble("temp_min") - 273.15);

                                // Kelvin is converted by subtracting 273.15, then the int cast
                                // truncates toward zero; for example, 280.9 gives 7.75, which
                                // becomes 7. The temperature icon depends only on min: 5 or below
                                // is Cold, 25 or above is Hot, and anything else stays
                                // Transparent.
                                int max=(int) (main.getDouble("temp_max") - 273.15);
                                String temperatureIcon="Transparent";
                                if(min<=5) temperatureIcon="Cold";
                                if(min>=25) temperatureIcon="Hot";
                                pressure=main.getInt("pressure");
                                sysWeatherID=weather.getJSONObject(0).getInt("id");
                               Log.d("JS", "Weather image = " + rainIcon+" & id = "+sysWeatherID);
                                description=weather.getJSONObject(0).getString("description");

                                // Speed is truncated to an int, so 6.9 gives 6 with no wind icon,
                                // while 7.2 gives 7 and shows Wind.
                                int windSpeed=wind.getInt("speed");
                                String windIcon="Transparent";
                                if(windSpeed>=7) windIcon="Wind";
                                windDirection=wind.getInt("deg");
                                cloudness=clouds.getInt("all");
                                // The sky icon defaults to the weather group name. For Clouds, the
                                // cloud percentage picks the icon: 30 is FewClouds, 45 is
                                // ScatteredClouds, 60 to 85 is BrokenClouds, and 86 is
                                // OvercastClouds. For Rain, the rain icon chosen above is used.
                                String skyIcon=weatherGroup;
                                if(weatherGroup.equals("Clouds")) {
                                    if (cloudness<=30)   skyIcon = "FewClouds";
                                    if (cloudness>30 && cloudness<60)   skyIcon = "ScatteredClouds";
                                    if (cloudness>=60 && cloudness<=85)   skyIcon = "BrokenClouds";
                                    if (cloudness>85)   skyIcon = "OvercastClouds";

                                }
                                if(weatherGroup.equals("Rain")) skyIcon=rainIcon;
                                WeatherEntry weatherEntry = new WeatherEntry(max, min, windSpeed,description, weatherGroup,skyIcon,windIcon,temperatureIcon,dateLabel,dayOfWeek,sysWeatherID,cloudness,windDirection,rainRange);
                                // Only slots whose hour, in the device time zone, is 7 to 22 are
                                // kept, so 06:00 and 23:00 slots are dropped while 09:00 is shown.
                                if(date.getHours()<23 && date.getHours()>6) weatherEntries.add(weatherEntry);
                            }
                            Log.i("MyLog size data", String.valueOf(weatherEntries.size()));
                            // The adapter is refreshed once after the whole loop instead of once
                            // per entry.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("MyLog", "Connection Problem" + e);
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("MyLog", "Connection Problem" + error.getMessage());
                        Toast.makeText(Weather.this.getApplicationContext(),
                                "Connection Problem", Toast.LENGTH_LONG).show();
                    }
                }
        );

        requestQueue.add(jsonCityReq);

    }







    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop(){
        super.onStop();
    }



}
