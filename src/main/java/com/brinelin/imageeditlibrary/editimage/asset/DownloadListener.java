/*
 * Three hooks a downloader calls to report that a download has started and how it ended.
 */
package com.brinelin.imageeditlibrary.editimage.asset;

/**
 * Told when a resource download starts, succeeds or fails.
 */
public interface DownloadListener {
    void onStart();

    void onSuccess();

    void onFailure();
}
