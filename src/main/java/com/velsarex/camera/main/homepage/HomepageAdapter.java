/*
 * Builds the tiles from two resource arrays, labels and colours, read once in the constructor. The
 * label count sets the item count, and each bound tile passes its position to the click listener,
 * which may be left unset.
 */
package com.velsarex.camera.main.homepage;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsarex.camera.R;

/**
 * The eight home page tiles: 0 edit, 1 beautify, 2 square, 3 cut-out, 4 gallery, 5 filter store,
 * 6 stickers and 7 video. Tall screens (height/width above 1.9) get taller tiles.
 */
public class HomepageAdapter extends RecyclerView.Adapter<HomepageAdapter.TileHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public OnItemClickListener onItemClickListener;
    private final Context context;
    private final float aspectRatio;
    private final String[] labels;
    private final int[] colors;

    public HomepageAdapter(Context context, float aspectRatio) {
        this.context = context;
        this.aspectRatio = aspectRatio;
        labels = context.getResources().getStringArray(R.array.homepage_tiles);
        // A TypedArray must be recycled after use, so the colours are first copied into a plain
        // int array; an undefined entry reads as 0.
        TypedArray colorArray = context.getResources().obtainTypedArray(R.array.homepage_tile_colors);
        colors = new int[colorArray.length()];
        for (int i = 0; i < colors.length; i++) colors[i] = colorArray.getColor(i, 0);
        colorArray.recycle();
    }

    public void setListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.homepage_tile_item, parent, false);
        // Inflating with the parent but without attaching gives the view layout params, which the
        // height override needs. A ratio of 2.0 takes the taller dimension; 1.78 takes the regular
        // one.
        view.getLayoutParams().height = context.getResources().getDimensionPixelSize(
                aspectRatio > 1.9f ? R.dimen.homepage_tile_height_s8 : R.dimen.homepage_tile_height);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, final int position) {
        holder.label.setText(labels[position]);
        // The colour array needs at least as many entries as the label array, or binding a later
        // tile throws.
        holder.label.setBackgroundColor(colors[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setListener is ignored.
                if (onItemClickListener != null) onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    static final class TileHolder extends RecyclerView.ViewHolder {
        final TextView label;

        TileHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.homepage_tile_label);
        }
    }
}
