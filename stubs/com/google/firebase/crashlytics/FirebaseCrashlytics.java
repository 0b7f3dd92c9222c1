// Stand-in for Firebase Crashlytics' com.google.firebase.crashlytics.FirebaseCrashlytics, not the real
// library. Sends nothing: keeps the user id, the custom keys and the recorded exceptions.
package com.google.firebase.crashlytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public volatile String userId;
    public final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    public final List<Throwable> recorded = new CopyOnWriteArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void recordException(Throwable throwable) {
        recorded.add(throwable);
    }
}
