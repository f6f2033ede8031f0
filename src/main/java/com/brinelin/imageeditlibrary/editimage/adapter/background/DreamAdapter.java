/*
 * Lists the image files of one background folder behind a leading empty slot. A chosen entry is
 * reported to OnImageSelectListener as its position and absolute path. The folder is read once, in
 * the package-private constructor: subclasses call it with their own folder, and the public
 * constructor uses the type-one path. select is the single place that moves the highlight and
 * notifies, used both by taps and by selectDefault. release drops the listener and empties the
 * list, leaving zero items.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.asset.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.fragment.OnImageSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of a downloaded background pack (the dream pack here); position 0 is no picture.
 */
public class DreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    private OnImageSelectListener listener;
    /**
     * Index 0 holds null for the empty slot, so list positions and indexes here always agree.
     */
    private final List<String> paths = new ArrayList<>();
    public int selectedPosition;

    public DreamAdapter(Context context, OnImageSelectListener listener) {
        this(context, listener, BackgroundAssets.typeOnePath(context));
    }

    DreamAdapter(Context context, OnImageSelectListener listener, String folder) {
        this.context = context;
        this.listener = listener;
        paths.add(null);
        // listFiles returns null when the folder is missing or unreadable; the list then holds
        // only the empty slot.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            // Sorting Files compares their path names, so the pictures keep the same name order on
            // every load.
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders are skipped; only plain files become entries.
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
    }

    /** Picks the first picture of the pack. */
    public void selectDefault() {
        // With an empty folder, paths has size 1, so this selects the empty slot and hands the
        // listener a null path.
        select(paths.size() > 1 ? 1 : 0);
    }

    private void select(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        if (listener != null) {
            // For position 0 the path passed on is null.
            listener.onImageSelected(position, paths.get(position));
        }
    }

    public void release() {
        listener = null;
        paths.clear();
    }

    @Override
    public int getItemCount() {
        return paths.size();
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
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes every eighth pixel in each direction: a 1600x1200 picture becomes a 200x150
        // thumbnail, a sixty-fourth of the pixels.
        options.inSampleSize = 8;
        if (position == 0) {
            image.setImageResource(R.drawable.sticker_place_holder_icon);
        } else {
            image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
        }
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.shape_fliter_item_bg : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
    }
}
