// Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig): the minimum fetch interval.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long interval) {
        minimumFetchIntervalInSeconds = interval;
    }

    public static class Builder {
        private long interval = 43200L;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            interval = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(interval);
        }
    }
}
