// Stand-in for Play Asset Delivery (Play Core 1.x; not served, the Play Store cannot run here):
// hands out the one AssetPackManager of the process.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    private static AssetPackManager instance;

    public static synchronized AssetPackManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new AssetPackManager(context.getApplicationContext());
        return instance;
    }
}
