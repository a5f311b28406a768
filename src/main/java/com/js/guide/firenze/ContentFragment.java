/*
 * Shows one site, restaurant or shop card. onCreateView resolves the key from the activity's "nop"
 * extra or a per-city default, records ids in the static JsGuideV state, and wires the map and
 * preference buttons to a ButtonClickListener. It then calls showSite, which loads the photo and
 * text into the inflated view. onActivityCreated, which Fragment calls afterwards, restores saved
 * state and sets the action bar title from the same key. A tap toggles the system bars. A long
 * press opens an action mode whose share item writes the photo as a JPEG to the external cache off
 * the main thread. A plain-text drop of two integers reloads the card. The static speech engine
 * and siteKey are shared with the button and speech listeners.
 */
package com.js.guide.firenze;

import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentFragment extends Fragment {

    /**
     * siteKey is the key of the shown entry and may be replaced by the speech listener;
     * currentSite keeps the key fixed in onCreateView for the preference button.
     */
    String siteKey, currentSite;
    /**
     * category and listPosition are only written to and read back from the saved state.
     */
    private int category = 0;
    boolean mapOpened = false;
    private View rootView;
    private int listPosition = 0;
    /**
     * Refreshed from JsGuideV.choiceCode in onActivityCreated, onCreateView and showSite.
     */
    private int choice = 3;
    /**
     * Non-null while the photo action mode is open; taps and long presses are ignored during that
     * time.
     */
    private ActionMode actionMode;
    /**
     * Mirrors the last setFullscreen argument: true means the bars are shown.
     */
    private boolean systemUiVisible = true;
    private boolean twoPane = false;
    /**
     * Passed to CameraActivity as the theme extra.
     */
    int theme = -1;
    /**
     * Bitmap owned by this fragment; showSite recycles it before loading the next one, and
     * shareBitmap compresses it.
     */
    private Bitmap photoBitmap = null;
    /**
     * Section key that showSite passes to selectTextInAsset for restaurant and shop text.
     */
    private String defaultLabel="rien";
    /**
     * One engine shared by ButtonClickListener and SpeechInitListener; null means no engine is
     * running.
     */
    public static TextToSpeech speech;

    /**
     * Decides at ACTION_DRAG_STARTED whether this view takes part in the drag; without a clip
     * description the drag is refused.
     */
    boolean isPlainTextDrag(DragEvent drag) {

        ClipDescription desc = drag.getClipDescription();
        if (desc != null)
            return desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
        else
            return false;
    }

    /**
     * A drop is accepted only when the text, plain or styled, splits into exactly two integer
     * tokens; the card then shows its own site again, as the pair names no site here.
     * StringTokenizer treats each '|' as a separate delimiter and merges runs of them, so "3||7"
     * and "3|7" both give "3" and "7", while "3||x" or "3||7||9" are refused.
     */
    boolean handleDrop(DragEvent drag, final ImageView image) {
        ClipData clip = drag.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence text = clip.getItemAt(0).getText();
            if (text != null) {
                StringTokenizer st = new StringTokenizer(text.toString(), "||");
                if (st.countTokens() != 2)
                    return false;
                try {
                    // Parsed only to check that both tokens are integers; the values are
                    // discarded.
                    Integer.parseInt(st.nextToken());
                    Integer.parseInt(st.nextToken());
                }
                catch (NumberFormatException e) {
                    return false;
                }
                showSite(siteKey);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Finishing the mode after sharing triggers onDestroyActionMode, which clears the selection
     * and actionMode so taps and long presses work again.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_share:
                    shareBitmap();
                    mode.finish();
                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(R.string.photo_selection_cab_title);
            getActivity().getMenuInflater().inflate(R.menu.photo_context_menu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            rootView.setSelected(false);
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }
    };

   /**
    * Reads the whole raw resource fileName, decodes it as Windows-1252, and returns the text between
    * "______" + keyCode and the next "______". Returns null when there is no such marker. Example:
    * "______abc\nHello______xyz" with key "abc" gives "\nHello".
    */
   public CharSequence selectTextInAsset(String keyCode, String fileName) {
        Log.d("JS", "CF_selectTextInAsset_____" + keyCode+"____"+fileName);
        // The resource is copied byte by byte into memory and only decoded once the copy is
        // complete.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int resId = 0;
        Resources res = getResources();
        Log.d("JS", "CF_selectTextInAsset___1__"+keyCode+"____"+fileName);
        // getIdentifier returns 0 for an unknown name, and openRawResource then throws
        // Resources.NotFoundException, which is not caught here.
        resId = res.getIdentifier(fileName, "raw", "com.js.guide.firenze");
        InputStream fin = getResources().openRawResource(resId);

        try {
            int i = fin.read();
            while (i != -1) {
                baos.write(i);
                i = fin.read();
            }
            fin.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // If decoding fails the text stays empty, the pattern finds nothing and null is returned.
        String text = "";
        try {
            text = baos.toString("Windows-1252");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Pattern regex;
        String textInBetween=null;

        // texte entre "______<cle>" et le "______" suivant
        String startMarker = Pattern.quote("______" + keyCode);
        String endMarker = Pattern.quote("______");

        // DOTALL lets the section span lines, and the lazy group stops at the first following
        // marker. The key is matched as a prefix, so key "abc" also matches at "______abcd" when
        // that comes first, giving a section that starts with "d".
        regex = Pattern.compile(startMarker+"(.*?)"+endMarker, Pattern.DOTALL);
        Matcher regexMatcher = regex.matcher(text);
        if (regexMatcher.find()) {
            System.out.println(regexMatcher.group(1));
            textInBetween=regexMatcher.group(1);
            Log.d("JS", "CF_selectTextInAsset___5__" + regexMatcher.group(1));
        }
        Log.d("JS", "CF1.04");

        return textInBetween;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // App icon in action bar clicked; go home
                Intent intent = new Intent(getActivity(), LesSites.class);
                // CLEAR_TOP returns to an existing LesSites instance by finishing the activities
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
        choice = JsGuideV.choiceCode;
        Log.d("JS", "ContentFrag____choice__" + choice);
        // twoPane is true when this layout holds no titles_frag fragment; only then does the
        // fragment add an up arrow and an options menu, restore category, list position and card,
        // and set the title.
        twoPane = getFragmentManager().findFragmentById(R.id.titles_frag) == null;
        if (twoPane) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            setHasOptionsMenu(true);
        }

        if (savedInstanceState != null) {
            // Restores the bar state saved by onSaveInstanceState under the same key.
            setFullscreen(savedInstanceState.getBoolean("systemUiVisible"));
            if (twoPane) {
                category = savedInstanceState.getInt("category");
                listPosition = savedInstanceState.getInt("listPosition");
                // Reloads the card in the restored layout; siteKey was already set by
                // onCreateView, which runs before this method.
                showSite(siteKey);
            }
        }

        if (twoPane) {
            String getEntry = null;
            // Menu types 1 to 4 map to site, restaurant, label-prefixed site and shop names.
            if (JsGuideV.menuType == 1) getEntry = DataRepository.getSiteNfrByNop(siteKey);
            if (JsGuideV.menuType == 2) getEntry = DataRepository.getRestNfrByNop(siteKey);
            if (JsGuideV.menuType == 3)
                getEntry = "Parcours n°2 - " + DataRepository.getSiteNfrByNop(siteKey);
            if (JsGuideV.menuType == 4) getEntry = DataRepository.getShopNfrByNop(siteKey);
            // NFD splits accented letters into a base letter and a combining mark, and each U+0092
            // character becomes an apostrophe before the text goes to the action bar.
            getEntry = Normalizer.normalize(getEntry, Normalizer.Form.NFD).replaceAll("\\x92", "'");
            Log.d("JS", "ContentFrag0____getEntry__" + getEntry);
            getActivity().getActionBar().setTitle(getEntry);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("JS", "TFS__onCreate___" + siteKey);
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("JS", "CF_onCreate_View__0_" + siteKey);
        choice = JsGuideV.choiceCode;
        // The activity's "nop" extra wins; the defaults below only fill a key that is still null.
        Bundle extras = this.getActivity().getIntent().getExtras();
        if (extras != null) {
            siteKey = extras.getString("nop");
        }
        Log.d("JS", "CF_onCreateView___1_" + siteKey);

        // For city 1, types 1 and 3 share a default key; cities 2 and 3 follow the same pattern,
        // and any other city or type leaves siteKey null.
        if (JsGuideV.cityIndex == 1) {
            if (siteKey == null && JsGuideV.menuType == 1)
                siteKey = "sanmarco";
            if (siteKey == null && JsGuideV.menuType == 3)
                siteKey = "sanmarco";
            if (siteKey == null && JsGuideV.menuType == 2)
                siteKey = "florian";
            if (siteKey == null && JsGuideV.menuType == 4)
                siteKey = "nardi";
        }

        // Paris
        if (JsGuideV.cityIndex == 2) {
            if (siteKey == null && JsGuideV.menuType == 1)
                siteKey = "pontneuf";
            if (siteKey == null && JsGuideV.menuType == 3)
                siteKey = "pontneuf";
            if (siteKey == null && JsGuideV.menuType == 2)
                siteKey = "brasserielipp";
            if (siteKey == null && JsGuideV.menuType == 4)
                siteKey = "librairiegibertjeune";
        }


        // New York
        if (JsGuideV.cityIndex == 3) {
            if (siteKey == null && JsGuideV.menuType == 1)
                siteKey = "timessquare";
            if (siteKey == null && JsGuideV.menuType == 3)
                siteKey = "timessquare";
            if (siteKey == null && JsGuideV.menuType == 2)
                siteKey = "sardis";
            if (siteKey == null && JsGuideV.menuType == 4)
                siteKey = "macys";
        }

        Log.d("JS", "CF_onCreate__tce_" + JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode +
                        "_" + JsGuideV.siteId + "_" + JsGuideV.tourId + "_");

        // si parcours 1 ou 2, recup site id
        if (JsGuideV.menuType == 1 || JsGuideV.menuType == 3)
            JsGuideV.siteId = DataRepository.getSiteByNop(siteKey).getId();

        // si menu = restaus et choice < 2, recup id
        if (JsGuideV.menuType == 2 && JsGuideV.choiceCode < 2) {
            Log.d("JS", "CF_onCreate__nop_" + siteKey + "_choix_" + JsGuideV.choiceCode + "__");
            JsGuideV.siteId = DataRepository.getRestByNop(siteKey).getId();
        }
        // si menu = shops et choice < 2, recup id
        if (JsGuideV.menuType == 4 && JsGuideV.choiceCode < 2) {
            Log.d("JS", "CF_onCreate__shops nop_" + siteKey + "__" + JsGuideV.choiceCode + "__");
            JsGuideV.siteId = DataRepository.getShopByNop(siteKey).getId();
        }
        // Snapshot used by the preference button, unaffected by later changes of siteKey.
        currentSite = siteKey;

       Log.d("JS", "ContentFrag____buttons__" + siteKey + JsGuideV.menuType);
        int prefImage=0;
        // The stored preference flag picks the icon below: 1 shows choix_off_ico, 0 shows
        // choix_ico, and any other value keeps the layout's background.
        if (JsGuideV.menuType == 1) prefImage = DataRepository.getSitePrefByNop(siteKey);
        if (JsGuideV.menuType == 2) prefImage = DataRepository.getRestPrefByNop(siteKey);
        if (JsGuideV.menuType == 3) prefImage = DataRepository.getSitePrefByNop(siteKey);
        if (JsGuideV.menuType == 4) prefImage = DataRepository.getShopPrefByNop(siteKey);

        rootView = inflater.inflate(R.layout.content, container, false);
        Log.d("JS", "ContentFrag____init content view__" + siteKey+prefImage);
        final ImageView imageView = (ImageView)rootView.findViewById(R.id.image);
        rootView.setDrawingCacheEnabled(false);
        Button mapButton = (Button)rootView.findViewById(R.id.button_map);
        Button camButton = (Button)rootView.findViewById(R.id.button_cam);
        Button spkButton = (Button)rootView.findViewById(R.id.button_speak);
        Button metButton = (Button)rootView.findViewById(R.id.button_subway);
        camButton.setBackgroundResource(R.drawable.camera_null);
        spkButton.setBackgroundResource(R.drawable.camera_null);
        metButton.setBackgroundResource(R.drawable.camera_null);
        Button prefButton = (Button)rootView.findViewById(R.id.button_pref);
        if (prefImage == 1) prefButton.setBackgroundResource(R.drawable.choix_off_ico);
        if (prefImage == 0) prefButton.setBackgroundResource(R.drawable.choix_ico);
        // One listener serves both buttons; it is handed the speak button, whose background it
        // changes on each click.
        ButtonClickListener listen = new ButtonClickListener(ContentFragment.this, spkButton);
        mapButton.setOnClickListener(listen);
        prefButton.setOnClickListener(listen);


        rootView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent drag) {
                switch (drag.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Returning the plain-text check here decides whether this view receives
                        // the later events of this drag.
                        return isPlainTextDrag(drag);

                    case DragEvent.ACTION_DRAG_ENTERED:
                        view.setBackgroundColor(getResources().getColor(R.color.drag_active_color));
                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        view.setBackgroundColor(Color.TRANSPARENT);
                        break;

                    case DragEvent.ACTION_DROP:
                        // The highlight is cleared before the drop is judged, so it goes away
                        // whether or not the drop is accepted.
                        view.setBackgroundColor(Color.TRANSPARENT);
                        return handleDrop(drag, imageView);
                }
                // Other actions, such as location updates and the drag end, report false.
                return false;
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (actionMode != null) {
                    return;
                }
               // toggle full screen
                if (systemUiVisible) {
                    // setFullscreen(false) hides the bars, since its argument means bars visible.
                    setFullscreen(false);
                } else {
                    setFullscreen(true);
                }
            }
        });
       rootView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (actionMode != null) {
                    // Returning false while a mode is open leaves the long press unconsumed.
                    return false;
                }
                actionMode = getActivity().startActionMode(actionModeCallback);
                v.setSelected(true);
                return true;
            }
        });

       Log.d("JS", "ContentFrag____return mContentView__" + siteKey);
        // showSite must run after inflation because it finds its views inside rootView.
        showSite(siteKey);
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read back in onActivityCreated.
        outState.putInt("listPosition", listPosition);
        outState.putInt("category", category);
        outState.putBoolean("systemUiVisible", systemUiVisible);
    }

    /**
     * on = true shows the bars: it clears FLAG_FULLSCREEN, sets visible system UI and shows the
     * action bar. False sets the flag, switches the system bars to low profile and hides the
     * action bar. The fragment view must already exist, since its visibility flags are set here.
     */
    void setFullscreen(boolean on) {
        systemUiVisible = on;
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        View decorView = getView();
        ActionBar actionBar = getActivity().getActionBar();
        if (on) {
            win.setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            actionBar.show();
        } else {
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            actionBar.hide();
        }
        win.setAttributes(winParams);
    }

    void shareBitmap() {
        // The cache dir is null when external storage is unavailable, so sharing stops with a
        // toast.
        File externalDir = getActivity().getExternalCacheDir();
        if (externalDir == null) {
            Toast.makeText(getActivity(), "Error writing to USB/external storage." , Toast.LENGTH_SHORT).show();
            return;
        }
        // Avoid the Media Scanner from scanning this dir
        File nomediaFile = new File(externalDir, ".nomedia");
        // A failure to create .nomedia is ignored, and the share continues.
        try {
            nomediaFile.createNewFile();
        } catch (IOException ex) {
            // Ignore
        }

        // Write out tempFile
        final File tempFile = new File(externalDir, "tempfile.jpg");

        // Each share overwrites the same tempfile.jpg; compression runs in the background, and the
        // share intent starts on the main thread afterwards.
        new AsyncTask<Void, String, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... args) {
                try (FileOutputStream fos = new FileOutputStream(tempFile, false)) {
                    // A null bitmap or a failed JPEG compression at quality 60 both report an
                    // error and stop the share.
                    if (photoBitmap == null || !photoBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos)) {
                        publishProgress("Error writing bitmap data.");
                        return false;
                    }
                } catch (IOException ex) {
                    publishProgress("Error writing to " +
                            "USB/external storage.");
                    return false;
                }
                return true;
            }

            // Toasts are shown on the main thread; doInBackground has no looper for them.
            @Override
            protected void onProgressUpdate(String... error) {
                Toast.makeText(getActivity(), error[0], Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Both a false and a null result end here without starting the chooser.
                if (success != Boolean.TRUE) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
                intent.setType("image/jpeg");
                startActivity(Intent.createChooser(intent, "Share photo"));
            }
        }.execute();
    }


    /**
     * Finishes any action mode and recycles the previous photo before loading the new one. The
     * image resource is named cityPrefixes[cityIndex] + nop + "_img", so a prefix P and nop
     * "sanmarco" gives P + "sanmarco_img".
     */
    void showSite(String nop) {
        choice = JsGuideV.choiceCode;
        int imageId;
        if (actionMode != null)
            actionMode.finish();
        if (photoBitmap != null)
            photoBitmap.recycle();
        imageId = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex] + nop + "_img", "drawable", "com.js.guide.firenze");
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageId);
        photoBitmap = bmp;

        String text = null;
        String fileName = null;

       // Types 1 and 3 take text from PoiDatabase2. The other types read the raw file named by
       // type and language, so type 2 with language "en" gives "restaus_en", and any other type
       // falls back to "sites_" plus the language.
       if (JsGuideV.menuType == 1 || JsGuideV.menuType == 3) {
            text = PoiDatabase2.getTextByNop(nop);
            Log.d("JS", "CF_selectTextInAsset___1__" + defaultLabel + "____" + text);
       } else {
            fileName = "sites";
            if (JsGuideV.menuType == 2) fileName = "restaus";
            if (JsGuideV.menuType == 4) fileName = "shops";
            fileName += "_" + JsGuideV.promoLanguage;
            int resId = getResources().getIdentifier(fileName, "raw", "com.js.guide.firenze");
            try {
                // Opening and closing the resource reads nothing; openRawResource throws
                // Resources.NotFoundException when the id is 0, before any parsing.
                getResources().openRawResource(resId).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // substring(2) drops the first two characters after the key, so a section "\r\nText"
            // yields "Text".
            text = selectTextInAsset(defaultLabel, fileName).toString().substring(2);
       }

        TextView dist = (TextView)rootView.findViewById(R.id.textView2);

       // quartier, sauf pour le parcours n°2
       if (JsGuideV.menuType == 1 || JsGuideV.menuType == 2 || JsGuideV.menuType == 4) {
            String inform = this.getString(R.string.quartier) + DataRepository.getDistrictByNop(nop, JsGuideV.menuType);
            dist.setText(inform);
        }

        final TextView article = (TextView)rootView.findViewById(R.id.textDescription);
        // The scrolling movement method lets long descriptions scroll inside the TextView.
        article.setMovementMethod(new ScrollingMovementMethod());
        article.setText(text);
        final ImageView image = (ImageView)rootView.findViewById(R.id.image);
        // bmp is the same object as photoBitmap, so the next showSite recycles the bitmap shown
        // here.
        image.setImageBitmap(bmp);
        Log.d("JS", "CF1.04");
    }

}
