// Stand-in for Play Asset Delivery (Play Core 1.x; not served, the Play Store cannot run here):
// the states of the packs asked for, by name.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = packStates;
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
