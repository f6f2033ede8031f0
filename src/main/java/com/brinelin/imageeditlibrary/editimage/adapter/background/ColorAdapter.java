/*
 * Shows one swatch per entry of the public colors array. A tap highlights the swatch and hands its
 * position and hex text to the OnImageSelectListener. All fields are public, so callers can
 * replace the colour list or set selectedPosition directly; either change shows on the next bind.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.OnImageSelectListener;

/**
 * The background colours; position 0 is plain white.
 */
public final class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public OnImageSelectListener listener;
    /** Hex colours without the leading '#'. */
    public String[] colors = {"ffffff", "000000", "fe0200", "fd6404", "fef201", "8dde00", "0ac0ad", "0081fe",
            "5327ad", "ff4aa4", "925617", "626262", "fbd1f0", "d3edfe"};
    /**
     * Defaults to 0, so the first swatch is highlighted before any tap.
     */
    public int selectedPosition;

    public ColorAdapter(Context context, OnImageSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Guards against colors being set to null through the public field; the list is then
        // empty.
        return colors == null ? 0 : colors.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_border_bg_fill_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With "#" in front, parseColor reads the six hex digits as a fully opaque colour; an
        // entry of any other form makes it throw during binding.
        holder.itemView.findViewById(R.id.icon).setBackgroundColor(Color.parseColor("#" + colors[position]));
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.shape_fliter_item_bg : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Rebinding every row is what takes the highlight off the previously chosen
                // swatch.
                notifyDataSetChanged();
                if (listener != null) {
                    // The listener gets the text without '#', exactly as stored.
                    listener.onColorSelected(position, colors[position]);
                }
            }
        });
    }
}
