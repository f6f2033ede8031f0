/*
 * Writes one debug-level line under the tag TimingReporter, giving the time in milliseconds.
 */
package com.base.common.media;

import android.content.Context;
import android.util.Log;

/** Reports how long a resource download took; the report goes to the log. */
public final class TimingReporter {

    public static void reportDownloadTime(Context context, long millis) {
        Log.d("TimingReporter", "download took " + millis + " ms");
    }
}
