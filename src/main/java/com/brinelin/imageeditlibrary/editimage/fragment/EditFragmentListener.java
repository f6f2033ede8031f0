package com.brinelin.imageeditlibrary.editimage.fragment;

import com.brinelin.imageeditlibrary.editimage.adapter.sticker.StickerAdapter;

/**
 * Callbacks an edit fragment exposes: reset, refresh, state queries, optimize by id, close and
 * item selection.
 */
public interface EditFragmentListener
{
    void onReset();

    void onRefresh();

    boolean isActive();

    boolean isVisible();

    void onOptimize(int id);

    void onClose();

    /**
     * Item selected.
     *
     * @param item     the item
     * @param position the position
     */
    void onItemSelected(StickerAdapter.ItemHolder item, int position);

    void onStickerDismiss();
}
