/*
 * Builds each pager adapter over a fresh activity's fragment manager. It checks that the page
 * count and a page's fragment type follow the JsGuideV statics set just before each call: choice
 * code 2 in the choice pager, or step code 1 in the main pager, turns title pages into place
 * cards.
 */
package com.js.guide.firenze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private FragmentManager fm() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
    }

    @Test
    public void choicePagerGivesDistrictTitlesOrNearbyCards() {
        JsGuideV.categoryPageCount = 5;
        JsGuideV.menuType = 2; JsGuideV.choiceCode = 1; JsGuideV.stepCode = 1;
        ChoicePagerAdapter adapter = new ChoicePagerAdapter(fm());
        assertEquals(5, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof TitlesFragment);
        JsGuideV.choiceCode = 2;
        // An empty pagerItems is set before the card is asked for. The same adapter instance is
        // reused, so getItem reads the statics afresh on every call.
        JsGuideV.pagerItems = new String[0];
        assertTrue(adapter.getItem(0) instanceof CityGuideFragment);
        JsGuideV.backPressCount = 0;
    }

    @Test
    public void mainPagerGivesCardsOnceAnItemIsChosen() {
        JsGuideV.contentPageCount = 3;
        JsGuideV.menuType = 1; JsGuideV.stepCode = 0;
        MainPagerAdapter adapter = new MainPagerAdapter(fm());
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof TitlesFragment);
        JsGuideV.stepCode = 1;
        JsGuideV.pagerItems = new String[0];
        assertTrue(adapter.getItem(0) instanceof CityGuideFragment);
        JsGuideV.backPressCount = 0;
    }
}
