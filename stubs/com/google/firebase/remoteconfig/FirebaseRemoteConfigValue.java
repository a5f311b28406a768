// Stand-in for Firebase Remote Config's value (see FirebaseRemoteConfig): a config value as text.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
