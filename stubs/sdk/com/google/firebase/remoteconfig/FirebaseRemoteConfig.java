/*
 * Stand-in for Firebase Remote Config (the service can't be had here): settings, fetch and
 * activate complete successfully. A key reads the value set in the console ({@link #setConsoleValue},
 * the console's side: only a test's own call sets one), otherwise the in-app default "".
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    /** The values published in the console, by key. */
    private final Map<String, String> consoleValues = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The console's side: publishes a value for the key (null: takes it back). */
    public static void setConsoleValue(String key, String value) {
        if (value == null) {
            getInstance().consoleValues.remove(key);
        } else {
            getInstance().consoleValues.put(key, value);
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /** Completes with false: no fetched values were activated. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = consoleValues.get(key);
        return value == null ? "" : value;
    }
}
