// Stand-in for Play Billing (not served; Google Play cannot run here), under the renamed names the app uses:
// e_2 = BillingFlowParams (the item to buy), a_2 its builder.
package com.android.billingclient.api;

public class e_2 {
    final k skuDetails;

    private e_2(k skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private k skuDetails;

        public a_2 b(k skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public e_2 a() {
            return new e_2(skuDetails);
        }
    }
}
