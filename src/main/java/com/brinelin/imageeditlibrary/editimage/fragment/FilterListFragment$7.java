package com.brinelin.imageeditlibrary.editimage.fragment;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.asset.DownloadListener;

// Artistic filter download listener
final class FilterListFragment$7 implements DownloadListener {

    final FilterListFragment fragment;

    FilterListFragment$7(FilterListFragment f) {
        fragment = f;
    }

    @Override
    public final void onStart() {
        // The download button stays hidden while the download runs.
        fragment.artLoading.start();
        fragment.artDownload.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess() {
        // The loader is hidden before the visibility check, so it never keeps spinning after the
        // fragment is gone.
        fragment.artLoading.stop();
        if (!fragment.isVisible())
            return;
        fragment.selectArtTab();
        fragment.filtersLayout.setVisibility(View.VISIBLE);
        fragment.loadArtFilters();
    }

    @Override
    public final void onFailure() {
        fragment.artLoading.stop();
        // The download button is shown again so the user can retry.
        fragment.artDownload.setVisibility(View.VISIBLE);
    }
}
