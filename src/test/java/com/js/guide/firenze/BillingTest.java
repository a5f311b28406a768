/*
 * Starts every test from a trial user built with AccountsTest's helpers, then runs the purchase
 * flow through buy(). Each test checks the screen's text or toast, JsGuideV.appLevel, user-row
 * columns 2, 3 and 10, and the server document's pp field.
 */
package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.android.billingclient.api.b_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Plus purchase screen on the Play Billing stand-in, which answers unpaid unless the test sets it paid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** Home menu -> Support: the price asked at start (JsGuideV.onCreate), then the screen, then its buy button. */
    static BillingActivity_4 buy() {
        BillingActivity_4.queryPrice("ee");
        // Each step posts its work to the main looper, so the looper is idled after the price
        // query, after the screen build and after the click, before anything is read.
        shadowOf(getMainLooper()).idle();
        BillingActivity_4 screen = Robolectric.buildActivity(BillingActivity_4.class).setup().get();
        shadowOf(getMainLooper()).idle();
        screen.findViewById(R.id.buy_one).performClick();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    @Before
    public void setUp() throws Exception {
        AccountsTest.openUserRow("c0000000" + System.nanoTime());
        UserAccounts.manageUsersDocAtStart(JsGuideV.deviceId); // first start: trial
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void screenShowsThePriceAndBuyingIsCancelled() {
        BillingActivity_4 screen = buy();
        assertEquals("3,00 €", ((TextView) screen.findViewById(R.id.textView11)).getText().toString());
        assertEquals("Purchase Canceled", ShadowToast.getTextOfLatestToast());
        // A cancelled purchase leaves the trial level 1 from setUp in place and pp at 0.
        assertEquals(1, JsGuideV.appLevel);
        assertEquals(1, DataRepository.getUserIntColumn("1", 10));
        assertEquals("0", AccountsTest.userDoc(JsGuideV.deviceId).get("pp").toString());
    }

    @Test
    public void paidPurchaseIsConsumedAndRecorded() {
        b_2.setNextPurchasePaid();
        BillingActivity_4 screen = buy();
        assertEquals(screen.getString(R.string.billing_end_ok),
                ((TextView) screen.findViewById(R.id.textResult)).getText().toString());
        // With the purchase set paid beforehand, the same click ends with level 3 in JsGuideV and
        // in column 10, column 2 at 1, column 3 at 3, and pp raised to 3 on the server.
        assertEquals(3, JsGuideV.appLevel);
        assertEquals(3, DataRepository.getUserIntColumn("1", 10));
        assertEquals(1, DataRepository.getUserIntColumn("1", 2));
        assertEquals(3, DataRepository.getUserIntColumn("1", 3));
        assertEquals("3", AccountsTest.userDoc(JsGuideV.deviceId).get("pp").toString());
    }
}
