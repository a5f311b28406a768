/*
 * Shows a swipeable ViewPager of CityGuideFragment pages for the list picked by JsGuideV.menuType:
 * tour nodes for 3, sites for 1, and restaurants or shops for 2 and 4 built from names in the
 * "proxi_nfrItems" extra. onCreate turns the list into an array of ids, opens the page of the item
 * named by JsGuideV.currentNop and publishes the array in JsGuideV.pagerItems, which the static
 * newInstance reads by position. Each branch shows a paging hint toast a limited number of times
 * and installs a custom action bar whose share button sends the current picture as a PNG. Most
 * state is shared through static fields of JsGuideV, Splash and CityGuideFragment.
 */
package com.js.guide.firenze;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContentActivityPager extends FragmentActivity {
    private int theme = 0;
    SharedPreferences prefs = null;
    /**
     * Node ids of the tour being shown, filled only in the menuType 3 branch of onCreate; being
     * static, it outlives this activity instance.
     */
    private static String[] tourEntries;
    String currentId = null;
    String[] items;
    private String entry;
    public String title;
    private static int backPressCount;
    /**
     * Last bitmap returned by loadImage; the share click reloads it on every tap instead of
     * keeping an earlier one.
     */
    Bitmap image;
    /**
     * Pages kept alive on each side of the visible one, applied only in the menuType 1 branch;
     * with 5, up to 11 page fragments can be live at once.
     */
    int offscreenLimit=5;

    private Uri saveImage(Bitmap image) {
        // The millisecond timestamp in the name gives calls made at different times separate
        // files, so shared images pile up in that directory rather than replacing one another.
        File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"share_image_"+System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            image.compress(Bitmap.CompressFormat.PNG, 90,fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A null here reaches the share intent as a null EXTRA_STREAM.
            return null;
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(imageFile);
    }

    /**
     * Builds the page at position from JsGuideV.pagerItems. The fragment gets "index", "id",
     * the "nop" looked up for the current menuType, and "nok" fixed at 0.
     */
    public static CityGuideFragment newInstance(int position) {
        String nop = null;
        Log.d("JS", "CFP_newinstance__Prepa____" + JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
        Log.d("JS", "CFP_newinstance__2__Entries__" + Arrays.toString(JsGuideV.pagerItems));
        Log.d("JS", "CFP_newinstance__3__items.length__"+JsGuideV.pagerItems.length+"    index  "+position);
        // A position at or past the end of pagerItems yields a bare fragment with no arguments
        // instead of throwing; with 3 ids, for example, position 3 lands here. The page count is
        // reset to the array length and JsGuideV.backPressCount is set to 1.
        if (JsGuideV.pagerItems.length <= position){
            Log.d("JS", "CAP__enter  cap error _paging_");
            JsGuideV.contentPageCount =JsGuideV.pagerItems.length;
            int size =JsGuideV.pagerItems.length;
                CityGuideFragment emptyFragment = new CityGuideFragment();
                JsGuideV.backPressCount = 1;
            return emptyFragment;
        }
        String id = JsGuideV.pagerItems[position];
        // The id is resolved to a nop through the table matching the menu type: sites for 1 and 3,
        // restaurants for 2, shops for 4; any other menuType leaves nop null.
        if(JsGuideV.menuType ==1){nop = DataRepository.getSiteNopById(id);}
        if(JsGuideV.menuType ==3){nop = DataRepository.getSiteNopById(id);}
        if(JsGuideV.menuType ==2){nop = DataRepository.getRestNopById(id);}
        if(JsGuideV.menuType ==4){nop = DataRepository.getShopNopById(id);}
        Log.d("JS", "CAP___newInstance_nop1 et id__" + nop+"__"+id);
            Bundle args = new Bundle();
            Log.d("JS", "CAP__3_newInstance___"+position);
            args.putInt("nok",0);
            args.putInt("index",position);
            args.putString("id", id);
            args.putString("nop",nop);

        CityGuideFragment fragment = new CityGuideFragment();
        fragment.setArguments(args);
        Log.d("JS", "CAP_newInstance___4_fin___index= "+position);
        return fragment;
    }

    /**
     * shownPictureIsPhoto 0 decodes the drawable named by shownGuideImageName. shownPictureIsPhoto 1 prefers
     * DCIM/camera_jsg/<shownPhotoName>.jpg on shared storage and falls back to the bundled drawable
     * for the current item. Any other shownPictureIsPhoto returns null.
     */
    public Bitmap loadImage( ){
        // Cleared first so that a path which decodes nothing returns null instead of the previous
        // bitmap.
        image = null;

        String j = JsGuideV.cityPrefixes[JsGuideV.cityIndex];
        String cur =currentId;
        String nom;
        nom =  (j + cur  + "_img");

        if(JsGuideV.shownPictureIsPhoto==0) {
            Resources resources = this.getResources();
            Log.d("JS", "CAP_extractMyLastFotoSeen__2_");
            // Resources.getIdentifier returns 0 when no drawable has that name, and decodeResource
            // then yields null, which the share click checks for.
            final int resourceId = resources.getIdentifier(JsGuideV.shownGuideImageName, "drawable", "com.js.guide.firenze");
            image = BitmapFactory.decodeResource(ContentActivityPager.this.getResources(), resourceId);
        }
        if(JsGuideV.shownPictureIsPhoto==1){
            // Looks on shared public storage under DCIM/camera_jsg, outside the app's own
            // directories.
            File dir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "camera_jsg");
            File file = new File(dir , JsGuideV.shownPhotoName+".jpg" );

            if(file.exists())
            {
                image = BitmapFactory.decodeFile(file.getAbsolutePath());
                Log.d("JS", "CAP_extractMyLastFotoSeen__1_"+ file);
            }else {
                Resources resources = this.getResources();
                Log.d("JS", "CAP_extractMyLastFotoSeen__2_");
                // The drawable name is the city prefix at cityIndex, then currentId, then "_img";
                // with prefix P and currentId 12 the lookup is for P12_img.
                final int resourceId = resources.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+currentId+"_img", "drawable",
                        "com.js.guide.firenze");
                image = BitmapFactory.decodeResource(ContentActivityPager.this.getResources(), resourceId);
            }
        }

        return image;

    }

    public void setupShareBar() {

        final ActionBar actionBar = getActionBar();

        // The bar layout supplies the titre TextView and button_share looked up below, so it has
        // to be set before those lookups.
        actionBar.setCustomView(R.layout.bar);

        Log.d("JS", "CAP_btnShare click 0");
        TextView titre=(TextView)actionBar.getCustomView().findViewById(R.id.titre);
        Button shareButton =(Button) actionBar.getCustomView().findViewById(R.id.button_share);

        // At most one of these conditions matches for a given menuType and choiceCode: choiceCode
        // 2 picks the proximity title for types 1, 2 and 4, any other choiceCode picks the
        // quartier label followed by the category name at quartierId, and type 3 always shows the
        // tour name. If none matches, title keeps its earlier value.
        if(JsGuideV.menuType ==1 && JsGuideV.choiceCode !=2) title =getString(R.string.quartier) + DataRepository.getCategories("sites")[JsGuideV.quartierId];
        if(JsGuideV.menuType ==2 && JsGuideV.choiceCode !=2) title =getString(R.string.quartier) + DataRepository.getCategories("restaus")[JsGuideV.quartierId];
        if(JsGuideV.menuType ==4 && JsGuideV.choiceCode !=2) title =getString(R.string.quartier) + DataRepository.getCategories("shops")[JsGuideV.quartierId];
        if(JsGuideV.menuType ==1 && JsGuideV.choiceCode ==2) title =getString(R.string.sites_proxi) ;
        if(JsGuideV.menuType ==2 && JsGuideV.choiceCode ==2) title =getString(R.string.restaus_proxi) ;
        if(JsGuideV.menuType ==3) title ="Tour n°"+ DataRepository.getTourNameById(JsGuideV.tourId);
        if(JsGuideV.menuType ==4 && JsGuideV.choiceCode ==2) title =getString(R.string.shops_proxi) ;
        titre.setText(title);
       shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("JS", "CAP_extractMyLastFotoSeen__toast 1_");
                // The picture is reloaded at each tap from the JsGuideV shown-picture fields as
                // they stand then, not as they stood when the bar was built.
                image = loadImage();
                // No picture to send when the page's drawable or photo is missing.
                if (image == null) return;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                saveImage(image);

                // The intent carries empty subject and text, the PNG as EXTRA_STREAM and type
                // image/png; createChooser lets the user pick the receiving app each time.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "") ;
                shareIntent.putExtra(Intent.EXTRA_TEXT,"");
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, saveImage(image));
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        // setDisplayOptions(int) replaces every display flag, so only the custom view and home
        // show and the default title is hidden in favour of titre.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // When the back press finishes the activity, onDestroy runs afterwards, so clearing
        // siteIndex here makes onDestroy's keep condition fail and textToSpeech gets shut down.
        if (JsGuideV.siteIndex ==1) {
            JsGuideV.siteIndex=0;
        }
        Log.d("JS", "CAP 5 back pressed" + backPressCount);

    }


        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // Default VM policy so that file:// URIs can be shared
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Log.d("JS", "CAP_start" );
            int reqto = JsGuideV.choiceCode;
            Context context = getBaseContext();
            // Both flags are reset on every start; with siteIndex at 0, onDestroy shuts
            // textToSpeech down unless something sets siteIndex back to 1 first.
            JsGuideV.albumMode= 0;
            JsGuideV.siteIndex= 0;

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Bundle extras = getIntent().getExtras();

            // When JsGuideV.startDelay is 5 the current settings are saved through AppSettings,
            // otherwise they are loaded; either way this happens before any DataRepository call.
            AppSettings settings = new AppSettings(MyApplication.getAppContext());
            if (JsGuideV.startDelay == 5) {
                settings.saveSettings();
            } else {
                settings.loadSettings();
            }

            // Called before any DataRepository lookup in this method.
            DataRepository.ensureDatabaseReady();

            if (JsGuideV.siteIndex==1 && Splash.myPicsOnOff[JsGuideV.cityIndex]==1) {
                Splash.myPicsOnOff[JsGuideV.cityIndex]=0;
                JsGuideV.siteIndex=0;
            }
            // Holds the "paging_tours" and "paging_proxy" counters that limit the paging hint
            // toast.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Log.d("JS", "CAP__start_01__");
            // Must come before the findViewById calls for viewpager in each branch below.
            setContentView(R.layout.main_sites_pager);
            Log.d("JS", "CAP_start_02__");
        if (extras != null) {
            Log.d("JS", "CA__start_10 extras =! null__");
                int category = extras.getInt("category");
                int position = extras.getInt("position");
        }

            // currentId is the nop of the item to open first; each branch converts it to an id to
            // find its page, and loadImage builds the fallback drawable name from it.
            currentId = JsGuideV.currentNop;
            Log.d("JS", "CA__start_1" + JsGuideV.tceCode +"__" +currentId);

            String title=null;
            if(JsGuideV.menuType ==1 && JsGuideV.choiceCode !=2) { title =DataRepository.getCategories("sites")[JsGuideV.quartierId]; }
            if(JsGuideV.menuType ==2 && JsGuideV.choiceCode !=2) { title =DataRepository.getCategories("restaus")[JsGuideV.quartierId]; }
            if(JsGuideV.menuType ==4 && JsGuideV.choiceCode !=2) { title =DataRepository.getCategories("shops")[JsGuideV.quartierId]; }
            if(JsGuideV.menuType ==1 && JsGuideV.choiceCode ==2) { title =getString(R.string.sites_proxi); }
            if(JsGuideV.menuType ==2 && JsGuideV.choiceCode ==2) { title =getString(R.string.restaus_proxi); }
            if(JsGuideV.menuType ==3) { title ="Tour n°"+DataRepository.getTourNameById(JsGuideV.tourId); }
            if(JsGuideV.menuType ==4 && JsGuideV.choiceCode ==2) { title =getString(R.string.shops_proxi); }
            Log.d("JS", "CAP____getEntry__" + title);

            // Only one of the menuType branches below runs, since each tests a different value; 3
            // pages through the tour's nodes in the order getTourNodes returns them.
            if(JsGuideV.menuType ==3) {
                Log.d("JS", "CAP_ToursNodes__Prepa_______" + JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId + "_" + JsGuideV.tourId + "_");
                tourEntries = DataRepository.getTourNodes(JsGuideV.tourId);
                int siteCount = tourEntries.length;
                Log.d("JS", "CAP_ToursNodes____Entries__" + Arrays.toString(tourEntries));
                String siteIde = DataRepository.getSiteIdByNopSafe(currentId);
                List<String> itemEntries = Arrays.asList(tourEntries);
                // indexOf returns -1 when the current site is not a node of this tour;
                // ViewPager.setCurrentItem clamps that to 0, so the first node opens.
                int rank = itemEntries.indexOf(siteIde);
                Log.d("JS", "CAP_Index of item____"+rank);
                JsGuideV.contentPageCount = tourEntries.length;

                MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
                ViewPager pager = (ViewPager) findViewById(R.id.viewpager);

                pager.setAdapter(mainPagerAdapter);
                pager.setCurrentItem(rank);
                        // newInstance reads ids from pagerItems, so the node list is published
                        // here for the pages.
                        JsGuideV.pagerItems=DataRepository.getTourNodes(JsGuideV.tourId);

                            // The hint shows while the stored "paging_tours" count is at most 1
                            // and the session counter tourPagingHintsShown is at most 1: with both
                            // at 0, the first open shows it and saves 1, the next shows it and
                            // saves 2, and later opens stay silent. The count is bumped and
                            // committed synchronously on every open, whether or not the toast
                            // showed.
                            JsGuideV.tourPagingCount = prefs.getInt("paging_tours", 0);
                        if(JsGuideV.tourPagingCount <=1 && JsGuideV.tourPagingHintsShown <=1 ) {
                            Toast toast = Toast.makeText(this, getString(R.string.paging), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP|Gravity.TOP, 0, 200);
                            toast.getView().setBackgroundColor(Color.parseColor("#c5e1a5"));
                            TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
                            text.setTextColor(Color.BLACK);
                            toast.show();

                            JsGuideV.tourPagingHintsShown++;
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        String editString = "paging_tours";
                                JsGuideV.tourPagingCount++;
                        editor.putInt(editString, JsGuideV.tourPagingCount);
                        editor.commit();
                setupShareBar();
        }
            // Sites by name: without extras or without JsGuideV.siteNames the branch shows
            // no_sites_proxi and returns, leaving the pager without an adapter.
            if(JsGuideV.menuType ==1) {
                if(extras ==null){
                    Toast.makeText(this, getString(R.string.no_sites_proxi), Toast.LENGTH_LONG).show();
                    return;
                }
                items=JsGuideV.siteNames;
                if(items==null){
                    Toast.makeText(this, getString(R.string.no_sites_proxi), Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("JS", "CAP__tce"+JsGuideV.tceCode+"__"+currentId+"_"+items);
                ArrayList<String> itemEntries = new ArrayList<>();
                // Each site name is mapped to its id in list order, so page i shows the site named
                // by items[i].
                for (int i = 0; i < items.length; i++) {
                    entry = DataRepository.getSiteIdByNfrSafe(items[i]);

                    Log.d("JS", "CAP vers_CFP__Prepa___0_entry _" + entry+"___nfritems(i)___"+ items[i]);
                    itemEntries.add(entry);

                }
                int siteCount = itemEntries.size();
                String[] cityDescr = new String[siteCount];
                itemEntries.toArray(cityDescr);
                Log.d("JS", "CAP vers_CFP__Prepa_____" + JsGuideV.tourId+"__"+JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId+"_"+ JsGuideV.tourId+"_");
                Log.d("JS", "CAP_Sites____Entries__" + Arrays.toString(cityDescr));
                // The current nop is mapped to a site id and its index picks the starting page; -1
                // falls back to the first page, as in the tour branch.
                String siteIde = DataRepository.getSiteIdByNopSafe(currentId);
                List<String> sites = Arrays.asList(cityDescr);
                int rank = sites.indexOf(siteIde);
                JsGuideV.contentPageCount = siteCount;

                MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
                final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);

                pager.setAdapter(mainPagerAdapter);
                pager.setOffscreenPageLimit(offscreenLimit);
                // Any change of scroll state (dragging, settling or idle) clears siteIndex when it
                // is 1 and the city's myPicsOnOff flag is 1, so a swipe lets onDestroy shut
                // textToSpeech down.
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (JsGuideV.siteIndex==1 && Splash.myPicsOnOff[JsGuideV.cityIndex]==1) {
                            JsGuideV.siteIndex = 0;
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                    }
                });
                pager.setCurrentItem(rank);
                Log.d("JS", "CAP_Sites____rank item__"+rank);
                JsGuideV.pagerItems=cityDescr;
                // Same hint rule as the tour branch, but on the "paging_proxy" counter shared by
                // menu types 1, 2 and 4, so opening any of them uses up the hint for all three.
                JsGuideV.proxyPagingCount = prefs.getInt("paging_proxy", 0);
            if(JsGuideV.proxyPagingCount <=1 && JsGuideV.proxyPagingHintsShown <=1 ) {
                    Toast toast = Toast.makeText(this, getString(R.string.paging), Toast.LENGTH_LONG);
                            toast.getView().setBackgroundColor(Color.parseColor("#c5e1a5"));
                    TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
                    text.setTextColor(Color.BLACK);
                    toast.setGravity(Gravity.TOP | Gravity.TOP, 0, 200);
                    toast.show();
                            JsGuideV.proxyPagingHintsShown++;
                            }
                SharedPreferences.Editor editor = prefs.edit();
                String editString = "paging_proxy";
                JsGuideV.proxyPagingCount++;
                editor.putInt(editString, JsGuideV.proxyPagingCount);
                editor.commit();
                setupShareBar();
            }
            // Restaurants from the "proxi_nfrItems" extra: names map to ids with getRestIdByNfr
            // and the current nop with getRestIdByNop, giving the start page as in the sites
            // branch; no offscreen limit is set, so the ViewPager default of 1 applies.
            if(JsGuideV.menuType ==2) {
                if(extras ==null){
                    Toast.makeText(this, getString(R.string.no_restaus_proxi), Toast.LENGTH_LONG).show();
                    return;
                }
                String[] proxiItems=extras.getStringArray("proxi_nfrItems");
               Log.d("JS", "CAP__tce"+JsGuideV.tceCode+"__"+currentId+"_"+proxiItems.length);
            ArrayList<String> itemEntries = new ArrayList<>();
            for (int i = 0; i < proxiItems.length; i++) {
                entry = DataRepository.getRestIdByNfr(proxiItems[i]);
                itemEntries.add(entry);

            }
            int siteCount = itemEntries.size();
            String[] cityDescr = new String[siteCount];
            itemEntries.toArray(cityDescr);
            Log.d("JS", "CAP vers_CFP__Prepa_____" + JsGuideV.tourId+"__"+JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId+"_"+ JsGuideV.tourId+"_");
            Log.d("JS", "CAP_rest____Entries__" + Arrays.toString(cityDescr));
            String siteIde = DataRepository.getRestIdByNop(currentId);
            List<String> sites = Arrays.asList(cityDescr);
            int rank = sites.indexOf(siteIde);
            JsGuideV.contentPageCount = siteCount;

            MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
            final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);


                pager.setAdapter(mainPagerAdapter);
                pager.setCurrentItem(rank);

                JsGuideV.pagerItems=cityDescr;

            JsGuideV.proxyPagingCount = prefs.getInt("paging_proxy", 0);

            if(JsGuideV.proxyPagingCount <=1 && JsGuideV.proxyPagingHintsShown <=1 ) {
                Toast toast = Toast.makeText(this, getString(R.string.paging), Toast.LENGTH_LONG);
                toast.getView().setBackgroundColor(Color.parseColor("#c5e1a5"));
                TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
                text.setTextColor(Color.BLACK);
                toast.setGravity(Gravity.TOP | Gravity.TOP, 0, 200);
                toast.show();
                JsGuideV.proxyPagingHintsShown++;
            }
            SharedPreferences.Editor editor = prefs.edit();
            // Assign the value and Save it
            String editString = "paging_proxy";
                // Pre-increment stores the bumped value and updates the static counter in one
                // step.
                editor.putInt(editString, ++JsGuideV.proxyPagingCount);
                // apply writes to disk asynchronously, unlike the commit used by the other
                // branches; the in-memory value is updated at once either way.
                editor.apply();
                setupShareBar();
        }

         // Shops follow the restaurant steps with the shop lookups; without extras only the
         // no_shops_proxi toast shows, and since this is the last branch nothing follows it.
         if(JsGuideV.menuType ==4) {
                if (extras != null) {
                    String[] proxiItems = extras.getStringArray("proxi_nfrItems");
                    ArrayList<String> itemEntries = new ArrayList<>();
                    for (int i = 0; i < proxiItems.length; i++) {
                        entry = DataRepository.getShopIdByNfr(proxiItems[i]);
                        itemEntries.add(entry);

                    }
                    int siteCount = itemEntries.size();
                    String[] cityDescr = new String[siteCount];
                    itemEntries.toArray(cityDescr);
                    Log.d("JS", "CAP vers_CFP__Prepa_____" + JsGuideV.tourId + "__" + JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId + "_" + JsGuideV.tourId + "_");
                    String siteIde = DataRepository.getShopIdByNop(currentId);
                    List<String> sites = Arrays.asList(cityDescr);
                    int rank = sites.indexOf(siteIde);
                    JsGuideV.contentPageCount = siteCount;

                    MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
                    final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);

                    pager.setAdapter(mainPagerAdapter);
                    pager.setCurrentItem(rank);
                    JsGuideV.pagerItems = cityDescr;

                    JsGuideV.proxyPagingCount = prefs.getInt("paging_proxy", 0);
                    if (JsGuideV.proxyPagingCount <= 1 && JsGuideV.proxyPagingHintsShown <= 1) {
                        Toast toast = Toast.makeText(this, getString(R.string.paging), Toast.LENGTH_LONG);
                        toast.getView().setBackgroundColor(Color.parseColor("#c5e1a5"));
                        TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
                        text.setTextColor(Color.BLACK);
                        toast.setGravity(Gravity.TOP | Gravity.TOP, 0, 200);
                        toast.show();
                        JsGuideV.proxyPagingHintsShown++;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    String editString = "paging_proxy";
                    editor.putInt(editString, ++JsGuideV.proxyPagingCount);
                    editor.commit();
                    setupShareBar();
                } else {
                    Toast.makeText(this, getString(R.string.no_shops_proxi), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onDestroy()
        {
            // The static TextToSpeech is left running when siteIndex is 1 and the city's
            // myPicsOnOff flag is 1. Otherwise it is shut down before the activity goes.
            if(!(JsGuideV.siteIndex==1 && Splash.myPicsOnOff[JsGuideV.cityIndex]==1)) {
                        // textToSpeech is static on CityGuideFragment, so shutting it down here
                        // affects every page that shares it.
                        if (CityGuideFragment.textToSpeech != null) {
                            CityGuideFragment.textToSpeech.shutdown();
                        }
                    }
                super.onDestroy();
        }
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("theme", theme);
        }

    }
