/*
 * Opens the list screens the home screen starts, on the shipped rows, and checks their contents
 * and where their rows lead. choose sets JsGuideV.menuType, calls onCategoryChosen and returns the
 * intent the home screen started, and open builds whatever activity that intent names. Lists are
 * read from the TitlesFragment of each pager page, found by its someInt argument. Row names are
 * compared after NFC normalisation, so composed and decomposed accents compare equal. The last
 * tests follow a notification tap, a theme toggle and a search query through to the screen they
 * reach.
 */
package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.android.internal.view.menu.MenuBuilder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The district, near-me and favourite lists of sites, restaurants and shops on the shipped rows. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private JsGuideV home;

    @Before
    public void startHome() throws Exception {
        // The home activity every test chooses its menu rows from.
        home = StartApp.startHome().get();
    }

    /** The screen JsGuideV.onCategoryChosen starts for this sub-menu row of a home entry. */
    private Intent choose(int menuType, int row) {
        JsGuideV.menuType = menuType;
        home.onCategoryChosen(row);
        // Idling runs anything onCategoryChosen posted, so the start is recorded before it is
        // read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static FragmentActivity open(Intent intent) throws Exception {
        // asSubclass throws if the named screen is not a FragmentActivity.
        FragmentActivity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** The list of the pager page showing a district (the TitlesFragment built for that page). */
    private static ListView list(FragmentActivity screen, int district) {
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            // Only pages the pager has already created are among the fragments, so asking for a
            // page not yet built ends in the AssertionError.
            if (page instanceof TitlesFragment && page.getArguments().getInt("someInt") == district) {
                return page.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no page " + district);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter rows = list.getAdapter();
        // A list with no adapter counts as empty.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            names.add(Normalizer.normalize((String) ((Map<?, ?>) rows.getItem(i)).get("nom"), Normalizer.Form.NFC));
        }
        return names;
    }

    @Test
    public void sitesOfADistrictAndARowOpeningItsCard() throws Exception {
        FragmentActivity sites = open(choose(1, 0));
        // Menu 1, row 0 lists sites by district, and page 1 holds these three in this order.
        assertEquals(Arrays.asList("Palais Pitti", "Jardin de Boboli", "Basilique Santo Spirito"), names(list(sites, 1)));
        ((LesSites) sites).viewPager.setCurrentItem(1);
        ListView oltrarno = list(sites, 1);
        // Position 1, the second row, must open a ContentActivityPager card for that row's key.
        oltrarno.performItemClick(oltrarno, 1, 1);
        Intent card = shadowOf(sites).getNextStartedActivity();
        assertEquals(ContentActivityPager.class.getName(), card.getComponent().getClassName());
        assertEquals("boboli", card.getStringExtra("nop"));
    }

    @Test
    public void mustSeeSitesOfADistrict() throws Exception {
        // the sites menu's third row (choice 3) keeps the sites of freq 2 and 3
        assertEquals(Arrays.asList("Palais Pitti", "Jardin de Boboli"), names(list(open(choose(1, 2)), 1)));
    }

    @Test
    public void restaurantsAndShopsOfADistrict() throws Exception {
        // Menu 2 gives restaurants and menu 4 gives shops, each read on the page of the district
        // shown.
        assertEquals(Arrays.asList("Ristorante Paoli", "Trattoria Za Za"), names(list(open(choose(2, 0)), 0)));
        assertEquals(Arrays.asList("Giulio Giannini e Figlio", "Madova"), names(list(open(choose(4, 0)), 1)));
    }

    @Test
    public void sitesNearMeSortedByDistanceWithinTheCityRadius() throws Exception {
        // the position LocationAsked stores: at Santo Spirito; the Duomo and the Baptistery lie beyond 800 m
        JsGuideV.currentLatitude = 43.76762;
        JsGuideV.currentLongitude = 11.24788;
        // Row 1 builds the near-me list from JsGuideV's position. The result lands on page 0,
        // nearest first.
        FragmentActivity near = open(choose(1, 1));
        assertEquals(Arrays.asList("Basilique Santo Spirito", "Palais Pitti", "Jardin de Boboli", "Palazzo Vecchio"),
                names(list(near, 0)));
    }

    @Test
    public void favouriteRestaurantListedInItsDistrictAndOpened() throws Exception {
        DataRepository.unmarkRestChecked("quattroleoni");   // the card's favourite button (utpref 0)
        FragmentActivity favourites = open(choose(2, 2));
        // The first district has no favourite restaurant, so its page is empty.
        assertEquals(Arrays.asList(), names(list(favourites, 0)));
        ((LesRestaus) favourites).viewPager.setCurrentItem(1);
        ListView oltrarno = list(favourites, 1);
        assertEquals(Arrays.asList("Trattoria 4 Leoni"), names(oltrarno));
        oltrarno.performItemClick(oltrarno, 0, 0);
        assertEquals("quattroleoni", shadowOf(favourites).getNextStartedActivity().getStringExtra("nop"));
    }

    @Test
    public void clearingFavouritesEmptiesTheFavouriteList() throws Exception {
        DataRepository.unmarkSiteChecked("boboli");
        // Row 4 lists the favourites, here the one site just marked.
        assertEquals(Arrays.asList("Jardin de Boboli"), names(list(open(choose(1, 4)), 1)));
        choose(1, 5);   // "clear all favourites": the confirmation dialog
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog clears every favourite.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // with no favourite left the menu row opens the favourites help page instead of the list
        Intent help = choose(1, 4);
        assertEquals(WebBrowserActivitySimple.class.getName(), help.getComponent().getClassName());
        WebBrowserActivitySimple page = Robolectric.buildActivity(WebBrowserActivitySimple.class, help).setup().get();
        assertEquals("file:///android_asset/favoris_gen_" + JsGuideV.promoLanguage + ".html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void notificationTapShowsItsDialogOnTheScreen() throws Exception {
        ActivityController<LesSites> controller = Robolectric.buildActivity(LesSites.class, choose(1, 0)).setup();
        LesSites sites = controller.get();
        // This menu item posts notification 1. Sending its content intent starts an activity
        // through the application, which records the intent.
        shadowOf(sites).clickMenuItem(R.id.menu_showStandardNotification);
        NotificationManager notifications = sites.getSystemService(NotificationManager.class);
        shadowOf(notifications).getNotification(1).contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the manifest gives the action to the screen, which, on top, takes it in onNewIntent
        ActivityInfo screen = null;
        for (ResolveInfo match : sites.getPackageManager().queryIntentActivities(tap, 0)) {
            if (match.activityInfo.name.equals(LesSites.class.getName())) screen = match.activityInfo;
        }
        // The manifest declares the screen singleTop, so a tap while it is on top reaches
        // onNewIntent, which the controller then delivers.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, screen.launchMode);
        controller.newIntent(tap);
        shadowOf(getMainLooper()).idle();
        assertEquals("Tapped the notification entry.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shopsNotificationTapShowsItsDialogOnTheScreen() throws Exception {
        ActivityController<LesShops> controller = Robolectric.buildActivity(LesShops.class, choose(4, 0)).setup();
        LesShops shops = controller.get();
        shadowOf(shops).clickMenuItem(R.id.menu_showStandardNotification);
        shadowOf(shops.getSystemService(NotificationManager.class)).getNotification(1).contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the tap reaches this screen and, with it on top, goes to its onNewIntent
        assertEquals(LesShops.class.getName(), shops.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // For shops, the single-top behaviour comes from the flag on the intent itself, not from
        // the manifest.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        controller.newIntent(tap);
        shadowOf(getMainLooper()).idle();
        assertEquals("Tapped the notification entry.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void themeToggleReachesTheWindowOfAListOpenedWithExtras() throws Exception {
        Resources.Theme dark = home.getResources().newTheme();
        dark.applyStyle(R.style.AppTheme_Dark, true);
        TypedValue darkBackground = new TypedValue();
        // The dark theme's colorBackground, resolved on its own, is the colour the rebuilt window
        // must show.
        dark.resolveAttribute(android.R.attr.colorBackground, darkBackground, true);
        for (int menuType : new int[] {1, 2}) {   // sites, restaurants
            // opened with extras, as a map bubble's button opens it (MoreInfoWindow); recreate() keeps them
            Intent list = choose(menuType, 0).putExtra("category", 1);
            ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(
                    Class.forName(list.getComponent().getClassName()).asSubclass(FragmentActivity.class), list).setup();
            shadowOf(screen.get()).clickMenuItem(R.id.menu_toggleTheme);   // its recreate() rebuilds the screen
            shadowOf(getMainLooper()).idle();
            // The window background is expected to be a plain colour drawable.
            assertEquals(darkBackground.data,
                    ((ColorDrawable) screen.get().getWindow().getDecorView().getBackground()).getColor());
        }
    }

    @Test
    public void searchItemQueryOpensMySearchList() throws Exception {
        FragmentActivity sites = open(choose(1, 0));   // choice 1: the screen keeps its search item
        // MenuBuilder lets the options menu be inflated without an action bar, so the search
        // item's view can be driven directly.
        Menu menu = new MenuBuilder(sites);
        sites.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("vecchio", true);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        MySearch results = Robolectric.buildActivity(MySearch.class, search).setup().get();
        // The search screen, built with that intent, lists only the site whose name matches the
        // query.
        assertEquals(Arrays.asList("Palazzo Vecchio"), names(results.getListView()));
    }
}
