// Stand-in for Play Asset Delivery (Play Core 1.x; not served, the Play Store cannot run here):
// where an installed pack's assets are.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
