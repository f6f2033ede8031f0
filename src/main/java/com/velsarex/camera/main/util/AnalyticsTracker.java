/*
 * Records each usage event as one info-level log line holding the event name and its value.
 */
package com.velsarex.camera.main.util;

import android.content.Context;
import android.util.Log;

/**
 * Usage events. No analytics service is bundled, so events go to the log.
 */
public final class AnalyticsTracker {

    public static void logEvent(Context context, String event, String value) {
        Log.i("AnalyticsTracker", event + ": " + value);
    }
}
