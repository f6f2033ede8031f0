/*
 * Backs a colour row in one of two modes, fixed by the constructor. Given a ColorSelectListener,
 * the row gains a leading mosaic entry and reports colour and mosaic taps to that listener. Given
 * a ColorListener, it reports colours through onTextColorChanged. first() turns the mode into an
 * index offset that getItemCount, selectColor and binding all share, so list positions and COLORS
 * indexes differ by one in the first mode and match in the second. The highlight follows
 * selectedPosition, which changes only through setSelectedPosition, and that call rebinds every
 * row.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinelin.imageeditlibrary.R;

/**
 * The colour list of the doodle and tag tools. For the doodle tool position 0 is the mosaic
 * brush; a tap on a colour tells the listener.
 */
public final class PaintColorAdapter extends RecyclerView.Adapter<PaintColorAdapter.ColorHolder> {
    /**
     * Positions map to these values through first(), so reordering them changes which colour each
     * list slot reports.
     */
    private static final int[] COLORS = {0xffffffff, 0xff000000, 0xfffe0200, 0xfffd6404, 0xfffef201, 0xff8dde00,
            0xff0ac0ad, 0xff0081fe, 0xff5327ad, 0xffff4aa4, 0xff925617, 0xff626262};

    private final Context context;
    private final ColorSelectListener selectListener;
    private final ColorListener colorListener;
    /**
     * -1 highlights nothing, since no list position is negative.
     */
    private int selectedPosition = -1;

    public PaintColorAdapter(Context context, ColorSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
        this.colorListener = null;
    }

    public PaintColorAdapter(Context context, ColorListener listener) {
        this.context = context;
        this.selectListener = null;
        this.colorListener = listener;
    }

    /** Offset of the first colour: the doodle list starts with the mosaic brush. */
    private int first() {
        // Example: with a ColorSelectListener there are 13 items and position 3 shows COLORS[2];
        // with a ColorListener there are 12 and position 3 shows COLORS[3].
        return selectListener != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return COLORS.length + first();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Marks the entry of this colour, or none when the list does not have it. */
    public void selectColor(int color) {
        // Starting at -1 means a colour absent from COLORS clears the highlight instead of keeping
        // an old one.
        int position = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                // The offset turns the array index into a list position, so in doodle mode a match
                // at index 2 marks position 3.
                position = i + first();
            }
        }
        setSelectedPosition(position);
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_border_bg_fill_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        if (position < first()) {
            holder.icon.setBackgroundResource(R.drawable.doodle_mosaic);
        } else {
            holder.icon.setBackgroundColor(COLORS[position - first()]);
        }
        // Every other row gets resource 0, which clears a highlight left over on a recycled view.
        holder.frameLayout.setBackgroundResource(position == selectedPosition ? R.drawable.shape_fliter_item_bg : 0);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight moves before any listener runs, so a listener reading
                // getSelectedPosition already sees this position.
                setSelectedPosition(position);
                if (position < first()) {
                    selectListener.toggleMosaic();
                } else if (selectListener != null) {
                    selectListener.onColorSelected(COLORS[position - first()]);
                } else {
                    // In this branch first() is 0, so position indexes COLORS directly.
                    colorListener.onTextColorChanged(COLORS[position]);
                }
            }
        });
    }

    static final class ColorHolder extends RecyclerView.ViewHolder {
        final View frameLayout;
        final View icon;

        ColorHolder(View view) {
            super(view);
            frameLayout = view.findViewById(R.id.frame_item_layout);
            icon = view.findViewById(R.id.icon);
        }
    }

    public interface ColorSelectListener {
        void onColorSelected(int color);

        void toggleMosaic();
    }

    public interface ColorListener {
        void onTextColorChanged(int color);
    }
}
