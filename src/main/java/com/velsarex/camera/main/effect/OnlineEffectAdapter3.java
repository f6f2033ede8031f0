/*
 * Binds a list of numbered glasses effects. Row n shows a thumbnail and its download state, and a
 * tap either selects the already extracted effect or downloads and extracts it. The state of each
 * item lives in default SharedPreferences under glasses_<n> ("downloading", "downloaded" or null).
 * Every bind checks that state against a glasses_<n> folder under the online effect directory. A
 * tap goes from the row's click listener to showDownloadDialog, which opens a progress dialog and
 * starts an OkGo file download tagged with the row position. On success the callback extracts the
 * zip, marks the item downloaded and reports it through OnEffectChangeListener, with static state
 * shared through StickerSync and RateDialogs.shownCount.
 */
package com.velsarex.camera.main.effect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.media.CryptoUtil;
import com.base.common.media.RateDialogs;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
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
import java.util.ArrayList;

/**
 * No model list backs the rows: the row count comes from StickerSync.glassesCount, and each row's
 * item number is its position plus one.
 */
public final class OnlineEffectAdapter3 extends RecyclerView.Adapter {
    
    /**
     * Used for Glide, preferences, dialogs and broadcasts; onBindViewHolder replaces a null value
     * with CameraPreviewActivity.getInstance().
     */
    public Context context;
    /**
     * Receives the StickerItem when a downloaded row is tapped or a download finishes; if it is
     * null, selection still updates the highlight.
     */
    OnEffectChangeListener effectChangeListener;
    /**
     * Holds one extracted glasses_<n> folder per downloaded item, and bind and click treat that
     * folder's existence as proof of download.
     */
    File glassesDir;
    /**
     * Encrypted download addresses indexed by adapter position; showDownloadDialog decrypts entry
     * position and starts no download when the list has no entry at that index.
     */
    ArrayList<String> glassesUrls;
    /**
     * Built anew for each download; the button listeners and the success callback dismiss it
     * through this field.
     */
    public Dialog dialog;
    /**
     * Reset to false before each download; onSuccess dismisses the dialog when it is false and
     * otherwise swaps the progress layout for the prime banner.
     */
    boolean downloadRequested;
    /**
     * Adapter position of the highlighted row, or -1 for none.
     */
    public int selectedPosition;

    /**
     * onCreateViewHolder fills these view fields after construction, so they are still null inside
     * the constructor.
     */
    final class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout rootLayout;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeBadge;

        public EffectViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Called with the effect chosen by a tap on a downloaded row or by a completed download.
     */
    public interface OnEffectChangeListener {
        void onEffectSelected(EffectLists.StickerItem effectItem);
    }

    /**
     * Starts with no selection and an empty URL list until updateUrls supplies one.
     */
    public OnlineEffectAdapter3(Context context) {
        this.selectedPosition = -1;
        this.downloadRequested = false;
        this.glassesUrls = new ArrayList<>();
        this.context = context;
        this.glassesDir = new File(EffectPaths.getOnlineEffectDir());
    }

    /**
     * Returns the default type, so one layout serves all rows.
     */
    @Override
    public final int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Each row is rebuilt from preferences and disk rather than from a model, and the click
     * listener closes over holder, position and number from this bind.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // glasses items are numbered from 1
        final int number = position + 1;
        if (this.context == null) {
            this.context = CameraPreviewActivity.getInstance();
        }
        // The thumbnail address is a decrypted prefix chosen by the debug flag, followed by the
        // item number and .png (item 3 ends in 3.png); errors here are swallowed and leave the
        // placeholder.
        try {
            if (StickerSync.isDebugMode) {
                Glide.with(this.context).load(CryptoUtil.decrypt("Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJqdEJeodusN2Gjh+xXmO4EQgjQYcSkPZJEmjZRLbEL6t1SjK9p124paAyuswUPJuU4=") + number + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(((EffectViewHolder)holder).thumbImage);
            } else {
                Glide.with(this.context).load(CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ14reG6tvvvO+kHVwKXeKc2iym5aEEdVmxCKdYbqtZXJyhdZ5D14dE5LRnEs0ruk0k=") + number + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(((EffectViewHolder)holder).thumbImage);
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        // Resource 0 clears the highlight that a recycled holder may still carry from another
        // position.
        if (position == this.selectedPosition) {
            ((EffectViewHolder)holder).imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            ((EffectViewHolder)holder).imagePanel.setBackgroundResource(0);
        }
        ((EffectViewHolder)holder).primeBadge.setVisibility(View.GONE);
        // The stored state is rebuilt from disk on every bind. A row counts as downloaded only if
        // a glasses_<n> directory exists; otherwise its key is cleared to null unless
        // StickerSync.downloadingTags holds it.
        File file = new File(this.glassesDir + File.separator + "glasses_" + number);
        if (file.exists() && file.isDirectory()) {
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("glasses_" + number, "downloaded").apply();
        } else if (!StickerSync.downloadingTags.contains("glasses_" + number)) {
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("glasses_" + number, null).apply();
        }
        // apply() updates the in-memory preferences at once, so this read sees the value just
        // written above.
        String string = PreferenceManager.getDefaultSharedPreferences(this.context).getString("glasses_" + number, null);
        // Three display states: downloading shows the spinner, downloaded shows no status icon,
        // and any other value shows the download icon.
        if (string != null && string.equals("downloading")) {
            ((EffectViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
            ((EffectViewHolder)holder).progressBar.start();
            ((EffectViewHolder)holder).downloadIcon.setVisibility(View.GONE);
            ((EffectViewHolder)holder).redPoint.setVisibility(View.GONE);
        } else if (string != null && string.equals("downloaded")) {
            ((EffectViewHolder)holder).progressBar.setVisibility(View.GONE);
            ((EffectViewHolder)holder).progressBar.stop();
            ((EffectViewHolder)holder).downloadIcon.setVisibility(View.GONE);
            ((EffectViewHolder)holder).redPoint.setVisibility(View.GONE);
        } else {
            ((EffectViewHolder)holder).progressBar.setVisibility(View.GONE);
            ((EffectViewHolder)holder).progressBar.stop();
            ((EffectViewHolder)holder).downloadIcon.setVisibility(View.VISIBLE);
            // Only items numbered above 20 can show the red dot, and only until a download of that
            // item writes clear to glasses_red_point_<n>.
            if (number > 20) {
                if (PreferenceManager.getDefaultSharedPreferences(this.context).getString("glasses_red_point_" + number, "").equals("clear")) {
                    ((EffectViewHolder)holder).redPoint.setVisibility(View.GONE);
                } else {
                    ((EffectViewHolder)holder).redPoint.setVisibility(View.VISIBLE);
                }
            }
        }
        // With fewer than 20 items, getItemCount adds five rows, and only rows 1 to 15 get a click
        // listener; for example, glassesCount 15 gives 20 rows, and rows 16 to 20 become inert
        // placeholders.
        if (StickerSync.glassesCount < 20) {
            // Placeholder rows get the fixed sticker drawable, hide every status view and drop any
            // click listener left from recycling.
            if (number > 15) {
                try {
                    Glide.with(this.context).load("").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.sticker_world_cup_9).error(R.drawable.sticker_world_cup_9).thumbnail(0.2f).into(((EffectViewHolder)holder).thumbImage);
                }
                catch (Exception exception) {
                    // empty catch block
                }
                ((EffectViewHolder)holder).progressBar.setVisibility(View.GONE);
                ((EffectViewHolder)holder).progressBar.stop();
                ((EffectViewHolder)holder).downloadIcon.setVisibility(View.GONE);
                ((EffectViewHolder)holder).redPoint.setVisibility(View.GONE);
                ((EffectViewHolder)holder).rootLayout.setOnClickListener(null);
            }
            if (number < 16) {
                ((EffectViewHolder)holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                    
                    // Same tap handling as the listener installed below for lists of 20 or more
                    // items.
                    @Override
                    public final void onClick(View view) {
                        // A tap may be taken over by the rating flow, but only for users with
                        // neither is_remove_ad nor is_prime_month, while
                        // prime_is_need_to_show_rate_dialog is true (its default).
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                            // The first qualifying tap only stores the flag and a timestamp and
                            // then ends, so the item is neither selected nor downloaded on that
                            // tap.
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                return;
                            }
                            // Every second qualifying tap resets the counter and checks elapsed
                            // time; nine hours after the stored time, (now - stored) / 1000 gives
                            // 32400 seconds, which is above 28800 (eight hours), so the dialog is
                            // shown and the tap ends there.
                            if (++RateDialogs.shownCount == 2) {
                                if ((System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0L)) / 1000L > 28800L) {
                                    RateDialogs.shownCount = 0;
                                    RateDialogs.showPrimeRateDialog(context);
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                    return;
                                }
                                RateDialogs.shownCount = 0;
                            }
                        }
                        // The state is read again at tap time rather than reused from bind,
                        // because a download may have finished since the row was bound.
                        String string = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + number, null);
                        File file = new File(OnlineEffectAdapter3.this.glassesDir + File.separator + "glasses_" + number);
                        if (string != null && string.equals("downloaded")) {
                            // The preferences can say downloaded after the folder is gone; then
                            // the key is cleared and the selection dropped instead of selecting a
                            // missing effect.
                            if (file.exists() && file.isDirectory()) {
                                OnlineEffectAdapter3.this.selectedPosition = position;
                                // The item's id and name are both glasses_<n>, and its path is the
                                // extracted folder.
                                EffectLists.StickerItem effectItem = new EffectLists.StickerItem("glasses_" + number, file.getPath(), "glasses_" + number, "effect");
                                if (OnlineEffectAdapter3.this.effectChangeListener != null) {
                                    OnlineEffectAdapter3.this.effectChangeListener.onEffectSelected(effectItem);
                                }
                                OnlineEffectAdapter3.this.notifyDataSetChanged();
                                return;
                            }
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + number, null).apply();
                            OnlineEffectAdapter3.this.resetSelection();
                            return;
                        }
                        // Only rows that are not downloaded reach this check; a failing toast is
                        // swallowed, and the tap ends either way.
                        if (!StickerSync.isNetworkAvailable(context)) {
                            try {
                                ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            catch (Exception exception) {
                                return;
                            }
                        }
                        // A tap while the state is downloading skips this block, so a second
                        // download of the same item does not start.
                        if (string == null) {
                            ((EffectViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
                            ((EffectViewHolder)holder).progressBar.start();
                            ((EffectViewHolder)holder).downloadIcon.setVisibility(View.GONE);
                            ((EffectViewHolder)holder).redPoint.setVisibility(View.GONE);
                            // Written before showDownloadDialog, which adds the tag to
                            // downloadingTags so that the next bind keeps this value.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + number, "downloading").apply();
                            OnlineEffectAdapter3.this.showDownloadDialog((EffectViewHolder)holder, position, number);
                            // The dialog's close button later broadcasts start_sleep_timer to pair
                            // with this stop.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                            if (number > 20) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_red_point_" + number, "clear").apply();
                            }
                        }
                    }
                });
                return;
            }
        } else {
            ((EffectViewHolder)holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                
                // Here every row is clickable, and each step matches the listener for short lists
                // above.
                @Override
                public final void onClick(View view) {
                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                            return;
                        }
                        if (++RateDialogs.shownCount == 2) {
                            if ((System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0L)) / 1000L > 28800L) {
                                RateDialogs.shownCount = 0;
                                RateDialogs.showPrimeRateDialog(context);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                return;
                            }
                            RateDialogs.shownCount = 0;
                        }
                    }
                    String string = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + number, null);
                    File file = new File(OnlineEffectAdapter3.this.glassesDir + File.separator + "glasses_" + number);
                    // A downloaded row is selected only if its folder still exists; otherwise its
                    // key is cleared and the selection reset.
                    if (string != null && string.equals("downloaded")) {
                        if (file.exists() && file.isDirectory()) {
                            OnlineEffectAdapter3.this.selectedPosition = position;
                            EffectLists.StickerItem effectItem = new EffectLists.StickerItem("glasses_" + number, file.getPath(), "glasses_" + number, "effect");
                            if (OnlineEffectAdapter3.this.effectChangeListener != null) {
                                OnlineEffectAdapter3.this.effectChangeListener.onEffectSelected(effectItem);
                            }
                            OnlineEffectAdapter3.this.notifyDataSetChanged();
                            return;
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + number, null).apply();
                        OnlineEffectAdapter3.this.resetSelection();
                        return;
                    }
                    if (!StickerSync.isNetworkAvailable(context)) {
                        try {
                            ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        catch (Exception exception) {
                            return;
                        }
                    }
                    // Only rows whose state is null start a download, so taps during a running
                    // download do nothing.
                    if (string == null) {
                        ((EffectViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
                        ((EffectViewHolder)holder).progressBar.start();
                        ((EffectViewHolder)holder).downloadIcon.setVisibility(View.GONE);
                        ((EffectViewHolder)holder).redPoint.setVisibility(View.GONE);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + number, "downloading").apply();
                        OnlineEffectAdapter3.this.showDownloadDialog((EffectViewHolder)holder, position, number);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                        if (number > 20) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_red_point_" + number, "clear").apply();
                        }
                    }
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        // glassesCount 12 gives 17 rows, and 20 or more gives exactly glassesCount rows.
        return StickerSync.glassesCount < 20 ? StickerSync.glassesCount + 5 : StickerSync.glassesCount;
    }

    public final void setOnEffectChangeListener(OnEffectChangeListener effectChangeListener) {
        this.effectChangeListener = effectChangeListener;
    }

    /**
     * -1 matches no position, so the full rebind removes every highlight.
     */
    public final void resetSelection() {
        this.selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    /**
     * The debug flag picks one of the two lists; entries stay encrypted until showDownloadDialog
     * decrypts one.
     */
    public final void updateUrls(ArrayList<String> glassesCnUrls, ArrayList<String> glassesUsUrls) {
        if (StickerSync.isDebugMode) {
            this.glassesUrls = glassesCnUrls;
        } else {
            this.glassesUrls = glassesUsUrls;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.online_effect_item_layout, viewGroup, false);
        EffectViewHolder holder = new EffectViewHolder(view);
        holder.thumbImage = (ImageView)view.findViewById(R.id.effect_thumb_image);
        holder.rootLayout = (FrameLayout)view.findViewById(R.id.effect_root);
        holder.imagePanel = (FrameLayout)view.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView)view.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading)view.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView)view.findViewById(R.id.download_progress);
        holder.redPoint = view.findViewById(R.id.red_point);
        holder.primeBadge = (ImageView)view.findViewById(R.id.prime_video);
        return holder;
    }

    /**
     * position indexes glassesUrls and tags the request; number names the preference key, the zip
     * file and the extracted folder.
     */
    private void showDownloadDialog(final EffectViewHolder holder, final int position, final int number) {
        // Lets downloadProgress measure how long the transfer took.
        final long startTime = System.currentTimeMillis();
        View inflate = View.inflate(this.context, R.layout.dialog_download, null);
        ImageView close_ad = (ImageView)inflate.findViewById(R.id.close_ad);
        ImageView imageView = (ImageView)inflate.findViewById(R.id.logo);
        FrameLayout close = (FrameLayout)inflate.findViewById(R.id.close);
        final MarqueeTextView marqueeTextView = (MarqueeTextView)inflate.findViewById(R.id.content);
        final NumberProgressBar number_bar = (NumberProgressBar)inflate.findViewById(R.id.number_bar);
        inflate.findViewById(R.id.ad_layout);
        FrameLayout frame_ad_layout = (FrameLayout)inflate.findViewById(R.id.frame_ad_layout);
        View divider = inflate.findViewById(R.id.divider);
        final FrameLayout prime_banner = (FrameLayout)inflate.findViewById(R.id.prime_banner);
        final RelativeLayout download_layout = (RelativeLayout)inflate.findViewById(R.id.download_layout);
        try {
            if (StickerSync.isDebugMode) {
                Glide.with(this.context).load(CryptoUtil.decrypt("Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJqdEJeodusN2Gjh+xXmO4EQgjQYcSkPZJEmjZRLbEL6t1SjK9p124paAyuswUPJuU4=") + number + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.2f).into(imageView);
            } else {
                Glide.with(this.context).load(CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ14reG6tvvvO+kHVwKXeKc2iym5aEEdVmxCKdYbqtZXJyhdZ5D14dE5LRnEs0ruk0k=") + number + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.2f).into(imageView);
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        // With no URL at this position, the else branch resets the row to not downloaded and shows
        // no dialog.
        if (this.glassesUrls.size() > 0 && this.glassesUrls.size() > position) {
            // Registering the tag keeps onBindViewHolder from clearing the downloading state while
            // the request runs; onSuccess removes it.
            StickerSync.downloadingTags.add("glasses_" + number);
            close_ad.setVisibility(View.GONE);
            frame_ad_layout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            this.downloadRequested = false;
            this.dialog = new Dialog(this.context);
            this.dialog.setContentView(inflate);
            this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Looks up the platform title divider by name and clears its color when the dialog
            // contains that view.
            int identifier = this.context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View viewById = this.dialog.findViewById(identifier);
            if (viewById != null) {
                viewById.setBackgroundColor(0);
            }
            ((GetRequest)OkGo.get(CryptoUtil.decrypt(this.glassesUrls.get(position))).tag(position)).execute(
                    new FileCallback(this.context.getFilesDir().getAbsolutePath() + File.separator + "camera", "glasses_" + number + ".zip") {

                // The tag is removed before the success check, so an unsuccessful response also
                // leaves the downloading set.
                @Override
                public final void onSuccess(Response<File> response) {
                    StickerSync.downloadingTags.remove("glasses_" + number);
                    if (response.isSuccessful()) {
                        // downloadRequested decides whether a finished download closes the dialog
                        // or shows the prime banner inside it.
                        if (!OnlineEffectAdapter3.this.downloadRequested) {
                            OnlineEffectAdapter3.this.dialog.dismiss();
                        } else {
                            prime_banner.setVisibility(View.VISIBLE);
                            download_layout.setVisibility(View.GONE);
                        }
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.stop();
                        // Path of camera/glasses_<n>.zip under the app's files directory, the
                        // target given to FileCallback.
                        String absolutePath = response.body().getAbsolutePath();
                        new StringBuilder("glasses_").append(number);
                        // Extraction runs before the zip is deleted below; the selection then
                        // points at glassesDir/glasses_<n>, the folder that bind and click check.
                        EffectLoader.extractEffect(absolutePath);
                        PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter3.this.context).edit().putString("glasses_" + number, "downloaded").apply();
                        File file = response.body();
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        // syncEnabled goes false after a successful download and back to true on
                        // error or on a slow completion in downloadProgress.
                        StickerSync.syncEnabled = false;
                        File effectDir = new File(OnlineEffectAdapter3.this.glassesDir + File.separator + "glasses_" + number);
                        // Selects the new item as if its row had been tapped, then redraws so the
                        // highlight and status views update.
                        OnlineEffectAdapter3.this.selectedPosition = position;
                        EffectLists.StickerItem effectItem = new EffectLists.StickerItem("glasses_" + number, effectDir.getPath(), "glasses_" + number, "effect");
                        if (OnlineEffectAdapter3.this.effectChangeListener != null) {
                            OnlineEffectAdapter3.this.effectChangeListener.onEffectSelected(effectItem);
                        }
                        OnlineEffectAdapter3.this.notifyDataSetChanged();
                    }
                }

                // On failure the row returns to its not-downloaded look, and the dialog stays open
                // with a busy message for the user to close.
                @Override
                public final void onError(Response<File> response) {
                    super.onError(response);
                    prime_banner.setVisibility(View.GONE);
                    download_layout.setVisibility(View.VISIBLE);
                    marqueeTextView.setText("The server is busy, please try later");
                    // Uses the same boxed position that was set as the request tag at execute
                    // time.
                    OkGo.getInstance().cancelTag(Integer.valueOf(position));
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.redPoint.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(OnlineEffectAdapter3.this.context).edit().putString("glasses_" + number, null).apply();
                    // Deletes a partial file if the response carries one.
                    File file = response.body();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    if (StickerSync.isDebugMode && OnlineEffectAdapter3.this.glassesUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                    }
                    // Reloads the URL list from StickerSync for the next attempt.
                    if (StickerSync.isDebugMode) {
                        OnlineEffectAdapter3.this.glassesUrls = StickerSync.glassesCnUrls;
                    } else {
                        OnlineEffectAdapter3.this.glassesUrls = StickerSync.glassesUsUrls;
                    }
                    StickerSync.syncEnabled = true;
                    OnlineEffectAdapter3.this.notifyDataSetChanged();
                }

                @Override
                public final void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    // Percentage of bytes received, rounded to the nearest integer: 512 of 2048
                    // bytes gives 25.
                    int round = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100.0f);
                    number_bar.setProgress(round);
                    // Once the last byte arrives, the message changes to the downloaded string
                    // before onSuccess runs.
                    if (progress.currentSize == progress.totalSize) {
                        marqueeTextView.setText(OnlineEffectAdapter3.this.context.getResources().getString(R.string.downloaded));
                        // Completions within 30 seconds of the dialog's start end here; slower
                        // ones reload the URL list and set syncEnabled to true.
                        if ((System.currentTimeMillis() - startTime) / 1000L <= 30L) {
                            OnlineEffectAdapter3 onlineEffectAdapter3 = OnlineEffectAdapter3.this;
                            return;
                        }
                        if (StickerSync.isDebugMode && OnlineEffectAdapter3.this.glassesUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                        }
                        if (StickerSync.isDebugMode) {
                            OnlineEffectAdapter3.this.glassesUrls = StickerSync.glassesCnUrls;
                        } else {
                            OnlineEffectAdapter3.this.glassesUrls = StickerSync.glassesUsUrls;
                        }
                        StickerSync.syncEnabled = true;
                    }
                }
            });
        } else {
            // Undoes what the click handler set up before calling here, so the row shows its
            // download icon again.
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.VISIBLE);
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("glasses_" + number, null).apply();
            this.notifyDataSetChanged();
            return;
        }
        // Both close buttons cancel the request by its position tag, clear the row's state and
        // redraw; only close also restarts the sleep timer.
        close_ad.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + number, null).apply();
                notifyDataSetChanged();
                if (OnlineEffectAdapter3.this.downloadRequested) {
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + number, null).apply();
                notifyDataSetChanged();
                if (OnlineEffectAdapter3.this.downloadRequested) {
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));
            }
        });
        // Visible only after a successful download while downloadRequested is true; a tap closes
        // the dialog and broadcasts show_prime_view.
        prime_banner.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                dialog.dismiss();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
            }
        });
        // Window attributes are applied after show(); any failure in showing or sizing is
        // swallowed.
        try {
            this.dialog.show();
            WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
            // 330 dp is converted to pixels; height -2 is WRAP_CONTENT and gravity 16 is
            // Gravity.CENTER_VERTICAL.
            attributes.width = Math.round(SizeUtils.dp2px(330.0f));
            attributes.height = -2;
            attributes.gravity = 16;
            // Back presses and outside touches cannot dismiss it, so it closes through its buttons
            // or the success callback.
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.getWindow().setAttributes(attributes);
        }
        catch (Exception exception2) {
            // empty catch block
        }
    }
}
