/*
 * Hostname verifier requiring a non-empty hostname, a non-null session and approval from the
 * platform's default HTTPS verifier before accepting.
 */
package com.velsarex.camera.main.ui;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class HostVerifierThird implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final CameraApplication application;

    HostVerifierThird(CameraApplication application) {
        this.application = application;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        try {
            // Conditions are tested in order and stop at the first false one, and any thrown
            // exception is reported as rejection.
            return ((!TextUtils.isEmpty(hostname)) && (session != null) && PLATFORM_VERIFIER.verify(hostname, session));
        } catch (Exception e) {
            return false;
        }
    }

}
