/*
 * Binds a list of sticker names to cells. Position 0 is a fixed cell that opens the sticker
 * manager. A name equal to the text "null" shows a fixed image and ignores taps. Any other name
 * loads a remote thumbnail through Glide and, on a tap, builds a StickerItem pointing into the
 * online effect directory and passes it to the listener. One selectedIndex drives the highlight,
 * every change redraws all cells, and the name list can be swapped with setEffectNames.
 */
package com.velsarex.camera.main.effect;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.media.CryptoUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velsarex.camera.R;
import com.velsarex.camera.main.e.effects.EffectLists;
import com.velsarex.camera.main.e.effects.EffectPaths;
import com.base.common.loading.RotateLoading;
import com.velsarex.camera.main.ui.CameraPreviewActivity;
import com.velsarex.camera.main.ui.ManageStickerActivity;
import com.velsarex.camera.main.util.StickerSync;

import java.io.File;
import java.util.ArrayList;

public final class OnlineEffectAdapter extends RecyclerView.Adapter {
    Activity activity;
    ArrayList<String> effectNames;
    OnEffectChangeListener listener;
    /**
     * -1 means no cell is highlighted.
     */
    public int selectedIndex = -1;

    public OnlineEffectAdapter(Activity ctx, ArrayList<String> names) {
        effectNames = names;
        this.activity = ctx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(activity).inflate(R.layout.online_effect_item_layout, parent, false);

        OnlineEffectViewHolder thumbVH = new OnlineEffectViewHolder(itemView);
        thumbVH.thumbImage = (ImageView) itemView.findViewById(R.id.effect_thumb_image);
        thumbVH.rootView = (FrameLayout) itemView.findViewById(R.id.effect_root);
        thumbVH.imagePanel = (FrameLayout) itemView.findViewById(R.id.effect_img_panel);
        thumbVH.downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
        thumbVH.progressBar = (RotateLoading) itemView.findViewById(R.id.progress_bar);
        thumbVH.downloadProgress = (TextView) itemView.findViewById(R.id.download_progress);
        thumbVH.redPoint = itemView.findViewById(R.id.red_point);
        thumbVH.primeIcon = (ImageView) itemView.findViewById(R.id.prime_video);
        return thumbVH;
    }

    public interface OnEffectChangeListener {
        void onEffectSelected(EffectLists.StickerItem effectItem);
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Moves the highlight without calling the listener.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * The adapter keeps the given list and reads it on every bind and count.
     */
    public void setEffectNames(ArrayList<String> names) {
        effectNames = names;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // When no activity was given, the preview activity's shared instance is used for both
        // Glide and the position-0 tap.
        if (activity == null) {
            activity = CameraPreviewActivity.getInstance();
        }
        OnlineEffectViewHolder itemHolder = (OnlineEffectViewHolder) holder;
        // Entry 0 of the name list is never shown as a sticker; it only makes room for the manage
        // cell, since getItemCount counts the whole list.
        if (position == 0) {
            itemHolder.thumbImage.setImageResource(R.drawable.ic_sticker_tab_delete);
        } else {
            if (effectNames.get(position).equals("null")) {
                itemHolder.thumbImage.setImageResource(R.drawable.sticker_world_cup_9);
            } else {
                // Debug mode picks the other base address; both branches load basePath + "/" +
                // name + ".png", e.g. name abc gives basePath/abc.png.
                boolean isDebug = StickerSync.isDebugMode;
                // Any exception from decoding the base address or starting the load is dropped,
                // and the reused cell keeps whatever image it had.
                try {
                    if (isDebug) {
                        String basePath = CryptoUtil.decrypt("Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJooPDCa3VONzMPzbBllN4rTgjQYcSkPZJEtGcSzSu6TSQ==");
                        // Glide caches on disk, center-crops, cross-fades, shows ic_smile while
                        // loading and on error, and first draws a thumbnail at 20% of full size.
                        Glide.with(activity)
                                .load(basePath + File.separator + effectNames.get(position) + ".png")
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .crossFade()
                                .placeholder(R.drawable.ic_smile)
                                .error(R.drawable.ic_smile)
                                .thumbnail(0.2f)
                                .into(itemHolder.thumbImage);
                    } else {
                        String basePath = CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ1LVTjKDWZBQvaaHd8G9DbCEwuYZ0ywfVc=");
                        Glide.with(activity)
                                .load(basePath + File.separator + effectNames.get(position) + ".png")
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .crossFade()
                                .placeholder(R.drawable.ic_smile)
                                .error(R.drawable.ic_smile)
                                .thumbnail(0.2f)
                                .into(itemHolder.thumbImage);
                    }
                } catch (Exception e) {
                }
            }
        }

        // Both branches set the background because holders are reused.
        if (position == selectedIndex) {
            itemHolder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            itemHolder.imagePanel.setBackgroundResource(0);
        }
        // The download, progress, red-point and prime views are hidden on every bind; nothing in
        // this adapter makes them visible.
        itemHolder.progressBar.setVisibility(View.GONE);
        itemHolder.progressBar.stop();
        itemHolder.downloadIcon.setVisibility(View.GONE);
        itemHolder.redPoint.setVisibility(View.GONE);
        itemHolder.primeIcon.setVisibility(View.GONE);
        if (position == 0) {
            // The manage cell takes the highlight and then opens the manager screen.
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // first item
                    selectedIndex = position;
                    notifyDataSetChanged();
                    Intent intent = new Intent(activity, ManageStickerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    // Opens with a custom enter animation and no exit animation.
                    activity.overridePendingTransition(R.anim.activity_in, 0);
                }
            });
            return;
        } else {
            if (!effectNames.get(position).equals("null")) {
                itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            selectedIndex = position;
                            notifyDataSetChanged();

                            // The sticker's files are expected under the online effect directory,
                            // e.g. name abc gives that directory + "/abc".
                            String fileExistPathName =
                                    EffectPaths.getOnlineEffectDir() + File.separator + effectNames.get(position);
                            // The name is passed as both the first and third arguments, the path
                            // as the second, and "effect" as the type.
                            EffectLists.StickerItem effectItem =
                                    new EffectLists.StickerItem(
                                            effectNames.get(position),
                                            fileExistPathName,
                                            effectNames.get(position),
                                            "effect");
                            if (listener != null) {
                                listener.onEffectSelected(effectItem);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                // Clears any listener left on a reused holder, so placeholder cells ignore taps.
                itemHolder.rootView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return effectNames.size();
    }

    final class OnlineEffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout rootView;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeIcon;

        public OnlineEffectViewHolder(View itemView) {
            super(itemView);
        }
    }
}
