/*
 * Lists the frames of one category held by the fragment's frameView. A tap highlights the entry
 * and asks the fragment to show that frame through scrollToFrame. The constructor sets the
 * category on the shared frameView before reading frameNames, so the names belong to the category
 * just set. Building another frame adapter therefore switches that shared view's category too.
 * SimpleFrameAdapter reuses everything here with another category.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.frame;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFrameFragment;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;

/**
 * The colour frames (from the assets); a tap puts the frame on the image.
 */
public class ColorFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ShapeFrameFragment callback;
    /**
     * Defaults to 0, so the first frame is highlighted before any tap.
     */
    public int selectedPosition;
    protected final String[] names;

    public ColorFrameAdapter(ShapeFrameFragment fragment) {
        this(fragment, FrameHelper.frameColorDir);
    }

    ColorFrameAdapter(ShapeFrameFragment fragment, String category) {
        callback = fragment;
        // Must come before frameNames, which lists the frames of whatever category the view
        // currently holds.
        fragment.frameView.setCategory(category);
        names = fragment.frameView.frameNames();
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_sticker_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageView image = holder.itemView.findViewById(R.id.img);
        // Without frameView or its frameHelper, the row keeps whatever image its recycled view
        // already had.
        if (callback != null && callback.frameView != null && callback.frameView.frameHelper != null) {
            // The frame bitmap is loaded on every bind; nothing is cached here.
            Bitmap frame = callback.frameView.frameHelper.loadBitmap(names[position]);
            image.setImageBitmap(frame);
        }
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.shape_fliter_item_bg : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (callback != null) {
                    callback.scrollToFrame(position);
                }
            }
        });
    }
}
