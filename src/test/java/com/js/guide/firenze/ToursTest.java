/*
 * Drives the tour screens under Robolectric, starting from the home screen that StartApp returns,
 * and checks them against the data the app ships with. Every test follows the real chain of
 * screens. choose sets the static menu type and lets JsGuideV start the choice screen. open checks
 * which activity an Intent names, builds it and drains the main looper. stopsOf goes from a tour
 * row to its card, then through the card's stops button. Lists are compared through names, which
 * reads each adapter row's "nom" in NFC form. The reversal tests read a tour's stops before and
 * after a long press through freshly opened screens, so the reversal has to outlast the screen
 * that took the press.
 */
package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tours by duration, a tour's stops, reversing a tour, a stop's card, on the shipped tours. */
@RunWith(RobolectricTestRunner.class)
public class ToursTest {

    private static final String CENTRO = "Centro storico: Duomo, Battistero, Palazzo Vecchio";
    private static final String OLTRARNO = "Oltrarno: Pitti, Boboli, Santo Spirito";

    private JsGuideV home;

    @Before
    public void startHome() throws Exception {
        home = StartApp.startHome().get();
    }

    /** The tour choice screen as JsGuideV.onCategoryChosen starts it for a row of the tours sub-menu. */
    private LesToursChoix choose(int row) {
        // menuType is static, so it is set on every call instead of being left over from an
        // earlier test; onCategoryChosen reads it to decide what the row means.
        JsGuideV.menuType = 3;
        home.onCategoryChosen(row);
        return open(LesToursChoix.class, shadowOf(home).getNextStartedActivity());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its fragments and lists
        // exist when it is returned.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the work the screen posted to the main looper during setup, so callers see its
        // settled state.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static ListView list(Activity screen) {
        return ((ListFragment) screen.getFragmentManager().findFragmentById(R.id.titles_frag)).getListView();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // NFC makes a title stored with decomposed accents, such as the é of Cathédrale, equal
            // the composed literal in the assertions.
            names.add(Normalizer.normalize((String) ((Map<?, ?>) rows.getItem(i)).get("nom"), Normalizer.Form.NFC));
        }
        return names;
    }

    /** Row of a tour in the list, its card, then the card's stops button: the stops screen. */
    private LesTours stopsOf(LesToursChoix choix, int row) {
        ListView tours = list(choix);
        // Fires the list's item click listener as a tap on that row would, with the row number
        // passed as both position and id.
        tours.performItemClick(tours, row, row);
        ContentActivityTour card = open(ContentActivityTour.class, shadowOf(choix).getNextStartedActivity());
        card.getFragmentManager().findFragmentById(R.id.content_frag_tour).getView().findViewById(R.id.button_liste).performClick();
        return open(LesTours.class, shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void toursOfTheChosenDurationListed() {
        assertEquals(Arrays.asList(CENTRO, OLTRARNO), names(list(choose(1))));   // "very short": tourjschoix 1
    }

    @Test
    public void chosenTourShowsItsStopsInOrderAndAStopOpensItsCard() {
        LesTours stops = stopsOf(choose(1), 0);
        ListView list = list(stops);
        assertEquals(Arrays.asList("Cathédrale Santa Maria del Fiore", "Baptistère Saint-Jean", "Palazzo Vecchio"), names(list));
        // Row 2 is the third stop, Palazzo Vecchio, so the intent must carry its key.
        list.performItemClick(list, 2, 2);
        Intent card = shadowOf(stops).getNextStartedActivity();
        assertEquals(ContentActivityPager.class.getName(), card.getComponent().getClassName());
        assertEquals("palazzovecchio", card.getStringExtra("nop"));
    }

    @Test
    public void tourCardShowsItsTextAndTakesTheTourAsFavourite() {
        LesToursChoix choix = choose(1);
        ListView tours = list(choix);
        tours.performItemClick(tours, 0, 0);
        ContentActivityTour card = open(ContentActivityTour.class, shadowOf(choix).getNextStartedActivity());
        View page = card.getFragmentManager().findFragmentById(R.id.content_frag_tour).getView();
        assertEquals("Three sites of the historic centre", ((TextView) page.findViewById(R.id.subtitle)).getText().toString());
        // the page is what the screen shows: the card's layout holds it, not one put in its place
        assertEquals("Three sites of the historic centre", ((TextView) card.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("From the cathedral to the baptistery, then along Via dei Calzaiuoli to Palazzo Vecchio.",
                ((TextView) page.findViewById(R.id.textDescription)).getText().toString().trim());
        // The stored value is read straight back, so the test holds only if the click writes
        // through to DataRepository at once.
        page.findViewById(R.id.button_pref).performClick();
        assertEquals("0", DataRepository.getTourColumn(1, 14));   // tourutpref 0: chosen
    }

    @Test
    public void longPressReversesTheReversibleTour() {
        LesToursChoix choix = choose(1);
        // TitlesFragmentTour reverses only the tour whose id is "13"
        int row = Arrays.asList(DataRepository.getTourIdsByChoice(1)).indexOf("13");
        // indexOf gives -1 when choice 1 has no tour "13"; failing here keeps the long press off
        // row -1.
        assertTrue("the shipped tours hold no tour 13", row >= 0);
        List<String> before = names(list(stopsOf(choose(1), row)));
        ListView tours = list(choix);
        // The listener is called directly with a null view, so it must work from the position and
        // id alone.
        tours.getOnItemLongClickListener().onItemLongClick(tours, null, row, row);
        List<String> reversed = new ArrayList<>(before);
        Collections.reverse(reversed);
        assertEquals(reversed, names(list(stopsOf(choose(1), row))));
    }

    @Test
    public void longPressOnAStopReversesTheTourShown() {
        int row = Arrays.asList(DataRepository.getTourIdsByChoice(1)).indexOf("13");
        ListView stops = list(stopsOf(choose(1), row));
        List<String> reversed = new ArrayList<>(names(stops));
        Collections.reverse(reversed);
        int last = reversed.size() - 1;
        // The press is on the last stop, yet the whole tour is expected to turn round, not just
        // that one stop to move.
        stops.getOnItemLongClickListener().onItemLongClick(stops, null, last, last);
        assertEquals(reversed, names(list(stopsOf(choose(1), row))));
    }
}
