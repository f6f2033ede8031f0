/*
 * Lists makeup decorations for one category in a RecyclerView and, on tap, turns the chosen item
 * into stickers in the host fragment. setCategory must run first: it picks the thumbnail and
 * bundled-resource asset folders, sets the item count, rebuilds both path lists and resizes
 * stickerCounts, so the adapter shows nothing before it. Binding shows the prime, download and
 * spinner marks and installs a click handler that may first show a rate dialog, then loads a
 * bundled asset for free positions, decodes an already downloaded file, or starts a download whose
 * success callback applies the file. selectedPosition, downloadingPositions and category are the
 * state shared by binding, clicks and download callbacks.
 */
package image.beauty.com.imagebeauty.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.helper.SelectionHelper;
import com.base.common.loading.RotateLoading;
import com.base.common.media.DebugLog;
import com.base.common.media.AppHelper;
import com.base.common.media.PackageNames;
import com.base.common.media.RateDialogs;
import com.base.common.toast.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.editimage.asset.DownloadListener;
import com.brinelin.imageeditlibrary.editimage.asset.ResourceDownloadDialog;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.fragment.BeautyDecorFragment;
import image.beauty.com.imagebeauty.makeup.MakeupAssets;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class DecorAdapter extends RecyclerView.Adapter {
    /**
     * One slot per item, null until setCategory runs with a context; every apply zeroes it and
     * then records, at the tapped position only, how many stickers that item now accounts for.
     */
    public int[] stickerCounts;
    /**
     * -1 means no item is highlighted; binding paints the highlight background only on this
     * position.
     */
    public int selectedPosition = -1;
    /**
     * Categories 1 to 8 select the folders below; only 4 to 8 get a nonzero item count, so only
     * they ever show items, resolve paths or download.
     */
    public int category = 0;

    /**
     * Asset folders of the bundled full-size images, indexed by category minus one; setCategory
     * reads only indices 3 to 7.
     */
    public static final String[] decorResourceDirs = {
            "BeautyDecors/Resource/Abs", "BeautyDecors/Resource/Pecs", "BeautyDecors/Resource/Arm",
            "BeautyDecors/Resource/EyeLash", "BeautyDecors/Resource/EyeShadow", "BeautyDecors/Resource/Contacts",
            "BeautyDecors/Resource/EyeBrow", "BeautyDecors/Resource/Blush"
    };
    /**
     * Asset folders of the thumbnails, indexed by category minus one; any category outside 1 to 8
     * falls back to index 0.
     */
    public static final String[] decorDirs = {
            "BeautyDecors/Abs", "BeautyDecors/Pecs", "BeautyDecors/Arm",
            "BeautyDecors/EyeLash", "BeautyDecors/EyeShadow", "BeautyDecors/Contacts",
            "BeautyDecors/EyeBrow", "BeautyDecors/Blush"
    };
    public String currentDir = DecorAdapter.decorDirs[0];
    public int itemCount = 0;
    /**
     * Starts at index 3 and is left unchanged by setCategory for categories 1 to 3 and unknown
     * values.
     */
    public String currentResourceDir = DecorAdapter.decorResourceDirs[3];
    /**
     * Host fragment; it supplies the context, resources, recycler view, sticker view and the
     * addSticker/insertSticker calls the click handler uses.
     */
    BeautyDecorFragment editor;

    private ArrayList<String> pathList = new ArrayList();
    /**
     * Asset paths of the bundled images; it holds only the free positions (6, or 8 for category
     * 6), which is why only isFreeItem positions read it.
     */
    ArrayList<String> localPathList = new ArrayList();
    /**
     * Positions whose download is running; binding reads it, so the spinner and hidden download
     * icon survive view recycling and rebinding.
     */
    HashSet<Integer> downloadingPositions = new HashSet();

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only DecorViewHolder.
        DecorViewHolder finalHolder = (DecorViewHolder) holder;
        Context context = editor.getContext();
        // With the fragment detached there is no context and the row is left exactly as the
        // recycled view had it.
        if (context != null) {
            // The prime badge is hidden for the two package families checked here, for users with
            // either the remove-ad or monthly prime flag, and for positions 0 to 2; every other
            // case shows it.
            if (!PackageNames.isOneS20Camera(editor.getContext().getPackageName()) && !PackageNames.isPhotoEditor(editor.getContext().getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(editor.getContext()).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(editor.getContext()).getBoolean("is_prime_month", false)) {
                    finalHolder.primeIcon.setVisibility(View.GONE);
                } else if (position < 3) {
                    finalHolder.primeIcon.setVisibility(View.GONE);
                } else {
                    finalHolder.primeIcon.setVisibility(View.VISIBLE);
                }
            } else {
                finalHolder.primeIcon.setVisibility(View.GONE);
            }

            String currentPath = pathList.get(position);
            // Glide failures are swallowed so the marks and click handler below are still bound.
            try {
                Glide.with(editor).load(Uri.parse("file:///android_asset/".concat(String.valueOf(currentPath)))).diskCacheStrategy(DiskCacheStrategy.ALL
                ).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon)
                        .into(finalHolder.decorImage);
            } catch (Exception e) {
            }

            boolean isDownloading = downloadingPositions.contains(position);
            // The download icon appears only when all three hold: the item is not bundled, no
            // download for it is running, and its file is not on disk.
            if ((!(isFreeItem(position)) && (!(isDownloading)) && (!(isResourceReady(context, position))))) {
                finalHolder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                finalHolder.downloadIcon.setVisibility(View.GONE);
            }

            if (isDownloading) {
                finalHolder.loadingView.start();
            } else {
                finalHolder.loadingView.stop();
            }
            // The listener captures position and finalHolder at bind time; every
            // notifyDataSetChanged rebinds the rows and replaces it.
            finalHolder.decorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Rate-dialog gate, using the same conditions as the prime badge plus a flag
                    // that defaults to true. On the very first gated tap the dialog is shown, the
                    // time stored, and the tap is consumed without applying anything.
                    if (!PackageNames.isOneS20Camera(editor.getContext().getPackageName()) && (!PackageNames.isPhotoEditor(editor.getContext().getPackageName())) && (!PreferenceManager.getDefaultSharedPreferences(editor.getContext()).getBoolean("is_remove_ad", false)) && (!PreferenceManager.getDefaultSharedPreferences(editor.getContext()).getBoolean("is_prime_month", false)) && (position >= 3) && (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true))) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                            RateDialogs.showPrimeRateDialog(context);
                            (PreferenceManager.getDefaultSharedPreferences(context).edit()).putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                            (PreferenceManager.getDefaultSharedPreferences(context).edit()).putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                            return;
                        }
                        // shownCount is a static counter on RateDialogs, shared by every adapter;
                        // it counts gated taps after the first dialog.
                        ++RateDialogs.shownCount;
                        if (RateDialogs.shownCount == 5) {
                            // On the fifth gated tap the dialog reappears only if more than 600
                            // seconds passed since the stored time; e.g. 300 seconds later the
                            // counter resets to 0 and the tap goes on to apply the item.
                            if (((System.currentTimeMillis() - (PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0L))) / 1000L) > 600L) {
                                RateDialogs.shownCount = 0;
                                RateDialogs.showPrimeRateDialog(context);
                                (PreferenceManager.getDefaultSharedPreferences(context).edit()).putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                (PreferenceManager.getDefaultSharedPreferences(context).edit()).putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                return;
                            }
                            RateDialogs.shownCount = 0;
                        }
                    }

                    // Three outcomes: bundled free item from assets, already downloaded item from
                    // disk, or a download for the rest.
                    if (isFreeItem(position)) {
                        // Selecting first and notifying the whole list moves the highlight before
                        // the stickers change.
                        DecorAdapter.this.selectedPosition = position;
                        DecorAdapter.this.notifyDataSetChanged();
                        DebugLog.log();
                        // Safe to index because isFreeItem limits position to the size of
                        // localPathList.
                        String path = DecorAdapter.this.localPathList.get(position);
                        Bitmap bitmap = DecorAdapter.this.loadAssetBitmap(path);
                        BeautyDecorFragment bdf = editor;

                        // The count comes from the sticker view itself; with no activity or
                        // sticker view it stays 0 and the add branch below runs.
                        int oldCount = 0;
                        if (bdf.activity != null && bdf.activity.stickerView != null) {
                            oldCount = bdf.activity.stickerView.getStickerCount();
                        }

                        // All counts are cleared because a new choice supersedes every earlier
                        // one; only the tapped position is set again.
                        Arrays.fill(DecorAdapter.this.stickerCounts, 0);
                        // Replace path: existing stickers get the new drawable and the option
                        // panel is refreshed; a null bitmap skips the swap but the old count is
                        // still recorded.
                        if (oldCount > 0) {
                            BeautyDecorFragment bdf1 = editor;
                            SelectionHelper.scrollToPosition(bdf1.recyclerView, position);
                            if (bitmap != null) {
                                if (bdf1.activity.stickerView != null) {
                                    bdf1.activity.stickerView.applyDrawable(new BitmapDrawable(bdf1.getResources(), bitmap), position);
                                    bdf1.showOptions();
                                    bdf1.refreshProgress();
                                }
                                if (bdf1.activity.rootLayout != null) {
                                    bdf1.activity.rootLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            // With oldCount 1 this value is 1 only briefly, since the oldCount ==
                            // 1 block below also runs and sets it to 2.
                            DecorAdapter.this.stickerCounts[position] = oldCount;
                            try {
                                // The stored flag marks whether the applied item lies past the
                                // first three positions, the same threshold as the prime badge.
                                if (position < 3) {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", false).apply();
                                } else {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", true).apply();
                                }
                            } catch (Exception e) {
                            }
                        }
                        // No stickers yet: a ready fragment gets two added stickers and a count of
                        // 2, otherwise one inserted sticker and a count of 1.
                        if (oldCount == 0) {
                            if (bdf.ready) {
                                bdf.addSticker(bitmap, position);
                                bdf.addSticker(bitmap, position);
                                DecorAdapter.this.stickerCounts[position] = 2;
                            } else {
                                bdf.insertSticker(bitmap, position);
                                DecorAdapter.this.stickerCounts[position] = 1;
                            }
                            try {
                                if (position < 3) {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", false).apply();
                                } else {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", true).apply();
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Runs after the replace block when exactly one sticker existed: a second
                        // is added, so the position ends at 2; e.g. oldCount 1 records 1, then 2.
                        if (oldCount == 1) {
                            if (bdf.ready) {
                                bdf.addSticker(bitmap, position);
                                DecorAdapter.this.stickerCounts[position] = 2;
                            } else {
                                bdf.insertSticker(bitmap, position);
                                DecorAdapter.this.stickerCounts[position] = 2;
                            }
                            try {
                                if (position < 3) {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", false).apply();
                                } else {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", true).apply();
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else if (isResourceReady(context, position)) {
                        DecorAdapter.this.selectedPosition = position;
                        DecorAdapter.this.notifyDataSetChanged();
                        DebugLog.log();
                        String path = null;
                        // The file path depends on category; for values outside 4 to 8 it stays
                        // null.
                        switch (category) {
                            case 4:
                                path = MakeupAssets.getEyeLashPath(context, position);
                                break;
                            case 5:
                                path = MakeupAssets.getEyeShadowPath(context, position);
                                break;
                            case 6:
                                path = MakeupAssets.getContactsPath(context, position);
                                break;
                            case 7:
                                path = MakeupAssets.getEyeBrowPath(context, position);
                                break;
                            case 8:
                                path = MakeupAssets.getBlushPath(context, position);
                                break;
                            default:
                                break;
                        }
                        // decodeFile yields null for a missing or unreadable file, in which case
                        // the replace block swaps nothing.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        BeautyDecorFragment bdf = editor;

                        int oldCount = 0;
                        if (bdf.activity != null && bdf.activity.stickerView != null) {
                            oldCount = bdf.activity.stickerView.getStickerCount();
                        }

                        Arrays.fill(DecorAdapter.this.stickerCounts, 0);
                        if (oldCount > 0) {
                            BeautyDecorFragment bdf1 = editor;
                            SelectionHelper.scrollToPosition(bdf1.recyclerView, position);
                            if (bitmap != null) {
                                if (bdf1.activity.stickerView != null) {
                                    bdf1.activity.stickerView.applyDrawable(new BitmapDrawable(bdf1.getResources(), bitmap), position);
                                    bdf1.showOptions();
                                    bdf1.refreshProgress();
                                }
                                if (bdf1.activity.rootLayout != null) {
                                    bdf1.activity.rootLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            DecorAdapter.this.stickerCounts[position] = oldCount;
                            try {
                                if (position < 3) {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", false).apply();
                                } else {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", true).apply();
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (oldCount == 0) {
                            if (bdf.ready) {
                                bdf.addSticker(bitmap, position);
                                bdf.addSticker(bitmap, position);
                                DecorAdapter.this.stickerCounts[position] = 2;
                            } else {
                                bdf.insertSticker(bitmap, position);
                                DecorAdapter.this.stickerCounts[position] = 1;
                            }
                            try {
                                if (position < 3) {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", false).apply();
                                } else {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", true).apply();
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (oldCount == 1) {
                            if (bdf.ready) {
                                bdf.addSticker(bitmap, position);
                                DecorAdapter.this.stickerCounts[position] = 2;
                            } else {
                                bdf.insertSticker(bitmap, position);
                                DecorAdapter.this.stickerCounts[position] = 2;
                            }
                            try {
                                if (position < 3) {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", false).apply();
                                } else {
                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", true).apply();
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Download branch, entered for non-free items not yet on disk.
                        DebugLog.log();
                        // Without a network the row is put back to its idle look: download icon
                        // shown, spinner stopped, highlight cleared, and a toast shown.
                        if (!AppHelper.isNetworkConnected(context)) {
                            finalHolder.downloadIcon.setVisibility(View.VISIBLE);
                            finalHolder.loadingView.stop();
                            try {
                                finalHolder.itemLayout.setBackgroundResource(0);
                            } catch (Exception e) {
                            }
                            ToastUtil.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            String url = null;
                            String dstDir = null;
                            String dstFileName = null;
                            String flag = null;
                            // Each category picks its own remote path table, target folder and
                            // preference key; category 6 has its own file-name table, the others
                            // share gifNames.
                            switch (category) {
                                case 4:
                                    url = MakeupAssets.eyeLashPaths[position];
                                    dstDir = MakeupAssets.getEyeLashDir(context);
                                    dstFileName = MakeupAssets.gifNames[position];
                                    flag = MakeupAssets.getPreferenceKey("EyeLash", position);
                                    break;
                                case 5:
                                    url = MakeupAssets.eyeShadowPaths[position];
                                    dstDir = MakeupAssets.getEyeShadowDir(context);
                                    dstFileName = MakeupAssets.gifNames[position];
                                    flag = MakeupAssets.getPreferenceKey("EyeShadow", position);
                                    break;
                                case 6:
                                    url = MakeupAssets.contactsPaths[position];
                                    dstDir = MakeupAssets.getContactsDir(context);
                                    dstFileName = MakeupAssets.contactsGifNames[position];
                                    flag = MakeupAssets.getPreferenceKey("Contacts", position);
                                    break;
                                case 7:
                                    url = MakeupAssets.eyeBrowPaths[position];
                                    dstDir = MakeupAssets.getEyeBrowDir(context);
                                    dstFileName = MakeupAssets.gifNames[position];
                                    flag = MakeupAssets.getPreferenceKey("EyeBrow", position);
                                    break;
                                case 8:
                                    url = MakeupAssets.blushPaths[position];
                                    dstDir = MakeupAssets.getBlushDir(context);
                                    dstFileName = MakeupAssets.gifNames[position];
                                    flag = MakeupAssets.getPreferenceKey("Blush", position);
                                    break;
                                default:
                                    break;
                            }
                            DebugLog.log();
                            DebugLog.log();
                            DebugLog.log();
                            DebugLog.log();
                            // Any missing value, as for a category outside 4 to 8, produces an
                            // error toast and the same idle look instead of a download.
                            if ((url == null) || (dstDir == null) || (dstFileName == null) || (flag == null)) {
                                if (context != null) {
                                    ToastUtil.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                                }
                                finalHolder.downloadIcon.setVisibility(View.VISIBLE);
                                finalHolder.loadingView.stop();
                                try {
                                    finalHolder.itemLayout.setBackgroundResource(0);
                                } catch (Exception e) {
                                }
                            } else {
                                // The target folder is created before the dialog is shown; the
                                // result of mkdirs is not checked.
                                File file = new File(dstDir);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                // Captured so onSuccess can tell whether the user switched
                                // category while the file was loading.
                                final int downloadCategory = category;
                                ResourceDownloadDialog.showResourceDownloadDialog(context, url, dstDir, dstFileName, flag, new DownloadListener() {
                                    @Override
                                    public final void onStart() {
                                        finalHolder.downloadIcon.setVisibility(View.GONE);
                                        finalHolder.loadingView.start();
                                        // Recording the position here is what makes later rebinds
                                        // keep the spinner running.
                                        DecorAdapter.this.downloadingPositions.add(position);
                                    }

                                    @Override
                                    public final void onSuccess() {
                                        // Removal comes first so a rebind from the notify calls
                                        // below no longer shows the spinner.
                                        DecorAdapter.this.downloadingPositions.remove(position);
                                        finalHolder.downloadIcon.setVisibility(View.GONE);
                                        finalHolder.loadingView.stop();

                                        try {
                                            finalHolder.itemLayout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
                                        } catch (Exception e) {
                                        }

                                        // A fragment that exists but is hidden keeps the file on
                                        // disk without applying it.
                                        if ((DecorAdapter.this.editor != null) && (!DecorAdapter.this.editor.isVisible())) {
                                            return;
                                        }
                                        // If the category changed since the download started, the
                                        // file stays on disk but is not applied.
                                        if (DecorAdapter.this.category != downloadCategory) {
                                            return;
                                        }
                                        String path = null;
                                        // Resolves the path from the current category, which
                                        // equals downloadCategory after the check above.
                                        switch (DecorAdapter.this.category) {
                                            case 4:
                                                path = MakeupAssets.getEyeLashPath(context, position);
                                                break;
                                            case 5:
                                                path = MakeupAssets.getEyeShadowPath(context, position);
                                                break;
                                            case 6:
                                                path = MakeupAssets.getContactsPath(context, position);
                                                break;
                                            case 7:
                                                path = MakeupAssets.getEyeBrowPath(context, position);
                                                break;
                                            case 8:
                                                path = MakeupAssets.getBlushPath(context, position);
                                                break;
                                            default:
                                                break;
                                        }

                                        DebugLog.log();
                                        DebugLog.log();
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        BeautyDecorFragment bdf = DecorAdapter.this.editor;

                                        int oldCount = 0;
                                        if (bdf.activity != null && bdf.activity.stickerView != null) {
                                            oldCount = bdf.activity.stickerView.getStickerCount();
                                        }

                                        // The apply steps repeat the ones used for free and
                                        // downloaded items, with the same counts.
                                        Arrays.fill(DecorAdapter.this.stickerCounts, 0);
                                        if (oldCount > 0) {
                                            BeautyDecorFragment bdf1 = DecorAdapter.this.editor;
                                            SelectionHelper.scrollToPosition(bdf1.recyclerView, position);
                                            if (bitmap != null) {
                                                if (bdf1.activity.stickerView != null) {
                                                    bdf1.activity.stickerView.applyDrawable(new BitmapDrawable(bdf1.getResources(), bitmap), position);
                                                    bdf1.showOptions();
                                                    bdf1.refreshProgress();
                                                }
                                                if (bdf1.activity.rootLayout != null) {
                                                    bdf1.activity.rootLayout.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            DecorAdapter.this.stickerCounts[position] = oldCount;
                                            try {
                                                if (position < 3) {
                                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", false).apply();
                                                } else {
                                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", true).apply();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        if (oldCount == 0) {
                                            if (bdf.ready) {
                                                bdf.addSticker(bitmap, position);
                                                bdf.addSticker(bitmap, position);
                                                DecorAdapter.this.stickerCounts[position] = 2;
                                            } else {
                                                bdf.insertSticker(bitmap, position);
                                                DecorAdapter.this.stickerCounts[position] = 1;
                                            }
                                            try {
                                                if (position < 3) {
                                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", false).apply();
                                                } else {
                                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", true).apply();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        if (oldCount == 1) {
                                            if (bdf.ready) {
                                                bdf.addSticker(bitmap, position);
                                                DecorAdapter.this.stickerCounts[position] = 2;
                                            } else {
                                                bdf.insertSticker(bitmap, position);
                                                DecorAdapter.this.stickerCounts[position] = 2;
                                            }
                                            try {
                                                if (position < 3) {
                                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", false).apply();
                                                } else {
                                                    (PreferenceManager.getDefaultSharedPreferences(DecorAdapter.this.editor.getContext()).edit()).putBoolean("is_prime_beauty_item", true).apply();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }

                                        // Only the previous and new rows are refreshed, moving the
                                        // highlight without rebinding the whole list.
                                        int oldPosition = DecorAdapter.this.selectedPosition;
                                        DecorAdapter.this.notifyItemChanged(oldPosition);
                                        DecorAdapter.this.selectedPosition = position;
                                        DecorAdapter.this.notifyItemChanged(DecorAdapter.this.selectedPosition);
                                    }

                                    @Override
                                    public final void onFailure() {
                                        // The row returns to its idle look so the download can be
                                        // retried by tapping again.
                                        DecorAdapter.this.downloadingPositions.remove(position);
                                        finalHolder.downloadIcon.setVisibility(View.VISIBLE);
                                        finalHolder.loadingView.stop();
                                        try {
                                            finalHolder.itemLayout.setBackgroundResource(0);
                                        } catch (Exception e) {
                                        }
                                    }
                                }, DecorAdapter.this.editor.getActivity());
                            }
                        }
                    }
                    switch (category) {
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        default:
                    }
                }
            });
            // Highlight comes only from selectedPosition, so recycled views lose a stale highlight
            // on rebind.
            if (position == selectedPosition) {
                try {
                    finalHolder.itemLayout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
                } catch (Exception e) {
                }
            } else {
                try {
                    finalHolder.itemLayout.setBackgroundResource(0);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The adapter reports zero items until setCategory fills it.
     */
    public DecorAdapter(BeautyDecorFragment editor) {
        this.editor = editor;
    }

    /**
     * Categories 1 to 3 update only the thumbnail folder; 4 to 8 update both folders; anything
     * else uses the first thumbnail folder.
     */
    public final void setCategory(int category) {
        this.category = category;
        switch (category) {
            case 1:
                currentDir = DecorAdapter.decorDirs[0];
                break;
            case 2:
                currentDir = DecorAdapter.decorDirs[1];
                break;
            case 3:
                currentDir = DecorAdapter.decorDirs[2];
                break;
            case 4:
                currentDir = DecorAdapter.decorDirs[3];
                currentResourceDir = DecorAdapter.decorResourceDirs[3];
                break;
            case 5:
                currentDir = DecorAdapter.decorDirs[4];
                currentResourceDir = DecorAdapter.decorResourceDirs[4];
                break;
            case 6:
                currentDir = DecorAdapter.decorDirs[5];
                currentResourceDir = DecorAdapter.decorResourceDirs[5];
                break;
            case 7:
                currentDir = DecorAdapter.decorDirs[6];
                currentResourceDir = DecorAdapter.decorResourceDirs[6];
                break;
            case 8:
                currentDir = DecorAdapter.decorDirs[7];
                currentResourceDir = DecorAdapter.decorResourceDirs[7];
                break;
            default:
                currentDir = DecorAdapter.decorDirs[0];
                break;
        }
        // Without a fragment or context only the category and folders change; the count,
        // stickerCounts and both lists keep their previous contents.
        if ((editor != null) && (editor.getContext() != null)) {
            int itemCount;
            // Item counts: 12 for categories 4 and 5, 22 for 6, 18 for 7, 14 for 8, and 0 for the
            // rest.
            switch (this.category) {
                case 4:
                case 5:
                    itemCount = 12;
                    break;
                case 6:
                    itemCount = 22;
                    break;
                case 7:
                    itemCount = 18;
                    break;
                case 8:
                    itemCount = 14;
                    break;
                case 1:
                case 2:
                case 3:
                default:
                    itemCount = 0;
                    break;
            }
            this.itemCount = itemCount;
            // A fresh array drops the counts of the previous category.
            stickerCounts = new int[this.itemCount];
            pathList.clear();
            for (int i = 0; i < this.itemCount; i++) {
                pathList.add(currentDir + File.separator + MakeupAssets.gifFileNames[i]);
            }
            this.notifyDataSetChanged();
            // For category 6 the entries at 16 and 17 move to the front; e.g. of 22 paths, those
            // two become positions 0 and 1 and the former 0 to 15 shift to 2 to 17.
            if (category == 6) {
                String first = pathList.get(16);
                String second = pathList.get(17);
                pathList.remove(first);
                pathList.remove(second);
                pathList.add(0, first);
                pathList.add(1, second);
            }
            new StringBuilder("pathLists: ").append(pathList.toString());
            DebugLog.log();

            // The bundled count matches isFreeItem: 8 for category 6, otherwise 6.
            int localCount = 0;
            if (this.category == 6) {
                localCount = 8;
            } else {
                localCount = 6;
            }
            localPathList.clear();
            for (int i = 0; i < localCount; i++) {
                localPathList.add(currentResourceDir + File.separator + MakeupAssets.defaultGifNames[i]);
            }
            // Mirrors the thumbnail reorder, moving the last two bundled entries to positions 0
            // and 1 so they stay aligned with the thumbnails moved to the front.
            if (category == 6) {
                String first = localPathList.get(6);
                String second = localPathList.get(7);
                localPathList.remove(first);
                localPathList.remove(second);
                localPathList.add(0, first);
                localPathList.add(1, second);
            }
            new StringBuilder("localPathLists: ").append(localPathList.toString());
            DebugLog.log();
        }
    }

    /**
     * Free positions are 0 to 7 for category 6 and 0 to 5 otherwise; e.g. position 7 is free in
     * category 6 but not in category 4.
     */
    public final boolean isFreeItem(int position) {
        if (category == 6) {
            return position < 8;
        }
        return position < 6;
    }

    /**
     * Asks MakeupAssets whether the file for position i is present, using the application context;
     * categories other than 4 to 8 count as ready, and any exception counts as not ready.
     */
    private boolean isResourceReady(Context mContext, int i) {
        try {
            boolean isReady = false;
            switch (category) {
                case 4:
                    isReady = MakeupAssets.isEyeLashReady(mContext.getApplicationContext(), i);
                    break;
                case 5:
                    isReady = MakeupAssets.isEyeShadowReady(mContext.getApplicationContext(), i);
                    break;
                case 6:
                    isReady = MakeupAssets.isContactsReady(mContext.getApplicationContext(), i);
                    break;
                case 7:
                    isReady = MakeupAssets.isEyeBrowReady(mContext.getApplicationContext(), i);
                    break;
                case 8:
                    isReady = MakeupAssets.isBlushReady(mContext.getApplicationContext(), i);
                    break;
                case 1:
                case 2:
                case 3:
                default:
                    isReady = true;
                    break;
            }
            return isReady;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public final int getItemCount() {
        // The value set by setCategory, 0 before it runs.
        return itemCount;
    }

    /**
     * Opens the asset through the fragment's resources and decodes it; an IOException yields null,
     * which the click handler treats as having no bitmap to swap in.
     */
    private Bitmap loadAssetBitmap(String path) {
        try {
            InputStream stream = editor.getResources().getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_beauty_decor, parent, false);
        return new DecorViewHolder(view);
    }

    /**
     * Caches the five views of a row once, so binding and the download callbacks update them
     * without looking them up again.
     */
    static final class DecorViewHolder extends RecyclerView.ViewHolder {
        ImageView decorImage;
        View itemLayout;
        ImageView downloadIcon;
        RotateLoading loadingView;
        ImageView primeIcon;

        public DecorViewHolder(View itemView) {
            super(itemView);
            decorImage = (ImageView) itemView.findViewById(R.id.iv_decor);
            itemLayout = itemView.findViewById(R.id.layout);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download);
            loadingView = (RotateLoading) itemView.findViewById(R.id.loading);
            primeIcon = (ImageView) itemView.findViewById(R.id.prime_icon);
        }
    }
}
