// Stand-in for ExoPlayer (not served): where media bytes come from (the platform player reads them).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {
    /**
     * Both arguments are ignored here, unlike ExoPlayer's factory, which builds data sources from
     * them.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
