/*
 * Base adapter for the pro mode option lists. Subclasses pass value and label pairs to the
 * constructor, which fills itemMap in order. Binding shows each value's label, or the value itself
 * when it is not mapped. A tap sends the position to the single listener set through
 * setOnItemClickListener. The items list is kept by reference, not copied, so the caller's list is
 * what the adapter shows.
 */
package com.velsarex.camera.main.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsarex.camera.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A horizontal list of camera option values for the pro mode panels. itemMap holds the values
 * the panel knows, each with its label; a tap reports the position to the listener.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * LinkedHashMap keeps the pairs in the order the subclass passed them.
     */
    public final Map<String, String> itemMap = new LinkedHashMap<>();
    private final Context context;
    private final List<String> items;
    private OnItemSelectedListener listener;

    /** labels holds value, label pairs. */
    public OptionAdapter(Context context, List<String> items, String... labels) {
        this.context = context;
        this.items = items;
        // The i + 1 bound skips a final value that has no label, and a repeated value keeps its
        // last label. Example: ("a", "A", "b") maps only a to A.
        for (int i = 0; i + 1 < labels.length; i += 2) itemMap.put(labels[i], labels[i + 1]);
    }

    public void setOnItemClickListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(context).inflate(R.layout.option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, final int position) {
        String value = items.get(position);
        // Example: with the colour pairs, "sepia" shows as "Sepia", while a value outside the
        // pairs shows as written.
        holder.text.setText(itemMap.containsKey(value) ? itemMap.get(value) : value);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is reported, so the listener must index into its own copy of
                // the list; a tap does nothing until a listener is set.
                if (listener != null) listener.onItemSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class OptionHolder extends RecyclerView.ViewHolder {
        final TextView text;

        OptionHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.option_text);
        }
    }
}
