/*
 * Opens place cards the way the list screens do: JsGuideV statics are set first, then
 * ContentActivityPager is built with the list's extras. The tests check what the card shows and
 * what its buttons start, covering picture cycling, album photos, web search, share, read-aloud
 * with pause and rewind, and favourites, plus MySearch and the older ContentActivity card it
 * opens. home() must run before any card or search so the databases are open; openCard and search
 * call it themselves.
 */
package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

/** Place card (ContentActivityPager + CityGuideFragment), read aloud, favourite, search and the old card. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
    /**
     * The default place: the card openCard() shows, and the row that speak() and the favourite
     * test change in the databases.
     */
    static final String NOP = "palazzovecchio";
    /**
     * Holds the pager built by the latest openCard call; the share helpers reach its action bar
     * through it.
     */
    static ContentActivityPager pager;
    /**
     * The English description of NOP as the shipped texts hold it; both the pager card and the
     * search card must show it.
     */
    static final String TEXT_EN = "Florence's town hall on Piazza della Signoria, built from 1299; "
            + "the Arnolfo tower rises above the square.";

    /**
     * What the start leaves behind: the home screen's state (JsGuideV:456) and the databases MapLoadTask
     * copies and opens. The app copies them to /data/data/<package>/databases/, made here a link to
     * Robolectric's data folder.
     */
    static void home() throws Exception {
        JsGuideV.startDelay = 5;
        StartApp.openDatabases();
    }

    /** The card of a site of district 0 opened with what LesSites.onChoiceMade sets and puts. */
    static View openCard() throws Exception {
        home();
        JsGuideV.menuType = 1;
        // District 0, choice 1 lists duomo, battistero and palazzovecchio in that order, which is
        // why NOP is opened at position 2.
        JsGuideV.categoryNfrs = DataRepository.getSiteNfrsByChoice(0, 1);
        JsGuideV.siteNames = JsGuideV.categoryNfrs;
        return openCard(NOP, 2, JsGuideV.categoryNfrs);
    }

    /** ContentActivityPager with a list screen's extras (category 0, choice 1); the page of nop. */
    static View openCard(String nop, int position, String[] names) {
        // Set before the activity is built, as a list screen would have left them.
        JsGuideV.choiceCode = 1; JsGuideV.stepCode = 1; JsGuideV.quartierId = 0;
        JsGuideV.currentNop = nop;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivityPager.class)
                .putExtra("category", 0).putExtra("position", position).putExtra("nop", nop).putExtra("theme", 0)
                .putExtra("proxi_nfrItems", names);
        pager = Robolectric.buildActivity(ContentActivityPager.class, intent).setup().get();
        // Idling lets the pager create its page fragments and their views before they are
        // searched.
        shadowOf(getMainLooper()).idle();
        // The pager may hold neighbouring pages too, so the card is picked by its nop argument; a
        // missing page fails the test at once.
        for (Fragment f : pager.getSupportFragmentManager().getFragments())
            if (nop.equals(f.getArguments().getString("nop"))) return f.getView();
        throw new AssertionError("no card for " + nop);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsNameTextAndHours() throws Exception {
        View card = openCard();
        assertEquals("Palazzo Vecchio", text(card, R.id.textViewVar));
        assertEquals(TEXT_EN, text(card, R.id.textDescription));
        // shipped hours are blank; the map plug adds its note to the hours line
        assertEquals(" Illustrated map available", text(card, R.id.cf_subtitle));
    }

    @Test
    public void cameraButtonCyclesTheGuidePictures() throws Exception {
        home();
        JsGuideV.menuType = 1;
        JsGuideV.siteNames = DataRepository.getSiteNfrsByChoice(0, 1);
        View card = openCard("duomo", 0, JsGuideV.siteNames);
        TextView camera = card.findViewById(R.id.button_cam);
        assertEquals("3", camera.getText().toString());   // the shipped duomo row has 3 pictures
        // The counter is zeroed so the clicks walk through picture 1, then picture 2 drawn as a
        // layer over another image, then back to the main picture, f_duomo_img, with its own
        // caption.
        JsGuideV.pictureCounter = 0;
        camera.performClick();
        assertEquals("f_duomo1_img", JsGuideV.shownGuideImageName);
        assertEquals("Brunelleschi's dome", text(card, R.id.textView2));
        camera.performClick();   // picture 2 (picover 3) is drawn over f_pic_duomo_img
        assertTrue(((ImageView) card.findViewById(R.id.image)).getDrawable() instanceof LayerDrawable);
        camera.performClick();
        assertEquals("f_duomo_img", JsGuideV.shownGuideImageName);
        assertEquals("Florence Cathedral", text(card, R.id.textView2));
    }

    @Test
    public void albumModeShowsTheUsersOwnPhoto() throws Exception {
        View card = openCard();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Splash.myPicsOnOff[6] = 1; // the "photos" setting, as Splash reads it
        // a photo as CameraActivity saves and counts it
        File photos = ExternalStorage.getPhotosStorageFolder(RuntimeEnvironment.getApplication());
        photos.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(photos, "f_palazzovecchio_1_20260101120000.jpg"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The count is set to 1 so the card looks for photo 1 of NOP, the file written just above.
        // The long click switches the camera button to the album, and the click then shows that
        // photo, recorded without its .jpg extension.
        DataRepository.setSitePicCount(NOP, 1);
        View camera = card.findViewById(R.id.button_cam);
        camera.performLongClick();
        camera.performClick();
        assertEquals(1, JsGuideV.shownPictureIsPhoto);
        assertEquals("f_palazzovecchio_1_20260101120000", JsGuideV.shownPhotoName);
        // The setting lives in a static array, so it is switched back off for the tests that
        // follow.
        Splash.myPicsOnOff[6] = 0;
    }

    @Test
    public void webSearchOpensTheBrowserOnTheName() throws Exception {
        openCard().findViewById(R.id.button_tel).performClick();
        Intent browse = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The expected query is not URL-encoded and has two spaces before the name; any change to
        // how the query is built changes this literal.
        assertEquals("https://www.google.com/search?q=Florence Guide  Palazzo Vecchio", browse.getDataString());
    }

    @Test
    public void shareSendsTheCardPictureAsAFile() throws Exception {
        openCard();
        pager.getActionBar().getCustomView().findViewById(R.id.button_share).performClick();
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        // Its stream is a file URI, and a non-empty file means the picture was written.
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(picture.getPath()).length() > 0);
    }

    /** The colour of the picture that Share sends from the card on screen. */
    private static int sharedPicture() throws Exception {
        pager.getActionBar().getCustomView().findViewById(R.id.button_share).performClick();
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        byte[] png = Files.readAllBytes(Path.of(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        // Only the top-left pixel is compared, so two pictures count as the same here whenever
        // that pixel agrees; the bytes are decoded whatever their format.
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
    }

    private static int picture(String name) {
        return BitmapFactory.decodeResource(pager.getResources(),
                pager.getResources().getIdentifier(name, "drawable", pager.getPackageName())).getPixel(0, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsThePictureOfThePageOnScreen() throws Exception {
        openCard();   // district 0: duomo, battistero, palazzovecchio; the pager builds all three
        assertEquals(picture("f_palazzovecchio_img"), sharedPicture());
        ((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(1);   // a swipe to the Baptistery
        shadowOf(getMainLooper()).idle();
        assertEquals(picture("f_battistero_img"), sharedPicture());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void cardButtonsFitAPhoneWidth() throws Exception {
        View card = openCard();
        int screen = pager.getWindow().getDecorView().getWidth();
        // At this xhdpi density of 2.0, 48 dp is 96 pixels. Each visible button must be at least
        // that wide and must end within the window's width; GONE buttons are skipped.
        int tapTarget = (int) (48 * pager.getResources().getDisplayMetrics().density);
        for (int id : new int[]{R.id.button_map, R.id.button_pref, R.id.button_cam, R.id.button_speak,
                R.id.button_subway, R.id.button_tel}) {
            View button = card.findViewById(id);
            if (button.getVisibility() == View.GONE) continue;
            int[] at = new int[2];
            button.getLocationOnScreen(at);
            assertTrue(pager.getResources().getResourceEntryName(id),
                    at[0] + button.getWidth() <= screen && button.getWidth() >= tapTarget);
        }
    }

    @Test
    public void restaurantCardReadsItsRawText() throws Exception {
        home();
        JsGuideV.menuType = 2;
        // The restaurant list from getRestNfrsByPref(0, 1), in which zaza sits at position 1.
        JsGuideV.pagerItems = DataRepository.getRestNfrsByPref(0, 1);
        View card = openCard("zaza", 1, JsGuideV.pagerItems);
        assertEquals("Trattoria Za Za", text(card, R.id.textViewVar));
        // The raw text keeps its \r\n and is followed by a blank line and the map note, so the
        // card neither trims nor rewrites it.
        assertEquals("Tuscan trattoria on the square of the Mercato Centrale, in San Lorenzo.\r\n"
                + "\n\nMore information: press the map button.", text(card, R.id.textDescription));
    }

    /** Read-aloud started on the card for a text of these lines; the engine that speaks them. */
    private static TextToSpeech speak(View card, String lines) {
        ContentValues text = new ContentValues();
        text.put("texten", lines);
        // NOP's texten is overwritten in the database, so the card speaks exactly these lines,
        // split at \r\n; ttsCurrent 0 starts at the first text line.
        PoiDatabase2.getDatabase().update("textes", text, "nop = ?", new String[]{NOP});
        JsGuideV.ttsCurrent = 0;
        card.findViewById(R.id.button_speak).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine is ready only once onInit reports SUCCESS, so the test calls the recorded
        // listener by hand before anything is spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void readAloudSpeaksFirstLineAndResumesAfterPause() throws Exception {
        View card = openCard();
        // the shipped texts are one line long; this one is given two
        TextToSpeech tts = speak(card, "The town hall.\r\nThe tower.");
        assertEquals("The town hall.", shadowOf(tts).getSpokenTextList().get(0));
        UtteranceProgressListener progress = shadowOf(tts).getUtteranceProgressListener();
        progress.onDone("0");
        card.findViewById(R.id.button_pause).performClick();
        progress.onStop("1", false); // what the engine reports for the line its stop() dropped
        card.findViewById(R.id.button_play).performClick();
        TextToSpeech resumed = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(resumed).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("The tower."), shadowOf(resumed).getSpokenTextList());
    }

    @Test
    public void rewindWhileSpeakingResumesOneLineBack() throws Exception {
        View card = openCard();
        TextToSpeech tts = speak(card, "One.\r\nTwo.\r\nThree.\r\nFour.");
        UtteranceProgressListener progress = shadowOf(tts).getUtteranceProgressListener();
        progress.onDone("0");
        progress.onDone("1");   // "Three." is being spoken
        card.findViewById(R.id.button_rewind).performClick();
        progress.onStop("2", true);   // the lines the engine's stop() dropped
        progress.onStop("3", false);
        card.findViewById(R.id.button_play).performClick();
        TextToSpeech resumed = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(resumed).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("Two.", "Three.", "Four."), shadowOf(resumed).getSpokenTextList());
    }

    @Test
    public void speakShutsDownTheEngineItReplaces() throws Exception {
        View card = openCard();
        // The page's engine is kept in the static CityGuideFragment.textToSpeech; starting speech
        // builds a new engine and must shut this one down.
        TextToSpeech pageEngine = CityGuideFragment.textToSpeech;
        JsGuideV.ttsCurrent = 0;
        card.findViewById(R.id.button_speak).performClick();
        assertTrue(shadowOf(pageEngine).isShutdown());
    }

    @Test
    public void pagerDroppingAnOffscreenPageLeavesTheSpeechOn() throws Exception {
        View card = openCard();   // page 2 of duomo, battistero, palazzovecchio
        JsGuideV.ttsCurrent = 0;
        card.findViewById(R.id.button_speak).performClick();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ((ViewPager) pager.findViewById(R.id.viewpager)).setOffscreenPageLimit(1);   // page 0 is destroyed
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(speech).isShutdown());
    }

    @Test
    public void shareWithNoPictureOfThePageStartsNothing() throws Exception {
        openCard();
        JsGuideV.shownGuideImageName = "f_nosuch_img";   // what the page of a place that ships no picture records
        pager.getActionBar().getCustomView().findViewById(R.id.button_share).performClick();
        // Share finds no drawable for the recorded name and starts no activity at all.
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    @Test
    public void favouriteButtonTogglesUtpref() throws Exception {
        View card = openCard();
        // The shipped row has utpref 1 for NOP, and each click flips it: 1 to 0, then back to 1.
        assertEquals(1, DataRepository.getSitePrefByNop(NOP));
        card.findViewById(R.id.button_pref).performClick();
        assertEquals(0, DataRepository.getSitePrefByNop(NOP));
        card.findViewById(R.id.button_pref).performClick();
        assertEquals(1, DataRepository.getSitePrefByNop(NOP));
    }

    /** MySearch as Editext1 starts it after choice 18 of the sites menu. */
    static MySearch search(String input) throws Exception {
        home();
        JsGuideV.menuType = 1; JsGuideV.choiceCode = 18;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySearch.class)
                .putExtra("input", input).putExtra("from", "MySearchLaunch");
        return Robolectric.buildActivity(MySearch.class, intent).setup().get();
    }

    @Test
    public void searchByPartOfNameListsMatchAndOpensItsCard() throws Exception {
        MySearch search = search("vecchio");
        ListView list = search.getListView();
        // "vecchio" matches one site; each list item is a map whose "nom" key holds the shown
        // name.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Palazzo Vecchio", ((Map<?, ?>) list.getAdapter().getItem(0)).get("nom"));
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(search).getNextStartedActivity();
        // Robolectric records the started intent without launching it, so the card activity is
        // built from that intent here.
        ContentActivity card = Robolectric.buildActivity(ContentActivity.class, next).setup().get();
        assertEquals("Palazzo Vecchio", card.getActionBar().getTitle().toString());
        assertEquals(TEXT_EN, ((TextView) card.findViewById(R.id.textDescription)).getText().toString());
        assertEquals("District: Centro storico", ((TextView) card.findViewById(R.id.textView2)).getText().toString());
    }

    /** The old card (ContentActivity, ContentFragment) of Palazzo Vecchio, as a search result opens it. */
    static ContentFragment oldCard() throws Exception {
        MySearch search = search("vecchio");
        shadowOf(search.getListView()).performItemClick(0);
        ContentActivity card = Robolectric.buildActivity(ContentActivity.class, shadowOf(search).getNextStartedActivity())
                .setup().get();
        // The old card's fragment sits in R.id.content_frag of ContentActivity.
        return (ContentFragment) card.getSupportFragmentManager().findFragmentById(R.id.content_frag);
    }

    @Test
    public void styledPairDroppedOnTheOldCardKeepsItsSite() throws Exception {
        ContentFragment card = oldCard();
        SpannableString styled = new SpannableString("0||2");
        // The whole text, all 4 characters, carries a bold StyleSpan, so the drop hands the card
        // styled text rather than plain text.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        ClipData clip = ClipData.newPlainText("row", styled);
        View page = card.getView();
        // DRAG_STARTED is sent first, as in a real drag; the drop must then be accepted, and the
        // card must still show NOP's description.
        page.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).build());
        assertTrue(page.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setClipData(clip).setClipDescription(clip.getDescription()).build()));
        assertEquals(TEXT_EN, text(page, R.id.textDescription));
    }

    @Test
    public void oldCardShareThatCannotWriteSaysSo() throws Exception {
        ContentFragment card = oldCard();
        // A directory created at the temp file's path makes opening that path as a file fail.
        new File(card.getActivity().getExternalCacheDir(), "tempfile.jpg").mkdirs();   // the file cannot be opened
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work goes to a paused executor and is run explicitly here; the looper is then
        // idled so the toast posted back to the main thread is shown.
        ShadowPausedAsyncTask.overrideExecutor(background);
        card.shareBitmap();   // the Share item of the photo's action mode
        background.runAll();
        shadowOf(getMainLooper()).idle();
        assertEquals("Error writing to USB/external storage.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWithoutMatchSaysSo() throws Exception {
        MySearch search = search("zzz");
        // With no match no adapter is set at all, and a toast says so.
        assertNull(search.getListView().getAdapter());
        assertEquals("No result found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptySearchListsEverySite() throws Exception {
        MySearch search = search("");
        // An empty text matches every site, 6 in the shipped database.
        assertEquals(6, search.getListView().getAdapter().getCount());
    }
}
