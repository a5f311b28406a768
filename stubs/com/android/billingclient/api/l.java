// Stand-in for Play Billing (not served; Google Play cannot run here), under the renamed names the app uses:
// l = SkuDetailsParams (skus and type asked for), a_2 its builder.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class l {
    final List<String> skus;
    final String skuType;

    private l(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus = new ArrayList<>();
        private String skuType;

        public a_2 b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public a_2 c(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public l a() {
            return new l(skus, skuType);
        }
    }
}
