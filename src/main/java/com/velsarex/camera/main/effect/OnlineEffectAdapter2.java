/*
 * Lists a fixed set of downloadable effects and applies or fetches one when its row is tapped.
 * Binding a row rebuilds its stored state from whether the effect folder exists, then shows a
 * spinner, a download icon or neither. A tap first passes an optional rate-dialog gate, then
 * either hands an effect already on disk to the listener or starts a download behind a progress
 * dialog. The download callbacks extract the zip, record the state and select the row; after a
 * failure or a slow transfer they switch the URL set used by later taps. State is shared through
 * the default SharedPreferences and static fields of StickerSync and RateDialogs.
 */
package com.velsarex.camera.main.effect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.media.CryptoUtil;
import com.base.common.media.RateDialogs;
import com.blankj.utilcode.util.SizeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.velsarex.camera.R;
import com.velsarex.camera.main.e.effects.EffectLists;
import com.velsarex.camera.main.e.effects.EffectLoader;
import com.velsarex.camera.main.e.effects.EffectPaths;
import com.base.common.loading.RotateLoading;
import com.velsarex.camera.main.ui.CameraPreviewActivity;
import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.velsarex.camera.main.util.StickerSync;

import java.io.File;

/**
 * Adapter for a fixed grid of downloadable effects, one per thumbnail. Each effect's state lives
 * in the default SharedPreferences under "50109_<id>" as "downloading", "downloaded" or absent,
 * and its files live in effectsDir under a folder of the same name.
 */
public final class OnlineEffectAdapter2
        extends RecyclerView.Adapter<OnlineEffectAdapter2.EffectViewHolder> {

    /**
     * May be null; every call site checks before use.
     */
    OnlineEffectAdapter2.OnEffectChangeListener effectChangeListener;
    /**
     * Views are found once in onCreateViewHolder and reused for any position when recycled, so
     * onBindViewHolder sets every view it may have changed before.
     */
    final class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout rootLayout;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView progressText;
        public ImageView primeBadge;
        public EffectViewHolder(View itemView) { super(itemView); }
    }

    /**
     * Used for preferences, inflating, the dialog and the download folder; onBindViewHolder
     * refills it from the preview activity when it is null.
     */
    public Context context;
    /**
     * -1 means no row is highlighted. A row highlights when its pos equals this value.
     */
    public int selectedIndex = -1;
    /**
     * Parent of one extracted folder per effect. The existence of that folder, not the preference,
     * decides the state on each bind.
     */
    File effectsDir;
    /**
     * One field for all rows. The download callbacks and buttons read it when they run, so they
     * act on the dialog created last.
     */
    public Dialog downloadDialog;
    boolean dialogCancelled = false;

    /**
     * Entry pos shows drawable suffix pos + 12, so the ids run from 12 to 40. getItemCount follows
     * this array, so fallbackUrls and primaryUrls must stay the same length and in the same order,
     * or activeUrls[pos] goes out of range.
     */
    public int[] thumbResIds = {
            R.drawable.sticker_50109_12, R.drawable.sticker_50109_13, R.drawable.sticker_50109_14,
            R.drawable.sticker_50109_15, R.drawable.sticker_50109_16, R.drawable.sticker_50109_17,
            R.drawable.sticker_50109_18, R.drawable.sticker_50109_19, R.drawable.sticker_50109_20,
            R.drawable.sticker_50109_21, R.drawable.sticker_50109_22, R.drawable.sticker_50109_23,
            R.drawable.sticker_50109_24, R.drawable.sticker_50109_25, R.drawable.sticker_50109_26,
            R.drawable.sticker_50109_27, R.drawable.sticker_50109_28, R.drawable.sticker_50109_29,
            R.drawable.sticker_50109_30, R.drawable.sticker_50109_31, R.drawable.sticker_50109_32,
            R.drawable.sticker_50109_33, R.drawable.sticker_50109_34, R.drawable.sticker_50109_35,
            R.drawable.sticker_50109_36, R.drawable.sticker_50109_37, R.drawable.sticker_50109_38,
            R.drawable.sticker_50109_39, R.drawable.sticker_50109_40
    };

    /**
     * Indexed by the same pos as thumbResIds. Entries pass through CryptoUtil.decrypt before use.
     */
    String[] fallbackUrls = {

            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3k2Ak7QqGyxTQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nLCdTWqqAh4g==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nAdV5f3yhtRw==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3ka87LhSIiKow==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3mNJ1/Eb0nApw==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3kQOqMnDjSlyw==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nmo/ts38lHcw==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3kQdHTYHupq6g==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3lKpjdA/29oGA==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3l7b3+3iz+grw==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3ljTyEy2kGMjg==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3m/Ic2O9ilE2Q==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3lHx5gDCo5alQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nrCFYjj5Y52w==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3lfmZlIR07oPg==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3mb6ivO8K6aSg==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3lmYSQWr3yw8A==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3mbKHwEit/qmQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3lsQuQ6CCXDng==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3kjhlb7OykM/g==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3mNlTeTGBbHaQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3ndembF+hEAug==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3l+wqXPgnCqag==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nYJ1jeH6BjTA==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3m6OEqeDLGo4Q==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3naJntbOqGbHQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3kfOswo1MJAqQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nSN8lywwYbIA==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nCmR+GrhwXZg==",
    };

    /**
     * Same length and order as fallbackUrls; the two sets are swapped wholesale, never mixed per
     * entry.
     */
    String[] primaryUrls = {
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEM4hk0GsXl1yQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEOPdhWArAnIZQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEM0Xhid8B3FCw==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEOpNMlqjXCflQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEO2jEAdbE6GZA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEP2KmDSzup2TQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEP9ySYScQc4hw==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEPKNypF8LG+aQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEPHaYcgcXQRbg==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEM1PeP0xmvNsQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEPsY/Hxfz/n5g==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEP0TphyywwrGw==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEPz5c7V9RD8TA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcENgAJSx6V3c7w==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEMD/nzvgllCZA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEMg2zigmlaLQw==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcENEJgdTJ93KLA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcENPGjmztIACGA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEO5sFYi6n6duA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEPlEGB22QjNGg==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEOdeHyuLjUzEw==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcENPX9zKgVTDhg==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEPP0TqRByUQCA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEPwDs615gcylA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEMxxcK7Ii4AoA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcEPWdQZntp73Pg==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcENsSUwSI9fbOA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcENutVrkPa1ENg==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0X+N701x9q0e6NRykrJ+q6MPrTzwOUcENSTTrXgeIq5Q==",
    };

    /**
     * Chosen in the constructor from StickerSync.isDebugMode, then replaced by the download
     * callbacks. It is read at click time, so a switch only affects the next download started.
     */
    String[] activeUrls;

    /**
     * effectsDir is fixed here from EffectPaths, and the first URL set is chosen from the debug
     * flag.
     */
    public OnlineEffectAdapter2(Context ctx) {
        context = ctx;
        effectsDir = new File(EffectPaths.getOnlineEffectDir());
        activeUrls = StickerSync.isDebugMode ? fallbackUrls : primaryUrls;
    }

    /**
     * Defers to the base class, so every row has the same view type and any holder can be reused
     * for any position.
     */
    @Override public int getItemViewType(int pos) { return super.getItemViewType(pos); }
    /**
     * One row per thumbnail; the URL arrays are indexed by the same position.
     */
    @Override public int getItemCount() { return thumbResIds.length; }

    /**
     * Replaces any earlier listener; passing null turns off notifications.
     */
    public void setOnEffectChangeListener(OnEffectChangeListener l) { effectChangeListener = l; }
    /**
     * Clears the highlight on all rows. It does not notify the listener.
     */
    public void resetSelection() { selectedIndex = -1; notifyDataSetChanged(); }

    @Override
    public OnlineEffectAdapter2.EffectViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false so the RecyclerView adds the view itself, while parent still
        // supplies the layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);
        OnlineEffectAdapter2.EffectViewHolder vh = new OnlineEffectAdapter2.EffectViewHolder(v);
        vh.thumbImage = (ImageView) v.findViewById(R.id.effect_thumb_image);
        vh.rootLayout = (FrameLayout) v.findViewById(R.id.effect_root);
        vh.imagePanel = (FrameLayout) v.findViewById(R.id.effect_img_panel);
        vh.downloadIcon = (ImageView) v.findViewById(R.id.download_icon);
        vh.progressBar = (RotateLoading) v.findViewById(R.id.progress_bar);
        vh.progressText = (TextView) v.findViewById(R.id.download_progress);
        vh.primeBadge = (ImageView) v.findViewById(R.id.prime_video);
        return vh;
    }

    @Override
    public void onBindViewHolder(final OnlineEffectAdapter2.EffectViewHolder holder, final int pos) {
        // An exception anywhere in the bind ends it silently, and the row keeps whatever was set
        // up to that point, possibly without a click listener.
        try {
            // Falls back to CameraPreviewActivity.getInstance() when no context was kept. Every
            // preference access below depends on it.
            if (context == null) context = CameraPreviewActivity.getInstance();

            // The thumbnail is set as the image view's background, not its image content.
            holder.thumbImage.setBackgroundResource(thumbResIds[pos]);

            // Selection is stored by position, not by id, so the comparison uses pos directly.
            if (pos == selectedIndex) {
                holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
            } else {
                // A resource id of 0 removes any selection background left on a recycled holder.
                holder.imagePanel.setBackgroundResource(0);
            }

            // The badge is hidden on every bind, so no row ever shows it.
            holder.primeBadge.setVisibility(View.GONE);

            // Maps the position to the id used in the preference key, folder name and zip name.
            // For example, pos 0 gives id 12 and folder "50109_12"; pos 28 gives id 40.
            final int id = pos + 12;
            // Concatenating effectsDir with the separator gives the same path as new
            // File(effectsDir, "50109_" + id).
            File dirFile = new File(effectsDir + File.separator + "50109_" + id);

            // On every bind the stored state is rebuilt from disk: a present folder means
            // "downloaded", otherwise the key is cleared unless StickerSync.downloadingTags holds it.
            // Putting null removes the key, so the later getString falls back to its null default.
            if (dirFile.exists() && dirFile.isDirectory()) {
                // apply writes to disk in the background but updates the in-memory values at once,
                // so the getString below already sees this value.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, "downloaded").apply();
            } else if (!StickerSync.downloadingTags.contains("50109_" + id)) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, null).apply();
            }

            // Example: the folder for id 20 is missing and no download is tagged, so the key was
            // just removed and status is null, which shows the download icon.
            String status = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_" + id, null);

            // Only the two literal values are recognised; any other stored value falls to the idle
            // branch.
            if (status != null && status.equals("downloading")) {
                holder.progressBar.setVisibility(View.VISIBLE);
                // The spinner is started or stopped on every bind because a holder may have shown
                // another row's download.
                holder.progressBar.start();
                holder.downloadIcon.setVisibility(View.GONE);
            } else if (status != null && status.equals("downloaded")) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                // Absent or unknown state: an idle row that offers the download icon.
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }

            // A new listener is set on each bind and captures this holder, pos and id, so a tap
            // acts on the position the row was last bound at.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The rate-dialog gate applies only when neither is_remove_ad nor
                    // is_prime_month is set and prime_is_need_to_show_rate_dialog is still true.
                    // It runs before any select or download logic.
                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)
                            && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {

                        // The flag defaults to false, so the first gated tap after install takes
                        // the first branch.
                        boolean firstShowPrimeRateDialog = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false);

                        if (!firstShowPrimeRateDialog) {

                            // The first gated tap only records the flag and the time, then
                            // returns. That tap neither selects nor downloads anything.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                            return;

                        } else {
                            // The counter is shared across all rows. Every second gated tap
                            // reaches the time check, and the counter is reset either way.
                            RateDialogs.shownCount++;

                            // Example: gated taps raise the counter to 1 and then 2. At 2, the
                            // time check runs, and the counter goes back to 0 whether or not the
                            // dialog shows.
                            if (RateDialogs.shownCount == 2) {

                                // A missing time reads as 0, which gives a very large interval and
                                // passes the check.
                                long lastShowPrimeDialogTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0);
                                // Milliseconds become whole seconds by integer division; for
                                // example, 90500 ms gives 90.
                                long intervalSecond = (System.currentTimeMillis() - lastShowPrimeDialogTime) / 1000;

                                // 8 * 60 * 60 = 28800 seconds, so the dialog shows at most once
                                // per 8 hours since the stored time. A shown dialog also swallows
                                // that tap.
                                if (intervalSecond > 8 * 60 * 60) {

                                    RateDialogs.shownCount = 0;
                                    RateDialogs.showPrimeRateDialog(context);
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                    return;

                                } else {

                                    // Too soon since the stored time: only the counter resets, and
                                    // the tap goes on to the normal select or download handling
                                    // below.
                                    RateDialogs.shownCount = 0;
                                }
                            }
                        }
                    }

                    // State is read again here rather than captured at bind time, because a
                    // download may have changed it since the row was drawn.
                    String state = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_" + id, null);
                    File checkDir = new File(effectsDir + File.separator + "50109_" + id);
                    // Both the stored state and the folder must agree before the effect is applied
                    // directly. Anything else goes down the download path.
                    if (state == null || !state.equals("downloaded") || !checkDir.exists() || !checkDir.isDirectory()) {
                        // A "downloaded" state whose folder is gone is only cleared here and the
                        // tap ends. A second tap then finds null and starts the download.
                        if (state != null && state.equals("downloaded")) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, null).apply();
                            resetSelection();
                            return;
                        }
                        // The network check comes after the stale-state check and before any view
                        // or state change, so nothing is marked downloading while offline.
                        if (!StickerSync.isNetworkAvailable(context)) {
                            try {
                                ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            return;
                        }
                        // Only a null state starts a download. "downloading" falls through to the
                        // return, so tapping again while a download is running does not start a
                        // second one.
                        if (state == null) {
                            // The row switches to the spinner at once, before the request starts.
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.start();
                            holder.downloadIcon.setVisibility(View.GONE);
                            // Both the key and downloadingTags mark the download. On a rebind the
                            // folder does not exist yet, and the tag keeps bind from clearing the
                            // key.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, "downloading").apply();
                            StickerSync.downloadingTags.add("50109_" + id);

                            // ---- show download dialog ----
                            final long dlStartTime = System.currentTimeMillis();
                            View dialogLayout = View.inflate(context, R.layout.dialog_download, null);
                            ImageView closeAd = (ImageView) dialogLayout.findViewById(R.id.close_ad);
                            ImageView logo = (ImageView) dialogLayout.findViewById(R.id.logo);
                            FrameLayout close = (FrameLayout) dialogLayout.findViewById(R.id.close);
                            final MarqueeTextView content = (MarqueeTextView) dialogLayout.findViewById(R.id.content);
                            final NumberProgressBar numberBar = (NumberProgressBar) dialogLayout.findViewById(R.id.number_bar);
                            dialogLayout.findViewById(R.id.ad_layout);
                            FrameLayout adLayout = (FrameLayout) dialogLayout.findViewById(R.id.frame_ad_layout);
                            View divider = dialogLayout.findViewById(R.id.divider);
                            final FrameLayout primePanel = (FrameLayout) dialogLayout.findViewById(R.id.prime_banner);
                            final RelativeLayout downloadPanel = (RelativeLayout) dialogLayout.findViewById(R.id.download_layout);

                            // The dialog's logo reuses this row's thumbnail.
                            logo.setImageResource(thumbResIds[pos]);
                            closeAd.setVisibility(View.GONE);
                            adLayout.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            close.setVisibility(View.VISIBLE);

                            // The flag is reset for each new dialog because it is a field shared
                            // by all rows.
                            dialogCancelled = false;
                            // show below needs this context to have a window, such as an activity;
                            // a failure there is caught and swallowed.
                            downloadDialog = new Dialog(context);
                            downloadDialog.setContentView(dialogLayout);
                            downloadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            // getIdentifier returns 0 when the framework has no such id, so the
                            // lookup may find nothing; hence the null check.
                            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                            View dividerView = downloadDialog.findViewById(dividerId);
                            if (dividerView != null) {
                                dividerView.setBackgroundColor(Color.TRANSPARENT);
                            }

                            // ---- download ----
                            final int capturedId = id;
                            // The URL is decrypted from whichever set is active at the moment of
                            // the tap.
                            String dlUrl = CryptoUtil.decrypt(activeUrls[pos]);

                            // The zip goes to filesDir/camera/50109_<id>.zip. The request is
                            // tagged with pos so that the close buttons and the second handler can
                            // cancel it with cancelTag(pos).
                            OkGo.<File>get(dlUrl).tag(pos)
                                    .execute(new FileCallback(context.getFilesDir().getAbsolutePath() + File.separator + "camera", "50109_" + id + ".zip") {
                                        @Override
                                        public void onSuccess(Response<File> response) {
                                            // The tag is removed before the success check. If the
                                            // response is unsuccessful, the key stays
                                            // "downloading" with no tag, and the next bind clears
                                            // it unless the folder exists.
                                            StickerSync.downloadingTags.remove("50109_" + id);
                                            if (response.isSuccessful()) {
                                                // The dialog closes unless dialogCancelled is set;
                                                // in that case it stays open showing the prime panel
                                                // instead of the progress.
                                                if (!dialogCancelled) {
                                                    // Dismisses whichever dialog the field holds at this
                                                    // point.
                                                    downloadDialog.dismiss();
                                                } else {
                                                    primePanel.setVisibility(View.VISIBLE);
                                                    downloadPanel.setVisibility(View.GONE);
                                                }
                                                // The download icon stays hidden;
                                                // notifyDataSetChanged below rebinds the row from
                                                // the folder on disk.
                                                holder.progressBar.setVisibility(View.GONE);
                                                holder.progressBar.stop();
                                                // Extraction must run before the zip is deleted
                                                // below. Reversing the two would leave nothing to
                                                // extract.
                                                String path = response.body().getAbsolutePath();
                                                String key = "50109_" + capturedId;
                                                // extractEffect receives only the zip path. The item
                                                // handed to the listener below is built from
                                                // effectsDir/50109_<id>, not from anything this call
                                                // returns.
                                                EffectLoader.extractEffect(path);
                                                // Stored right after extraction; the next bind
                                                // overwrites it according to whether the folder
                                                // exists.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + capturedId, "downloaded").apply();

                                                File downloadFile = response.body();
                                                // The body may be null; the zip is deleted only when
                                                // it is present.
                                                if (downloadFile != null && downloadFile.exists()) downloadFile.delete();

                                                // Cleared after a successful download, and set back
                                                // to true after an error or a slow download.
                                                StickerSync.syncEnabled = false;

                                                File outDir = new File(effectsDir + File.separator + "50109_" + capturedId);
                                                // The new download becomes the selection and is
                                                // handed to the listener with its extracted folder.
                                                // notifyDataSetChanged then redraws the highlight
                                                // and clears the progress views.
                                                selectedIndex = pos;
                                                // The key is used as both first and third argument,
                                                // with the extracted folder's path and the literal
                                                // "effect".
                                                EffectLists.StickerItem effectItem = new EffectLists.StickerItem("50109_" + capturedId, outDir.getPath(), "50109_" + capturedId, "effect");
                                                if (effectChangeListener != null) {
                                                    effectChangeListener.onEffectSelected(effectItem);
                                                }
                                                // Rebinding all rows moves the highlight here and
                                                // replaces the spinner according to the new state.
                                                notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onError(Response<File> response) {
                                            super.onError(response);
                                            // After an error, the download panel with the message
                                            // is shown, whatever panel was visible before; the
                                            // dialog stays open until a close button is pressed.
                                            primePanel.setVisibility(View.GONE);
                                            downloadPanel.setVisibility(View.VISIBLE);
                                            content.setText("The server is busy, please try later");
                                            // Cancels anything still running under this position's
                                            // tag.
                                            OkGo.getInstance().cancelTag(pos);
                                            holder.progressBar.setVisibility(View.GONE);
                                            holder.progressBar.stop();
                                            holder.downloadIcon.setVisibility(View.VISIBLE);
                                            // With the key cleared, the next tap takes the null
                                            // path and starts a fresh download.
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + capturedId, null).apply();
                                            File errFile = response.body();
                                            // Removes any partly written zip.
                                            if (errFile != null && errFile.exists()) errFile.delete();

                                            if (StickerSync.isDebugMode && activeUrls[pos].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                            } else if (StickerSync.isDebugMode) {
                                            }

                                            // switch to the other URL set for the next attempt
                                            if (StickerSync.isDebugMode) {
                                                // The new set is picked from isDebugMode, not from
                                                // the current set. Repeated failures therefore keep
                                                // using the non-default set rather than alternating.
                                                activeUrls = primaryUrls;
                                            } else {
                                                activeUrls = fallbackUrls;
                                            }

                                            // Set back to true together with the URL switch.
                                            StickerSync.syncEnabled = true;
                                            // Rebinds all rows so this one shows its download icon
                                            // again.
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void downloadProgress(Progress p) {
                                            super.downloadProgress(p);
                                            // Float division gives the percentage. For example,
                                            // 512 of 2048 bytes gives 0.25 * 100 = 25.0, shown as
                                            // 25.
                                            float pct = (p.currentSize * 1.0f / p.totalSize) * 1.0f * 100;
                                            // If totalSize is 0, the float division gives NaN or
                                            // infinity; Math.round turns NaN into 0 and positive
                                            // infinity into Integer.MAX_VALUE.
                                            numberBar.setProgress(Math.round(pct));
                                            // Counted as finished when the received size equals
                                            // the total size.
                                            if (p.currentSize == p.totalSize) {
                                                // The dialog text changes here, while dismissing the
                                                // dialog is left to onSuccess.
                                                content.setText(context.getResources().getString(R.string.downloaded));

                                                // dlStartTime was taken when the dialog was built,
                                                // so the elapsed time includes setting up the
                                                // request. Integer division gives whole seconds.
                                                long elapsed = (System.currentTimeMillis() - dlStartTime) / 1000;
                                                // A download finishing within 30 seconds keeps the
                                                // current URL set. A slower one switches to the
                                                // other set, chosen the same way as in the handler
                                                // above.
                                                if (elapsed <= 30) {
                                                    // A fast download leaves activeUrls and syncEnabled
                                                    // as they were.
                                                    return;
                                                }

                                                if (StickerSync.isDebugMode && activeUrls[pos].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                                } else if (StickerSync.isDebugMode) {
                                                }

                                                // slow download: switch to the other URL set
                                                if (StickerSync.isDebugMode) {
                                                    activeUrls = primaryUrls;
                                                } else {
                                                    activeUrls = fallbackUrls;
                                                }

                                                // Unlike onError, this path does not rebind the
                                                // rows; onSuccess does that afterwards.
                                                StickerSync.syncEnabled = true;
                                            }
                                        }
                                    });

                            // Final copies of the position and id for the dialog buttons.
                            final int pPos = pos;
                            final int pId = capturedId;
                            closeAd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same teardown as the close button below: cancel the request
                                    // by tag, restore the download icon and clear the stored
                                    // state, so the row can be tapped again.
                                    downloadDialog.dismiss();
                                    // Cancelling by tag stops this row's request.
                                    OkGo.getInstance().cancelTag(pPos);
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.progressBar.stop();
                                    holder.downloadIcon.setVisibility(View.VISIBLE);
                                    // The id stays in StickerSync.downloadingTags, which only
                                    // stops bind from clearing the key. With the key null, the row
                                    // shows the download icon and a tap starts over.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + pId, null).apply();
                                    notifyDataSetChanged();
                                    if (dialogCancelled) {
                                    }
                                }
                            });
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadDialog.dismiss();
                                    OkGo.getInstance().cancelTag(pPos);
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.progressBar.stop();
                                    holder.downloadIcon.setVisibility(View.VISIBLE);
                                    // Same reset as closeAd, except that this button also sends
                                    // the start_sleep_timer broadcast below.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + pId, null).apply();
                                    notifyDataSetChanged();
                                    if (dialogCancelled) {
                                    }
                                    // Pairs with the stop_sleep_timer intent sent when the dialog
                                    // opens.
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));
                                }
                            });

                            // The prime panel is made visible only in the success path above.
                            // Tapping it closes the dialog and asks for the prime view by local
                            // broadcast.
                            primePanel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadDialog.dismiss();
                                    // Unlike the close buttons, this does not cancel the request
                                    // or clear any state.
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
                                }
                            });

                            // Width and gravity are applied after show(). The whole block is
                            // inside a try, so if it fails the download already started keeps
                            // running without a visible dialog.
                            try {
                                downloadDialog.show();
                                WindowManager.LayoutParams lp = downloadDialog.getWindow().getAttributes();
                                // 330 dp is converted to pixels for the window width; the height
                                // wraps the content.
                                lp.width = Math.round(SizeUtils.dp2px(330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                // Centred vertically; the horizontal position is left to the
                                // window's defaults.
                                lp.gravity = Gravity.CENTER_VERTICAL;
                                // The dialog cannot be dismissed by back or outside touch. Only
                                // the close buttons, the prime panel or the first handler's
                                // dismiss end it.
                                downloadDialog.setCancelable(false);
                                downloadDialog.setCanceledOnTouchOutside(false);
                                // Changes to lp take effect only when written back with
                                // setAttributes.
                                downloadDialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                            }
                            // Sent whether or not show() succeeded.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                        }
                        // Ends every case where the effect is not ready, including a tap while its
                        // download is already running.
                        return;
                    }

                    // Reached only when the effect is already on disk. It is applied straight from
                    // its folder without network access.
                    selectedIndex = pos;
                    // checkDir is the same folder that a completed download hands over, so the
                    // listener receives the same kind of item on both paths.
                    EffectLists.StickerItem effectItem = new EffectLists.StickerItem("50109_" + id, checkDir.getPath(), "50109_" + id, "effect");
                    if (effectChangeListener != null) {
                        effectChangeListener.onEffectSelected(effectItem);
                    }
                    // Rebinding all rows moves the highlight to this position.
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Receives the item for a newly applied effect, whether it was already on disk or just
     * extracted.
     */
    public interface OnEffectChangeListener {
        void onEffectSelected(EffectLists.StickerItem item);
    }
}
