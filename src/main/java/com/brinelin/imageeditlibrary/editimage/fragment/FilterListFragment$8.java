package com.brinelin.imageeditlibrary.editimage.fragment;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.asset.DownloadListener;

// Halo filter download listener
final class FilterListFragment$8 implements DownloadListener {

    final FilterListFragment fragment;

    FilterListFragment$8(FilterListFragment f) {
        fragment = f;
    }

    @Override
    public final void onStart() {
        // The download button stays hidden while the download runs.
        fragment.haloLoading.start();
        fragment.haloDownload.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess() {
        // The loader is hidden before the visibility check, so it never keeps spinning after the
        // fragment is gone.
        fragment.haloLoading.stop();
        if (!fragment.isVisible())
            return;
        fragment.selectHaloTab();
        fragment.filtersLayout.setVisibility(View.VISIBLE);
        fragment.loadHaloFilters();
    }

    @Override
    public final void onFailure() {
        fragment.haloLoading.stop();
        // The download button is shown again so the user can retry the halo download.
        fragment.haloDownload.setVisibility(View.VISIBLE);
    }
}
