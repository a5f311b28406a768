/*
 * Answers SearchManager.getSearchableInfo under Robolectric by reading activity meta-data from the
 * package manager. It follows a default_searchable pointer when needed and builds the
 * SearchableInfo from the activity found, so search widgets in tests get a real configuration.
 */
package com.js.guide.firenze;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * Test host setup: answers getSearchableInfo from the manifest as Android's search service does (the
 * activity's own android.app.searchable, else the activity its android.app.default_searchable names).
 * Robolectric's own search shadow always answers null.
 */
@Implements(SearchManager.class)
public class ShadowSearchManagerFromManifest extends ShadowSearchManager {

    /**
     * Looks up the activity with GET_META_DATA. When its meta-data names a default_searchable but
     * has no android.app.searchable entry, the lookup is repeated on the named activity in the
     * same package; a name starting with a dot gets the package prefixed, so ".Search" in package
     * p becomes p.Search. An unknown component at either lookup gives null.
     */
    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName component) {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        try {
            ActivityInfo activity = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
            Bundle meta = activity.metaData;
            if (meta != null && !meta.containsKey("android.app.searchable")
                    && meta.getString("android.app.default_searchable") != null) {
                String name = meta.getString("android.app.default_searchable");
                activity = pm.getActivityInfo(new ComponentName(component.getPackageName(),
                        name.startsWith(".") ? component.getPackageName() + name : name), PackageManager.GET_META_DATA);
            }
            // The last argument is the user id, 0 for the primary user.
            return SearchableInfo.getActivityMetaData(context, activity, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
