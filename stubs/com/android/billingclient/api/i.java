// Stand-in for Play Billing (not served; Google Play cannot run here), under the renamed names the app uses:
// i = Purchase (b() its token); i.a_2 = the PurchasesResult that queryPurchases returns (a() the list).
package com.android.billingclient.api;

import java.util.List;

public class i {
    private final String purchaseToken;

    i(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String b() {
        return purchaseToken;
    }

    public static class a_2 {
        private final List<i> purchases;

        a_2(List<i> purchases) {
            this.purchases = purchases;
        }

        public List<i> a() {
            return purchases;
        }
    }
}
