/*
 * Binds a list of effect items to thumbnail cells read from assets, and highlights the cell at
 * selectedIndex. A tap either selects the effect and tells the listener, or, depending on stored
 * preference flags and a tap count kept on RateDialogs, ignores the tap or shows a rating dialog
 * instead. The selection is one index shared by all cells, and each change calls
 * notifyDataSetChanged so every bound cell redraws its highlight.
 */
package com.velsarex.camera.main.effect;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.base.common.media.RateDialogs;
import com.velsarex.camera.R;
import com.velsarex.camera.main.e.effects.EffectLists;
import com.velsarex.camera.main.image.loader.BitmapLoader;

import java.util.List;

public final class EffectAdapter extends RecyclerView.Adapter {
    List<EffectLists.EffectItem> effects;
    Context context;
    OnEffectChangeListener listener;
    /**
     * -1 means nothing is selected: no position matches it, so no cell is highlighted.
     */
    public int selectedIndex = -1;

    public EffectAdapter(Context ctx, List<EffectLists.EffectItem> effects) {
        this.effects = effects;
        this.context = ctx;
    }

    public interface OnEffectChangeListener {
        void onEffectSelected(EffectLists.EffectItem effectItem);
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the highlight without calling the listener.
     */
    public void clearSelection() {
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(context).inflate(R.layout.effect_item_layout, parent, false);

        EffectViewHolder thumbVH = new EffectViewHolder(itemView);

        // The child views are looked up once here and kept in the holder, so binding does not
        // search for them again.
        thumbVH.thumbImage = (ImageView) itemView.findViewById(R.id.effect_thumb_image);
        thumbVH.rootView = (FrameLayout) itemView.findViewById(R.id.effect_root);
        thumbVH.imagePanel = (FrameLayout) itemView.findViewById(R.id.effect_img_panel);

        return thumbVH;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        EffectViewHolder itemHolder = (EffectViewHolder) holder;

        EffectLists.EffectItem effect = effects.get(position);
        // The thumbnail path comes from the item's id, e.g. id 7 reads effects/thumbs/7.png; it is
        // read again on every bind.
        itemHolder.thumbImage
                .setImageBitmap(BitmapLoader.loadBitmapFromAssets("effects/thumbs/" + effect.id + ".png"));


        // Both branches must set the background because holders are reused; without the reset, a
        // recycled cell would keep an old highlight.
        if (position == selectedIndex) {
            itemHolder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        }else{
            itemHolder.imagePanel.setBackgroundResource(0);
        }

        // A new listener is attached on each bind and captures this bind's position.
        itemHolder.rootView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View vi) {
                        // Users with either purchase flag, or who no longer need the rating
                        // prompt, select at once and nothing is counted.
                        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                                || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)
                                || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog",true)){
                            selectedIndex = position;
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onEffectSelected(effects.get(position));
                            }
                            return;
                        }

                        // The first gated tap ever only stores the flag and the current time and
                        // then returns, so that tap selects nothing.
                        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)){
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                            //不处理
                              return;
                        }

                        boolean showed = false;
                        // Only every second gated tap checks the timer. Tap 1 makes the count 1
                        // and selects. Tap 2 makes it 2: if more than 28800 seconds (8 hours) have
                        // passed since the stored time, the dialog shows and the effect is not
                        // selected; otherwise the count goes back to 0 and the effect is selected.
                        RateDialogs.shownCount ++;
                        if(RateDialogs.shownCount == 2) {
                            //第二次
                            long preTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0);
                            // Milliseconds are turned into whole seconds before the comparison.
                            long duration = (System.currentTimeMillis() - preTime) / 1000;
                            if(duration > 60 * 60 * 8) { //8hours
                                RateDialogs.shownCount = 0;
                                RateDialogs.showPrimeRateDialog(context);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                // Storing the time again restarts the 8-hour wait from this
                                // dialog.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                showed = true;
                            }else {
                                RateDialogs.shownCount = 0;
                            }
                        }

                        if(showed){
                            return;
                        }

                        {
                            // This is reached whenever no dialog was shown on this tap.
                            selectedIndex = position;
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onEffectSelected(effects.get(position));
                            }
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        if (effects == null) {
            return 0;
        } else {
            return effects.size();
        }
    }

    final class EffectViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        FrameLayout rootView;
        FrameLayout imagePanel;

        public EffectViewHolder(View itemView) {
            super(itemView);
        }
    }
}
