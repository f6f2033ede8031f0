/*
 * Lists gradient image files from the background asset directory and lets the user pick one.
 * listGradients reads the directory afresh on every call, and getItemCount and getGradientPath
 * both depend on that listing staying the same between calls. Binding loads each file through
 * Glide and shows the check icon on selectedPosition only. A tap broadcasts
 * "set_background_gradient" with the file's full path and position, then rebinds all items, and
 * resetSelection clears the mark from outside.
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

public final class GradientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String[] gradientNames;
    public Context context;
    /**
     * -1 means no gradient is selected; resetSelection puts it back to this value.
     */
    int selectedPosition = -1;
    public Intent gradientIntent;

    public GradientAdapter(Context context) {
        this.context = context;
        gradientNames = listGradients(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bg_gradient, parent, false);
        return new GradientHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, final int position) {
        GradientHolder holder = (GradientHolder) v;
        if (position == selectedPosition) {
            if (holder.chooseIcon.getVisibility() == View.INVISIBLE) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.chooseIcon.getVisibility() == View.VISIBLE) {
                holder.chooseIcon.setVisibility(View.INVISIBLE);
            }
        }

        String path = getGradientPath(context, position);

        // Glide first shows a copy at a tenth of the size, then the full image, and caches both on
        // disk; an exception thrown while starting the load is caught and ignored.
        try {
            Glide.with(context).load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f).into(holder.gradient);
        } catch (Exception e) {
        }

        holder.gradient.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Taps on positions at or past R2.gradientCount do nothing, so only that many
                // leading entries of the listing can be chosen, even if the directory holds more
                // files.
                if (position >= R2.gradientCount) {
                    return;
                }
                if (gradientIntent == null) {
                    gradientIntent = new Intent("set_background_gradient");
                }
                gradientIntent.putExtra("gradient", getGradientPath(context, position));
                gradientIntent.putExtra("position", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(gradientIntent);

                if (selectedPosition != position) {
                    selectedPosition = position;
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public final int getItemCount() {
        // The count comes from a fresh listing rather than gradientNames, so files added after
        // construction appear on the next full rebind.
        return listGradients(context).length;
    }

    public final void resetSelection() {
        if (-1 > R2.gradientCount - 1) {
            return;
        }
        // notifyDataSetChanged is called only when something was actually selected.
        if (selectedPosition != -1) {
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns an empty array until isTypeThreeReady reports the assets ready; File.list gives
     * names in no guaranteed order.
     */
    private static String[] listGradients(Context context) {
        String parentPath = BackgroundAssets.typeThreePath(context);
        String[] gradients;
        if (BackgroundAssets.isTypeThreeReady(context)) {
            File parentFile = new File(parentPath);
            gradients = parentFile.list();
        } else {
            gradients = new String[0];
        }
        return gradients;
    }

    /**
     * Joins the directory and the name at index; for example "/d" and "a.png" give "/d/a.png". An
     * index outside the listing throws ArrayIndexOutOfBoundsException.
     */
    public static String getGradientPath(Context context, int index) {
        String parentPath = BackgroundAssets.typeThreePath(context);
        String[] gradients = listGradients(context);
        return parentPath + File.separator + gradients[index];
    }

    public final class GradientHolder extends RecyclerView.ViewHolder {
        ImageView gradient;
        View chooseIcon;

        public GradientHolder(View view) {
            super(view);
            gradient = (ImageView) view.findViewById(R.id.gradient);
            chooseIcon = view.findViewById(R.id.iv_choose);
        }
    }


}
