// Stand-in for Play Billing (not served; Google Play cannot run here), under the renamed names the app uses:
// k = SkuDetails: c() the sku, b() its formatted price.
package com.android.billingclient.api;

public class k {
    private final String sku;
    private final String price;

    k(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String c() {
        return sku;
    }

    public String b() {
        return price;
    }
}
