// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust, not the real library.
// Sends nothing: every tracked event is kept in `tracked` (in order). There is no session to pause.
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<AdjustEvent> tracked = new CopyOnWriteArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        tracked.add(event);
    }

    public static void onPause() {
    }

    public static void onResume() {
    }
}
