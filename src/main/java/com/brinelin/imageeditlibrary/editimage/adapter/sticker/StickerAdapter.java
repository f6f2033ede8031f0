/*
 * Shows a fixed row of tag icons, each marked with a download label until StickerHelper reports
 * that position as downloaded. A tap on a downloaded tag moves the highlight and calls onOptimize.
 * A tap on any other tag leaves the highlight alone and passes the row's holder to onItemSelected;
 * the holder's public labelView and loadingView let the listener show progress on that row.
 * Download state is checked per position at each bind, so the label hides only when the row is
 * bound again after a download ends.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.common.loading.RotateLoading;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.asset.StickerHelper;
import com.brinelin.imageeditlibrary.editimage.fragment.EditFragmentListener;

/**
 * The tag list: the built-in tags first, then the text tags, which are downloaded on their first
 * tap. A tap on an available tag adds it (onOptimize); on a missing one it asks for the download
 * (onItemSelected).
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ItemHolder> {
    /**
     * StickerHelper's download state is looked up by the same position, so this order must match
     * its numbering.
     */
    private static final int[] ICONS = {R.drawable.tag1, R.drawable.tag2, R.drawable.tag4, R.drawable.tag6,
            R.drawable.iv_tag_7, R.drawable.iv_tag_9, R.drawable.iv_tag_10, R.drawable.iv_tag_11, R.drawable.iv_tag_12,
            R.drawable.iv_tag_13, R.drawable.iv_tag_14, R.drawable.iv_tag_15, R.drawable.iv_tag_16, R.drawable.iv_tag_19,
            R.drawable.iv_tag_20};

    private final Context context;
    private final EditFragmentListener listener;
    /**
     * -1 highlights nothing until a tag is chosen or select is called.
     */
    private int selectedPosition = -1;

    public StickerAdapter(Context context, EditFragmentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void select(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ICONS.length;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        holder.icon.setImageResource(ICONS[position]);
        // The label shows only for tags that are not downloaded.
        holder.labelView.setVisibility(StickerHelper.isDownloaded(context, position) ? View.GONE : View.VISIBLE);
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.shape_filter_item_bg_sticker : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asked again at tap time instead of reusing the bind result, so a download that
                // finished since the last bind already counts.
                if (StickerHelper.isDownloaded(context, position)) {
                    select(position);
                    listener.onOptimize(position);
                } else {
                    // The holder goes along so the listener can switch this row's label and
                    // loading views while the download runs.
                    listener.onItemSelected(holder, position);
                }
            }
        });
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        public final View labelView;
        /**
         * Public, like labelView, so the listener given the holder in onItemSelected can show or
         * hide it.
         */
        public final RotateLoading loadingView;

        ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            labelView = view.findViewById(R.id.download_icon);
            loadingView = view.findViewById(R.id.progress_bar);
        }
    }
}
