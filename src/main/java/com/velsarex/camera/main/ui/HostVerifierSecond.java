/*
 * Hostname verifier with the same rule: a non-empty hostname, a non-null session and acceptance by
 * the platform default verifier are all required.
 */
package com.velsarex.camera.main.ui;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class HostVerifierSecond implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final CameraApplication application;

    HostVerifierSecond(CameraApplication application) {
        this.application = application;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        try {
            // Evaluation stops at the first failing condition, and an exception from the platform
            // verifier yields false.
            return ((!TextUtils.isEmpty(hostname)) && (session != null) && PLATFORM_VERIFIER.verify(hostname, session));
        } catch (Exception e) {
            return false;
        }
    }
    
}
