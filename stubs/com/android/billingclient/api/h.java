// Stand-in for Play Billing (not served; Google Play cannot run here), under the renamed names the app uses:
// h = ConsumeResponseListener.
package com.android.billingclient.api;

public interface h {
    void a(f_2 billingResult, String purchaseToken);
}
