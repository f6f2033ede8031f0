/*
 * Shows downloaded stickers as rows of images and lets the user delete them one at a time. The
 * adapter keeps the caller's list object itself, so a delete removes the name from that same list
 * before notifyDataSetChanged redraws. Each row loads its picture with Glide from a base path
 * returned by CryptoUtil.decrypt, chosen by StickerSync.isDebugMode, followed by the name and
 * ".png". Confirming a delete clears the sticker's unlock preference, deletes its entry under
 * EffectPaths.getOnlineEffectDir and broadcasts "update_download_stickers" once no names remain.
 */
package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.media.CryptoUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.blankj.utilcode.util.FileUtils;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.velsarex.camera.R;
import com.velsarex.camera.main.e.effects.EffectPaths;
import com.velsarex.camera.main.util.StickerSync;

import java.io.File;
import java.util.ArrayList;

public final class StickerAdapter extends RecyclerView.Adapter {
    Context               context;
    /**
     * Names of the form prefix_number; the prefix and the number after the first underscore build
     * the unlock key cleared on delete.
     */
    ArrayList<String>      stickerNames;



    public StickerAdapter(Context context, ArrayList<String> stickerNames) {
        this.context = context;
        this.stickerNames = stickerNames;
    }

    @Override
    public int getItemCount() {
        return stickerNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.manage_sticker_adapter_item, parent, false);

        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StickerViewHolder viewHolder = (StickerViewHolder) holder;

        if (stickerNames.size() > 0) {

            // Debug and release modes read images from different decrypted base locations; both
            // show ic_smile while loading and on failure, and a thumbnail at 20% of full size is
            // shown first.
            if (StickerSync.isDebugMode) {
                try {
                    Glide.with(context)
                            .load(CryptoUtil.decrypt("Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJooPDCa3VONzMPzbBllN4rTgjQYcSkPZJEtGcSzSu6TSQ==")
                                    + File.separator + stickerNames.get(position) + ".png").asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().dontAnimate()
                            .placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f)
                            .into(viewHolder.imageView);
                } catch (Exception e) {

                }
            } else {
                try {
                    Glide.with(context)
                            .load(CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ1LVTjKDWZBQvaaHd8G9DbCEwuYZ0ywfVc=") + File.separator + stickerNames.get(position) + ".png").asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().dontAnimate()
                            .placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f)
                            .into(viewHolder.imageView);
                } catch (Exception e) {
                }
            }

            // The listener captures the position at bind time and uses it both to build the unlock
            // key and to pick the name to delete.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    View dialog_view = View.inflate(context, R.layout.dialog_delete, null);
                    TextView delete_msg = (TextView) dialog_view.findViewById(R.id.delete_msg);
                    TextView cancel = (TextView) dialog_view.findViewById(R.id.cancel);
                    TextView delete = (TextView) dialog_view.findViewById(R.id.delete);
                    delete_msg.setText("Delete the selected sticker?");

                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(dialog_view);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Looks up the platform title divider by name; if no such view exists the
                    // lookup yields null and the step is skipped.
                    View divider = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (stickerNames.size() > 0) {

                                    // "scenes_4" clears "unlock_scenes_4" as is, while any other
                                    // prefix lowers the number by one, so "sticker_3" clears
                                    // "unlock_sticker_2". A name with no number after the
                                    // underscore throws, and the catch only closes the dialog, so
                                    // nothing is deleted.
                                    String [] sticker_identifiner = stickerNames.get(position).split("_");
                                    if(sticker_identifiner[0].equals("scenes")){
                                        int is_scene = Integer.valueOf(sticker_identifiner[1]);
                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                        sharedPreferences.edit().putBoolean("unlock_" + sticker_identifiner[0] + "_" + is_scene, false).apply();
                                    }
                                    else{
                                        int is_sticker = Integer.valueOf(sticker_identifiner[1]);
                                        is_sticker = (is_sticker-1);
                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                        sharedPreferences.edit().putBoolean("unlock_" + sticker_identifiner[0] + "_" + is_sticker, false).apply();
                                    }

                                    // The name is read for the file path before remove(position),
                                    // so both steps refer to the same sticker.
                                    FileUtils.delete(new File(EffectPaths.getOnlineEffectDir() + File.separator + stickerNames.get(position)));
                                    stickerNames.remove(position);
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                    // Only the deletion that empties the list sends the broadcast,
                                    // so listeners learn that no downloaded stickers remain.
                                    if(stickerNames.size()==0){
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_download_stickers"));
                                    }
                                }
                            } catch (Exception e) {
                                dialog.dismiss();
                            }
                        }
                    });
                    try {
                        dialog.show();
                        // Window attributes are applied after show: about 330 dp wide and as tall
                        // as the content, centred vertically.
                        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = Math.round(DensityUtils.dpToPx(context, 330.0F));
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.gravity = Gravity.CENTER_VERTICAL;
                        // The back key closes the dialog, but taps outside it do not.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setAttributes(params);
                    } catch (Exception e) {

                    }

                }
            });
        }

    }




    /**
     * Holds the row's image view, looked up once when the row is created so binding does not
     * search the layout again.
     */
    static final class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }
}
