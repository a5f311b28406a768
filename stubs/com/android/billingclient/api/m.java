// Stand-in for Play Billing (not served; Google Play cannot run here), under the renamed names the app uses:
// m = SkuDetailsResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface m {
    void a(f_2 billingResult, List<k> skuDetailsList);
}
