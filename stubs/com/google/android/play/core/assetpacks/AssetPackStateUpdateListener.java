// Stand-in for Play Asset Delivery (Play Core 1.x; not served, the Play Store cannot run here):
// told of each state change of a pack.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
