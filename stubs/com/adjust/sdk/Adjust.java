// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust, not the real library.
// Sends nothing: every tracked event is kept in `tracked` (in order) and printed as "ADJUST> ...".
// There is no session to pause.
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<AdjustEvent> tracked = new CopyOnWriteArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        tracked.add(event);
        System.out.println("ADJUST> " + event.getEventToken() + (event.getRevenue() == null ? ""
                : " revenue " + event.getRevenue() + " " + event.getCurrency() + " order " + event.getOrderId()));
    }

    public static void onPause() {
    }

    public static void onResume() {
    }
}
