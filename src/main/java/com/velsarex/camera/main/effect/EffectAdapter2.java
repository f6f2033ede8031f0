/*
 * Lists numbered online effects and lets the user download and apply them. Row position p stands
 * for effect index p+1, which names the thumbnail, the preference key "summer_N", the zip and the
 * extracted folder under effectDir. Binding matches the key to the folder on disk and to
 * StickerSync.downloadingTags, then draws a spinner, the download icon or nothing. A tap either
 * hands a downloaded effect to the listener or, after a rate-dialog gate, starts a download
 * through showDownloadingDialog. urls starts empty, so setUrls must run before any download can
 * start.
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

/**
 * Extends the raw adapter type, so onBindViewHolder casts each holder back to the inner ViewHolder
 * that onCreateViewHolder builds.
 */
public final class EffectAdapter2 extends RecyclerView.Adapter
{
    /**
     * Holds one row's views. The constructor stores only the item view; onCreateViewHolder fills
     * every field right after construction, so a holder built any other way has null fields.
     */
    final class ViewHolder extends RecyclerView.ViewHolder
    {

        public ImageView downloadIcon;
        public FrameLayout imagePanel;
        public ImageView primeBadge;
        public FrameLayout rootView;
        public View redPoint;
        public RotateLoading progressBar;
        public TextView progressText;
        public ImageView thumbImage;

        public ViewHolder(View view)
        {
            super(view);
        }
    }


    /**
     * May be null at construction; onBindViewHolder then swaps in
     * CameraPreviewActivity.getInstance() before the first use.
     */
    public Context context;
    /**
     * Optional receiver of selected effects; both callers check it for null before calling.
     */
    OnEffectChangeListener listener;
    /**
     * Points to the dialog built by the latest showDownloadingDialog call; each new download
     * replaces it.
     */
    public Dialog dialog;
    /**
     * Adapter position of the highlighted row, or -1 for none; onBindViewHolder compares each
     * position against it.
     */
    public int selectedPosition;
    /**
     * Reset to false whenever a download dialog is built. onSuccess reads it to choose between
     * dismissing the dialog and showing the prime banner.
     */
    boolean dialogDismissed;
    /**
     * Parent folder where each extracted effect is expected as a "summer_N" subfolder; bind and
     * tap test for it.
     */
    File effectDir;
    /**
     * Encrypted download URLs indexed by adapter position. setUrls replaces the list, and so do
     * onError and slow completions in showDownloadingDialog.
     */
    ArrayList<String> urls;

    public EffectAdapter2(Context context)
    {
    	selectedPosition = -1;
    	dialogDismissed = false;
    	urls = new ArrayList<String>();
        this.context = context;
        effectDir = new File(EffectPaths.getOnlineEffectDir());
    }

    /**
     * Returns the base value unchanged, so every row shares one view type and one layout.
     */
    @Override
    public final int getItemViewType(int i)
    {
        return super.getItemViewType(i);
    }

    /**
     * The row count comes from the static StickerSync.summerCount, not from urls. Rows past the
     * end of urls still appear, and showDownloadingDialog refuses to download for them.
     */
    @Override
    public final int getItemCount()
    {
        return StickerSync.summerCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, final int position)
    {
        ViewHolder holder= (ViewHolder)v;
        final ViewHolder innerViewHolder;

        // Falls back to the preview activity's static instance so the Glide and preference calls
        // below have a context.
        if (context == null)
            context = CameraPreviewActivity.getInstance();

        // Indexes are 1-based: position 0 loads "<base>1.png" and uses the key "summer_1".
        final int index = position + 1;
        // Debug mode picks which encrypted base URL the thumbnail comes from; setUrls uses the
        // same flag to pick the URL list.
        boolean flagHeadphones = StickerSync.isDebugMode;
        // Any failure while decrypting or starting Glide is swallowed, so the rest of the row
        // still binds.
        try
        {
            if (flagHeadphones) {
                Glide.with(context).load((new StringBuilder()).append(CryptoUtil.decrypt("Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJooPDCa3VONzH1qAJhykM6Riym5aEEdVmwILQh3BTOrMYRTBAPfs1op")).append(index).append(".png").toString()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2F).into(holder.thumbImage);
            } else {
                Glide.with(context).load((new StringBuilder()).append(CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ3d+i7gQtlOhux4AsjoLGbKEJSUGJz2gNhUEAnCjaD0F8BGUmawTQ6X")).append(index).append(".png").toString()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2F).into(holder.thumbImage);
            }
        }
        catch(Exception exception)
        {

        }

        // Rows are recycled, so both branches are needed: without the reset to 0, a recycled view
        // could keep the selected frame.
        if (position == selectedPosition)
        {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else
        {
            holder.imagePanel.setBackgroundResource(0);
        }

        // The prime badge is hidden on every row.
        holder.primeBadge.setVisibility(View.GONE);

        // The folder on disk decides the key on every bind. If the folder exists, the key is set
        // to "downloaded". If not, the key is cleared unless StickerSync.downloadingTags holds it,
        // so any other stored value is overwritten before it is read below.
        File file = new File((new StringBuilder()).append(effectDir).append(File.separator).append("summer_").append(index).toString());
        if (file.exists() && file.isDirectory())
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString((new StringBuilder("summer_")).append(index).toString(), "downloaded").apply();
        else if (!StickerSync.downloadingTags.contains((new StringBuilder("summer_")).append(index).toString()))
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString((new StringBuilder("summer_")).append(index).toString(), null).apply();

        // SharedPreferences.apply updates the in-memory values at once, so this read sees the
        // value just written above.
        String effectStatus = PreferenceManager.getDefaultSharedPreferences(context).getString((new StringBuilder("summer_")).append(index).toString(), null);

        // Three display states: "downloading" shows a running spinner, "downloaded" shows no
        // icons, and anything else (here only null) shows the download icon.
        if (effectStatus != null && effectStatus.equals("downloading"))
        {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.start();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else
        if (effectStatus != null && effectStatus.equals("downloaded"))
        {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else
        {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.VISIBLE);
            // The red point is managed only from index 21 (position 20) on. It stays visible until
            // "summer_red_point_N" holds "clear", which the click handler writes when that
            // effect's download starts.
            if (index > 20)
            {
                String isClear = PreferenceManager.getDefaultSharedPreferences(context).getString((new StringBuilder("summer_red_point_")).append(index).toString(), "");
                if (isClear.equals("clear"))
                    holder.redPoint.setVisibility(View.GONE);
                else
                    holder.redPoint.setVisibility(View.VISIBLE);
            }
        }

        // A final copy of the holder, so the click listener can update this row's views.
        innerViewHolder = holder;
        holder.rootView.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view)
            {
                String effectStatus;
                long delta;
                // Every second tap, at most once per 8 hours, shows the rate dialog
                boolean flagShowMixRateDialog = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false);
                if (!flagShowMixRateDialog) {
                    flagShowMixRateDialog = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                    if (!flagShowMixRateDialog) {
                        flagShowMixRateDialog = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true);
                        if (flagShowMixRateDialog) {
                            flagShowMixRateDialog = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false);
                            if (!flagShowMixRateDialog) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                // This first eligible tap is used up by the gate: no effect is
                                // selected and no download starts.
                                return;
                            } else {
                                RateDialogs.shownCount = RateDialogs.shownCount + 1;
                                if (RateDialogs.shownCount == 2) {
                                    long lastShowPrimeRateDialogTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0L);
                                    // Elapsed time in whole seconds. For example, 3 hours gives
                                    // 10800, which is not above 28800, so the counter resets and
                                    // the tap goes on to the effect logic below.
                                    delta = (System.currentTimeMillis() - lastShowPrimeRateDialogTime) / 1000L;
                                    if (delta > 28800L) {
                                        RateDialogs.shownCount = 0;
                                        RateDialogs.showPrimeRateDialog(context);
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                        // Showing the dialog uses up the tap as well and stores
                                        // the new time, which starts the next 8-hour window.
                                        return;
                                    } else {
                                        RateDialogs.shownCount = 0;
                                    }
                                }
                            }
                        }
                    }
                }
                // The status is read again at tap time, because the bound value may be stale after
                // a download finished or was cancelled.
                effectStatus = PreferenceManager.getDefaultSharedPreferences(context).getString((new StringBuilder("summer_")).append(index).toString(), null);
                File file = new File((new StringBuilder()).append(effectDir).append(File.separator).append("summer_").append(index).toString());
                if (effectStatus != null && effectStatus.equals("downloaded"))
                {
                    // The folder is checked again. If it vanished after binding, the selection and
                    // the key are cleared, and the next bind shows the download icon.
                    if (file.exists() && file.isDirectory())
                    {
                        // Stores the highlight, tells the listener, then rebinds every row so the
                        // old highlight is cleared.
                        selectedPosition = position;
                        EffectLists.StickerItem stickerItem = new EffectLists.StickerItem((new StringBuilder("summer_")).append(index).toString(), file.getPath(), (new StringBuilder("summer_")).append(index).toString(), "effect");
                        if (listener != null)
                            listener.onEffectSelected(stickerItem);
                        notifyDataSetChanged();
                    } else
                    {
                        resetSelection();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString((new StringBuilder("summer_")).append(index).toString(), null).apply();
                    }
                } else
                {
                	boolean flag = StickerSync.isNetworkAvailable(context);
                	if (flag)
                	{
                		// Only a null status starts a download. A tap on a row already marked
                		// "downloading" does nothing, so one effect never gets two requests from
                		// here.
                		if (effectStatus == null)
                        {
                            innerViewHolder.progressBar.setVisibility(View.VISIBLE);
                            innerViewHolder.progressBar.start();
                            innerViewHolder.downloadIcon.setVisibility(View.GONE);
                            innerViewHolder.redPoint.setVisibility(View.GONE);
                            // The key is written before showDownloadingDialog adds the tag, so a
                            // rebind while the download runs keeps the spinner instead of clearing
                            // the key.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString((new StringBuilder("summer_")).append(index).toString(), "downloading").apply();
                            showDownloadingDialog(innerViewHolder, position, index);
                            // Starting a download clears this effect's red point for good, as the
                            // bind logic reads it.
                            if (index > 20)
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString((new StringBuilder("summer_red_point_")).append(index).toString(), "clear").apply();
                        }
                	}
                	else
                    {
                        try
                        {
                            // A failure to show the toast is ignored so the tap handler ends
                            // normally.
                            ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception exception) { }
                    }
                }
            }
        });
    }

    /**
     * Inflates with the adapter's context and looks each child view up once, so binding never
     * searches the view tree.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.thumbImage = (ImageView)view.findViewById(R.id.effect_thumb_image);
        viewHolder.rootView = (FrameLayout)view.findViewById(R.id.effect_root);
        viewHolder.imagePanel = (FrameLayout)view.findViewById(R.id.effect_img_panel);
        viewHolder.downloadIcon = (ImageView)view.findViewById(R.id.download_icon);
        viewHolder.progressBar = (RotateLoading)view.findViewById(R.id.progress_bar);
        viewHolder.progressText = (TextView)view.findViewById(R.id.download_progress);
        viewHolder.redPoint = view.findViewById(R.id.red_point);
        viewHolder.primeBadge = (ImageView)view.findViewById(R.id.prime_video);
        return viewHolder;
    }

    /**
     * Replaces any earlier listener; passing null turns off selection callbacks.
     */
    public final void setOnEffectChangeListener(OnEffectChangeListener listener1)
    {
        listener = listener1;
    }

    /**
     * Clears the highlight and rebinds every row.
     */
    public final void resetSelection()
    {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * No range check: a value that matches no position simply highlights nothing.
     */
    public final void setSelection(int i)
    {
        selectedPosition = i;
        notifyDataSetChanged();
    }

    /**
     * Stores the chosen list itself, without copying it, picked by the same debug flag that picks
     * the thumbnail base URL.
     */
    public final void setUrls(ArrayList<String> cnList, ArrayList<String> usList)
    {
    	boolean flag = StickerSync.isDebugMode;
        if (flag)
            urls = cnList;
        else
            urls = usList;
        notifyDataSetChanged();
    }

    /**
     * Builds the progress dialog, starts the zip download for this position, wires the dialog
     * buttons, then shows it. When urls has no entry for the position, it instead puts the row
     * back to its download state and returns without a dialog.
     */
    private void showDownloadingDialog(ViewHolder holder, int position, int index)
    {
        // Start time used by downloadProgress to tell whether the download took more than 30 s.
        final long startTime = System.currentTimeMillis();
        View includeAd = View.inflate(context, R.layout.dialog_download, null);
        ImageView closeAd = (ImageView)includeAd.findViewById(R.id.close_ad);
        ImageView thumb = (ImageView)includeAd.findViewById(R.id.logo);
        FrameLayout close = (FrameLayout)includeAd.findViewById(R.id.close);
        MarqueeTextView contentInfo = (MarqueeTextView)includeAd.findViewById(R.id.content);
        NumberProgressBar percent = (NumberProgressBar)includeAd.findViewById(R.id.number_bar);
        includeAd.findViewById(R.id.ad_layout);
        FrameLayout frameAdLayout = (FrameLayout)includeAd.findViewById(R.id.frame_ad_layout);
        View divider= includeAd.findViewById(R.id.divider);
        final FrameLayout primeBanner = (FrameLayout)includeAd.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = (RelativeLayout)includeAd.findViewById(R.id.download_layout);

        // Loads the same thumbnail as the row, without placeholders; failures are swallowed as in
        // onBindViewHolder.
        boolean flag = StickerSync.isDebugMode;
        try
        {
            if (flag) {
                Glide.with(context).load((new StringBuilder()).append(CryptoUtil.decrypt("Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJooPDCa3VONzH1qAJhykM6Riym5aEEdVmwILQh3BTOrMYRTBAPfs1op")).append(index).append(".png").toString()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.2F).into(thumb);
            } else {
                Glide.with(context).load((new StringBuilder()).append(CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ3d+i7gQtlOhux4AsjoLGbKEJSUGJz2gNhUEAnCjaD0F8BGUmawTQ6X")).append(index).append(".png").toString()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.2F).into(thumb);
            }
        }
        catch (Exception exception) { }

        final ViewHolder innerViewHolder = holder;
        final int innerPosition = position;
        final int innerIndex = index;

        // Guards urls.get(position). For example, with 15 URLs, a tap on position 20 goes to the
        // else branch and resets the row.
        if (urls.size() > 0 && urls.size() > position) {
            // While this tag is present, onBindViewHolder keeps the "downloading" key even though
            // the folder does not exist yet.
            StickerSync.downloadingTags.add((new StringBuilder("summer_")).append(index).toString());
            // The ad close button, ad frame and divider are hidden; only the plain close button
            // remains.
            closeAd.setVisibility(View.GONE);
            frameAdLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            dialogDismissed = false;
            this.dialog = new Dialog(context);
            dialog.setContentView(includeAd);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Looks up the platform title divider by resource name and, if the dialog has one,
            // clears its color.
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider1 = dialog.findViewById(dividerId);
            if (divider1 != null)
                divider1.setBackgroundColor(0);

            final NumberProgressBar finalPercent = percent;
            final TextView finalContentInfo = contentInfo;
            // Requests the decrypted URL for this position and saves it as
            // filesDir/camera/summer_N.zip. The request is tagged with the position so the close
            // buttons and onError can cancel it by tag.
            OkGo.<File>get(CryptoUtil.decrypt(urls.get(innerPosition)))
                    .tag(Integer.valueOf(innerPosition))
                    .execute(new FileCallback((new StringBuilder())
                            .append(context.getFilesDir().getAbsolutePath())
                            .append(File.separator)
                            .append("camera").toString(), (new StringBuilder("summer_"))
                            .append(innerIndex).append(".zip").toString()) {
                        @Override
                        public final void onSuccess(Response<File> response) {
                            // The tag is removed before the status check. If the response is not
                            // successful, nothing else runs, and the next bind clears the
                            // "downloading" key because neither the tag nor the folder is there.
                            StickerSync.downloadingTags.remove((new StringBuilder("summer_")).append(innerIndex).toString());
                            if (response.isSuccessful()) {
                                // The dialog closes on success only while dialogDismissed is
                                // false; otherwise it switches to the prime banner.
                                if (!dialogDismissed) {
                                    dialog.dismiss();
                                } else {
                                    primeBanner.setVisibility(View.VISIBLE);
                                    downloadLayout.setVisibility(View.GONE);
                                }
                                innerViewHolder.progressBar.setVisibility(View.GONE);
                                innerViewHolder.progressBar.stop();

                                String filePath = response.body().getAbsolutePath();
                                (new StringBuilder("summer_")).append(innerIndex);
                                // Extraction comes before the key is set to "downloaded" and
                                // before the zip is deleted; deleting first would leave nothing to
                                // extract.
                                EffectLoader.extractEffect(filePath);
                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit()
                                        .putString((new StringBuilder("summer_"))
                                                .append(innerIndex)
                                                .toString(), "downloaded").apply();
                                File fileZip = response.body();
                                if (fileZip != null && fileZip.exists())
                                    fileZip.delete();
                                // Set to false here; onError and slow completions in
                                // downloadProgress set it back to true.
                                StickerSync.syncEnabled = false;
                                File effectFile = new File(effectDir + File.separator
                                        + "summer_" + innerIndex);
                                // Selects the new effect the same way a tap on a downloaded row
                                // does: highlight, listener, rebind.
                                selectedPosition = innerPosition;
                                EffectLists.StickerItem stickerItem
                                        = new EffectLists.StickerItem(("summer_") + innerIndex,
                                        effectFile.getPath(), ("summer_") + innerIndex, "effect");
                                if (listener != null)
                                    listener.onEffectSelected(stickerItem);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public final void onError(Response<File> response) {
                            // Puts the dialog back to its download layout with a busy message,
                            // cancels the tagged request, resets the row to the download icon and
                            // clears the key. The dialog stays open until a close button is
                            // pressed.
                            super.onError(response);
                            primeBanner.setVisibility(View.GONE);
                            downloadLayout.setVisibility(View.VISIBLE);
                            finalContentInfo.setText("The server is busy, please try later");
                            OkGo.getInstance().cancelTag(Integer.valueOf(innerPosition));
                            innerViewHolder.progressBar.setVisibility(View.GONE);
                            innerViewHolder.progressBar.stop();
                            innerViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                            innerViewHolder.redPoint.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit().putString(("summer_")
                                    + innerIndex, null)
                                    .apply();
                            // Deletes any partial zip the failed response left behind.
                            File fileZip = response.body();
                            if (fileZip != null && fileZip.exists())
                                fileZip.delete();
                            if (StickerSync.isDebugMode && urls.get(innerPosition)
                                         .contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                            }

                            // Replaces urls with the static StickerSync list for the current mode,
                            // in place of whatever setUrls supplied.
                            if (StickerSync.isDebugMode)
                                urls = StickerSync.summerCnUrls;
                            else
                                urls = StickerSync.summerUsUrls;
                            StickerSync.syncEnabled = true;
                            notifyDataSetChanged();
                        }

                        // Percent done is currentSize / totalSize * 100, rounded. For example, 512
                        // of 2048 bytes gives 25.
                        @Override
                        public final void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            int scaleFactor = Math.round(progress.currentSize * 1.0F
                                    / progress.totalSize * 1.0F * 100.0F);
                            finalPercent.setProgress(scaleFactor);
                            // When the byte counts match, the text switches to the downloaded
                            // message. Only downloads that took more than 30 s go on to reload
                            // urls and set syncEnabled to true: 12 s returns early, 45 s reloads.
                            if (progress.currentSize == progress.totalSize) {
                                finalContentInfo.setText((context.getResources())
                                        .getString(R.string.downloaded));
                                long delta = (System.currentTimeMillis() - startTime) / 1000L;
                                if (delta <= 30L)
                                    return;
                                if (StickerSync.isDebugMode && urls.get(innerPosition)
                                        .contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                }
                                if (StickerSync.isDebugMode)
                                    urls = StickerSync.summerCnUrls;
                                else
                                    urls = StickerSync.summerUsUrls;
                                StickerSync.syncEnabled = true;
                            }
                        }
                    });
        } else {
            // No URL for this position: puts the row back to its download state, clears the
            // "downloading" key written by the click handler, and shows no dialog.
            innerViewHolder.progressBar.setVisibility(View.GONE);
            innerViewHolder.progressBar.stop();
            innerViewHolder.downloadIcon.setVisibility(View.VISIBLE);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString((new StringBuilder("summer_")).append(innerIndex).toString(), null).apply();
            return;
        }

        // Final copy of the index for the button listeners below.
        final int downloadEffectNum = index;

        // This button is hidden above, but if shown it would dismiss the dialog, cancel the tagged
        // request, reset the row, clear the key and rebind.
        closeAd.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(innerPosition));
                innerViewHolder.progressBar.setVisibility(View.GONE);
                innerViewHolder.progressBar.stop();
                innerViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                innerViewHolder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString((new StringBuilder("summer_")).append(downloadEffectNum).toString(), null).apply();
                notifyDataSetChanged();
                if (dialogDismissed)
                {
                }
            }
        });

        // The same teardown as the ad close button, plus a "start_sleep_timer" broadcast that
        // pairs with the "stop_sleep_timer" sent when the dialog opens.
        close.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(innerPosition));
                innerViewHolder.progressBar.setVisibility(View.GONE);
                innerViewHolder.progressBar.stop();
                innerViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                innerViewHolder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString((new StringBuilder("summer_")).append(downloadEffectNum).toString(), null).apply();
                notifyDataSetChanged();
                if (dialogDismissed)
                {
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(new android.content.Intent("start_sleep_timer"));
            }
        });

        // The banner shows only in onSuccess when dialogDismissed is true. A tap closes the dialog
        // and broadcasts "show_prime_view"; the download state is left as it is.
        primeBanner.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                dialog.dismiss();
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                android.content.Intent intent = new android.content.Intent("show_prime_view");
                broadcastManager.sendBroadcast(intent);
            }
        });

        // Sizes the window after show(): 330 dp wide, height -2 (WRAP_CONTENT), gravity 16
        // (CENTER_VERTICAL). It also makes the dialog non-cancelable, so only the close buttons
        // and the download callbacks dismiss it. Exceptions are swallowed, and the request already
        // started keeps running.
        try
        {
            dialog.show();
            android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = Math.round(SizeUtils.dp2px(330F));
            layoutParams.height = -2;
                layoutParams.gravity = 16;
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(layoutParams);
        }
        catch (Exception exception1) { }
        // Sent whenever a dialog was built, even if showing it failed; the close button's
        // broadcast is the counterpart.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
    }

    /**
     * Callback that receives the sticker item for an effect the user selected, either by tapping a
     * downloaded row or when a download completes successfully.
     */
    public static interface OnEffectChangeListener
    {
        public abstract void onEffectSelected(EffectLists.StickerItem stickerItem);
    }
}
