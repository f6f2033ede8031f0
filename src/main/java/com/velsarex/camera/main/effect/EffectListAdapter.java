/*
 * Shows a list of downloadable effects and tracks each one's download state in the default
 * SharedPreferences, keyed by the effect name. The key holds "downloaded", "downloading", or
 * nothing. setEffectData picks the URL lists and derives each effect name from its decrypted
 * download URL. onBindViewHolder checks that key against the folder under effectDir and draws the
 * spinner, download icon and red point. A click first passes a rate-dialog gate. It then either
 * selects an already extracted effect and tells the listener, or starts an OkGo download in a
 * dialog. That download is extracted through EffectLoader and the effect is selected. Item count
 * comes from StickerSync.newCount, and a list is only read when its size equals that count.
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

public final class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.EffectViewHolder> {

    /**
     * Used for inflating, preferences, Glide and broadcasts; onBindViewHolder replaces it with
     * CameraPreviewActivity.getInstance() when it is null.
     */
    public Context context;
    /**
     * Checked for null before each call, so the adapter works without a listener.
     */
    OnEffectChangeListener changeListener;

    /**
     * -1 means no item is selected. onBindViewHolder compares it with each position to choose the
     * highlighted background.
     */
    public int selectedPosition = -1;

    /**
     * Reset to false each time a download dialog is built. onSuccess dismisses the dialog when it
     * is false and otherwise swaps in the prime banner.
     */
    boolean cancelled = false;
    /**
     * Holds encrypted URLs, indexed like effectNames; each is passed through CryptoUtil.decrypt
     * before use. The download callbacks can replace this list with one of the StickerSync summer
     * lists.
     */
    ArrayList<String> downloadUrls = new ArrayList<>();
    ArrayList<String> thumbUrls = new ArrayList<>();
    /**
     * Parallel to downloadUrls by index. Each name is the preference key, the folder name under
     * effectDir and the zip file name.
     */
    public ArrayList<String> effectNames = new ArrayList<>();
    /**
     * Set once in the constructor; a folder named after an effect inside it is what counts as
     * "downloaded".
     */
    File effectDir;
    /**
     * Replaced by a new Dialog on each download click. The callbacks read this field when they
     * run, so they act on the most recently created dialog.
     */
    public Dialog loadingDialog;

    /**
     * Looks up every child view once and stores it on the holder so binding does no further
     * lookups.
     */
    @Override public EffectListAdapter.EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);
        EffectListAdapter.EffectViewHolder holder = new EffectListAdapter.EffectViewHolder(view);
        holder.thumbImage = (ImageView) view.findViewById(R.id.effect_thumb_image);
        holder.rootView = (FrameLayout) view.findViewById(R.id.effect_root);
        holder.imagePanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        holder.downloadProgressText = (TextView) view.findViewById(R.id.download_progress);
        holder.redPoint = view.findViewById(R.id.red_point);
        holder.primeVideo = (ImageView) view.findViewById(R.id.prime_video);
        return holder;
    }

    /**
     * Delegates to the default, so every row uses the single layout inflated above.
     */
    @Override public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * count is the 1-based position used in the red point key, so position 0 reads and writes
     * "new_red_point_1".
     */
    @Override public void onBindViewHolder(final EffectListAdapter.EffectViewHolder holder, final int position) {
        final int count = position + 1;


        if (context == null) {
            context = CameraPreviewActivity.getInstance();
        }
        //load image
        if (thumbUrls.size() == StickerSync.newCount) {
            // Loads the thumbnail only when thumbUrls has exactly newCount entries. Glide
            // exceptions are swallowed and leave the placeholder in place. The prime video badge
            // is hidden only in this branch.
            try {
                Glide.with(context).load(thumbUrls.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade()
                        .placeholder(R.drawable.ic_smile)
                        .error(R.drawable.ic_smile)
                        .thumbnail(0.2f).into(holder.thumbImage);
            } catch (Exception ignored) {
            }
            holder.primeVideo.setVisibility(View.GONE);
        } else {
            // Fallback when the thumbnail list is not complete yet.
            holder.thumbImage.setImageResource(R.drawable.ic_smile);
        }

        //selected?
        if (position == selectedPosition) {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            // Passing 0 removes the background, so a recycled row does not keep the selected
            // frame.
            holder.imagePanel.setBackgroundResource(0);
        }

        // When the name list is not complete, the state views are not touched and keep whatever a
        // previous bind left.
        if (effectNames.size() == StickerSync.newCount) {
            String effectName = effectNames.get(position);
            File effectFile = new File(effectDir + File.separator + effectName);
            if (effectFile.exists() && effectFile.isDirectory()) {
                // The effect folder on disk decides the state on every bind. A folder at
                // effectDir/effectName means "downloaded", and anything else clears the key unless
                // StickerSync.downloadingTags holds it. The key is the bare effect name, so it shares
                // the default preferences with keys like "is_remove_ad".
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, "downloaded").apply();
            } else if (!StickerSync.downloadingTags.contains(effectName)) {
                // Writing null through putString removes the key, so the row falls into the "not
                // downloaded" branch below.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
            }

            // Read back after the writes above. apply() updates the in-memory preferences at once,
            // so this read sees the value just stored.
            String effectName2 = PreferenceManager.getDefaultSharedPreferences(context).getString(effectName, null);
            if (effectName2 != null) {
                // Any stored value other than the two handled here leaves the state views
                // unchanged.
                if (effectName2.equals("downloaded")) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.redPoint.setVisibility(View.GONE);
                } else if (effectName2.equals("downloading")) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.redPoint.setVisibility(View.GONE);
                }
            } else {
                // An absent key means the effect can be downloaded, so the spinner is stopped and
                // the download icon shown.
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                // Only the first newRedPointCount rows can show a red point. For example, with 3,
                // positions 0 to 2 qualify. The dot stays hidden once the click handler has
                // written "clear" to that row's key, and rows past the limit keep their current
                // red point visibility.
                if (StickerSync.newRedPointCount != 0 && (position < StickerSync.newRedPointCount)) {
                    if (PreferenceManager.getDefaultSharedPreferences(context).getString("new_red_point_" + String.valueOf(count), "").equals("clear")) {
                        holder.redPoint.setVisibility(View.GONE);
                    } else {
                        holder.redPoint.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
        //set Listener
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            // Runs the rate-dialog gate first; a return inside it consumes the click, so nothing
            // is selected or downloaded.
            @Override public void onClick(final View v) {
                // The gate applies only when is_remove_ad and is_prime_month are false and
                // prime_is_need_to_show_rate_dialog is true, which is its default.
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                            // The first gated click only records the flag and the timestamp, then
                            // returns.
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                return;
                            }

                            // shownCount is a static counter shared across adapters. On every
                            // second gated click it is reset to 0 and the time since the stored
                            // stamp is checked.
                            RateDialogs.shownCount++;
                            if (RateDialogs.shownCount == 2) {

                                long time = System.currentTimeMillis();
                                long oldTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0L);
                                // diff is in seconds and the limit is 8 * 3600 = 28800. For
                                // example, a stamp 9 hours old gives 32400, so the dialog shows
                                // and the click is consumed. A stamp 2 hours old gives 7200, so
                                // the click goes on to selection or download.
                                long diff = (time - oldTime) / 1000;
                                if (diff > 8 * 3600) {
                                    RateDialogs.shownCount = 0;
                                    RateDialogs.showPrimeRateDialog(context);
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                    return;
                                } else {
                                    RateDialogs.shownCount = 0;
                                }
                            }

                        }
                    }
                }

                // Same completeness guard as in binding; without a full name list, clicks do
                // nothing past the gate.
                if (effectNames.size() == StickerSync.newCount) {
                    final String effectName = effectNames.get(position);
                    String effectName2 = PreferenceManager.getDefaultSharedPreferences(context).getString(effectName, null);
                    final File effectFile = new File(effectDir + File.separator + effectName);
                    // Selects the effect only when both the preference and the folder agree.
                    if (effectName2 != null && effectName2.equals("downloaded")) {
                        if (effectFile.exists() && effectFile.isDirectory()) {
                            selectedPosition = position;
                            EffectLists.StickerItem item = new EffectLists.StickerItem(effectName, effectFile.getPath(), effectName, "effect");
                            if (changeListener != null) {
                                changeListener.onEffectSelected(item);
                            }
                            // Redraws all rows so the old and new selection backgrounds update.
                            notifyDataSetChanged();
                        } else {
                            // The preference says "downloaded" but the folder is gone. Clearing
                            // the selection and the key lets the next click start a new download.
                            resetSelection();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                        }
                    } else {

                        // When the key is "downloading", neither branch below runs, so clicks on a
                        // row that is already downloading are ignored.
                        if (StickerSync.isNetworkAvailable(context)) {
                            if (effectName2 == null) {
                                //download
                                final EffectViewHolder finalHolder = holder;
                                final int finalI = position;
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.redPoint.setVisibility(View.GONE);
                                // Marked before the request starts, so a rebind during the
                                // download shows the spinner instead of the download icon.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, "downloading").apply();
                                // Start time, read by downloadProgress to measure how long the
                                // transfer took.
                                final long currentTime = System.currentTimeMillis();
                                final View view = View.inflate(context, R.layout.dialog_download, null);
                                final ImageView closeAd = (ImageView) view.findViewById(R.id.close_ad);
                                final ImageView logo = (ImageView) view.findViewById(R.id.logo);
                                final FrameLayout close = (FrameLayout) view.findViewById(R.id.close);
                                final MarqueeTextView content = (MarqueeTextView) view.findViewById(R.id.content);
                                final NumberProgressBar numberBar = (NumberProgressBar) view.findViewById(R.id.number_bar);
                                view.findViewById(R.id.ad_layout);
                                final FrameLayout frameAdLayout = (FrameLayout) view.findViewById(R.id.frame_ad_layout);
                                final View divider = view.findViewById(R.id.divider);
                                final FrameLayout primeBanner = (FrameLayout) view.findViewById(R.id.prime_banner);
                                final RelativeLayout downloadLayout = (RelativeLayout) view.findViewById(R.id.download_layout);

                                // The dialog's logo uses the same thumbnail and fallback rules as
                                // the row.
                                if (thumbUrls.size() == StickerSync.newCount) {
                                    try {
                                        Glide.with(context).load(thumbUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade()
                                                .placeholder(R.drawable.ic_smile)
                                                .error(R.drawable.ic_smile)
                                                .thumbnail(0.2f).into(logo);
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    logo.setImageResource(R.drawable.ic_smile);
                                }
                                // The request only starts when this position has a URL. Otherwise
                                // the else branch shows a dialog with the busy message and sends
                                // no request.
                                if (downloadUrls.size() > 0 && (downloadUrls.size() > position)) {
                                    // While the name is in downloadingTags, binding does not clear
                                    // the "downloading" key even though the folder does not exist
                                    // yet. onSuccess removes the name.
                                    StickerSync.downloadingTags.add(effectName);
                                    closeAd.setVisibility(View.GONE);
                                    frameAdLayout.setVisibility(View.GONE);
                                    divider.setVisibility(View.GONE);
                                    close.setVisibility(View.VISIBLE);
                                    cancelled = false;

                                    loadingDialog = new Dialog(context);
                                    loadingDialog.setContentView(view);
                                    loadingDialog.getWindow().setBackgroundDrawableResource(
                                            android.R.color.transparent);

                                    // Looks up the platform title divider by name. When the dialog
                                    // has one, it is made transparent.
                                    int id = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                                    View title = loadingDialog.findViewById(id);
                                    if (title != null) {
                                        title.setBackgroundColor(Color.TRANSPARENT);
                                    }

                                    // Tagging the request with the position lets onError and the
                                    // close handlers cancel it through cancelTag(finalI). The zip
                                    // is saved as filesDir/camera/<name>.zip.
                                    OkGo.<File>get(CryptoUtil.decrypt(downloadUrls.get(position)))
                                            .tag(position)
                                            .execute(new FileCallback(
                                                    context.getFilesDir().getAbsolutePath() + File.separator + "camera",
                                                    effectName + ".zip") {

                                                @Override public void downloadProgress(Progress progress) {
                                                    super.downloadProgress(progress);
                                                    // Percentage of bytes received. For example, 512 of
                                                    // 2048 bytes gives 0.25 * 100 = 25.
                                                    int uploaded = Math.round(
                                                            (progress.currentSize * 1.0f) / (progress.totalSize * 1.0f) * 100.0f);
                                                    numberBar.setProgress(uploaded);
                                                    // On the final progress event the dialog text
                                                    // changes to "downloaded". A transfer of 30 seconds
                                                    // or less returns here. A slower one, for example 45
                                                    // seconds, switches downloadUrls to a StickerSync
                                                    // list and sets syncEnabled.
                                                    if (progress.currentSize == progress.totalSize) {
                                                        //finish
                                                        content.setText(context.getResources()
                                                                .getString(R.string.downloaded));
                                                        long seconds = (System.currentTimeMillis() - currentTime) / 1000L;
                                                        if (seconds <= 30) {
                                                            return;
                                                        }
                                                        if (StickerSync.isDebugMode &&
                                                                downloadUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {

                                                        }
                                                        if (StickerSync.isDebugMode) {
                                                            downloadUrls = StickerSync.summerCnUrls;
                                                        } else {
                                                            downloadUrls = StickerSync.summerUsUrls;
                                                        }
                                                        StickerSync.syncEnabled = true;
                                                    }
                                                }

                                                @Override public void onSuccess(Response<File> response) {
                                                    // Removed before the success check, so binding stops
                                                    // protecting the key whatever the response is.
                                                    StickerSync.downloadingTags.remove(effectName);
                                                    // Everything below runs only when response.isSuccessful() is
                                                    // true.
                                                    if (response.isSuccessful()) {
                                                        // Normally the dialog closes. When cancelled is
                                                        // true, the dialog stays open and shows the prime
                                                        // banner instead of the download layout.
                                                        if (!cancelled) {
                                                            loadingDialog.dismiss();
                                                        } else {
                                                            primeBanner.setVisibility(View.VISIBLE);
                                                            downloadLayout.setVisibility(View.GONE);
                                                        }
                                                        finalHolder.progressBar.setVisibility(View.GONE);
                                                        finalHolder.progressBar.stop();
                                                        finalHolder.downloadIcon.setVisibility(View.GONE);

                                                        // Extraction runs before the zip is deleted and
                                                        // before the key is set to "downloaded". Later binds
                                                        // confirm that state by finding the extracted
                                                        // folder.
                                                        EffectLoader.extractEffect(response.body().getAbsolutePath());
                                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, "downloaded").apply();
                                                        File file = response.body();
                                                        if (file != null && file.exists()) {
                                                            file.delete();
                                                        }
                                                        // Turned off after a successful download; onError
                                                        // and a slow transfer turn it back on.
                                                        StickerSync.syncEnabled = false;
                                                        final File effectFile = new File(effectDir + File.separator + effectName);

                                                        // The newly downloaded effect is selected and sent
                                                        // to the listener, just like a click on a downloaded
                                                        // row.
                                                        selectedPosition = finalI;
                                                        EffectLists.StickerItem item = new EffectLists.StickerItem(effectName, effectFile.getPath(), effectName, "effect");
                                                        if (changeListener != null) {
                                                            changeListener.onEffectSelected(item);
                                                        }
                                                        notifyDataSetChanged();
                                                    }
                                                }

                                                // Keeps the dialog open with the download layout and
                                                // the busy message. It cancels the tagged request
                                                // and deletes any partial file. Clearing the key and
                                                // restoring the download icon lets the user retry.
                                                @Override public void onError(Response<File> response) {
                                                    super.onError(response);
                                                    primeBanner.setVisibility(View.GONE);
                                                    downloadLayout.setVisibility(View.VISIBLE);
                                                    content.setText("The server is busy, please try later");
                                                    OkGo.getInstance().cancelTag(finalI);
                                                    finalHolder.progressBar.setVisibility(View.GONE);
                                                    finalHolder.progressBar.stop();
                                                    finalHolder.downloadIcon.setVisibility(View.VISIBLE);
                                                    finalHolder.redPoint.setVisibility(View.GONE);
                                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                                                    File file = response.body();
                                                    if (file != null && file.exists()) {
                                                        file.delete();
                                                    }
                                                    if (StickerSync.isDebugMode &&
                                                            downloadUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {

                                                    }
                                                    if (StickerSync.isDebugMode) {
                                                        downloadUrls = StickerSync.summerCnUrls;
                                                    } else {
                                                        downloadUrls = StickerSync.summerUsUrls;
                                                    }
                                                    StickerSync.syncEnabled = true;
                                                    notifyDataSetChanged();
                                                }
                                            });

                                } else {
                                    // No URL for this position, so the dialog only shows the busy
                                    // message. The "downloading" key written above has no
                                    // downloadingTags entry, so the next bind clears it unless the
                                    // effect folder exists.
                                    closeAd.setVisibility(View.GONE);
                                    frameAdLayout.setVisibility(View.GONE);
                                    divider.setVisibility(View.GONE);
                                    close.setVisibility(View.VISIBLE);
                                    cancelled = false;
                                    content.setText("The server is busy, please try later");
                                    loadingDialog = new Dialog(context);
                                    loadingDialog.setContentView(view);
                                    loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                }

                                // Dismisses the dialog, cancels the tagged request and clears the
                                // key so the row returns to its downloadable state.
                                closeAd.setOnClickListener(new View.OnClickListener() {
                                    @Override public void onClick(final View v) {

                                        loadingDialog.dismiss();
                                        OkGo.getInstance().cancelTag(finalI);
                                        finalHolder.progressBar.setVisibility(View.GONE);
                                        finalHolder.progressBar.stop();
                                        finalHolder.downloadIcon.setVisibility(View.VISIBLE);
                                        finalHolder.redPoint.setVisibility(View.GONE);
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                                        notifyDataSetChanged();

                                        if (cancelled) {
                                        }
                                    }
                                });

                                // Same teardown as closeAd, plus a "start_sleep_timer" broadcast
                                // that pairs with the "stop_sleep_timer" sent when the dialog
                                // opens.
                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override public void onClick(View v) {

                                        loadingDialog.dismiss();
                                        OkGo.getInstance().cancelTag(finalI);
                                        finalHolder.progressBar.setVisibility(View.GONE);
                                        finalHolder.progressBar.stop();
                                        finalHolder.downloadIcon.setVisibility(View.VISIBLE);
                                        finalHolder.redPoint.setVisibility(View.GONE);
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();

                                        notifyDataSetChanged();

                                        if (cancelled) {
                                        }
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));
                                    }
                                });

                                // The banner is only visible after a successful download while
                                // cancelled is true; tapping it closes the dialog and asks for the
                                // prime view by broadcast.
                                primeBanner.setOnClickListener(new View.OnClickListener() {
                                    @Override public void onClick(View v) {

                                        loadingDialog.dismiss();
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
                                    }
                                });

                                try {

                                    // The window attributes are changed after show(). The dialog
                                    // is 330dp wide, wraps its content, is centred vertically and
                                    // cannot be dismissed by back or by an outside touch.
                                    // Exceptions are swallowed, so a failed show leaves the
                                    // download running without a dialog.
                                    loadingDialog.show();
                                    WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();

                                    params.width = Math.round(SizeUtils.dp2px(330f));
                                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    params.gravity = Gravity.CENTER_VERTICAL;
                                    loadingDialog.setCancelable(false);
                                    loadingDialog.setCanceledOnTouchOutside(false);
                                    loadingDialog.getWindow().setAttributes(params);
                                } catch (Exception ignored) {
                                }

                                // Sent on every download click once the dialog is set up, even
                                // when no request was started.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                                // Writing "clear" for this row's 1-based key hides its red point
                                // on later binds.
                                if (StickerSync.newRedPointCount != 0 && (position < StickerSync.newRedPointCount)) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("new_red_point_" + String.valueOf(count), "clear").apply();
                                }
                            }
                        } else {
                            // no network
                            try {
                                // Toast failures are swallowed; the row state is not changed when
                                // offline.
                                ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        });
    }

    @Override public int getItemCount() {
        // Row count comes from the shared counter rather than the list sizes, which is why every
        // list read above is guarded by a size check.
        return StickerSync.newCount;
    }

    /**
     * Holds the child views found in onCreateViewHolder; the fields are filled there, not in the
     * constructor.
     */
    final class EffectViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbImage;
        public ImageView downloadIcon;
        public FrameLayout rootView;
        public FrameLayout imagePanel;
        public RotateLoading progressBar;
        public View redPoint;
        public ImageView primeVideo;
        public TextView downloadProgressText;

        public EffectViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives a StickerItem built from the effect name, its extracted folder path, the name again
     * and the type "effect".
     */
    public interface OnEffectChangeListener {

        void onEffectSelected(EffectLists.StickerItem item);
    }

    /**
     * Resolves the effect folder once; effect paths are built from it by string concatenation.
     */
    public EffectListAdapter(Context context) {
        this.context = context;
        effectDir = new File(EffectPaths.getOnlineEffectDir());
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Clears the highlight on every row; the listener is not notified.
     */
    public void resetSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * No range check is made; a position outside the list simply matches no row.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    public void setEffectData(ArrayList<String> downloadUrlList, ArrayList<String> downloadUrlList2,
                              ArrayList<String> thumbUrlList, ArrayList<String> thumbUrlList2) {

        // Once all three lists hold newCount entries, later calls return here and keep the data
        // already loaded.
        if (this.downloadUrls.size() == StickerSync.newCount &&
                this.thumbUrls.size() == StickerSync.newCount &&
                effectNames.size() == StickerSync.newCount) {
            return;
        }

        // Cleared before the size check below, so when the chosen URL list does not match newCount
        // the names stay empty and rows show no download state.
        effectNames.clear();

        // Debug mode takes the first URL and thumbnail lists; otherwise it takes the second pair.
        if (StickerSync.isDebugMode) {
            this.downloadUrls = downloadUrlList;
            this.thumbUrls = thumbUrlList;
        } else {
            this.downloadUrls = downloadUrlList2;
            this.thumbUrls = thumbUrlList2;
        }

        if (this.downloadUrls.size() == StickerSync.newCount) {
            for (int i = 0; i < this.downloadUrls.size(); i++) {
                String decode = CryptoUtil.decrypt(this.downloadUrls.get(i));
                String stickName = decode.toString().trim();
                // Keeps the text between the last separator and the last dot. For example, a
                // decrypted URL ending in "a/b/bunny.zip" gives "bunny". A URL whose last segment
                // has no dot makes substring throw.
                stickName = stickName.substring(stickName.lastIndexOf(File.separator) + 1, stickName.lastIndexOf("."));
                effectNames.add(stickName);
            }
        }

        // Rebinds every row so the thumbnails and download states use the new lists.
        notifyDataSetChanged();
    }
}
