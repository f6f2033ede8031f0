/*
 * Lists texture image files from the background asset directory and lets the user pick one as the
 * background. listTextures reads the directory on each call, and getItemCount and getTexturePath
 * rely on it, so positions map to files through the current listing. Binding loads the image with
 * Glide and marks only selectedPosition. A tap broadcasts "set_background_texture" with the path
 * and position, records the selection and rebinds all items; resetSelection clears the selection.
 */
package com.melvozo.squarephoto.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.editimage.asset.BackgroundAssets;
import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.R2;

import java.io.File;

public final class TextureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String[] textureNames;
    public Context context;
    /**
     * -1 stands for no selection; every check icon is hidden while it holds.
     */
    int selectedPosition = -1;
    public Intent textureIntent;

    public TextureAdapter(Context context) {
        this.context = context;
        textureNames = listTextures(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bg_texture, parent, false);
        return new TextureHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, final int position) {
        TextureHolder holder = (TextureHolder) v;
        // Both branches are needed because recycled holders keep the visibility set by their
        // previous binding.
        if (position == selectedPosition) {
            if (holder.chooseIcon.getVisibility() == View.INVISIBLE) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.chooseIcon.getVisibility() == View.VISIBLE) {
                holder.chooseIcon.setVisibility(View.INVISIBLE);
            }
        }

        String path = getTexturePath(context, position);

        try {
            // A tenth-size thumbnail is shown before the full image, and both are cached on disk;
            // any exception while starting the load is ignored.
            Glide.with(context).load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f)
                    .into(holder.texture);
        } catch (Exception e) {
        }

        holder.texture.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Positions at or past R2.textureCount ignore taps, even when the directory lists
                // more files.
                if (position >= R2.textureCount) {
                    return;
                }
                // The intent is built once and reused; each tap overwrites its extras.
                if (textureIntent == null) {
                    textureIntent = new Intent("set_background_texture");
                }
                textureIntent.putExtra("texture", getTexturePath(context, position));
                textureIntent.putExtra("position", position);

                LocalBroadcastManager.getInstance(context).sendBroadcast(textureIntent);

                if (selectedPosition != position) {
                    selectedPosition = position;
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public final int getItemCount() {
        // The count comes from a new listing each time, so it follows the directory as it is now.
        return listTextures(context).length;
    }

    public final void resetSelection() {
        if (-1 > R2.textureCount - 1) {
            return;
        }
        // notifyDataSetChanged is called only when a selection existed.
        if (selectedPosition != -1) {
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    private static String[] listTextures(Context context) {
        String parentPath = BackgroundAssets.typeFourPath(context);
        String[] textures;
        // Until isTypeFourReady reports the assets ready, the adapter shows no items; File.list
        // returns names in no guaranteed order.
        if (BackgroundAssets.isTypeFourReady(context)) {
            File parentFile = new File(parentPath);
            textures = parentFile.list();
        } else {
            textures = new String[0];
        }
        return textures;
    }

    /**
     * An out-of-range index, such as 5 when three textures are listed, throws inside the try and
     * yields the path of entry 0. With no textures listed, the fallback throws as well.
     */
    public static String getTexturePath(Context context, int index) {
        String tex = null;
        try {
            tex = BackgroundAssets.typeFourPath(context) + File.separator + listTextures(context)[index];
        } catch (Exception e) {
            // fall back to the first texture
            tex = BackgroundAssets.typeFourPath(context) + File.separator + listTextures(context)[0];
        }
        return tex;
    }

    public final class TextureHolder extends RecyclerView.ViewHolder {
        ImageView texture;
        View chooseIcon;

        public TextureHolder(View view) {
            super(view);
            texture = (ImageView) view.findViewById(R.id.texture);
            chooseIcon = view.findViewById(R.id.iv_choose);
        }
    }

}
