/*
 * Holds the adapter, the row's holder and the Folder given at construction. On a tap it records
 * the row in the adapter and passes the Folder to the adapter's folderSelectListener.
 */
package com.image.singleselector.adapter;

import android.view.View;

import com.image.singleselector.entry.Folder;

/**
 * A folder row's tap: the row becomes the selected one and its folder goes to the listener.
 */
final class FolderClickListener implements View.OnClickListener {
    final FolderAdapter adapter;
    final FolderAdapter.FolderViewHolder holder;
    final Folder folder;

    FolderClickListener(FolderAdapter adapter, FolderAdapter.FolderViewHolder holder, Folder folder) {
        this.adapter = adapter;
        this.holder = holder;
        this.folder = folder;
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition is read at tap time rather than bind time, so it follows rows that
        // have moved. It is -1 (RecyclerView.NO_POSITION) if the row is no longer in the adapter.
        adapter.selectedPosition = holder.getAdapterPosition();
        // With no listener set, the tap only records the position.
        if (adapter.folderSelectListener != null) {
            adapter.folderSelectListener.onFolderSelected(folder);
        }
    }
}
