/*
 * Backs a horizontal list of scene effects: row 0 is a fixed blur entry that clears the effect,
 * and rows 1 to StickerSync.scenesCount are scene packs that must be downloaded before use. Each
 * bind rebuilds a row's state from the disk folder scenes_<pos> and the shared preference of the
 * same name, which holds "downloading", "downloaded" or null. The row then shows a spinner, a
 * download icon or nothing. A click may first be taken by the rate-dialog check. After that, a
 * downloaded pack is handed to the OnEffectChangeListener as a StickerItem, and any other pack is
 * fetched with OkGo into a zip while a modal progress dialog is shown. On success the zip is
 * extracted, the row is marked downloaded, the zip is deleted and the pack is selected. Adapter
 * fields such as selectedPosition, dialog and urls are shared with the callbacks, together with
 * static flags in StickerSync and RateDialogs.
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
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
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
 * The adapter keeps no item list of its own: the row count and the URL choice come from
 * StickerSync, and per-row state lives in shared preferences and on disk.
 */
@SuppressWarnings("all")
public final class SceneEffectAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * -1 highlights no row; 0 highlights the blur entry, and any higher value highlights a scene
     * pack.
     */
    public int selectedPosition = -1;
    /**
     * Folder of extracted packs, where each pack is the subfolder scenes_<pos>; bind and click
     * test that subfolder to decide whether a pack is usable.
     */
    File sceneDir;
    /**
     * Replaced with a new Dialog each time a download starts; the download callbacks read this
     * field when they run, so they act on the dialog created last.
     */
    public Dialog dialog;
    /**
     * Set to false when a dialog opens; on success, false dismisses the dialog, while true keeps
     * it open and shows the prime banner.
     */
    boolean dialogBusy = false;
    /**
     * Encrypted download URLs, where index i belongs to row i + 1; each entry goes through
     * CryptoUtil.decrypt just before the request.
     */
    ArrayList<String> urls = new ArrayList<>();
    /**
     * May be null; every call site checks it first.
     */
    OnEffectChangeListener effectChangeListener;

    public SceneEffectAdapter(Context context) {
        this.context = context;
        // The folder path is read once here, so every bind and click uses the same base folder.
        sceneDir = new File(EffectPaths.getOnlineEffectDir());
    }

    public final void setOnEffectChangeListener(OnEffectChangeListener listener) {
        effectChangeListener = listener;
    }

    /**
     * Redraws the whole list so the old highlight goes away.
     */
    public final void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // One extra row for the blur entry at position 0, so 20 scene packs give 21 rows and pack
        // n sits at position n.
        return StickerSync.scenesCount + 1;
    }

    /**
     * Redraws the whole list so both the old row and the new row update their highlight.
     */
    public final void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Stores a reference to one of the two lists, chosen by StickerSync.isDebugMode, and redraws
     * the rows.
     */
    public final void updateUrls(ArrayList<String> urlsCn, ArrayList<String> urlsUs) {
        if (StickerSync.isDebugMode) {
            urls = urlsCn;
        } else {
            urls = urlsUs;
        }
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All child views are looked up once here and kept in the holder, so a bind does no view
        // lookups.
        View itemLayoutView = LayoutInflater.from(this.context).inflate(R.layout.online_effect_item_layout, parent, false);
        EffectViewHolder vh = new EffectViewHolder(itemLayoutView);
        vh.thumb = (ImageView) itemLayoutView.findViewById(R.id.effect_thumb_image);
        vh.rootView = (FrameLayout) itemLayoutView.findViewById(R.id.effect_root);
        vh.imagePanel = (FrameLayout) itemLayoutView.findViewById(R.id.effect_img_panel);
        vh.downloadIcon = (ImageView) itemLayoutView.findViewById(R.id.download_icon);
        vh.progressBar = (RotateLoading) itemLayoutView.findViewById(R.id.progress_bar);
        vh.downloadProgress = (TextView) itemLayoutView.findViewById(R.id.download_progress);
        vh.redPoint = itemLayoutView.findViewById(R.id.red_point);
        vh.primeVideo = (ImageView) itemLayoutView.findViewById(R.id.prime_video);
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // Every view is reset on each bind, because recycled holders still carry the spinner, icon
        // and highlight state of the row they showed before.
        final EffectViewHolder vh = (EffectViewHolder) holder;
        // A null context falls back to CameraPreviewActivity's instance, since the preference and
        // Glide calls below need one.
        if (this.context == null) {
            this.context = CameraPreviewActivity.getInstance();
        }
        if (pos == this.selectedPosition) {
            vh.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            vh.imagePanel.setBackgroundResource(0);
        }
        // Position 0 is the built-in blur entry: it has a local drawable and needs no download, so
        // every download indicator is hidden.
        if (pos == 0) {
            vh.thumb.setImageResource(R.drawable.ic_sticker_blur);
            vh.progressBar.setVisibility(View.GONE);
            vh.progressBar.stop();
            vh.downloadIcon.setVisibility(View.GONE);
            vh.redPoint.setVisibility(View.GONE);
            vh.primeVideo.setVisibility(View.GONE);
        } else {
            vh.primeVideo.setVisibility(View.GONE);
            // The thumbnail URL is a decrypted base with "<pos>.png" appended, and the base
            // depends on debug mode. Any exception from decrypting or loading is ignored, so the
            // row still binds.
            boolean video = StickerSync.isDebugMode;
            try {
                if (video) {
                    Glide.with(this.context).load(CryptoUtil.decrypt("Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJooPDCa3VONzGVJuVG+l0zTiym5aEEdVmzhmNTjZJaoYYRTBAPfs1op") + pos + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(vh.thumb);
                } else {
                    Glide.with(this.context).load(CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ1VMFNhhO3/A6x4PzrNocO8EJSUGJz2gNjrNKkg02QhmMBGUmawTQ6X") + pos + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(vh.thumb);
                }
            } catch (Exception e) {
            }
            // The scenes_<pos> entry is rebuilt from disk on every bind. An existing directory
            // means "downloaded"; anything else clears the entry to null, including a
            // "downloading" marker, unless StickerSync.downloadingTags holds the key.
            File sceneFile = new File(this.sceneDir + File.separator + "scenes_" + pos);
            if (sceneFile.exists() && sceneFile.isDirectory()) {
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("scenes_".concat(String.valueOf(pos)), "downloaded").apply();
            } else if (!StickerSync.downloadingTags.contains("scenes_".concat(String.valueOf(pos)))) {
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("scenes_".concat(String.valueOf(pos)), null).apply();
            }
            // The value is read after the rebuild above, so it shows "downloading" only while a
            // download for this row is tracked in downloadingTags.
            String downloadState = PreferenceManager.getDefaultSharedPreferences(this.context).getString("scenes_".concat(String.valueOf(pos)), null);
            // Three display states: "downloading" shows the spinner, null or any unknown value
            // shows the download icon, and "downloaded" shows neither.
            if (downloadState != null && downloadState.equals("downloading")) {
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.progressBar.start();
                vh.downloadIcon.setVisibility(View.GONE);
                vh.redPoint.setVisibility(View.GONE);
            } else if (downloadState == null || !downloadState.equals("downloaded")) {
                vh.progressBar.setVisibility(View.GONE);
                vh.progressBar.stop();
                vh.downloadIcon.setVisibility(View.VISIBLE);
                if (pos > 12) {
                    if (PreferenceManager.getDefaultSharedPreferences(this.context).getString("scenes_red_point_".concat(String.valueOf(pos)), "").equals("clear")) {
                        vh.redPoint.setVisibility(View.GONE);
                    } else {
                        vh.redPoint.setVisibility(View.GONE);
                    }
                }
            } else {
                vh.progressBar.setVisibility(View.GONE);
                vh.progressBar.stop();
                vh.downloadIcon.setVisibility(View.GONE);
                vh.redPoint.setVisibility(View.GONE);
            }
        }
        // A new listener is set on each bind and captures this row's pos and holder, so download
        // callbacks update the holder that was bound when the click happened.
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The rate-dialog check applies only to users who have neither is_remove_ad nor
                // is_prime_month, and while prime_is_need_to_show_rate_dialog is still true (it
                // defaults to true).
                if (!PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).getBoolean("is_prime_month", false) && PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                    // The first click that passes the check only records the flag and the time,
                    // and that click is used up: no effect is selected or downloaded.
                    if (!PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                        PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                        return;
                    } else if (++RateDialogs.shownCount == 2) {
                        // show the rate dialog at most once every 8 hours
                        long intervalS = (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).getLong("show_prime_rate_dialog_time", 0)) / 1000;
                        // For example, a dialog last shown 3 hours ago gives 10800 s, which is not
                        // above 28800, so the counter is reset and the click goes on normally;
                        // past 8 hours the dialog opens and the click is used up.
                        if (intervalS > 28800) {
                            RateDialogs.shownCount = 0;
                            RateDialogs.showPrimeRateDialog(SceneEffectAdapter.this.context);
                            PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                            return;
                        }
                        // The counter is reset after a failed time check too, so the next check
                        // comes two clicks later.
                        RateDialogs.shownCount = 0;
                    }
                }
                // The blur entry selects no effect, so the listener gets null. The entry also
                // clears take_sticker_photo_to_prime and broadcasts update_takephoto_btn_state so
                // the photo button updates.
                if (pos == 0) {
                    SceneEffectAdapter.this.selectedPosition = pos;
                    if (SceneEffectAdapter.this.effectChangeListener != null) {
                        SceneEffectAdapter.this.effectChangeListener.onEffectSelected(null);
                    }
                    notifyDataSetChanged();
                    PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                    LocalBroadcastManager.getInstance(SceneEffectAdapter.this.context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                    return;
                }
                // This is the state last written by a bind or by a download callback.
                String downloadState = PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).getString("scenes_".concat(String.valueOf(pos)), null);
                File sceneFile = new File(SceneEffectAdapter.this.sceneDir + File.separator + "scenes_" + pos);
                // Both the preference and the folder must agree before the pack is used; the
                // StickerItem uses the key "scenes_<pos>" as both its id and its name, with the
                // folder as its path.
                if (downloadState != null && downloadState.equals("downloaded")) {
                    if (sceneFile.exists() && sceneFile.isDirectory()) {
                        SceneEffectAdapter.this.selectedPosition = pos;
                        EffectLists.StickerItem stickerItem = new EffectLists.StickerItem("scenes_".concat(String.valueOf(pos)), sceneFile.getPath(), "scenes_".concat(String.valueOf(pos)), "effect");
                        if (SceneEffectAdapter.this.effectChangeListener != null) {
                            SceneEffectAdapter.this.effectChangeListener.onEffectSelected(stickerItem);
                        }
                        notifyDataSetChanged();
                        return;
                    }
                    // The preference says downloaded but the folder is gone, so the highlight and
                    // the stale entry are cleared. This click does nothing else, and the next
                    // click starts a download.
                    SceneEffectAdapter.this.clearSelection();
                    PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putString("scenes_".concat(String.valueOf(pos)), null).apply();
                } else if (!StickerSync.isNetworkAvailable(SceneEffectAdapter.this.context)) {
                    try {
                        ToastUtil.makeText(SceneEffectAdapter.this.context, "No network", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                } else if (downloadState == null) {
                    // Turns the row number into an index into urls, which also serves as the OkGo
                    // tag; for example, pos 5 uses urls.get(4) and tag 4.
                    final int position = pos - 1;
                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.progressBar.start();
                    vh.downloadIcon.setVisibility(View.GONE);
                    vh.redPoint.setVisibility(View.GONE);
                    // The row is marked before the request starts, so a click during the download
                    // falls through at the null check above.
                    PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putString("scenes_".concat(String.valueOf(pos)), "downloading").apply();
                    // A one-element array lets the anonymous callback read the value. It is
                    // written only here, so it holds the time the download started.
                    final long[] lastProgressTime = new long[]{System.currentTimeMillis()};
                    View dialogView = View.inflate(SceneEffectAdapter.this.context, R.layout.dialog_download, null);
                    final ImageView closeAdView = (ImageView) dialogView.findViewById(R.id.close_ad);
                    ImageView logoView = (ImageView) dialogView.findViewById(R.id.logo);
                    FrameLayout closeIconButtonView = (FrameLayout) dialogView.findViewById(R.id.close);
                    final MarqueeTextView contentText = (MarqueeTextView) dialogView.findViewById(R.id.content);
                    final NumberProgressBar numberProgressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
                    dialogView.findViewById(R.id.ad_layout);
                    final FrameLayout adLayout2 = (FrameLayout) dialogView.findViewById(R.id.frame_ad_layout);
                    final View dialogDivider = dialogView.findViewById(R.id.divider);
                    final FrameLayout primeBanner = (FrameLayout) dialogView.findViewById(R.id.prime_banner);
                    final RelativeLayout downloadLayout = (RelativeLayout) dialogView.findViewById(R.id.download_layout);
                    boolean video = StickerSync.isDebugMode;
                    try {
                        if (video) {
                            Glide.with(SceneEffectAdapter.this.context).load(CryptoUtil.decrypt("Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJooPDCa3VONzGVJuVG+l0zTiym5aEEdVmzhmNTjZJaoYYRTBAPfs1op") + pos + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.2f).into(logoView);
                        } else {
                            Glide.with(SceneEffectAdapter.this.context).load(CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ1VMFNhhO3/A6x4PzrNocO8EJSUGJz2gNjrNKkg02QhmMBGUmawTQ6X") + pos + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.2f).into(logoView);
                        }
                    } catch (Exception e) {
                    }
                    // Goes on only when urls has an entry for this row; otherwise the else branch
                    // undoes the spinner and the mark and returns before any dialog is built.
                    if (SceneEffectAdapter.this.urls.size() > 0 && SceneEffectAdapter.this.urls.size() > position) {
                        // Registering the tag stops binds during the download from resetting the
                        // "downloading" preference to null.
                        StickerSync.downloadingTags.add("scenes_".concat(String.valueOf(pos)));
                        // Only the close button is shown at first; the ad views stay hidden.
                        closeAdView.setVisibility(View.GONE);
                        adLayout2.setVisibility(View.GONE);
                        dialogDivider.setVisibility(View.GONE);
                        closeIconButtonView.setVisibility(View.VISIBLE);
                        SceneEffectAdapter.this.dialogBusy = false;
                        SceneEffectAdapter.this.dialog = new Dialog(SceneEffectAdapter.this.context);
                        SceneEffectAdapter.this.dialog.setContentView(dialogView);
                        SceneEffectAdapter.this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        // Hides the platform title divider when the platform provides one;
                        // getIdentifier returns 0 when it doesn't, and findViewById then gives
                        // null.
                        View titleDivider = SceneEffectAdapter.this.dialog.findViewById(SceneEffectAdapter.this.context.getResources().getIdentifier("android:id/titleDivider", null, null));
                        if (titleDivider != null) {
                            titleDivider.setBackgroundColor(0);
                        }
                        // The tag lets both close buttons and onError cancel this request.
                        // FileCallback saves the body as <filesDir>/camera/scenes_<pos>.zip, so
                        // re-downloading a row overwrites the same file.
                        OkGo.<File>get(CryptoUtil.decrypt(SceneEffectAdapter.this.urls.get(position))).tag(Integer.valueOf(position)).execute(new FileCallback(SceneEffectAdapter.this.context.getFilesDir().getAbsolutePath() + File.separator + "camera", "scenes_" + pos + ".zip") {
                            @Override
                            public final void onSuccess(Response<File> response) {
                                // The tag is removed before the response is checked, so later
                                // binds clear the preference unless the pack folder exists.
                                StickerSync.downloadingTags.remove("scenes_".concat(String.valueOf(pos)));
                                if (response.isSuccessful()) {
                                    if (!SceneEffectAdapter.this.dialogBusy) {
                                        SceneEffectAdapter.this.dialog.dismiss();
                                    } else {
                                        primeBanner.setVisibility(View.VISIBLE);
                                        downloadLayout.setVisibility(View.GONE);
                                    }
                                    vh.progressBar.setVisibility(View.GONE);
                                    vh.progressBar.stop();
                                    // The archive is extracted before the row is marked downloaded
                                    // and before the zip is deleted, because extraction reads the
                                    // file at this path.
                                    EffectLoader.extractEffect(response.body().getAbsolutePath());
                                    PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putString("scenes_" + pos, "downloaded").apply();
                                    File zipFile = response.body();
                                    if (zipFile != null && zipFile.exists()) {
                                        zipFile.delete();
                                    }
                                    // Cleared on success here; onError and a download that took
                                    // more than 30 s set it back to true.
                                    StickerSync.syncEnabled = false;
                                    // The new selection points at sceneDir/scenes_<pos>, the same
                                    // path that bind and click test, so the row shows as
                                    // downloaded once that folder exists.
                                    File sceneFile = new File(SceneEffectAdapter.this.sceneDir + File.separator + "scenes_" + pos);
                                    SceneEffectAdapter.this.selectedPosition = pos;
                                    EffectLists.StickerItem stickerItem = new EffectLists.StickerItem("scenes_" + pos, sceneFile.getPath(), "scenes_" + pos, "effect");
                                    if (SceneEffectAdapter.this.effectChangeListener != null) {
                                        SceneEffectAdapter.this.effectChangeListener.onEffectSelected(stickerItem);
                                    }
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public final void onError(Response<File> response) {
                                // The dialog stays open with an error message, and the row goes
                                // back to its download icon with a null state, so the next click
                                // starts a new attempt.
                                super.onError(response);
                                primeBanner.setVisibility(View.GONE);
                                downloadLayout.setVisibility(View.VISIBLE);
                                contentText.setText("The server is busy, please try later");
                                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                                vh.progressBar.setVisibility(View.GONE);
                                vh.progressBar.stop();
                                vh.downloadIcon.setVisibility(View.VISIBLE);
                                vh.redPoint.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putString("scenes_" + pos, null).apply();
                                // Deletes any partial zip so a later attempt doesn't find a
                                // leftover file.
                                File zipFile = response.body();
                                if (zipFile != null && zipFile.exists()) {
                                    zipFile.delete();
                                }
                                if (StickerSync.isDebugMode && SceneEffectAdapter.this.urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                }
                                // fall back to the other URL list
                                if (StickerSync.isDebugMode) {
                                    SceneEffectAdapter.this.urls = StickerSync.scenesCnUrls;
                                } else {
                                    SceneEffectAdapter.this.urls = StickerSync.scenesUsUrls;
                                }
                                StickerSync.syncEnabled = true;
                                // The full redraw lets every row rebuild its state from disk and
                                // preferences after the failure.
                                notifyDataSetChanged();
                            }

                            @Override
                            public final void downloadProgress(Progress progress) {
                                super.downloadProgress(progress);
                                // Percentage of bytes received, rounded: 3,500,000 of 7,000,000
                                // gives 0.5 × 100 = 50.
                                numberProgressBar.setProgress(Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100.0f));
                                // Runs only on the final progress event. Because lastProgressTime
                                // holds the start time, the 30 s test below measures the whole
                                // download.
                                if (progress.currentSize == progress.totalSize) {
                                    contentText.setText(SceneEffectAdapter.this.context.getResources().getString(R.string.downloaded));
                                    // a download slower than 30 s switches to the other URL list
                                    if ((System.currentTimeMillis() - lastProgressTime[0]) / 1000 > 30) {
                                        if (StickerSync.isDebugMode && SceneEffectAdapter.this.urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                        }
                                        if (StickerSync.isDebugMode) {
                                            SceneEffectAdapter.this.urls = StickerSync.scenesCnUrls;
                                        } else {
                                            SceneEffectAdapter.this.urls = StickerSync.scenesUsUrls;
                                        }
                                        StickerSync.syncEnabled = true;
                                    }
                                }
                            }
                        });
                    } else {
                        vh.progressBar.setVisibility(View.GONE);
                        vh.progressBar.stop();
                        vh.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putString("scenes_" + pos, null).apply();
                        return;
                    }
                    // This button was hidden above. If it is clicked, it cancels the request by
                    // its tag and resets the row to downloadable, like the close button below.
                    closeAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            SceneEffectAdapter.this.dialog.dismiss();
                            OkGo.getInstance().cancelTag(Integer.valueOf(position));
                            vh.progressBar.setVisibility(View.GONE);
                            vh.progressBar.stop();
                            vh.downloadIcon.setVisibility(View.VISIBLE);
                            vh.redPoint.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putString("scenes_" + pos, null).apply();
                            notifyDataSetChanged();
                        }
                    });
                    // Cancelling the tag stops the transfer, and the row goes back to its download
                    // icon with a null state. The start_sleep_timer broadcast pairs with the
                    // stop_sleep_timer broadcast sent when the dialog opens.
                    closeIconButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            SceneEffectAdapter.this.dialog.dismiss();
                            OkGo.getInstance().cancelTag(Integer.valueOf(position));
                            vh.progressBar.setVisibility(View.GONE);
                            vh.progressBar.stop();
                            vh.downloadIcon.setVisibility(View.VISIBLE);
                            vh.redPoint.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putString("scenes_" + pos, null).apply();
                            notifyDataSetChanged();
                            LocalBroadcastManager.getInstance(SceneEffectAdapter.this.context).sendBroadcast(new Intent("start_sleep_timer"));
                        }
                    });
                    // The banner is visible only after a success that left the dialog open;
                    // clicking it closes the dialog and asks for the prime view.
                    primeBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            SceneEffectAdapter.this.dialog.dismiss();
                            LocalBroadcastManager.getInstance(SceneEffectAdapter.this.context).sendBroadcast(new Intent("show_prime_view"));
                        }
                    });
                    // Window attributes are set after show. The width is 330 dp; -2 is
                    // WRAP_CONTENT for the height, and 16 is the vertical-centre gravity. Back
                    // presses and outside touches can't close the dialog, so only the buttons or a
                    // success dismiss it.
                    try {
                        SceneEffectAdapter.this.dialog.show();
                        WindowManager.LayoutParams lp = SceneEffectAdapter.this.dialog.getWindow().getAttributes();
                        lp.width = Math.round(SizeUtils.dp2px(330.0f));
                        lp.height = -2;
                        lp.gravity = 16;
                        SceneEffectAdapter.this.dialog.setCancelable(false);
                        SceneEffectAdapter.this.dialog.setCanceledOnTouchOutside(false);
                        SceneEffectAdapter.this.dialog.getWindow().setAttributes(lp);
                    } catch (Exception e2) {
                    }
                    // Sent each time a download dialog opens; only the close-icon button sends the
                    // matching start_sleep_timer broadcast.
                    LocalBroadcastManager.getInstance(SceneEffectAdapter.this.context).sendBroadcast(new Intent("stop_sleep_timer"));
                    // Marks the red point of rows above 12 as cleared once their download has been
                    // started.
                    if (pos > 12) {
                        PreferenceManager.getDefaultSharedPreferences(SceneEffectAdapter.this.context).edit().putString("scenes_red_point_".concat(String.valueOf(pos)), "clear").apply();
                    }
                }
            }
        });
    }

    @Override
    public final int getItemViewType(int position) {
        // All rows use the one layout, so the default view type is kept.
        return super.getItemViewType(position);
    }

    public interface OnEffectChangeListener {
        /**
         * Receives null when the blur entry is chosen, and otherwise a StickerItem whose path is
         * the pack folder.
         */
        void onEffectSelected(EffectLists.StickerItem stickerItem);
    }

    /**
     * Holds the child views found once in onCreateViewHolder; onBindViewHolder and the download
     * callbacks change their visibility and images.
     */
    final class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView downloadIcon;
        public TextView downloadProgress;
        public FrameLayout imagePanel;
        public View redPoint;
        public FrameLayout rootView;
        public RotateLoading progressBar;
        public ImageView thumb;
        public ImageView primeVideo;

        public EffectViewHolder(View itemView) {
            super(itemView);
        }
    }
}
