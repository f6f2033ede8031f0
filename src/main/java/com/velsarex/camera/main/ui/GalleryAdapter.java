/*
 * Builds square thumbnail cells sized from the screen width, decodes each image when its cell is
 * bound, and tracks one highlighted position that a tap moves and refresh clears. Which list backs
 * the grid depends on the public stampMode flag, so a caller that flips it or replaces paths must
 * call refresh to redraw.
 */
package com.velsarex.camera.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The sticker panel's image grid. In stamp mode it shows the bundled watermark stamps (asset
 * paths given at construction); otherwise the image files in {@link #paths}, which the camera
 * screen fills from the chosen sticker folder.
 */
public final class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onClearAll();
    }

    private final Context context;
    private final ArrayList<String> stampPaths;
    public boolean stampMode;
    public ArrayList<String> paths = new ArrayList<String>();
    /**
     * -1 means no cell is highlighted, since no bound position can equal it.
     */
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public GalleryAdapter(Context context, ArrayList<String> stampPaths) {
        this.context = context;
        this.stampPaths = stampPaths;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Drops the highlight and redraws the grid, as after a tab change. */
    public void refresh() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /** The sticker view was closed: nothing stays highlighted. */
    public void clearSelection() {
        refresh();
    }

    @Override
    public int getItemCount() {
        // A null stamp list counts as empty rather than failing.
        ArrayList<String> list = stampMode ? stampPaths : paths;
        return list == null ? 0 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // Five cells fit across the screen: at 1080 px wide each cell is 216 px square, with 216 /
        // 8 = 27 px padding on every side.
        int size = parent.getResources().getDisplayMetrics().widthPixels / 5;
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        int padding = size / 8;
        image.setPadding(padding, padding, padding, padding);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.image.setImageBitmap(decode(position));
        // Only the cell matching selectedPosition gets the translucent white background; the rest
        // are set transparent, since recycled views may still carry an old highlight.
        holder.image.setBackgroundColor(position == selectedPosition ? 0x40FFFFFF : Color.TRANSPARENT);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured position is the one at bind time; the full redraw rebinds every
                // cell, removing the old highlight and drawing the new one before the listener
                // hears of the tap.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    // Thumbnails are decoded at a quarter of their size; a missing file shows an empty cell.
    private Bitmap decode(int position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        if (!stampMode) {
            return BitmapFactory.decodeFile(paths.get(position), options);
        }
        // Stamps are asset paths opened through the asset manager; try-with-resources closes the
        // stream even when decoding fails.
        try (InputStream in = context.getAssets().open(stampPaths.get(position))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
