// Stand-in for Play Billing (not served; Google Play cannot run here), under the renamed names the app uses:
// d_2 = BillingClientStateListener.
package com.android.billingclient.api;

public interface d_2 {
    void a(f_2 billingResult);

    void b();
}
