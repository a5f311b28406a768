/*
 * Shows one tour's detail screen: a name, a subtitle, an image and a long description, plus
 * buttons that open the map, go back to the tour list or toggle the tour as a favourite. Almost
 * every input comes from static fields on JsGuideV (tourId, menuType, choiceCode, promoLanguage)
 * rather than from arguments, and the fragment writes some of them back (tceCode, stepCode,
 * quartierId) for other screens to read. onCreateView picks one of two layouts from the tour's
 * stored flag and wires the buttons. onActivityCreated runs next and calls updateContent when
 * restoring from saved state, which fills the views from DataRepository and a raw text resource.
 * Each of these entry points first loads or saves AppSettings and makes sure the database is ready
 * before any lookup.
 */
package com.js.guide.firenze;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentFragmentTour extends Fragment {
    /**
     * Root view inflated in onCreateView; stays unset when onCreateView leaves early in the
     * back-press case.
     */
    private View contentView;
    /**
     * category and listPosition are written to the saved state and read back in onActivityCreated;
     * category is also copied into JsGuideV.quartierId.
     */
    private int category;
    private int listPosition;
    /**
     * Replaced by JsGuideV.choiceCode in each lifecycle method and in updateContent, so the
     * constructor's 3 holds only until then.
     */
    private int tourType;
    private boolean systemUiVisible;
    private boolean showTitle;
    /**
     * Keeps -1 unless changed elsewhere; it is sent as the "theme" extra when the list button
     * opens LesTours.
     */
    private int theme;
    private Bitmap bitmap;
    /**
     * Set to the tour's nop in updateContent and used as the key that locates the tour's text
     * block in the raw resource.
     */
    private String entryName;
    private String entryTitle;
    /**
     * If an action mode is open when the content is refilled, updateContent finishes it first.
     */
    private ActionMode actionMode;

    /**
     * The framework recreates fragments through a public no-argument constructor, so defaults are
     * set here and replaced once the lifecycle methods run.
     */
    public ContentFragmentTour() {
        category = 0;
        listPosition = 0;
        tourType = 3;
        systemUiVisible = true;
        showTitle = false;
        theme = -1;
        bitmap = null;
        entryName = "rien";
        entryTitle = null;

    }

    /**
     * Runs after onCreateView has returned the view. Within this class the views are filled only
     * on this restore path, using the keys that onSaveInstanceState wrote.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppSettings appSettings = new AppSettings(MyApplication.getAppContext());
        // A startDelay of 5 writes the settings out; any other value reads them back. The same
        // choice repeats in onCreateView and updateContent.
        if (com.js.guide.firenze.JsGuideV.startDelay == 5) {
           appSettings.saveSettings();
        } else {
            appSettings.loadSettings();
        }
        DataRepository.ensureDatabaseReady();
        tourType = com.js.guide.firenze.JsGuideV.choiceCode;
        String nop = com.js.guide.firenze.JsGuideV.currentNop;

        Log.d("JS", "CFT_onActivityCreated__tce__" + com.js.guide.firenze.JsGuideV.tceCode + "___" + com.js.guide.firenze.JsGuideV.menuType + "__" + com.js.guide.firenze.JsGuideV.choiceCode + "_"
                + com.js.guide.firenze.JsGuideV.stepCode + "_" + com.js.guide.firenze.JsGuideV.siteId + "_" + com.js.guide.firenze.JsGuideV.tourId + "_");
        // tceCode is overwritten only after the log above, so that log shows the value the
        // previous screen left.
        com.js.guide.firenze.JsGuideV.tceCode = 310;
        Log.d("JS", "ContentFragT____choice__" + tourType);

        // The Up arrow sends android.R.id.home to onOptionsItemSelected, which opens LesSites.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        if (savedInstanceState!=null) {
            category = savedInstanceState.getInt("category");
            listPosition = savedInstanceState.getInt("listPosition");
            updateContent(category, listPosition, nop);
        }

        if (showTitle) {
            String title = null;

            // menuType picks the lookup: 1 and 3 read the site name for the nop, 2 reads the
            // restaurant name; any other value leaves title null.
            if (com.js.guide.firenze.JsGuideV.menuType == 1) {
                title = DataRepository.getSiteNfrByNop(nop);
            }
            if (com.js.guide.firenze.JsGuideV.menuType == 2) {
                title = DataRepository.getRestNfrByNop(nop);
            }
            if (com.js.guide.firenze.JsGuideV.menuType == 3) {
                title = DataRepository.getSiteNfrByNop(nop);
            }

            Log.d("JS", "ContentFrag0____getEntry__" + title);
            getActivity().getActionBar().setTitle(title);
        }

    }

    /**
     * Returns no view when backPressCount is 1, after sending the user to LesToursChoix; otherwise
     * it returns the inflated layout with one shared click listener on its three buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("JS", "CFT_onCreate___0_");
        JsGuideV.computeTce();
        // stepCode starts at 0 for this screen; only the map button raises it to 1, before opening
        // MapActivityF.
        com.js.guide.firenze.JsGuideV.stepCode=0;

        AppSettings appSettings = new AppSettings(MyApplication.getAppContext());

        if (com.js.guide.firenze.JsGuideV.startDelay == 5) {
            appSettings.saveSettings();
        } else {
            appSettings.loadSettings();
        }
        DataRepository.ensureDatabaseReady();

        final ActionBar action = getActivity().getActionBar();

        action.setDisplayUseLogoEnabled(true);
        action.setDisplayShowHomeEnabled(true);
        action.setIcon(R.drawable.logo);
        action.setDisplayShowTitleEnabled(true);
        action.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffeeb7")));

        action.setTitle(getString(R.string.app_name) + " - Guide");

        Log.d("JS", "CFT_onCreate__tce__" + com.js.guide.firenze.JsGuideV.tceCode + "___" + com.js.guide.firenze.JsGuideV.menuType + "__" + com.js.guide.firenze.JsGuideV.choiceCode + "_"
                + com.js.guide.firenze.JsGuideV.stepCode + "_" + com.js.guide.firenze.JsGuideV.siteId + "_" + com.js.guide.firenze.JsGuideV.tourId + "_");

        // The tour's nop for the current tourId; onCreateView uses it only in log lines.
        entryTitle = DataRepository.getTourNopById(com.js.guide.firenze.JsGuideV.tourId);

        // One pending back press resets the shared navigation state to the tour menu (menuType 3,
        // choiceCode 1, stepCode 0), clears the counter so the next creation proceeds normally,
        // and opens LesToursChoix.
        if (com.js.guide.firenze.JsGuideV.backPressCount == 1) {
            Log.d("JS", "TitleFrag2____populateTitlesTours error 1");
            com.js.guide.firenze.JsGuideV.menuType = 3;
            com.js.guide.firenze.JsGuideV.choiceCode = 1;
            com.js.guide.firenze.JsGuideV.stepCode = 0;
            com.js.guide.firenze.JsGuideV.backPressCount = 0;
            startActivity(new Intent(getActivity(), LesToursChoix.class));
            return null;
        }
        Log.d("JS", "ContentFrag____buttons_nop_= " + entryTitle + "__id =__" + com.js.guide.firenze.JsGuideV.menuType);
        String entryPref = null;

        // Column 14 of the tour row holds the favourite flag as text and is parsed as an int; it
        // is looked up only when menuType is 3.
        if (com.js.guide.firenze.JsGuideV.menuType == 3)
            entryPref = DataRepository.getTourColumn(com.js.guide.firenze.JsGuideV.tourId,14);
        int entryPref1 = Integer.parseInt(entryPref);

        Log.d("JS", "ContentFrag____init content view__" + this.entryTitle + entryPref1);

        // Any value but 0 (chosen) shows the layout of a tour not chosen.
        if (entryPref1 != 0) {
            Log.d("JS", "CFT_pref___1_");
            contentView = inflater.inflate(R.layout.content_frag_tour_nopref, container, false);
        }

        if (entryPref1 == 0) {
            Log.d("JS", "CFT_pref___0_");
            contentView = inflater.inflate(R.layout.content_frag_tour_pref, container, false);
        }
        final Button button_list;
        final Button button_map;
        final Button button_pref;

        Log.d("JS", "CFT_onCreate___1_");
        tourType = com.js.guide.firenze.JsGuideV.choiceCode;

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            bundle.getInt("category");
            bundle.getInt("position");
        }

        final ImageView imageView = (ImageView) contentView.findViewById(R.id.image);
        contentView.setDrawingCacheEnabled(false);

        // Both layouts must define button_map, button_pref and button_liste, because each button
        // gets a listener with no null check.
        button_map = (Button) contentView.findViewById(R.id.button_map);
        button_pref = (Button) contentView.findViewById(R.id.button_pref);
        button_list = (Button) contentView.findViewById(R.id.button_liste);

        // A single listener serves all three buttons and dispatches on the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("JS", "ContentFragTour____find buttons__");

                switch (v.getId()) {

                    case R.id.button_map:

                        Log.d("JS", "CF__call mapActivity__mapClick____");
                        // With sTitlesFlag false the map opens as a separate MapActivityF that
                        // receives menuType as "param1"; with it true the map is shown as a
                        // MapFragment in the map_frag container of the current activity.
                        if (!LesToursChoix.sTitlesFlag) {
                            Intent j = new Intent(getActivity(), MapActivityF.class);
                            com.js.guide.firenze.JsGuideV.stepCode = 1;
                            j.putExtra("param1", com.js.guide.firenze.JsGuideV.menuType);
                            // Invoke MapActivityF
                            startActivity(j);
                        } else {
                            MapFragment fragment =
                                    (MapFragment) getFragmentManager().findFragmentById(R.id.map_frag);

                            Log.d("JS", "CfFonMap___2_");
                            // An existing fragment in map_frag is reused; otherwise a new one is
                            // added, and setupMap is called on whichever fragment is used.
                            if (fragment == null) {
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                MapFragment newFragment = new MapFragment();
                                transaction.add(R.id.map_frag, newFragment);
                                transaction.commit();
                                newFragment.setupMap();
                            }
                            if (fragment != null) {
                                fragment.setupMap();
                            }
                            Log.d("JS", "CF_return mapActivity______");
                        }

                        Log.d("JS", "CF_onMapItemSelected_" + theme);
                        break;

                    case R.id.button_liste:
                        // Opens the tour list with the current theme, setting tceCode to 310
                        // before the new screen starts.
                        Intent i = new Intent(getActivity(), LesTours.class);
                        i.putExtra("theme", theme);
                        com.js.guide.firenze.JsGuideV.tceCode = 310;
                        startActivity(i);
                        break;

                    case R.id.button_pref:

                        // The flag is read again at click time, so a toggle made earlier on the
                        // same screen is seen. Value 1 marks the tour "on" with the add_pref
                        // toast, 0 marks it "off" with cancel_pref, and any other value does
                        // nothing. The layout is not swapped here, so it changes only when the
                        // view is created again.
                        String entryPref = null;
                        entryPref = DataRepository.getTourColumn(com.js.guide.firenze.JsGuideV.tourId, 14);
                        int entryPref1 = Integer.parseInt(entryPref);
                        Log.d("JS", "ContentFrag____init content view__" + entryTitle + entryPref1);
                        if (entryPref1 == 1) {
                            Toast toast = Toast.makeText(getActivity(), getString(R.string.add_pref), Toast.LENGTH_LONG);
                            toast.show();
                            DataRepository.setTourOnOff(com.js.guide.firenze.JsGuideV.tourId, "on");
                        }
                        if (entryPref1 == 0) {
                            Toast toast = Toast.makeText(getActivity(), getString(R.string.cancel_pref), Toast.LENGTH_LONG);
                            toast.show();
                            DataRepository.setTourOnOff(com.js.guide.firenze.JsGuideV.tourId, "off");
                        }
                        break;

                }
            }
        };
        button_map.setOnClickListener(listener);
        button_pref.setOnClickListener(listener);
        button_list.setOnClickListener(listener);
        Log.d("JS", "CFT_button def____2__");

        return contentView;
    }

    /**
     * Fills the views for JsGuideV.tourId; category and position are only stored for saved state
     * and quartierId and do not choose the tour. It calls getView(), so it must run only after
     * onCreateView has returned a view.
     */
    void updateContent(int category, int position, String nop) {
        AppSettings appSettings = new AppSettings(MyApplication.getAppContext());
        if (com.js.guide.firenze.JsGuideV.startDelay == 5) {
            appSettings.saveSettings();
        } else {
            appSettings.loadSettings();
        }
        DataRepository.ensureDatabaseReady();
        this.category = category;
        this.listPosition = position;
        com.js.guide.firenze.JsGuideV.quartierId = category;
        String name = null, textDescription = null;

        Log.d("JS", "CFT_updateContentTour__tce__" + com.js.guide.firenze.JsGuideV.tceCode + "___" + com.js.guide.firenze.JsGuideV.menuType + "__" + com.js.guide.firenze.JsGuideV.choiceCode + "_"
                + com.js.guide.firenze.JsGuideV.stepCode + "_" + com.js.guide.firenze.JsGuideV.siteId + "_" + com.js.guide.firenze.JsGuideV.tourId + "_");

        tourType = com.js.guide.firenze.JsGuideV.choiceCode;
        String entry = DataRepository.getTourNopById(com.js.guide.firenze.JsGuideV.tourId);

        Log.d("JS", "DirContentFrag01_getEntry_____" + entry + "__" + category +"___" + position);

        // The name is NFD-normalised, every U+0092 character becomes a plain apostrophe, and the
        // tour_number string is put in front.
        name = Normalizer.normalize(DataRepository.getTourNameById(com.js.guide.firenze.JsGuideV.tourId), Normalizer.Form.NFD);
        String tourName = name.replaceAll("\\x92","'");
        tourName = getString(R.string.tour_number) + tourName;
        ((TextView) getView().findViewById(R.id.nom)).setText(tourName);

        // The subtitle column depends on promoLanguage: 27 by default, 28 for "fr", 29 for "it";
        // for example "it" reads column 29.
        String title = DataRepository.getTourColumn(com.js.guide.firenze.JsGuideV.tourId, 27);

        if("fr".equals(com.js.guide.firenze.JsGuideV.promoLanguage)) {
            title = DataRepository.getTourColumn(com.js.guide.firenze.JsGuideV.tourId, 28);
        }
        if("it".equals(com.js.guide.firenze.JsGuideV.promoLanguage))  {
            title = DataRepository.getTourColumn(com.js.guide.firenze.JsGuideV.tourId, 29);
        }

        ((TextView) getView().findViewById(R.id.subtitle)).setText(title);

        if (actionMode != null) {actionMode.finish();}
        if (bitmap != null) {bitmap.recycle();}

        Log.d("JS", "DirContentFragT01_getEntry_____" + position + entry);

        Log.d("JS", "DirContentFragT02_getEntry_____" + position + entry);
        // The image is found by resource name "t" + nop + "_img" in the app's drawables, so nop
        // "12" loads t12_img.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources()
                .getIdentifier("t" + entry + "_img", "drawable", "com.js.guide.firenze"));

        Log.d("JS", "DirContentFragT03_getEntry_____" + position + entry);

        Log.d("JS", "DirContentFrag02_getEntry_____" + bitmap);

        ((ImageView) getView().findViewById(R.id.image)).setImageBitmap(bitmap);

        entryName = entry;
        Log.d("JS", "DirContentFrag03_getEntry_____" + entryName);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The text file depends on menuType: "sites" by default, "restaus" for 2, "tours" for 3,
        // "shops" for 4, then "_" and promoLanguage are added; menuType 3 with "fr" gives raw
        // resource tours_fr.
        String fileName= "sites";
        int resID =0;

        if (com.js.guide.firenze.JsGuideV.menuType==2) {
            fileName = "restaus";
        }
        if (com.js.guide.firenze.JsGuideV.menuType==3) {
            fileName = "tours";
        }

        if(com.js.guide.firenze.JsGuideV.menuType==4)   {
            fileName = "shops";
        }
        Resources res = getResources();

        fileName= fileName+"_"+ com.js.guide.firenze.JsGuideV.promoLanguage;
        resID = res.getIdentifier(fileName, "raw", "com.js.guide.firenze");

        InputStream inputStream = getResources().openRawResource(resID);
        int nextByte=0;

        Log.d("JS", "CF_selectTextInAsset___1__" + entryName + "____" + fileName);
        try {
            // Reads the whole resource one byte at a time until read returns -1; an IOException
            // stops the loop and keeps the bytes already copied.
            nextByte = inputStream.read();
            while (nextByte != -1)  {
                baos.write(nextByte);
                nextByte = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String commonSection = null;
        try {
            // Bytes are decoded as Windows-1252; if that charset is unsupported the text is empty,
            // so no match is found and only entryName is shown.
            commonSection = baos.toString("Windows-1252");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            commonSection = "";
        }
        ((TextView) getView().findViewById(R.id.textDescription)).setText(entryName);

        // The entry's text lies between "______<entry>" and the next "______" marker
        Pattern p = Pattern.compile(Pattern.quote("______"+ entryName) + "(.*?)" + Pattern.quote("______"), Pattern.DOTALL);
        // DOTALL lets the description span lines, the lazy group stops at the first marker after
        // the nop, and quote makes the nop literal. With entryName "5", text "______5Walk
        // text______6..." yields "Walk text".
        Matcher m = p.matcher(commonSection);

        // Only the first match is used; with no match the text view keeps showing the bare
        // entryName.
        if (m.find()) {
            System.out.println(m.group(1));

            textDescription = m.group(1);
            ((TextView) getView().findViewById(R.id.textDescription)).setMovementMethod(new ScrollingMovementMethod());
            ((TextView) getView().findViewById(R.id.textDescription)).setText(textDescription);
            System.out.println(m.group(1));
        }
        else {
            ((TextView) getView().findViewById(R.id.textDescription)).setText(entryName);
        }

        Log.d("JS", "CFT1.04");

    }

    /**
     * Home opens LesSites with FLAG_ACTIVITY_CLEAR_TOP, which returns to an existing LesSites and
     * closes the activities above it; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                Intent upIntent = new Intent(getActivity(), LesSites.class);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Writes the keys that onActivityCreated reads back and also copies category into the shared
     * quartierId.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("listPosition", listPosition);
        outState.putInt("category", category);
        outState.putBoolean("systemUiVisible", systemUiVisible);
        JsGuideV.quartierId = category;
    }

}
