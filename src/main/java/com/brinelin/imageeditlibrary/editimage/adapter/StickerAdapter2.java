/*
 * Shows ten sticker-pack tabs in a RecyclerView and, when one is tapped, loads that pack into the
 * owning StickerFragment, downloading it first if needed. Position 0 is a built-in pack addressed
 * through categoryPaths. Positions 1 to 9 are zip archives: OkGo fetches them from downloadUrls
 * into the app's files directory, unzipSticker checks and extracts them into stickerPath, and the
 * resulting folder is passed to fragment.loadSticker. A pack counts as installed when its default
 * SharedPreferences key is non-null and its folder exists. The per-pack downloading flags,
 * selectedIndex and selectedPath are shared by onBindViewHolder, the click handler, the download
 * callbacks and the dialog's close button, and the callbacks on their normal paths request a
 * rebind so the spinner, badge and highlight are redrawn from that state.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.base.common.loading.RotateLoading;
import com.base.common.media.AppHelper;
import com.base.common.media.CryptoUtil;
import com.base.common.media.TimingReporter;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Row position is the single index that ties the pieces together: the entry in tabIcons and in
 * downloadUrls, the OkGo request tag, and the case number in both switches all use it. These
 * orders must therefore stay aligned. Reordering one array without the others would attach the
 * wrong archive, key or folder to a tab.
 */
public  final class StickerAdapter2
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only row 0 of the click handler reads this array. Its single entry is passed to
     * fragment.loadSticker exactly as written, without the stickerPath prefix that downloaded
     * packs get.
     */
    public static final String[] categoryPaths = {"stickers/watermark" };
    private File stickerDir;
    private Context context;
    /**
     * Index of the highlighted row; onBindViewHolder gives the selected background to this row
     * only. A successful load sets it to the tapped row, and a failed or closed download sets it
     * back to 0.
     */
    public int selectedIndex = 0;
    /**
     * Path last passed to fragment.loadSticker, or empty after a repeat tap. It starts equal to
     * categoryPaths[0], so the first tap on row 0 empties it instead of loading. For downloaded
     * packs it holds the absolute folder path, which is what the toggle checks compare against.
     */
    public String selectedPath = "stickers/watermark";
    private StickerFragment fragment;
    /**
     * Folder that archives are extracted into, filesDir/PhotoEditor/Sticker. The tap and success
     * code expect each pack to unpack into a subfolder here named heart_love, diary_love, wave,
     * emojis, face, glass, heart, shines or stars.
     */
    private final String stickerPath;

    /**
     * Row icons in display order. The array length of ten is the item count, and index i matches
     * downloadUrls[i] and case i of both switches. Each download dialog uses the same drawable as
     * its logo.
     */
    private int[] tabIcons = {R.drawable.ic_tab_watermark, R.drawable.ic_tab_heart_love, R.drawable.ic_tab_diary_love,
            R.drawable.ic_tab_wave, R.drawable.ic_tab_emojis, R.drawable.ic_tab_face, R.drawable.ic_tab_glass,
            R.drawable.ic_tab_heart, R.drawable.ic_tab_shines, R.drawable.ic_tab_stars};

    /**
     * Nine flags, one per downloadable pack, in row order 1 to 9. Each is set when its download
     * starts and cleared on success, error or close. onBindViewHolder reads a flag only while the
     * pack's preference key is null, to decide whether the row's spinner runs. The flags are plain
     * fields, so a new adapter starts with all of them false.
     */
    private boolean heartLoveDownloading;
    private boolean diaryLoveDownloading;
    private boolean waveDownloading;
    private boolean emojiDownloading;
    private boolean faceDownloading;
    private boolean glassDownloading;
    private boolean heartDownloading;
    private boolean shinesDownloading;
    private boolean starsDownloading;
    /**
     * Common prefix of the pack URLs, computed once when the adapter is built by
     * CryptoUtil.decrypt. Archive names are appended to it directly, with no separator added here.
     */
    private final String baseUrl = CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ1k1eG1Eqrromf9i6KMZpyQ");
    /**
     * Read by row position when a request starts. Entry 0 is never requested, because row 0
     * returns in the click handler before any download code runs. Entries 1 to 9 name the archive
     * for the matching tab.
     */
    public String[] downloadUrls = { "null", baseUrl + "heart_love.zip", baseUrl + "diary_love.zip", baseUrl + "wave.zip",
            baseUrl + "emojis.zip", baseUrl + "face.zip", baseUrl + "glass.zip",
            baseUrl + "heart.zip", baseUrl + "shines.zip", baseUrl + "stars.zip"};

    /**
     * Requires an attached fragment: the Activity is preferred as the context, getContext() is the
     * fallback, and the context is dereferenced right away for getFilesDir(). The stored context
     * is used later for preferences, dialogs, the network check and toasts.
     */
    public StickerAdapter2(final StickerFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        if (this.context == null) {
            this.context = fragment.getContext();
        }

        // Built from the internal files directory, giving <filesDir>/PhotoEditor/Sticker.
        // Downloaded zips are written one level up, in <filesDir>/PhotoEditor, and deleted after
        // extraction, so an archive never sits inside the extraction folder.
        this.stickerPath = context.getFilesDir() + File.separator + "PhotoEditor" + File.separator + "Sticker";
        stickerDir = new File(stickerPath);

        // Created up front so unzipSticker has a real destination whose canonical path it can
        // compute. mkdirs also creates the PhotoEditor parent that FileCallback saves archives
        // into. If the folder is deleted later, onBindViewHolder clears every pack's preference
        // key.
        if (stickerDir != null && !stickerDir.exists()) {
            stickerDir.mkdirs();
        }
    }

    /**
     * Fixed at ten, the length of tabIcons. Rows are never added or removed, so
     * notifyDataSetChanged and notifyItemChanged only redraw existing rows.
     */
    @Override
    public final int getItemCount() {
        return tabIcons.length;
    }

    /**
     * Extracts zipPath into destPath in two passes. The first pass resolves every entry name
     * against destDir and throws an IOException, before anything is written, if any entry lands
     * outside destPath. Only after every entry passes does ZipUtils.unzipFile write the files.
     * Callers run this before saving the pack's preference, so a rejected or unreadable archive is
     * never recorded as installed.
     */
    private static void unzipSticker(final String zipPath, final String destPath) throws IOException {
        File destDir = new File(destPath);
        // The canonical form collapses .. segments and resolves symbolic links, so the prefix
        // comparison below works on real locations rather than on how the names are spelled.
        String destCanonical = destDir.getCanonicalPath();
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                // Example: with destCanonical /x/Sticker, the entry heart/a.png resolves to
                // /x/Sticker/heart/a.png and passes, while ../b.png resolves to /x/b.png and makes
                // the whole archive fail.
                String target = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                // The separator is appended before startsWith so that a sibling such as
                // /x/StickerOther is not taken for a child of /x/Sticker. An entry that resolves
                // to the folder itself, such as a bare directory entry, is accepted.
                if (!target.equals(destCanonical) && !target.startsWith(destCanonical + File.separator)) {
                    throw new IOException("Zip entry outside of target directory: " + target);
                }
            }
        } finally {
            // Closed in finally so the file handle is released whether an entry is rejected or
            // reading fails. ZipUtils opens the archive again on its own, by path.
            zip.close();
        }
        // Reached only after every entry has passed the check. Any IOException raised during
        // extraction propagates to the caller's catch block.
        ZipUtils.unzipFile(zipPath, destPath);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int position) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself. The int
        // parameter, named position here, is really the view type, and it is ignored because every
        // row uses the same layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_sticker_type_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's inner
        // ViewHolder.
        final ViewHolder viewHolder = (ViewHolder) holder;
            // Set on every bind along with everything else, since a holder may be reused for any
            // row.
            viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        try {
            // Icons are local drawables loaded through Glide with a placeholder. Any exception
            // raised while starting the load is ignored, so the highlight, badge and spinner below
            // are still bound.
            Glide.with(fragment)
               .load(tabIcons[position])
               .diskCacheStrategy(DiskCacheStrategy.ALL)
               .fitCenter()
               .placeholder(R.drawable.sticker_place_holder_icon)
               .into(viewHolder.icon);
        } catch (Exception e) {
        }

        // Both branches set the background because a recycled holder may still carry the highlight
        // from another position. Resource 0 removes the background.
        if (selectedIndex == position) {
            viewHolder.stickerItemLayout
                   .setBackgroundResource(R.drawable.shape_filter_item_bg_sticker);
        } else {
            viewHolder.stickerItemLayout.setBackgroundResource(0);
        }

        // sticker folder was removed: forget all downloaded packs
        if (stickerDir != null && !stickerDir.exists()) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.progressBar.stop();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart_love", null).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("diary_love", null).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wave", null).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emoji", null).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("face", null).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glass", null).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart", null).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shines", null).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stars", null).apply();
        }

        // Picks the badge and spinner from two inputs: the pack's preference key, where non-null
        // means installed, and its downloading flag. Installed packs hide both. Uninstalled packs
        // show the download badge, and the spinner runs only while that pack's flag is set.
        switch (position) {
            // Row 0 is the built-in pack, so it never shows a badge or spinner.
            case 0: {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.progressBar.stop();
                viewHolder.downloadIcon.setVisibility(View.GONE);
                break;
            }
            // Row 1, key heart_love. Only the preference is checked here; whether the folder
            // exists is checked again when the row is tapped.
            case 1: {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("heart_love", null) != null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressBar.stop();
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    // Visibility and start or stop are set together in both branches because the
                    // holder may have been bound to a row in the other state.
                    if (heartLoveDownloading) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.start();
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.stop();
                    }

                    // Shown whether or not a download is running. The tap handler hides the badge
                    // when a download starts, but a rebind during that download shows it again
                    // beside the spinner.
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Row 2, key diary_love; the same installed-or-downloading decision as row 1.
            case 2: {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("diary_love", null) != null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressBar.stop();
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (diaryLoveDownloading) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.start();
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.stop();
                    }

                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Row 3, key wave; the spinner depends on waveDownloading while the key is null.
            case 3: {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("wave", null) != null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressBar.stop();
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (waveDownloading) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.start();
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.stop();
                    }

                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Row 4 reads the key emoji, while its folder and archive are named emojis. The bind,
            // click, success, error and close code all use emoji as the key, so they must stay
            // consistent with one another.
            case 4: {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("emoji", null) != null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressBar.stop();
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (emojiDownloading) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.start();
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.stop();
                    }

                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Row 5, key face; the badge stays visible until the success handler writes the key.
            case 5: {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("face", null) != null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressBar.stop();
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (faceDownloading) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.start();
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.stop();
                    }

                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Row 6, key glass, driven by glassDownloading while the pack is not installed.
            case 6: {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("glass", null) != null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressBar.stop();
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (glassDownloading) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.start();
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.stop();
                    }

                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Row 7, key heart. This key is distinct from heart_love on row 1.
            case 7: {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("heart", null) != null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressBar.stop();
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (heartDownloading) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.start();
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.stop();
                    }

                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Row 8, key shines; the spinner follows shinesDownloading.
            case 8: {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("shines", null) != null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressBar.stop();
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (shinesDownloading) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.start();
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.stop();
                    }

                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Row 9, key stars, the last downloadable pack and the last index of tabIcons and
            // downloadUrls.
            case 9: {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("stars", null) != null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressBar.stop();
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    if (starsDownloading) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.start();
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.stop();
                    }

                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
        }

        // A new listener is created on every bind and captures this bind's position and holder.
        // Downloads started from it write to that captured holder directly and then rely on the
        // later notify call to bring whichever row the holder now shows back in line with adapter
        // state.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Every case ends in return. Each downloadable case first tries to load an
                // installed pack; otherwise it starts a download when the network is up, or shows
                // a toast when it is not.
                switch (position) {
                    case 0: {
                        // The highlight moves before the toggle decision, so even a repeat tap
                        // that empties selectedPath keeps row 0 highlighted.
                        selectedIndex = position;
                        notifyDataSetChanged();

                        // Toggle trace: with selectedPath at its initial value stickers/watermark,
                        // the first tap empties it without loading. The second tap loads the pack
                        // and stores the path again.
                        String path = categoryPaths[position];
                        if (selectedPath.equals(path)) {
                            selectedPath = "";
                        } else {
                            fragment.loadSticker(path, position);
                            selectedPath = path;
                        }
                        return;
                    }
                    case 1: {
                        // An installed pack needs both a non-null preference and its extracted
                        // folder. If either is missing, the tap falls through to a fresh download,
                        // which extracts the pack again and rewrites the key.
                        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("heart_love", null);
                        File file = new File(stickerPath + File.separator + "heart_love");
                        if (file.exists() && path != null) {
                            heartLoveDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // Same toggle as row 0, but keyed on the absolute folder path. A
                            // second tap on the loaded pack only empties selectedPath, and a third
                            // tap loads it again.
                            if (selectedPath.equals(file.getAbsolutePath())) {
                                selectedPath = "";
                            } else {
                                fragment.loadSticker(file.getAbsolutePath(), position);
                                selectedPath = file.getAbsolutePath();
                            }
                            return;
                        }

                        // Connectivity is checked only at tap time; a failure during the transfer
                        // is handled by onError below.
                        if (AppHelper.isNetworkConnected(context)) {
                            // Set before any UI work, so any rebind that happens during the
                            // download shows this row's spinner.
                            heartLoveDownloading = true;

                            // The captured row is updated directly, without a rebind: the spinner
                            // starts and the badge is hidden.
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.start();
                            viewHolder.downloadIcon.setVisibility(View.GONE);

                            // A two-slot array, because the anonymous callback can only capture
                            // effectively final locals but still has to record the end time. Slot
                            // 0 holds the start and slot 1 the finish, and their difference is
                            // reported on success. Example: a start at 1000 ms and a finish at
                            // 4200 ms report 3200.
                            final long[] timings = new long[2];

                            // Each tap builds its own dialog from dialog_base_download. The
                            // callbacks below capture the logo, close button, content text and
                            // numeric progress bar.
                            View dialogView = View.inflate(context, R.layout.dialog_base_download, null);
                            final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
                            final ImageView close = (ImageView) dialogView.findViewById(R.id.close);
                            final MarqueeTextView content = (MarqueeTextView) dialogView.findViewById(R.id.content);
                            final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
                            logo.setImageResource(R.drawable.ic_tab_heart_love);

                            // A plain Dialog with a transparent window background, so only the
                            // inflated layout's own drawing is visible.
                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            // Looks up the framework title divider by name at runtime. When the
                            // dialog has no such view, divider is null and recolouring is skipped.
                            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = dialog.findViewById(dividerId);
                            if (divider != null) {
                                divider.setBackgroundColor(Color.TRANSPARENT);
                            }

                            // Taken just before the request is queued, so the reported time covers
                            // connection setup and the whole transfer.
                            timings[0] = System.currentTimeMillis();

                            // The archive is saved as heart_love.zip in <filesDir>/PhotoEditor,
                            // the parent of stickerPath.
                            FileCallback request = new FileCallback(context.getFilesDir().getAbsolutePath() + File.separator + "PhotoEditor", "heart_love.zip") {
                                @Override
                                public void onSuccess(Response<File> response) {
                                    // On an unsuccessful response nothing below runs: the dialog
                                    // stays open and the row's flag and spinner are left as they
                                    // are.
                                    if (!response.isSuccessful()) {
                                        return;
                                    }

                                    timings[1] = System.currentTimeMillis();
                                    // Reports using fragment.getContext() rather than the
                                    // adapter's stored context.
                                    TimingReporter.reportDownloadTime(fragment.getContext(), timings[1] - timings[0]);

                                    try {
                                        // Extraction runs first. If the archive is rejected or
                                        // unreadable, the exception skips the preference write,
                                        // row reset, rebind and load below, and control goes to
                                        // the dialog dismissal after the catch.
                                        unzipSticker(response.body().getAbsolutePath(), stickerPath);

                                        // The value saved is the zip's own path, and that zip is
                                        // deleted a few lines later. Readers only test the key for
                                        // null, so the stored path is never used as a location.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart_love", response.body().getAbsolutePath()).apply();

                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar.stop();

                                        // The archive is removed once it has been extracted; only
                                        // the folder under stickerPath is used from here on.
                                        if (response.body() != null && response.body().exists()) {
                                            response.body().delete();
                                        }

                                        heartLoveDownloading = false;

                                        // Selection and rebind come before the load, so the
                                        // highlight and the hidden badge are drawn for the newly
                                        // installed pack.
                                        selectedIndex = position;
                                        notifyDataSetChanged();

                                        // Expects the archive to have unpacked into a folder named
                                        // heart_love under stickerPath, the same name the tap
                                        // handler checks for before loading.
                                        File dir = new File(stickerPath + File.separator + "heart_love");
                                        fragment.loadSticker(dir.getAbsolutePath(), position);
                                        selectedPath = dir.getAbsolutePath();
                                    } catch (Exception e) {
                                        //do nothing
                                    }

                                    // Kept in its own try after the extraction block, so the
                                    // dialog is dismissed whether or not extraction succeeded. Any
                                    // exception from dismiss is ignored.
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);

                                    // The dialog stays open with this message, because onError
                                    // does not dismiss it; the user closes it with the close
                                    // button.
                                    content.setText("The server is busy, please try later");

                                    // Cancels any OkGo request tagged with this row's position,
                                    // which is the same tag set when the request was executed.
                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    // Clearing the key means the next tap starts a fresh download
                                    // instead of trying to load a partial pack.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart_love", null).apply();
                                    // The highlight index falls back to row 0, but only this row
                                    // is rebound below, so row 0 shows the highlight at its next
                                    // bind.
                                    selectedIndex = 0;

                                    // Removes whatever partial archive the failed transfer left
                                    // behind.
                                    if (response.body() != null && response.body().exists()) {
                                        response.body().delete();
                                    }

                                    heartLoveDownloading = false;

                                    // Rebinds only this row. With the key null and the flag false,
                                    // the bind stops the spinner and shows the badge.
                                    StickerAdapter2.this.notifyItemChanged(position);
                                }

                                @Override
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    // Percent of bytes received, rounded to the nearest whole
                                    // number. Example: 512 of 2048 bytes is 0.25, times 100 gives
                                    // 25. For 2047 of 2048 the value is 99.95, so the bar shows
                                    // 100 while the text still reads Downloading.
                                    int p = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                                    progressBar.setProgress(p);

                                    // The text changes to Downloaded only when the received size
                                    // exactly equals the total.
                                    if (progress.currentSize == progress.totalSize) {
                                        content.setText("Downloaded");
                                    } else {
                                        content.setText("Downloading");
                                    }
                                }
                            };
                            ((GetRequest) OkGo.get(downloadUrls[position]).tag(position)).execute(request);

                            // Because the dialog is made non-cancelable below, this button is the
                            // user's only way to dismiss it. It cancels the request and resets the
                            // row like onError does, but does not delete a partial archive.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart_love", null).apply();
                                    // As in onError, row 0 shows the highlight only after a later
                                    // rebind reaches it.
                                    selectedIndex = 0;

                                    heartLoveDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }
                            });

                            // The window attributes are read and overridden after show and then
                            // written back with setAttributes. For example, 330 dp at a density of
                            // 3.0 is 990 px wide, and the height wraps the layout.
                            try {
                                dialog.show();

                                android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                lp.width = Math.round(ConvertUtils.dp2px(330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER_VERTICAL;

                                // The back key and touches outside the dialog cannot dismiss it,
                                // so it closes only through the close button or the success
                                // handler.
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                                //do nothing
                            }
                        } else {
                            // Without a network only a toast appears; no flag, preference,
                            // selection or row state changes.
                            try {
                                ToastUtil.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        return;
                    }
                    case 2: {
                        // Row 2 is installed only when the diary_love key is set and the
                        // diary_love folder exists under stickerPath.
                        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("diary_love", null);
                        File file = new File(stickerPath + File.separator + "diary_love");
                        if (file.exists() && path != null) {
                            diaryLoveDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // A repeat tap on the loaded diary_love folder empties selectedPath
                            // without calling the fragment; the next tap loads it again.
                            if (selectedPath.equals(file.getAbsolutePath())) {
                                selectedPath = "";
                            } else {
                                fragment.loadSticker(file.getAbsolutePath(), position);
                                selectedPath = file.getAbsolutePath();
                            }

                            return;
                        }

                        // Same download flow as row 1, with diary_love names throughout and
                        // diaryLoveDownloading as the flag.
                        if (AppHelper.isNetworkConnected(context)) {
                            diaryLoveDownloading = true;

                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.start();
                            viewHolder.downloadIcon.setVisibility(View.GONE);

                            // Slot 0 is written just before the request and slot 1 on success. For
                            // example, 2500 and 9100 report 6600 ms.
                            final long[] timings = new long[2];

                            View dialogView = View.inflate(context, R.layout.dialog_base_download, null);
                            final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
                            final ImageView close = (ImageView) dialogView.findViewById(R.id.close);
                            final MarqueeTextView content = (MarqueeTextView) dialogView.findViewById(R.id.content);
                            final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
                            // The dialog logo matches this row's tab icon.
                            logo.setImageResource(R.drawable.ic_tab_diary_love);

                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = dialog.findViewById(dividerId);
                            if (divider != null) {
                                divider.setBackgroundColor(Color.TRANSPARENT);
                            }

                            timings[0] = System.currentTimeMillis();

                            // The archive lands at <filesDir>/PhotoEditor/diary_love.zip before
                            // extraction.
                            FileCallback request = new FileCallback(context.getFilesDir().getAbsolutePath() + File.separator + "PhotoEditor", "diary_love.zip") {
                                @Override
                                public void onSuccess(Response<File> response) {
                                    // Any response that is not successful leaves the dialog and
                                    // row state untouched.
                                    if (!response.isSuccessful()) {
                                        return;
                                    }

                                    timings[1] = System.currentTimeMillis();
                                    TimingReporter.reportDownloadTime(fragment.getContext(), timings[1] - timings[0]);

                                    try {
                                        // Must succeed before the diary_love key is written; if it
                                        // throws, the catch below skips everything up to the
                                        // dismissal.
                                        unzipSticker(response.body().getAbsolutePath(), stickerPath);

                                        // Only the key's non-null state is read later, since the
                                        // zip whose path is stored here is deleted right after.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("diary_love", response.body().getAbsolutePath()).apply();

                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar.stop();

                                        if (response.body() != null && response.body().exists()) {
                                            response.body().delete();
                                        }

                                        diaryLoveDownloading = false;

                                        selectedIndex = position;
                                        notifyDataSetChanged();

                                        // The success path loads the freshly extracted diary_love
                                        // folder directly instead of waiting for a second tap, and
                                        // records it as selectedPath.
                                        File dir = new File(stickerPath + File.separator + "diary_love");
                                        fragment.loadSticker(dir.getAbsolutePath(), position);
                                        selectedPath = dir.getAbsolutePath();
                                    } catch (Exception e) {
                                        //do nothing
                                    }

                                    // Dismissal runs after the extraction block whether that block
                                    // finished or threw.
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);

                                    // The message replaces the status text and the dialog stays
                                    // open until the close button is used.
                                    content.setText("The server is busy, please try later");

                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    // Clearing diary_love makes the next tap download again.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("diary_love", null).apply();
                                    selectedIndex = 0;

                                    if (response.body() != null && response.body().exists()) {
                                        response.body().delete();
                                    }

                                    diaryLoveDownloading = false;

                                    // Only row 2 is rebound; the spinner stops because
                                    // diaryLoveDownloading is already false.
                                    StickerAdapter2.this.notifyItemChanged(position);
                                }

                                @Override
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    // Example: 1 of 3 bytes is about 33.3 percent, which rounds to
                                    // 33; 2 of 3 is about 66.7, which rounds to 67.
                                    int p = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                                    progressBar.setProgress(p);

                                    if (progress.currentSize == progress.totalSize) {
                                        content.setText("Downloaded");
                                    } else {
                                        content.setText("Downloading");
                                    }
                                }
                            };
                            ((GetRequest) OkGo.get(downloadUrls[position]).tag(position)).execute(request);

                            // Cancels the request tagged 2 and resets row 2 without deleting any
                            // partial diary_love.zip.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    // Leaves the key null, so the next bind shows the badge again.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("diary_love", null).apply();
                                    selectedIndex = 0;

                                    diaryLoveDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }
                            });

                            // The width is set in pixels from 330 dp, the height wraps the
                            // content, and the dialog is centred vertically.
                            try {
                                dialog.show();

                                android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                lp.width = Math.round(ConvertUtils.dp2px(330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER_VERTICAL;

                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                                //do nothing
                            }
                        } else {
                            // No network: only the no_network_tip toast, with diaryLoveDownloading
                            // left false.
                            try {
                                ToastUtil.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        return;
                    }
                    case 3: {
                        // Row 3 needs both the wave key and the wave folder; missing either leads
                        // to a download.
                        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("wave", null);
                        File file = new File(stickerPath + File.separator + "wave");
                        if (file.exists() && path != null) {
                            waveDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // The toggle compares against the absolute wave folder path stored by
                            // an earlier load.
                            if (selectedPath.equals(file.getAbsolutePath())) {
                                selectedPath = "";
                            } else {
                                fragment.loadSticker(file.getAbsolutePath(), position);
                                selectedPath = file.getAbsolutePath();
                            }

                            return;
                        }

                        // The download branch for wave mirrors row 1's, using waveDownloading and
                        // wave.zip.
                        if (AppHelper.isNetworkConnected(context)) {
                            waveDownloading = true;

                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.start();
                            viewHolder.downloadIcon.setVisibility(View.GONE);

                            // The start time goes into slot 0 before the request; onSuccess fills
                            // slot 1 and reports the difference, for example 400 and 1900 give
                            // 1500 ms.
                            final long[] timings = new long[2];

                            View dialogView = View.inflate(context, R.layout.dialog_base_download, null);
                            final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
                            final ImageView close = (ImageView) dialogView.findViewById(R.id.close);
                            final MarqueeTextView content = (MarqueeTextView) dialogView.findViewById(R.id.content);
                            final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
                            logo.setImageResource(R.drawable.ic_tab_wave);

                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = dialog.findViewById(dividerId);
                            if (divider != null) {
                                divider.setBackgroundColor(Color.TRANSPARENT);
                            }

                            timings[0] = System.currentTimeMillis();

                            // The archive is written as wave.zip next to the Sticker folder, not
                            // inside it.
                            FileCallback request = new FileCallback(context.getFilesDir().getAbsolutePath() + File.separator + "PhotoEditor", "wave.zip") {
                                @Override
                                public void onSuccess(Response<File> response) {
                                    if (!response.isSuccessful()) {
                                        return;
                                    }

                                    timings[1] = System.currentTimeMillis();
                                    TimingReporter.reportDownloadTime(fragment.getContext(), timings[1] - timings[0]);

                                    try {
                                        // If any entry of wave.zip resolves outside stickerPath,
                                        // nothing is extracted and the key stays unset.
                                        unzipSticker(response.body().getAbsolutePath(), stickerPath);

                                        // The wave key is written only after extraction succeeds.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wave", response.body().getAbsolutePath()).apply();

                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar.stop();

                                        if (response.body() != null && response.body().exists()) {
                                            response.body().delete();
                                        }

                                        waveDownloading = false;

                                        selectedIndex = position;
                                        notifyDataSetChanged();

                                        // The loaded folder is stickerPath/wave, matching the
                                        // tap-time check.
                                        File dir = new File(stickerPath + File.separator + "wave");
                                        fragment.loadSticker(dir.getAbsolutePath(), position);
                                        selectedPath = dir.getAbsolutePath();
                                    } catch (Exception e) {
                                        //do nothing
                                    }

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);

                                    // The dialog remains visible with this text; onError does not
                                    // call dismiss.
                                    content.setText("The server is busy, please try later");

                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    // Resetting the wave key lets the next tap retry the download.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wave", null).apply();
                                    selectedIndex = 0;

                                    if (response.body() != null && response.body().exists()) {
                                        response.body().delete();
                                    }

                                    waveDownloading = false;

                                    // Rebinding row 3 with the key null and waveDownloading false
                                    // shows the badge and stops the spinner.
                                    StickerAdapter2.this.notifyItemChanged(position);
                                }

                                @Override
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    // Example: 750 of 1000 bytes gives 75; 999 of 1000 gives 99.9,
                                    // which rounds to 100 while the text still says Downloading.
                                    int p = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                                    progressBar.setProgress(p);

                                    if (progress.currentSize == progress.totalSize) {
                                        content.setText("Downloaded");
                                    } else {
                                        content.setText("Downloading");
                                    }
                                }
                            };
                            ((GetRequest) OkGo.get(downloadUrls[position]).tag(position)).execute(request);

                            // Tapping close cancels the tag-3 request, clears the wave key and
                            // flag, and rebinds the row before dismissing.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wave", null).apply();
                                    selectedIndex = 0;

                                    waveDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }
                            });

                            // show runs before the window attributes are changed; any exception
                            // from either step is ignored.
                            try {
                                dialog.show();

                                android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                lp.width = Math.round(ConvertUtils.dp2px(330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER_VERTICAL;

                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                                //do nothing
                            }
                        } else {
                            // Only a toast is shown when offline, so row 3 keeps its badge.
                            try {
                                ToastUtil.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        return;
                    }
                    case 4: {
                        // The key is emoji, while the folder checked next is emojis.
                        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("emoji", null);
                        // The folder name comes from the archive's contents, and this row expects
                        // the archive to create an emojis folder under stickerPath.
                        File file = new File(stickerPath + File.separator + "emojis");
                        if (file.exists() && path != null) {
                            emojiDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // A second tap on the loaded emojis folder only empties selectedPath.
                            if (selectedPath.equals(file.getAbsolutePath())) {
                                selectedPath = "";
                            } else {
                                fragment.loadSticker(file.getAbsolutePath(), position);
                                selectedPath = file.getAbsolutePath();
                            }

                            return;
                        }

                        // Row 4's download follows the same steps as row 1, with emojiDownloading
                        // as the flag and emojis.zip as the file.
                        if (AppHelper.isNetworkConnected(context)) {
                            emojiDownloading = true;

                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.start();
                            viewHolder.downloadIcon.setVisibility(View.GONE);

                            final long[] timings = new long[2];

                            View dialogView = View.inflate(context, R.layout.dialog_base_download, null);
                            final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
                            final ImageView close = (ImageView) dialogView.findViewById(R.id.close);
                            final MarqueeTextView content = (MarqueeTextView) dialogView.findViewById(R.id.content);
                            final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
                            logo.setImageResource(R.drawable.ic_tab_emojis);

                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = dialog.findViewById(dividerId);
                            if (divider != null) {
                                divider.setBackgroundColor(Color.TRANSPARENT);
                            }

                            timings[0] = System.currentTimeMillis();

                            // The archive is saved as emojis.zip in the PhotoEditor folder.
                            FileCallback request = new FileCallback(context.getFilesDir().getAbsolutePath() + File.separator + "PhotoEditor", "emojis.zip") {
                                @Override
                                public void onSuccess(Response<File> response) {
                                    if (!response.isSuccessful()) {
                                        return;
                                    }

                                    timings[1] = System.currentTimeMillis();
                                    TimingReporter.reportDownloadTime(fragment.getContext(), timings[1] - timings[0]);

                                    try {
                                        // Extraction must finish before the emoji key is written;
                                        // otherwise the key stays null and the next tap downloads
                                        // again.
                                        unzipSticker(response.body().getAbsolutePath(), stickerPath);

                                        // Writes under emoji, not emojis, to match what
                                        // onBindViewHolder and the tap check read.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emoji", response.body().getAbsolutePath()).apply();

                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar.stop();

                                        if (response.body() != null && response.body().exists()) {
                                            response.body().delete();
                                        }

                                        emojiDownloading = false;

                                        selectedIndex = position;
                                        notifyDataSetChanged();

                                        // Loads stickerPath/emojis, the same folder the tap check
                                        // tests.
                                        File dir = new File(stickerPath + File.separator + "emojis");
                                        fragment.loadSticker(dir.getAbsolutePath(), position);
                                        selectedPath = dir.getAbsolutePath();
                                    } catch (Exception e) {
                                        //do nothing
                                    }

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);

                                    // The status text changes to the error message and the dialog
                                    // is left for the close button.
                                    content.setText("The server is busy, please try later");

                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    // Clears the emoji key so row 4 shows its download badge
                                    // again.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emoji", null).apply();
                                    selectedIndex = 0;

                                    if (response.body() != null && response.body().exists()) {
                                        response.body().delete();
                                    }

                                    emojiDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);
                                }

                                @Override
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    // Example: 5 of 8 bytes is 62.5 percent, and Math.round on a
                                    // float rounds the half up, giving 63.
                                    int p = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                                    progressBar.setProgress(p);

                                    if (progress.currentSize == progress.totalSize) {
                                        content.setText("Downloaded");
                                    } else {
                                        content.setText("Downloading");
                                    }
                                }
                            };
                            ((GetRequest) OkGo.get(downloadUrls[position]).tag(position)).execute(request);

                            // The close handler for row 4 cancels tag 4, resets the emoji key and
                            // flag, and rebinds before dismissing.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emoji", null).apply();
                                    selectedIndex = 0;

                                    emojiDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }
                            });

                            try {
                                dialog.show();

                                android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                // The 330 dp width becomes, for example, 660 px at a density of
                                // 2.0.
                                lp.width = Math.round(ConvertUtils.dp2px(330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER_VERTICAL;

                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                                //do nothing
                            }
                        } else {
                            try {
                                // The offline toast leaves emojiDownloading and the emoji key
                                // unchanged.
                                ToastUtil.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        return;
                    }
                    case 5: {
                        // Row 5 checks the face key and the face folder together.
                        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("face", null);
                        File file = new File(stickerPath + File.separator + "face");
                        if (file.exists() && path != null) {
                            faceDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // The face folder path in selectedPath turns the next tap into a
                            // toggle-off without reloading.
                            if (selectedPath.equals(file.getAbsolutePath())) {
                                selectedPath = "";
                            } else {
                                fragment.loadSticker(file.getAbsolutePath(), position);
                                selectedPath = file.getAbsolutePath();
                            }

                            return;
                        }

                        // Download path for the face pack, with faceDownloading set first so any
                        // rebind shows the spinner.
                        if (AppHelper.isNetworkConnected(context)) {
                            faceDownloading = true;

                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.start();
                            viewHolder.downloadIcon.setVisibility(View.GONE);

                            // Holds the start and end times for the face download; for example 100
                            // and 3100 report 3000 ms.
                            final long[] timings = new long[2];

                            View dialogView = View.inflate(context, R.layout.dialog_base_download, null);
                            final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
                            final ImageView close = (ImageView) dialogView.findViewById(R.id.close);
                            final MarqueeTextView content = (MarqueeTextView) dialogView.findViewById(R.id.content);
                            final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
                            logo.setImageResource(R.drawable.ic_tab_face);

                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = dialog.findViewById(dividerId);
                            if (divider != null) {
                                divider.setBackgroundColor(Color.TRANSPARENT);
                            }

                            timings[0] = System.currentTimeMillis();

                            // The archive goes to <filesDir>/PhotoEditor/face.zip.
                            FileCallback request = new FileCallback(context.getFilesDir().getAbsolutePath() + File.separator + "PhotoEditor", "face.zip") {
                                @Override
                                public void onSuccess(Response<File> response) {
                                    if (!response.isSuccessful()) {
                                        return;
                                    }

                                    timings[1] = System.currentTimeMillis();
                                    TimingReporter.reportDownloadTime(fragment.getContext(), timings[1] - timings[0]);

                                    try {
                                        // The face archive is checked entry by entry before any
                                        // file is written.
                                        unzipSticker(response.body().getAbsolutePath(), stickerPath);

                                        // Recorded only after extraction, so the face key marks a
                                        // completed install.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("face", response.body().getAbsolutePath()).apply();

                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar.stop();

                                        if (response.body() != null && response.body().exists()) {
                                            response.body().delete();
                                        }

                                        faceDownloading = false;

                                        selectedIndex = position;
                                        notifyDataSetChanged();

                                        // stickerPath/face is loaded immediately and becomes the
                                        // new selectedPath.
                                        File dir = new File(stickerPath + File.separator + "face");
                                        fragment.loadSticker(dir.getAbsolutePath(), position);
                                        selectedPath = dir.getAbsolutePath();
                                    } catch (Exception e) {
                                        //do nothing
                                    }

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);

                                    // The error text appears in the still-open dialog.
                                    content.setText("The server is busy, please try later");

                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    // Clearing face forces a new download on the next tap.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("face", null).apply();
                                    selectedIndex = 0;

                                    if (response.body() != null && response.body().exists()) {
                                        response.body().delete();
                                    }

                                    faceDownloading = false;

                                    // Row 5 alone is rebound to show its badge again.
                                    StickerAdapter2.this.notifyItemChanged(position);
                                }

                                @Override
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    // Example: 1 of 8 bytes is 12.5 percent, which rounds up to
                                    // 13.
                                    int p = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                                    progressBar.setProgress(p);

                                    if (progress.currentSize == progress.totalSize) {
                                        content.setText("Downloaded");
                                    } else {
                                        content.setText("Downloading");
                                    }
                                }
                            };
                            ((GetRequest) OkGo.get(downloadUrls[position]).tag(position)).execute(request);

                            // The close button cancels tag 5 and puts row 5 back in its
                            // not-downloaded state.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("face", null).apply();
                                    selectedIndex = 0;

                                    faceDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }
                            });

                            try {
                                dialog.show();

                                android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                // Example: at a density of 1.5, 330 dp becomes 495 px.
                                lp.width = Math.round(ConvertUtils.dp2px(330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER_VERTICAL;

                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                                //do nothing
                            }
                        } else {
                            try {
                                // Offline taps on row 5 only show the toast.
                                ToastUtil.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        return;
                    }
                    case 6: {
                        // Row 6 is installed only when both the glass key and the glass folder are
                        // present.
                        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("glass", null);
                        File file = new File(stickerPath + File.separator + "glass");
                        if (file.exists() && path != null) {
                            glassDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // Repeat taps on the loaded glass pack alternate between emptying
                            // selectedPath and loading again.
                            if (selectedPath.equals(file.getAbsolutePath())) {
                                selectedPath = "";
                            } else {
                                fragment.loadSticker(file.getAbsolutePath(), position);
                                selectedPath = file.getAbsolutePath();
                            }

                            return;
                        }

                        // The glass download proceeds like row 1's, with glassDownloading and
                        // glass.zip.
                        if (AppHelper.isNetworkConnected(context)) {
                            glassDownloading = true;

                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.start();
                            viewHolder.downloadIcon.setVisibility(View.GONE);

                            // Slot 1 stays unset if onSuccess never runs, and no time is reported
                            // in that case.
                            final long[] timings = new long[2];

                            View dialogView = View.inflate(context, R.layout.dialog_base_download, null);
                            final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
                            final ImageView close = (ImageView) dialogView.findViewById(R.id.close);
                            final MarqueeTextView content = (MarqueeTextView) dialogView.findViewById(R.id.content);
                            final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
                            logo.setImageResource(R.drawable.ic_tab_glass);

                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = dialog.findViewById(dividerId);
                            if (divider != null) {
                                divider.setBackgroundColor(Color.TRANSPARENT);
                            }

                            timings[0] = System.currentTimeMillis();

                            // Saves the archive as glass.zip beside the Sticker folder.
                            FileCallback request = new FileCallback(context.getFilesDir().getAbsolutePath() + File.separator + "PhotoEditor", "glass.zip") {
                                @Override
                                public void onSuccess(Response<File> response) {
                                    if (!response.isSuccessful()) {
                                        return;
                                    }

                                    timings[1] = System.currentTimeMillis();
                                    TimingReporter.reportDownloadTime(fragment.getContext(), timings[1] - timings[0]);

                                    try {
                                        // A glass archive containing an entry that escapes
                                        // stickerPath is rejected as a whole.
                                        unzipSticker(response.body().getAbsolutePath(), stickerPath);

                                        // The glass key is written after extraction, so a crash
                                        // mid-extraction leaves the pack marked missing.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glass", response.body().getAbsolutePath()).apply();

                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar.stop();

                                        if (response.body() != null && response.body().exists()) {
                                            response.body().delete();
                                        }

                                        glassDownloading = false;

                                        selectedIndex = position;
                                        notifyDataSetChanged();

                                        // Loads stickerPath/glass and records it for the toggle
                                        // check.
                                        File dir = new File(stickerPath + File.separator + "glass");
                                        fragment.loadSticker(dir.getAbsolutePath(), position);
                                        selectedPath = dir.getAbsolutePath();
                                    } catch (Exception e) {
                                        //do nothing
                                    }

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);

                                    // The error message stays visible until the close button is
                                    // pressed.
                                    content.setText("The server is busy, please try later");

                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    // Clearing the glass key returns row 6 to its download badge.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glass", null).apply();
                                    selectedIndex = 0;

                                    if (response.body() != null && response.body().exists()) {
                                        response.body().delete();
                                    }

                                    glassDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);
                                }

                                @Override
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    // Example: 7 of 9 bytes is about 77.8 percent, which rounds to
                                    // 78.
                                    int p = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                                    progressBar.setProgress(p);

                                    if (progress.currentSize == progress.totalSize) {
                                        content.setText("Downloaded");
                                    } else {
                                        content.setText("Downloading");
                                    }
                                }
                            };
                            ((GetRequest) OkGo.get(downloadUrls[position]).tag(position)).execute(request);

                            // Closing cancels tag 6 and resets glassDownloading and the glass key
                            // before dismissing.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glass", null).apply();
                                    selectedIndex = 0;

                                    glassDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }
                            });

                            try {
                                dialog.show();

                                android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                // The 330 dp width is converted to pixels for this device's
                                // density.
                                lp.width = Math.round(ConvertUtils.dp2px(330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER_VERTICAL;

                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                                //do nothing
                            }
                        } else {
                            try {
                                // The toast is the only reaction to an offline tap on row 6.
                                ToastUtil.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        return;
                    }
                    case 7: {
                        // Row 7 reads the heart key, which is separate from row 1's heart_love.
                        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("heart", null);
                        File file = new File(stickerPath + File.separator + "heart");
                        if (file.exists() && path != null) {
                            heartDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // The toggle test uses the absolute stickerPath/heart path.
                            if (selectedPath.equals(file.getAbsolutePath())) {
                                selectedPath = "";
                            } else {
                                fragment.loadSticker(file.getAbsolutePath(), position);
                                selectedPath = file.getAbsolutePath();
                            }

                            return;
                        }

                        // Row 7 starts its download only with a network connection, setting
                        // heartDownloading first.
                        if (AppHelper.isNetworkConnected(context)) {
                            heartDownloading = true;

                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.start();
                            viewHolder.downloadIcon.setVisibility(View.GONE);

                            // The difference between the two slots is the reported duration; for
                            // example 0 and 800 report 800 ms.
                            final long[] timings = new long[2];

                            View dialogView = View.inflate(context, R.layout.dialog_base_download, null);
                            final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
                            final ImageView close = (ImageView) dialogView.findViewById(R.id.close);
                            final MarqueeTextView content = (MarqueeTextView) dialogView.findViewById(R.id.content);
                            final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
                            logo.setImageResource(R.drawable.ic_tab_heart);

                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = dialog.findViewById(dividerId);
                            if (divider != null) {
                                divider.setBackgroundColor(Color.TRANSPARENT);
                            }

                            timings[0] = System.currentTimeMillis();

                            // Stored as heart.zip, a different file from row 1's heart_love.zip.
                            FileCallback request = new FileCallback(context.getFilesDir().getAbsolutePath() + File.separator + "PhotoEditor", "heart.zip") {
                                @Override
                                public void onSuccess(Response<File> response) {
                                    if (!response.isSuccessful()) {
                                        return;
                                    }

                                    timings[1] = System.currentTimeMillis();
                                    TimingReporter.reportDownloadTime(fragment.getContext(), timings[1] - timings[0]);

                                    try {
                                        // Extraction into stickerPath must succeed before the
                                        // heart key is set.
                                        unzipSticker(response.body().getAbsolutePath(), stickerPath);

                                        // A non-null heart key is what onBindViewHolder uses to
                                        // hide row 7's badge.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart", response.body().getAbsolutePath()).apply();

                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar.stop();

                                        if (response.body() != null && response.body().exists()) {
                                            response.body().delete();
                                        }

                                        heartDownloading = false;

                                        selectedIndex = position;
                                        notifyDataSetChanged();

                                        // stickerPath/heart is loaded right after the download and
                                        // remembered as selectedPath.
                                        File dir = new File(stickerPath + File.separator + "heart");
                                        fragment.loadSticker(dir.getAbsolutePath(), position);
                                        selectedPath = dir.getAbsolutePath();
                                    } catch (Exception e) {
                                        //do nothing
                                    }

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);

                                    // The dialog shows the error text and waits for the close
                                    // button.
                                    content.setText("The server is busy, please try later");

                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    // Clearing heart makes row 7 downloadable again.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart", null).apply();
                                    selectedIndex = 0;

                                    if (response.body() != null && response.body().exists()) {
                                        response.body().delete();
                                    }

                                    heartDownloading = false;

                                    // Only row 7 is redrawn after the failure.
                                    StickerAdapter2.this.notifyItemChanged(position);
                                }

                                @Override
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    // Example: 300 of 1200 bytes gives 25, and 1200 of 1200 gives
                                    // 100 with the text Downloaded.
                                    int p = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                                    progressBar.setProgress(p);

                                    if (progress.currentSize == progress.totalSize) {
                                        content.setText("Downloaded");
                                    } else {
                                        content.setText("Downloading");
                                    }
                                }
                            };
                            ((GetRequest) OkGo.get(downloadUrls[position]).tag(position)).execute(request);

                            // Closing row 7's dialog cancels tag 7 and resets its key and flag.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart", null).apply();
                                    selectedIndex = 0;

                                    heartDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }
                            });

                            try {
                                dialog.show();

                                android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                // The dialog width is fixed at 330 dp worth of pixels, whatever
                                // the screen width.
                                lp.width = Math.round(ConvertUtils.dp2px(330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER_VERTICAL;

                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                                //do nothing
                            }
                        } else {
                            try {
                                // No network leaves row 7 untouched apart from the toast.
                                ToastUtil.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        return;
                    }
                    case 8: {
                        // Row 8 checks the shines key together with the shines folder.
                        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("shines", null);
                        File file = new File(stickerPath + File.separator + "shines");
                        if (file.exists() && path != null) {
                            shinesDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // A second tap on the loaded shines folder empties selectedPath
                            // without reloading.
                            if (selectedPath.equals(file.getAbsolutePath())) {
                                selectedPath = "";
                            } else {
                                fragment.loadSticker(file.getAbsolutePath(), position);
                                selectedPath = file.getAbsolutePath();
                            }

                            return;
                        }

                        // Row 8's download uses shinesDownloading and shines.zip, otherwise like
                        // row 1.
                        if (AppHelper.isNetworkConnected(context)) {
                            shinesDownloading = true;

                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.start();
                            viewHolder.downloadIcon.setVisibility(View.GONE);

                            // Timings for the shines download; for example 50 and 650 report 600
                            // ms.
                            final long[] timings = new long[2];

                            View dialogView = View.inflate(context, R.layout.dialog_base_download, null);
                            final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
                            final ImageView close = (ImageView) dialogView.findViewById(R.id.close);
                            final MarqueeTextView content = (MarqueeTextView) dialogView.findViewById(R.id.content);
                            final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
                            logo.setImageResource(R.drawable.ic_tab_shines);

                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = dialog.findViewById(dividerId);
                            if (divider != null) {
                                divider.setBackgroundColor(Color.TRANSPARENT);
                            }

                            timings[0] = System.currentTimeMillis();

                            // The archive is written as shines.zip under PhotoEditor.
                            FileCallback request = new FileCallback(context.getFilesDir().getAbsolutePath() + File.separator + "PhotoEditor", "shines.zip") {
                                @Override
                                public void onSuccess(Response<File> response) {
                                    if (!response.isSuccessful()) {
                                        return;
                                    }

                                    timings[1] = System.currentTimeMillis();
                                    TimingReporter.reportDownloadTime(fragment.getContext(), timings[1] - timings[0]);

                                    try {
                                        // shines.zip is checked entry by entry and then extracted
                                        // into stickerPath.
                                        unzipSticker(response.body().getAbsolutePath(), stickerPath);

                                        // The shines key is written only after extraction has
                                        // returned normally.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shines", response.body().getAbsolutePath()).apply();

                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar.stop();

                                        if (response.body() != null && response.body().exists()) {
                                            response.body().delete();
                                        }

                                        shinesDownloading = false;

                                        selectedIndex = position;
                                        notifyDataSetChanged();

                                        // The pack is loaded from stickerPath/shines.
                                        File dir = new File(stickerPath + File.separator + "shines");
                                        fragment.loadSticker(dir.getAbsolutePath(), position);
                                        selectedPath = dir.getAbsolutePath();
                                    } catch (Exception e) {
                                        //do nothing
                                    }

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);

                                    // The error text is shown and the dialog remains open.
                                    content.setText("The server is busy, please try later");

                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    // The shines key is cleared so a later tap retries.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shines", null).apply();
                                    selectedIndex = 0;

                                    if (response.body() != null && response.body().exists()) {
                                        response.body().delete();
                                    }

                                    shinesDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);
                                }

                                @Override
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    // Example: 2 of 5 bytes gives exactly 40.
                                    int p = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                                    progressBar.setProgress(p);

                                    if (progress.currentSize == progress.totalSize) {
                                        content.setText("Downloaded");
                                    } else {
                                        content.setText("Downloading");
                                    }
                                }
                            };
                            ((GetRequest) OkGo.get(downloadUrls[position]).tag(position)).execute(request);

                            // Closing cancels the tag-8 request and restores row 8's badge through
                            // a rebind.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shines", null).apply();
                                    selectedIndex = 0;

                                    shinesDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }
                            });

                            try {
                                dialog.show();

                                android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                // Width is 330 dp in pixels and the height wraps the content.
                                lp.width = Math.round(ConvertUtils.dp2px(330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER_VERTICAL;

                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                                //do nothing
                            }
                        } else {
                            try {
                                // Offline, row 8 only shows the toast.
                                ToastUtil.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        return;
                    }
                    case 9: {
                        // Row 9 is the last pack; it is installed when the stars key and the stars
                        // folder both exist.
                        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("stars", null);
                        File file = new File(stickerPath + File.separator + "stars");
                        if (file.exists() && path != null) {
                            starsDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // Comparing against the stars folder path lets a repeat tap empty
                            // selectedPath.
                            if (selectedPath.equals(file.getAbsolutePath())) {
                                selectedPath = "";
                            } else {
                                fragment.loadSticker(file.getAbsolutePath(), position);
                                selectedPath = file.getAbsolutePath();
                            }

                            return;
                        }

                        // Starts the stars download with starsDownloading set and the row spinner
                        // shown.
                        if (AppHelper.isNetworkConnected(context)) {
                            starsDownloading = true;

                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.start();
                            viewHolder.downloadIcon.setVisibility(View.GONE);

                            // Slot 0 is stamped below, just before the request is queued.
                            final long[] timings = new long[2];

                            View dialogView = View.inflate(context, R.layout.dialog_base_download, null);
                            final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
                            final ImageView close = (ImageView) dialogView.findViewById(R.id.close);
                            final MarqueeTextView content = (MarqueeTextView) dialogView.findViewById(R.id.content);
                            final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
                            logo.setImageResource(R.drawable.ic_tab_stars);

                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = dialog.findViewById(dividerId);
                            if (divider != null) {
                                divider.setBackgroundColor(Color.TRANSPARENT);
                            }

                            timings[0] = System.currentTimeMillis();

                            // The archive is saved as stars.zip in the PhotoEditor folder.
                            FileCallback request = new FileCallback(context.getFilesDir().getAbsolutePath() + File.separator + "PhotoEditor", "stars.zip") {
                                @Override
                                public void onSuccess(Response<File> response) {
                                    if (!response.isSuccessful()) {
                                        return;
                                    }

                                    timings[1] = System.currentTimeMillis();
                                    TimingReporter.reportDownloadTime(fragment.getContext(), timings[1] - timings[0]);

                                    try {
                                        // Every entry in stars.zip must resolve inside
                                        // stickerPath, or nothing is extracted.
                                        unzipSticker(response.body().getAbsolutePath(), stickerPath);

                                        // The stars key is set only once extraction has finished.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stars", response.body().getAbsolutePath()).apply();

                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar.stop();

                                        if (response.body() != null && response.body().exists()) {
                                            response.body().delete();
                                        }

                                        starsDownloading = false;

                                        selectedIndex = position;
                                        notifyDataSetChanged();

                                        // stickerPath/stars is loaded and stored as selectedPath.
                                        File dir = new File(stickerPath + File.separator + "stars");
                                        fragment.loadSticker(dir.getAbsolutePath(), position);
                                        selectedPath = dir.getAbsolutePath();
                                    } catch (Exception e) {
                                        //do nothing
                                    }

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);

                                    // The dialog shows the error text and stays up until it is
                                    // closed.
                                    content.setText("The server is busy, please try later");

                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    // Clearing stars returns row 9 to its not-installed state.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stars", null).apply();
                                    selectedIndex = 0;

                                    if (response.body() != null && response.body().exists()) {
                                        response.body().delete();
                                    }

                                    starsDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);
                                }

                                @Override
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    // Example: 3 of 4 bytes is 0.75, so the bar shows 75.
                                    int p = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                                    progressBar.setProgress(p);

                                    if (progress.currentSize == progress.totalSize) {
                                        content.setText("Downloaded");
                                    } else {
                                        content.setText("Downloading");
                                    }
                                }
                            };
                            ((GetRequest) OkGo.get(downloadUrls[position]).tag(position)).execute(request);

                            // Closing row 9's dialog cancels tag 9 and resets its key and flag.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OkGo.getInstance().cancelTag(position);

                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.stop();
                                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stars", null).apply();
                                    selectedIndex = 0;

                                    starsDownloading = false;

                                    StickerAdapter2.this.notifyItemChanged(position);

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }
                            });

                            try {
                                dialog.show();

                                android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                // For example, at a density of 4.0 the 330 dp width is 1320 px.
                                lp.width = Math.round(ConvertUtils.dp2px(330));
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.gravity = Gravity.CENTER_VERTICAL;

                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(lp);
                            } catch (Exception e) {
                                //do nothing
                            }
                        } else {
                            try {
                                // An offline tap on row 9 only shows the toast.
                                ToastUtil.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        return;
                    }
                }
            }

        });
    }

    /**
     * Holds the four views of view_sticker_type_item, looked up once per row view so each bind
     * reuses them instead of searching the layout again.
     */
    public final class ViewHolder
                extends RecyclerView.ViewHolder {
        public FrameLayout stickerItemLayout;
        public ImageView icon;
        public ImageView downloadIcon;
        /**
         * The row's loading indicator, which the bind and click code show, start and stop. It is
         * separate from the numeric bar inside the download dialog that shows the percentage.
         */
        public RotateLoading progressBar;

        public ViewHolder(final View itemView) {
            super(itemView);
            stickerItemLayout = (FrameLayout) itemView.findViewById(R.id.sticker_item_layout);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
            progressBar = (RotateLoading) itemView.findViewById(R.id.progress_bar);
        }
    }
}
