/*
 * RecyclerView adapter for the album grid, filled by FolderImagesTask through the public images
 * field and refresh(). Each row's view type is its item's selected value, so onCreateViewHolder
 * splits headers from tiles, and getSpanType exposes the same value to outside code. Selection
 * state lives in selectionHelper, keyed by adapter position, and in selectedImages, which holds
 * the chosen Image objects. toggle keeps the two in step and reports the count.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.media.MediaStoreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import com.image.singleselector.entry.Image;

import java.util.ArrayList;

/**
 * The grid of an album: date headers (selected 0, a whole row) above their photos and videos
 * (selected 1, four to a row). A long press starts multi-select; while it lasts a tap toggles an
 * item and the long-click listener gets the new count.
 */
public final class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int selectedCount);
    }

    /**
     * Used for inflation, Glide, MediaStoreUtils URIs and the screen width, and as the broadcast
     * context in FolderImagesTask.
     */
    Context context;
    /**
     * A plain public field replaced wholesale by FolderImagesTask, so whoever replaces it must
     * call refresh afterwards.
     */
    public ArrayList<Image> images = new ArrayList<>();
    /**
     * Kept in tap order. Removal uses Image.equals, which compares paths, so an item is found
     * again even through a different Image object with the same path.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();
    public ArrayList<Integer> selectedPositions;
    /** Checked grid positions while multi-select lasts. */
    public SparseBooleanArray selectionHelper = new SparseBooleanArray();
    /**
     * Set on the first long press; nothing in this class sets it back to false. While it is true,
     * taps toggle items instead of opening them.
     */
    public boolean selectionMode;
    public boolean deleting;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns 0 for a date header and 1 for media. An index outside images throws
     * IndexOutOfBoundsException.
     */
    public int getSpanType(int position) {
        return images.get(position).selected;
    }

    @Override
    public int getItemViewType(int position) {
        return getSpanType(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than 0 gets an image tile.
        if (viewType == 0) {
            // A header needs no holder fields, so an anonymous ViewHolder is enough, and binding
            // finds the TextView by id.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.single_adapter_date, parent, false)) {
            };
        }
        View view = LayoutInflater.from(context).inflate(R.layout.single_adapter_image, parent, false);
        // Tile height is a quarter of the screen width, so it matches four columns: 270 px on a
        // 1080 px wide screen.
        view.getLayoutParams().height = context.getResources().getDisplayMetrics().widthPixels / 4;
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final Image image = images.get(position);
        // A header shows only the day text stored in name and gets no click handlers.
        if (image.selected == 0) {
            ((TextView) viewHolder.itemView.findViewById(R.id.tv_date)).setText(image.name);
            return;
        }
        ImageHolder holder = (ImageHolder) viewHolder;
        boolean isImage = MediaStoreUtils.isImageFile(image.path);
        // Anything MediaStoreUtils does not classify as an image is treated as a video and shows
        // the video icon.
        holder.videoIcon.setVisibility(isImage ? View.GONE : View.VISIBLE);
        // Each bind redraws the check from selectionHelper, so a recycled holder shows the mark of
        // its new position.
        holder.check.setVisibility(selectionMode && selectionHelper.get(position) ? View.VISIBLE : View.GONE);
        try {
            Object source = image.path;
            // From Android 10 (Q), thumbnails load through content URIs from MediaStoreUtils
            // instead of the raw path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                source = isImage ? MediaStoreUtils.getImageUri(context, image.path) : MediaStoreUtils.getVideoUri(context, image.path);
            }
            // RESULT caches the transformed, center-cropped bitmap on disk. Any exception during
            // the load setup is ignored.
            Glide.with(context).load(source).asBitmap().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.thumbnail);
        } catch (Exception ignore) {
        }
        // The listeners capture position and image from this bind, and toggle uses that position
        // as the selectionHelper key.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    toggle(position, image);
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The first long press starts a fresh selection by clearing both stores. Later
                // long presses toggle just as taps do.
                if (!selectionMode) {
                    selectionMode = true;
                    selectionHelper.clear();
                    selectedImages.clear();
                }
                toggle(position, image);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Flips the checked state of position, adds or removes the image to match, redraws that row
     * and reports the new size. Selecting positions 2 and 5 and then tapping 2 again leaves one
     * item and reports 1.
     */
    private void toggle(int position, Image image) {
        boolean checked = !selectionHelper.get(position);
        selectionHelper.put(position, checked);
        if (checked) {
            selectedImages.add(image);
        } else {
            selectedImages.remove(image);
        }
        notifyItemChanged(position);
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(selectedImages.size());
        }
    }

    /**
     * Holds the tile's views, looked up once at creation: the thumbnail, the video badge and the
     * check mark.
     */
    static final class ImageHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View videoIcon;
        View check;

        ImageHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_image);
            videoIcon = view.findViewById(R.id.video_icon);
            check = view.findViewById(R.id.iv_select);
        }
    }
}
