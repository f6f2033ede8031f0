/*
 * Shows one color swatch per entry of R2.colors and turns a tap into a local broadcast. Binding
 * paints the swatch and shows the check icon only on selectedPosition. A tap sends a
 * "set_background_color" intent carrying the parsed color int and the position, records that
 * position as the selection and rebinds every item so the old check icon hides.
 */
package com.melvozo.squarephoto.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.R2;

public final class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 matches no position, so every check icon stays hidden until the first tap.
     */
    public int selectedPosition = -1;

    Context context;
    Intent colorIntent;

    public ColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bg_color, parent, false);
        return new ColorHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, final int position) {
        ColorHolder holder = (ColorHolder) v;
        // Holders are recycled, so both branches are needed: a holder last bound as the selected
        // item must have its icon hidden again here.
        if (position == selectedPosition) {
            if (holder.chooseIcon.getVisibility() == View.INVISIBLE) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.chooseIcon.getVisibility() == View.VISIBLE) {
                holder.chooseIcon.setVisibility(View.INVISIBLE);
            }
        }
        // Each entry is used without a leading '#', which is added here; for example "FF0000"
        // becomes "#FF0000" and parses to the opaque int 0xFFFF0000. A malformed entry makes
        // parseColor throw.
        final int color = Color.parseColor("#" + R2.colors[position]);
        holder.color.setBackgroundColor(color);
        holder.color.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // One intent is created on the first tap and reused after that; its extras are
                // overwritten on each tap.
                if (colorIntent == null) {
                    colorIntent = new Intent("set_background_color");
                }
                colorIntent.putExtra("color", color);
                colorIntent.putExtra("position", position);

                LocalBroadcastManager.getInstance(context).sendBroadcast(colorIntent);

                if (selectedPosition != position) {
                    selectedPosition = position;
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public final int getItemCount() {
        return R2.colors.length;
    }

    public final class ColorHolder extends RecyclerView.ViewHolder {
        View color;
        View chooseIcon;

        public ColorHolder(View v) {
            super(v);
            color = v.findViewById(R.id.color);
            chooseIcon = v.findViewById(R.id.iv_choose);
        }
    }

}
