/*
 * Shows a list of downloadable frame effects and lets the user download and select them. Adapter
 * position p maps to index p + 1, to the folder "frame_<index>" under the online effect directory,
 * and to the default-preferences key "frame_<index>", whose value is "downloading", "downloaded"
 * or null. Binding sets each row's spinner, download icon and red dot from that value. A click
 * either selects a frame whose folder exists, telling the listener, or starts an OkGo download in
 * a dialog, which on success extracts the zip and selects the frame. Rows, downloads and sync
 * share the static state in StickerSync and the RateDialogs counter, and a download only starts
 * after updateUrls has supplied a URL for that position.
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

public final class FrameEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Folder that holds the extracted frames as "frame_<index>" subfolders; it is resolved once here
   * and checked on every bind and click.
   */
  File effectDir;
  public Context context;
  /**
   * Adapter position of the highlighted row, or -1 for none; onBindViewHolder compares it with
   * each position to draw the selected background.
   */
  public int selectedPosition = -1;
  OnEffectChangeListener effectChangeListener;
  /**
   * Reset to false each time a download dialog opens; onSuccess reads it to choose between
   * dismissing the dialog and switching it to the prime banner.
   */
  boolean downloadCancelled = false;
  /**
   * Encrypted download URLs indexed by adapter position, not by frame index, and decrypted just
   * before the request; while this list is empty, clicking an undownloaded row only resets it.
   */
  ArrayList<String> urls = new ArrayList<>();
  /**
   * The close handlers read this field when clicked, so they act on the most recently created
   * download dialog.
   */
  public Dialog dialog;

  /**
   * The effect directory is resolved once here; rows built later use this value.
   */
  public FrameEffectAdapter(Context context) {
    this.context = context;
    effectDir = new File(EffectPaths.getOnlineEffectDir());
  }

  @Override
  public final int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  @Override
  public final int getItemCount() {
    // Below 20 frames, five extra rows are added and later bound as placeholders; for example
    // framesCount 15 gives 20 rows, and positions 15 to 19 (indices 16 to 20) cannot be clicked.
    // At 20 or more, the count is exactly framesCount.
    if (StickerSync.framesCount < 20) return StickerSync.framesCount + 5;
    else return StickerSync.framesCount;
  }

  public final void setOnEffectChangeListener(OnEffectChangeListener listener) {
    this.effectChangeListener = listener;
  }

  /**
   * Rebinding every row also rebuilds each row's download preference from the disk, as
   * onBindViewHolder does.
   */
  public final void resetSelection() {
    selectedPosition = -1;
    notifyDataSetChanged();
  }

  public final void setSelectedPosition(int position) {
    selectedPosition = position;
    notifyDataSetChanged();
  }

  public final void updateUrls(ArrayList<String> cnUrls, ArrayList<String> usUrls) {
    // Only one of the two lists is kept, chosen by StickerSync.isDebugMode; the other argument is
    // ignored.
    if (StickerSync.isDebugMode) urls = cnUrls;
    else urls = usUrls;
    notifyDataSetChanged();
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    // Every child view is looked up once here and kept in the holder, so binding does no further
    // view lookups.
    View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);
    ViewHolder viewHolder = new ViewHolder(view);
    viewHolder.thumbImage = view.findViewById(R.id.effect_thumb_image);
    viewHolder.effectRoot = view.findViewById(R.id.effect_root);
    viewHolder.imgPanel = view.findViewById(R.id.effect_img_panel);
    viewHolder.downloadIcon = view.findViewById(R.id.download_icon);
    viewHolder.progressBar = view.findViewById(R.id.progress_bar);
    viewHolder.downloadProgress = view.findViewById(R.id.download_progress);
    viewHolder.redPoint = view.findViewById(R.id.red_point);
    viewHolder.primeVideo = view.findViewById(R.id.prime_video);
    return viewHolder;
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final ViewHolder viewHolder = (ViewHolder) holder;
    // Falls back to the preview activity's instance when the adapter has no context.
    if (context == null) context = CameraPreviewActivity.getInstance();
    // Frame numbers start at 1: position 0 binds frame_1 and the thumbnail name ending "1.png".
    final int index = position + 1;
    // The thumbnail URL is a decrypted prefix plus the index and ".png"; any exception from
    // decryption or Glide is swallowed, and Glide itself shows ic_smile while loading or on error.
    try {
      if (StickerSync.isDebugMode) {
        Glide.with(context).load(CryptoUtil.decrypt("Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpiNmqgZ9uPrqydWoRSee4v46ikgor04F+dQVQ1WsLR/A5t0xumn7/N") + index + ".png").diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(viewHolder.thumbImage);
      } else {
        Glide.with(context).load(CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0bhtaiDaUPIUswkAfirxnpKq4ROIjatZVHNY0dKh9SdTbj01TDWNbm") + index + ".png").diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(viewHolder.thumbImage);
      }
    } catch (Exception e) {
    }
    // Resource id 0 clears the background, so a recycled view never keeps a stale highlight.
    if (position == selectedPosition) viewHolder.imgPanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
    else viewHolder.imgPanel.setBackgroundResource(0);

    viewHolder.primeVideo.setVisibility(View.GONE);

    // The preference is rebuilt on every bind from whether the folder "frame_<index>" exists, so
    // after this line it holds either "downloaded" or null, unless StickerSync.downloadingTags
    // holds the key, which leaves it unchanged.
    File itemFolder = new File(effectDir + File.separator + "frame_" + index);
    if (itemFolder.exists() && itemFolder.isDirectory()) PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, "downloaded").apply();
    else if (!StickerSync.downloadingTags.contains("frame_" + index)) PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
    String itemDownloadInfo = PreferenceManager.getDefaultSharedPreferences(context).getString("frame_" + index, null);

    // Three states: spinner while downloading, no indicators once downloaded, otherwise the
    // download icon and possibly a red dot.
    if (itemDownloadInfo != null && itemDownloadInfo.equals("downloading")) {
      viewHolder.progressBar.setVisibility(View.VISIBLE);
      viewHolder.progressBar.start();
      viewHolder.downloadIcon.setVisibility(View.GONE);
      viewHolder.redPoint.setVisibility(View.GONE);
    } else if (itemDownloadInfo != null && itemDownloadInfo.equals("downloaded")) {
      viewHolder.progressBar.setVisibility(View.GONE);
      viewHolder.progressBar.stop();
      viewHolder.downloadIcon.setVisibility(View.GONE);
      viewHolder.redPoint.setVisibility(View.GONE);
    } else {
      viewHolder.progressBar.setVisibility(View.GONE);
      viewHolder.progressBar.stop();
      viewHolder.downloadIcon.setVisibility(View.VISIBLE);
      // The else pairs with the inner if, so for index 20 or below this branch leaves the red
      // dot's visibility untouched; above 20 the dot shows until "frame_red_point_<index>" holds
      // "clear".
      if (index > 20) if (PreferenceManager.getDefaultSharedPreferences(context).getString("frame_red_point_" + index, "").equals("clear")) viewHolder.redPoint.setVisibility(View.GONE);
      else viewHolder.redPoint.setVisibility(View.VISIBLE);
    }
    // With fewer than 20 frames, indices above 15 are placeholders and only indices 1 to 15 get a
    // click handler.
    if (StickerSync.framesCount < 20) {
      if (index > 15) {
        try {
          // Replaces the thumbnail with a fixed drawable and hides every indicator; removing the
          // listener makes the row inert.
          Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.sticker_world_cup_9).error(R.drawable.sticker_world_cup_9)
              .thumbnail(0.2f).into(viewHolder.thumbImage);
        } catch (Exception e) {
        }
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.progressBar.stop();
        viewHolder.downloadIcon.setVisibility(View.GONE);
        viewHolder.redPoint.setVisibility(View.GONE);
        viewHolder.effectRoot.setOnClickListener(null);
      }

      if (index < 16) {
        viewHolder.effectRoot.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            // The rate-dialog gate applies only when neither "is_remove_ad" nor "is_prime_month"
            // is set and "prime_is_need_to_show_rate_dialog" is true (default true).
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_prime_month", false) && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("prime_is_need_to_show_rate_dialog", true)) {
              // The very first gated click only records the flag and the time and then returns, so
              // that click neither selects nor downloads.
              if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                return;
              } else if (++RateDialogs.shownCount == 2) {
                // at most once every eight hours
                if ((System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0)) / 1000 > 28800) {
                  // Every later gated click increments the counter, and every second one runs this
                  // time check; the counter is reset either way. If more than 28800 s have passed,
                  // the dialog is shown and the click is consumed; otherwise the click goes on as
                  // normal.
                  RateDialogs.shownCount = 0;
                  RateDialogs.showPrimeRateDialog(context);
                  PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                  PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                  return;
                } else RateDialogs.shownCount = 0;
              }
            }
            // The state is read again at click time instead of reusing the value from bind,
            // because a download may have finished since the row was bound.
            String itemDownloadInfo = PreferenceManager.getDefaultSharedPreferences(context).getString("frame_" + index, null);
            final File itemFolder = new File(effectDir + File.separator + "frame_" + index);
            if (itemDownloadInfo != null && itemDownloadInfo.equals("downloaded")) {
              // Covers a preference that says "downloaded" while the folder is gone: the selection
              // is dropped and the key cleared, so the next bind shows the download icon.
              if (itemFolder.exists() && itemFolder.isDirectory()) {
                // Set before notifyDataSetChanged so the rebind draws the highlight on this row.
                selectedPosition = position;
                EffectLists.StickerItem sticker = new EffectLists.StickerItem("frame_" + index, itemFolder.getPath(), "frame_" + index, "effect");
                if (effectChangeListener != null) effectChangeListener.onEffectSelected(sticker);
                FrameEffectAdapter.this.notifyDataSetChanged();
              } else {
                resetSelection();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
              }
            } else {
              if (StickerSync.isNetworkAvailable(context)) {
                // Only a null state starts a download; a "downloading" row ignores clicks, so the
                // same frame is never requested twice at once.
                if (itemDownloadInfo == null) {
                  viewHolder.progressBar.setVisibility(View.VISIBLE);
                  viewHolder.progressBar.start();
                  viewHolder.downloadIcon.setVisibility(View.GONE);
                  viewHolder.redPoint.setVisibility(View.GONE);

                  // showDownloadDialog then adds the key to StickerSync.downloadingTags, which
                  // stops the bind step from resetting this value to null while the request runs.
                  PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, "downloading").apply();

                  showDownloadDialog(viewHolder, position, index);

                  // Paired with the "start_sleep_timer" broadcast that the dialog's close button
                  // sends.
                  LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));

                  // Marks the red dot as seen so later binds of rows above 20 keep it hidden.
                  if (index > 20)
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_red_point_" + index, "clear").apply();
                }
              } else {
                try {
                  // Any failure to show the toast is ignored.
                  ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                } catch (Exception e){

                }
              }
            }
          }
        });
      }
    } else {
      // With 20 or more frames every row gets this handler, which follows the same gate, select
      // and download flow as the index < 16 handler.
      viewHolder.effectRoot.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context)
              .getBoolean("is_prime_month", false) && PreferenceManager.getDefaultSharedPreferences(context)
              .getBoolean("prime_is_need_to_show_rate_dialog", true)) {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
              PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
              PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
              return;
            } else if (++RateDialogs.shownCount == 2) {
              // at most once every eight hours
              if ((System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0)) / 1000 > 28800) {
                RateDialogs.shownCount = 0;
                RateDialogs.showPrimeRateDialog(context);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                return;
              } else RateDialogs.shownCount = 0;
            }
          }
          String itemDownloadInfo = PreferenceManager.getDefaultSharedPreferences(context).getString("frame_" + index, null);
          final File itemFolder = new File(effectDir + File.separator + "frame_" + index);
          if (itemDownloadInfo != null && itemDownloadInfo.equals("downloaded")) {
            if (itemFolder.exists() && itemFolder.isDirectory()) {
              selectedPosition = position;
              EffectLists.StickerItem sticker = new EffectLists.StickerItem("frame_" + index, itemFolder.getPath(), "frame_" + index, "effect");
              if (effectChangeListener != null) effectChangeListener.onEffectSelected(sticker);
              FrameEffectAdapter.this.notifyDataSetChanged();
            } else {
              resetSelection();
              PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
            }
          } else {
            if (StickerSync.isNetworkAvailable(context)) {
              if (itemDownloadInfo == null) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.start();
                viewHolder.downloadIcon.setVisibility(View.GONE);
                viewHolder.redPoint.setVisibility(View.GONE);

                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, "downloading").apply();

                showDownloadDialog(viewHolder, position, index);

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));

                if (index > 20)
                  PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_red_point_" + index, "clear").apply();
              }
            } else {
              try {
                ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
              } catch (Exception e){

              }
            }
          }
        }
      });
    }
  }

  /**
   * Builds the progress dialog and starts the download of "frame_<index>.zip" into the app's files
   * directory under "camera". The request is tagged with the position so the close controls and
   * onError can cancel it. With no URL for the position, the row and its preference are reset and
   * no dialog appears.
   */
  private void showDownloadDialog(final ViewHolder viewHolder, final int position, final int index) {
    // Start time that downloadProgress uses to measure how long the download took.
    final long startTime = System.currentTimeMillis();
    final View view = View.inflate(context, R.layout.dialog_download, null);
    final ImageView closeAdView = view.findViewById(R.id.close_ad);
    ImageView itemImage = view.findViewById(R.id.logo);
    final FrameLayout closeDialogLayout = view.findViewById(R.id.close);
    final MarqueeTextView infoTextView = view.findViewById(R.id.content);
    final NumberProgressBar progressBar = view.findViewById(R.id.number_bar);
    view.findViewById(R.id.ad_layout);
    final FrameLayout frameAdLayout = view.findViewById(R.id.frame_ad_layout);
    final View dividerView = view.findViewById(R.id.divider);
    final FrameLayout primeBanner = view.findViewById(R.id.prime_banner);
    final RelativeLayout downloadLayout = view.findViewById(R.id.download_layout);

    // The dialog logo uses the same thumbnail URL as the row, without placeholder drawables.
    try {
      if (StickerSync.isDebugMode) {
        Glide.with(context).load(CryptoUtil.decrypt("Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJpiNmqgZ9uPrqydWoRSee4v46ikgor04F+dQVQ1WsLR/A5t0xumn7/N") + index + ".png").diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop().crossFade().thumbnail(0.2f).into(itemImage);
      } else {
        Glide.with(context).load(CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0bhtaiDaUPIUswkAfirxnpKq4ROIjatZVHNY0dKh9SdTbj01TDWNbm") + index + ".png").diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop().crossFade().thumbnail(0.2f).into(itemImage);
      }
    } catch (Exception e) {
    }

    // A URL must exist at this position; with 10 URLs, position 10 (frame_11) takes the else
    // branch.
    if (urls.size() > 0 && urls.size() > position) {
      // The key stays in downloadingTags until onSuccess removes it, and bind leaves the
      // "downloading" preference alone while it is there.
      StickerSync.downloadingTags.add("frame_" + index);
      // Hides the ad area and shows the close control for the duration of the download.
      closeAdView.setVisibility(View.GONE);
      frameAdLayout.setVisibility(View.GONE);
      dividerView.setVisibility(View.GONE);
      closeDialogLayout.setVisibility(View.VISIBLE);

      downloadCancelled = false;
      dialog = new Dialog(context);
      dialog.setContentView(view);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      // Looks up the platform title divider by name and makes it transparent when the dialog has
      // one.
      int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
      View divider = dialog.findViewById(dividerId);
      if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);

      // The tag is the boxed position, so cancelTag(Integer.valueOf(position)) elsewhere matches
      // this request.
      OkGo.<File>get(CryptoUtil.decrypt(urls.get(position))).tag(position)
          .execute(new FileCallback(context.getFilesDir().getAbsolutePath() + File.separator + "camera", "frame_" + index + ".zip") {
            @Override
            public final void onSuccess(Response<File> response) {
              // The tag is removed first, so later binds derive the row state from the disk again.
              StickerSync.downloadingTags.remove("frame_" + index);
              if (response.isSuccessful()) {
                // Normally the dialog closes; when downloadCancelled is true it stays open and
                // swaps the progress layout for the prime banner.
                if (!downloadCancelled) dialog.dismiss();
                else {
                  primeBanner.setVisibility(View.VISIBLE);
                  downloadLayout.setVisibility(View.GONE);
                }
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.progressBar.stop();

                // The zip path is passed for extraction before the zip file is deleted below.
                String result = response.body().getAbsolutePath();
                String effectName = "frame_" + index;
                EffectLoader.extractEffect(result);
                // From here on the preference and the existence check on effectDir/frame_<index>
                // decide the row's state.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, "downloaded").apply();

                File file = response.body();
                if (file != null && file.exists()) file.delete();

                // onError and a slow finish in downloadProgress set this back to true.
                StickerSync.syncEnabled = false;

                File itemFolder = new File(effectDir + File.separator + effectName);
                // The newly downloaded frame is selected and sent to the listener straight away,
                // as in a click on a downloaded row.
                selectedPosition = position;
                EffectLists.StickerItem sticker = new EffectLists.StickerItem(effectName, itemFolder.getPath(), effectName, "effect");
                if (effectChangeListener != null) effectChangeListener.onEffectSelected(sticker);
                FrameEffectAdapter.this.notifyDataSetChanged();
              }
            }

            @Override
            public final void onError(Response<File> response) {
              // The dialog stays open with the error text while the request is cancelled and the
              // row returns to its download icon with a null state.
              super.onError(response);
              primeBanner.setVisibility(View.GONE);
              downloadLayout.setVisibility(View.VISIBLE);
              infoTextView.setText("The server is busy, please try later");
              OkGo.getInstance().cancelTag(Integer.valueOf(position));
              viewHolder.progressBar.setVisibility(View.GONE);
              viewHolder.progressBar.stop();
              viewHolder.downloadIcon.setVisibility(View.VISIBLE);
              viewHolder.redPoint.setVisibility(View.GONE);
              PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();

              // Any partial file from the failed request is removed.
              File file = response.body();
              if (file != null && file.exists()) file.delete();

              if (StickerSync.isDebugMode && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
              }
              // The URL list is reloaded from StickerSync's static lists, chosen by the same flag
              // as updateUrls.
              if (StickerSync.isDebugMode) urls = StickerSync.framesCnUrls;
              else urls = StickerSync.framesUsUrls;
              StickerSync.syncEnabled = true;

              FrameEffectAdapter.this.notifyDataSetChanged();
            }

            @Override
            public final void downloadProgress(Progress progress) {
              super.downloadProgress(progress);
              // Percentage worked example: 512 of 2048 bytes gives 25; with both sizes 0 the
              // division yields NaN and Math.round returns 0.
              float total_size_float = progress.totalSize * 1.0f;
              float currentSize_float = progress.currentSize * 1.0f;
              float progressFloat = currentSize_float / total_size_float * 1.0f * 100;
              int progress_int = Math.round(progressFloat);
              progressBar.setProgress(progress_int);
              // Runs once the byte count reaches the total, before onSuccess handles the file.
              if (progress.currentSize == progress.totalSize) {
                infoTextView.setText(context.getResources().getString(R.string.downloaded));
                // downloads that took longer than 30 seconds switch back to the default url list
                if ((System.currentTimeMillis() - startTime) / 1000 > 30) {
                  if (StickerSync.isDebugMode && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                  }
                  // Same reload and sync flag as onError, but reached only after the elapsed-time
                  // check above.
                  if (StickerSync.isDebugMode) urls = StickerSync.framesCnUrls;
                  else urls = StickerSync.framesUsUrls;
                  StickerSync.syncEnabled = true;
                }
              }
            }
          });
    } else {
      // Without a URL nothing was requested, so only the row and its preference are reset before
      // returning, and no dialog is shown.
      viewHolder.progressBar.setVisibility(View.GONE);
      viewHolder.progressBar.stop();
      viewHolder.downloadIcon.setVisibility(View.VISIBLE);
      PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
      return;
    }

    // Cancels the request and resets the row like the close button, but does not send
    // "start_sleep_timer".
    closeAdView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        dialog.dismiss();
        OkGo.getInstance().cancelTag(Integer.valueOf(position));
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.progressBar.stop();
        viewHolder.downloadIcon.setVisibility(View.VISIBLE);
        viewHolder.redPoint.setVisibility(View.GONE);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
        FrameEffectAdapter.this.notifyDataSetChanged();
      }
    });
    // Dismisses, cancels the tagged request, restores the download icon, clears the state, and
    // restarts the sleep timer paired with the earlier stop broadcast.
    closeDialogLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        dialog.dismiss();
        OkGo.getInstance().cancelTag(Integer.valueOf(position));
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.progressBar.stop();
        viewHolder.downloadIcon.setVisibility(View.VISIBLE);
        viewHolder.redPoint.setVisibility(View.GONE);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
        FrameEffectAdapter.this.notifyDataSetChanged();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));
      }
    });
    // Reachable once onSuccess has shown the banner; it closes the dialog and asks listeners to
    // show the prime view.
    primeBanner.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        dialog.dismiss();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
      }
    });

    // The window attributes are set after show(), giving a width of 330 dp, a height that wraps
    // the content and vertical centering. The dialog cannot be closed with Back or by touching
    // outside, so only its own controls end it; if any of this throws, the request already started
    // keeps running.
    try {
      dialog.show();
      WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
      lp.width = Math.round(SizeUtils.dp2px(330.0f));
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      lp.gravity = Gravity.CENTER_VERTICAL;
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      dialog.getWindow().setAttributes(lp);
    } catch (Exception e) {
    }
  }

  /**
   * Holds the row views found once in onCreateViewHolder; the constructor sets none of these
   * fields itself.
   */
  final class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbImage;
    public FrameLayout effectRoot;
    public FrameLayout imgPanel;
    public ImageView downloadIcon;
    public RotateLoading progressBar;
    public TextView downloadProgress;
    public View redPoint;
    public ImageView primeVideo;

    public ViewHolder(View view) {
      super(view);
    }
  }

  /**
   * Receives the chosen frame as a StickerItem that carries the name "frame_<index>" and its
   * extracted folder path.
   */
  public interface OnEffectChangeListener {
    void onEffectSelected(EffectLists.StickerItem sticker);
  }
}
