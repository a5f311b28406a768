// Stand-in for Firebase Remote Config (not served, no server here): the defaults come from the app's XML
// (<defaultsMap><entry><key/><value/></entry>...), and with no server to fetch from they stay the active values.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            // the real library keeps the application context from its start-up; here it is asked of the process
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            XmlResourceParser xml = context.getResources().getXml(resourceId);
            String tag = null, key = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG) tag = xml.getName();
                else if (ev == XmlPullParser.END_TAG) tag = null;
                else if (ev == XmlPullParser.TEXT && "key".equals(tag)) key = xml.getText().trim();
                else if (ev == XmlPullParser.TEXT && "value".equals(tag)) values.put(key, xml.getText());
            }
            xml.close();
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    // no server: nothing new is fetched, so nothing is activated over the defaults
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(Boolean.FALSE);
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = values.get(key);
        return new FirebaseRemoteConfigValue(value == null ? "" : value);
    }
}
