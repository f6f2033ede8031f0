/*
 * Hostname verifier that accepts only when the hostname is non-empty, the session is non-null and
 * the platform's default HTTPS verifier accepts the pair.
 */
package com.velsarex.camera.main.ui;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class HostVerifierFirst implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final CameraApplication application;

    HostVerifierFirst(CameraApplication application) {
        this.application = application;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        try {
            // The checks short-circuit left to right, and any exception counts as a rejection.
            return ((!TextUtils.isEmpty(hostname)) && (session != null) && PLATFORM_VERIFIER.verify(hostname, session));
        } catch (Exception e) {
            return false;
        }
    }
    
}
