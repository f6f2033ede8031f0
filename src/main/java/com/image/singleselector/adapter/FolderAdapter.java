/*
 * Binds a RecyclerView list of Folder rows, each showing a name, an item count and a thumbnail of
 * the first item. Row 0 always takes its count and thumbnail from SelectionStore.favorites instead
 * of its own folder's images, and also shows a favorite tag and, under the default theme, an extra
 * text block. From Android Q onward thumbnails load through MediaStore content URIs, and on
 * earlier versions through the raw file path. Each row's click goes to a FolderClickListener built
 * from this adapter, the holder and the folder; folderSelectListener and selectedPosition are
 * package-visible fields it can reach.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.media.MediaStoreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import com.image.singleselector.util.SelectionStore;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;

import java.util.ArrayList;

public final class FolderAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Folder> folders;
    /**
     * Set by setOnFolderSelectListener and null until then.
     */
    FolderSelectListener folderSelectListener;
    private boolean useSelection;
    /**
     * This is the index of the chosen row.
     */
    int selectedPosition = 0;

    public FolderAdapter(final Context context, final ArrayList<Folder> folderArrayList, final boolean selection, final int selectedPosition) {
        this.context = context;
        this.folders = folderArrayList;
        this.inflater = LayoutInflater.from(context);
        this.useSelection = selection;
        // With selection off, the passed position is ignored, so a caller passing 3 still gets 0.
        if (this.useSelection) {
            this.selectedPosition = selectedPosition;
        } else {
            this.selectedPosition = 0;
        }
    }

    public final void setOnFolderSelectListener(final FolderSelectListener folderSelectListener) {
        this.folderSelectListener = folderSelectListener;
    }

    /**
     * Holds the row's views, looked up once for each inflated layout.
     */
    final static class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView folderName;
        TextView folderSize;

        LinearLayout albumText;
        ImageView favoriteTag;

        public FolderViewHolder(final View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.iv_image);
            this.folderName = (TextView) view.findViewById(R.id.tv_folder_name);
            this.folderSize = (TextView) view.findViewById(R.id.tv_folder_size);
            this.albumText = (LinearLayout) view.findViewById(R.id.album_text);
            this.favoriteTag = (ImageView) view.findViewById(R.id.favorite_tag);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = this.inflater.inflate(R.layout.single_adapter_folder, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int holderPosition) {
        final FolderViewHolder folderViewHolder = (FolderViewHolder) viewHolder;
        // The name always comes from the folder at this position, even for row 0, whose count and
        // thumbnail come from favorites.
        final Folder folder = this.folders.get(holderPosition);
        ArrayList<Image> images;
        if (holderPosition == 0) {
            images = SelectionStore.favorites;
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            // This reads the same theme preference as the favorite toggle, defaulting to true; the
            // dark theme hides the album text block.
            if (preferences.getBoolean("use_default_theme", true)) {
                folderViewHolder.albumText.setVisibility(View.VISIBLE);
            } else {
                folderViewHolder.albumText.setVisibility(View.GONE);
            }
            folderViewHolder.favoriteTag.setVisibility(View.VISIBLE);
        } else {
            images = folder.images;
            folderViewHolder.albumText.setVisibility(View.GONE);
            folderViewHolder.favoriteTag.setVisibility(View.GONE);
        }

        folderViewHolder.folderName.setText(folder.name);

        // A null or empty list falls through to the final branch, which shows a "none" label and
        // clears the thumbnail.
        if ((images != null) && (!images.isEmpty())) {
            // One item takes the singular label and more items the plural label, so three
            // favorites show "3 " followed by the more_picture string.
            if (images.size() == 1) {
                // If folder is for videos
                if(folder.name.equals(context.getResources().getString(R.string.all_videos))) {
                    folderViewHolder.folderSize.setText(images.size() + " " + context.getResources().getString(R.string.single_video));
                } else {
                    folderViewHolder.folderSize.setText(images.size() + " " + context.getResources().getString(R.string.single_picture));
                }

                // Load failures are swallowed, leaving whatever bitmap the recycled view already
                // held.
                try {
                    // From Q onward a content URI comes from MediaStoreUtils, chosen by
                    // isImageFile on the first path; any path not recognized as an image is loaded
                    // as a video.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (MediaStoreUtils.isImageFile(images.get(0).path)) {
                            // Image
                            Glide.with(this.context)
                                    .load(MediaStoreUtils.getImageUri(context, images.get(0).path))
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(folderViewHolder.thumbnail);
                        } else {
                            // Video
                            Glide.with(this.context)
                                    .load(MediaStoreUtils.getVideoUri(context, images.get(0).path))
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(folderViewHolder.thumbnail);
                        }
                    }

                    else {
                        // Before Q the raw path is loaded directly. Like the other branches, this
                        // skips Glide's disk cache.
                        Glide.with(this.context)
                                .load(images.get(0).path)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(folderViewHolder.thumbnail);
                    }
                }
                catch (Exception ignore) {

                }
            } else {
                // If folder is for videos
                if(folder.name.equals(context.getResources().getString(R.string.all_videos))) {
                    // The plural video label, for example "5 " followed by the more_video string
                    // when the folder name equals the all_videos string.
                    folderViewHolder.folderSize.setText(images.size() + " " + context.getResources().getString(R.string.more_video));
                } else {
                    folderViewHolder.folderSize.setText(images.size() + " " + context.getResources().getString(R.string.more_picture));
                }

                // The thumbnail logic is identical to the single-item case; only the count label
                // differs.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (MediaStoreUtils.isImageFile(images.get(0).path)) {
                            // Image
                            Glide.with(this.context)
                                    .load(MediaStoreUtils.getImageUri(context, images.get(0).path))
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(folderViewHolder.thumbnail);
                        } else {
                            // Video
                            Glide.with(this.context)
                                    .load(MediaStoreUtils.getVideoUri(context, images.get(0).path))
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(folderViewHolder.thumbnail);
                        }
                    }

                    else {
                        Glide.with(this.context)
                                .load(images.get(0).path)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(folderViewHolder.thumbnail);
                    }
                }

                catch (Exception ignore) {

                }
            }
        } else {
            // If folder is for videos
            if(folder.name.equals(context.getResources().getString(R.string.all_videos))) {
                // An empty folder's label is chosen by the same name comparison against the
                // all_videos string.
                folderViewHolder.folderSize.setText(context.getResources().getString(R.string.none_video));
            } else {
                folderViewHolder.folderSize.setText(context.getResources().getString(R.string.none_picture));
            }
            // Clearing the bitmap stops a recycled holder from showing another folder's thumbnail.
            folderViewHolder.thumbnail.setImageBitmap(null);
        }
        // A new listener, holding this folder, is attached on every bind.
        folderViewHolder.itemView.setOnClickListener(new FolderClickListener(this, folderViewHolder, folder));
    }

    @Override
    public final int getItemCount() {
        // A null list reports zero rows.
        if (this.folders == null) {
            return 0;
        }
        return this.folders.size();
    }

    /**
     * This is the callback type stored by setOnFolderSelectListener; nothing in this class calls
     * it directly.
     */
    public interface FolderSelectListener {
        void onFolderSelected(Folder folder);
    }
}
