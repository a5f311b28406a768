// Stand-in for Play Billing (not served; Google Play cannot run here), under the renamed names the app uses:
// j = PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

public interface j {
    void a(f_2 billingResult, List<i> purchases);
}
