/*
 * Keeps one cached thumbnail per position in thumbs, filled lazily during binding by running the
 * subclass's filter on a fresh mutable copy of the shared thumb. Subclasses supply only getName,
 * filter and onSelected. The item count is fixed at construction, so a subclass must pass its
 * number of filters plus one for the original. Entry 0 reuses thumb itself instead of a copy. That
 * is why release recycles every cached bitmap except that one and then drops the shared reference.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * A list of filters shown on the shared thumbnail; position 0 is the original image. A tap marks
 * the item and hands it to the fragment. pause stops rendering further thumbnails and release
 * frees them.
 */
public abstract class BaseFilterAdapter extends RecyclerView.Adapter<BaseFilterAdapter.FilterHolder> {
    protected final Context context;
    protected final FilterListFragment fragment;
    protected Bitmap thumb;
    public View filterInfoView;
    public View alphaToggleView;
    public int selectedPosition = -1;
    /**
     * Null means not rendered yet or failed; a failed entry stays null and is retried on a later
     * bind unless paused.
     */
    private final Bitmap[] thumbs;
    /**
     * Nothing here clears it, so after pause or release only thumbnails already cached are shown.
     */
    private boolean paused;

    public BaseFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment, int count) {
        this.context = context;
        this.thumb = thumb;
        this.fragment = fragment;
        this.thumbs = new Bitmap[count];
    }

    /** The filter's name at this position (position 0 is the original). */
    protected abstract String getName(int position);

    /** Filters the mutable copy of the thumbnail for this position and returns the result. */
    protected abstract Bitmap filter(Bitmap copy, int position);

    /** Hands the filter at this position to the fragment. */
    protected abstract void onSelected(int position);

    public void setFilterInfoView(View view) {
        filterInfoView = view;
    }

    public void selectPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        paused = true;
        for (int i = 0; i < thumbs.length; i++) {
            // Skipping thumb leaves the shared bitmap for its owner to recycle.
            if (thumbs[i] != null && thumbs[i] != thumb) {
                thumbs[i].recycle();
            }
            thumbs[i] = null;
        }
        thumb = null;
    }

    @Override
    public int getItemCount() {
        return thumbs.length;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, final int position) {
        holder.name.setText(getName(position));
        holder.icon.setImageBitmap(getThumb(position));
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.shape_fliter_item_bg : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlight first, then the subclass's callback; the filter indicator appears for
                // every entry but the original.
                selectPosition(position);
                onSelected(position);
                if (position != 0) {
                    fragment.showFilterIndicator();
                }
            }
        });
    }

    private Bitmap getThumb(int position) {
        // Rendering needs an empty slot, no pause and a live shared bitmap; otherwise the cached
        // value, possibly null, is returned and the row shows no image.
        if (thumbs[position] == null && !paused && thumb != null && !thumb.isRecycled()) {
            try {
                // The copy is a mutable ARGB_8888 bitmap, so a filter can draw on it or change its
                // pixels. Position 0 never reaches filter, so subclasses need not handle it.
                thumbs[position] = position == 0 ? thumb : filter(thumb.copy(Bitmap.Config.ARGB_8888, true), position);
            } catch (Exception | OutOfMemoryError e) {
                thumbs[position] = null;
            }
        }
        return thumbs[position];
    }

    public static final class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        FilterHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.filter_name);
        }
    }
}
