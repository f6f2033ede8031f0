/*
 * RecyclerView adapter for the settings grid. Each value is paired by index with a label from the
 * camera_setting_options array, extended with its choice for grid and timer entries, and styled by
 * its suffix. A tap reports only the position, so the listener must look up the value itself. The
 * values list is held by reference, so changes the caller makes show up only when rows are bound
 * again.
 */
package com.velsarex.camera.main.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsarex.camera.R;

import java.util.List;

/**
 * The camera's settings grid (settings, HDR, pro, grid, touch shot, timer, sound, vignette,
 * tilt shift, reduction, food, collage, night). Each entry's value ends in _on, _off or _useless,
 * or names its choice (grid_3x3, timer_3s); on entries are shown selected, useless ones dimmed.
 */
public class HdrAdapter extends RecyclerView.Adapter<HdrAdapter.SettingHolder> {

    public interface OptionSelectListener {
        void onOptionSelected(int position);
    }

    private final Context context;
    private final List<String> values;
    private final String[] labels;
    private OptionSelectListener listener;

    public HdrAdapter(Context context, List<String> values) {
        this.context = context;
        this.values = values;
        // Labels are loaded once here; labels and values line up only by position.
        labels = context.getResources().getStringArray(R.array.camera_setting_options);
    }

    public void setOnItemClickListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public SettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingHolder(LayoutInflater.from(context).inflate(R.layout.option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SettingHolder holder, final int position) {
        String value = values.get(position);
        // Past the end of the label array, the raw value is used as the label.
        String label = position < labels.length ? labels[position] : value;
        if (value.startsWith("grid_") || value.startsWith("timer_")) {
            // Example: "timer_3s" with label L shows as "L 3s". The suffix is everything after the
            // first underscore, so "grid_3x3" adds "3x3".
            label += " " + value.substring(value.indexOf('_') + 1);
        }
        holder.text.setText(label);
        // Only values ending in _on are shown selected; _off, _useless and named choices are all
        // unselected.
        holder.text.setSelected(value.endsWith("_on"));
        // A _useless entry is dimmed to 0.4 alpha, but it keeps its click listener and still
        // reports taps.
        holder.text.setAlpha(value.endsWith("_useless") ? 0.4f : 1f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set, and the position sent is the one
                // captured when the row was bound.
                if (listener != null) listener.onOptionSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    static final class SettingHolder extends RecyclerView.ViewHolder {
        final TextView text;

        SettingHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.option_text);
        }
    }
}
