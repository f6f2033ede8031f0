/*
 * Drives a row of eleven sticker tabs, where positions 0 to 7 are built-in sets and positions 8, 9
 * and 10 are packs fetched on demand under the tags "wave", "emojis" and "other". Each pack's
 * state lives in default SharedPreferences under its tag as "downloading", "downloaded" or null,
 * and every bind reconciles that value with the pack's folder under EffectPaths.getStickerDir()
 * and with StickerSync.downloadingTags. A tap on a built-in tab or an installed pack moves
 * selectedTab, redraws every row and reports the position and folder path to the listener. A tap
 * on a pack not yet installed opens a progress dialog and fetches a zip with OkGo. On success the
 * zip's entries are checked, it is unzipped into the sticker folder and a "show_online_sticker"
 * local broadcast carries the pack path.
 */
package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.base.common.media.CryptoUtil;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.ZipUtils;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.velsarex.camera.R;
import com.velsarex.camera.main.e.effects.EffectPaths;
import com.base.common.loading.RotateLoading;
import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.velsarex.camera.main.util.StickerSync;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * All per-position arrays below are indexed by adapter position and must keep the same length as
 * tabIcons, which sets the item count.
 */
public final class StickerTabAdapter extends RecyclerView.Adapter {


    Context context;

    /**
     * Index of the highlighted tab. A value of -1, set when an installed pack's folder has gone
     * missing, matches no position, so no tab shows its selected icon and selectedTabIcons is
     * never indexed with it.
     */
    public int selectedTab = 0;

    //当前是否选中在线贴纸
    public boolean onlineTabSelected = false;

    /**
     * May stay null; every call site checks it before use.
     */
    OnTabClickListener onItemClickListener;

    /**
     * Holds the dialog built by the latest showDownloadDialog call; the download callbacks and the
     * close and banner handlers all dismiss through this field.
     */
    Dialog dialog;

    private File cacheDir;

    /**
     * Read when a download succeeds: false dismisses the dialog, true keeps it open and swaps the
     * progress area for the prime banner. showDownloadDialog resets it to false each time.
     */
    boolean adShowing = false;

    /**
     * Unselected icon per tab, also used as the logo in the download dialog; its length of eleven
     * is the adapter's item count.
     */
    public int[] tabIcons = new int[]{
            R.drawable.ic_camera_tab_my,
            R.drawable.ic_camera_tab_effect,
            R.drawable.ic_camera_tab_new,
            R.drawable.ic_camera_tab_summer,
            R.drawable.ic_tab_glasses_effect,
            R.drawable.ic_tab_scenes_effect,
            R.drawable.ic_tab_frame_effect,
            R.drawable.ic_camera_tab_seal,
            R.drawable.ic_camera_tab_wave,
            R.drawable.ic_camera_tab_emojis,
            R.drawable.ic_camera_tab_other
    };

    /**
     * Highlighted icon per tab, matched to tabIcons index for index.
     */
    public int[] selectedTabIcons = new int[]{
            R.drawable.ic_camera_tab_my_select,
            R.drawable.ic_camera_tab_effect_select,
            R.drawable.ic_camera_tab_new_select,
            R.drawable.ic_camera_tab_summer_select,
            R.drawable.ic_tab_glasses_effect_select,
            R.drawable.ic_tab_scenes_effect_select,
            R.drawable.ic_tab_frame_effect_select,
            R.drawable.ic_camera_tab_seal_select,
            R.drawable.ic_camera_tab_wave_select,
            R.drawable.ic_camera_tab_emojis_select,
            R.drawable.ic_camera_tab_other_select
    };

    /**
     * Encrypted download addresses, decrypted with CryptoUtil.decrypt only when a download starts.
     * Only positions 8 to 10 ever call showDownloadDialog, so entries 0 to 7 are never read.
     */
    public String[] primaryUrls = new String[]{
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJot45SYNaROqFjNRk1KUcWKMus2Kj8i0Jk=",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJot45SYNaROqAQ1vr7DjqZfUZD0b5Tg5pU=",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJot45SYNaROqEdNCgSKz51UZYR0jBm9PNM="
    };

    /**
     * Alternate address set with the same index layout as primaryUrls.
     */
    public String[] backupUrls = new String[]{
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ1k1eG1Eqrroj481ntnYNNADqU0+weR1js=",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ1k1eG1Eqrroq0/4fHPtZ7WdmvfZnIWNMg=",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ1k1eG1Eqrrome+tOptXt1kMUyDBO2p9bM="
    };


    /**
     * Points at one of the two arrays, not a copy of it. The constructor picks it from
     * StickerSync.isDebugMode, and a failed download or one that takes more than 30 seconds points
     * it at the other array. In release mode it starts at backupUrls; after one error it points at
     * primaryUrls and stays there, because every later switch assigns the same array again.
     */
    public String[] currentUrls;

    /**
     * StickerSync.isDebugMode is read here once to choose the first address set; changing the flag
     * later does not affect this adapter until a download switches sets.
     */
    public StickerTabAdapter(Context context) {
        this.context = context;
        this.cacheDir = new File(EffectPaths.getStickerDir());

        if (StickerSync.isDebugMode) {
            this.currentUrls = primaryUrls;
        } else {
            this.currentUrls = backupUrls;
        }
    }

    public void setOnItemClickListener(StickerTabAdapter.OnTabClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Every position shares one layout and one holder type, so there is no view-type logic.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.sticker_tab_item_layout, parent, false);
        return new TabViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates a TabViewHolder.
        final TabViewHolder tabHolder = (TabViewHolder) holder;

        // Any exception while setting the icon is dropped, and the recycled holder then keeps
        // whatever icon it showed before.
        try {
            if (position == selectedTab) {
                //选中
                tabHolder.stickerIcon.setImageResource(selectedTabIcons[selectedTab]);
            } else {
                //未选中
                tabHolder.stickerIcon.setImageResource(tabIcons[position]);
            }
        } catch (Exception ignored) {
        }


        // The red dot shows on tab 3 until its click handler stores "clear_summer_red_point" as
        // true.
        if (position == 3 && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("clear_summer_red_point", false)) {
            tabHolder.redPoint.setVisibility(View.VISIBLE);
        } else {
            tabHolder.redPoint.setVisibility(View.GONE);
        }

        // Built-in tabs reset both indicators explicitly, because a recycled holder may still show
        // a spinner or download arrow from a pack position.
        if (position <= 7) {
            //内置素材
            tabHolder.loadingView.setVisibility(View.INVISIBLE);
            tabHolder.loadingView.stop();
            tabHolder.downloadIcon.setVisibility(View.GONE);
        } else if (position == 8) {
            //wave
            File waveDir = new File(EffectPaths.getStickerDir() + File.separator + "wave");
            // The folder on disk wins. If it exists, the status becomes "downloaded". If it is
            // absent and no download for this tag is in progress, the status is cleared. A
            // "downloading" value is kept only while the tag sits in downloadingTags, so a stale
            // value left behind is reset to null.
            if (waveDir.exists() && waveDir.isDirectory()) {
                //如果已经下载过了
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wave", "downloaded").apply();
            } else if (!StickerSync.downloadingTags.contains("wave")) {
                //没有下载
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wave", null).apply();
            }


            // Read after reconciliation, so it reflects the folder check above.
            String status = PreferenceManager.getDefaultSharedPreferences(context).getString("wave", null);

            // A spinner means downloading, no indicator means installed, and a download arrow
            // means not yet fetched; the same mapping repeats for the other two packs.
            if (status != null && status.equals("downloading")) {
                //"正在下载中"
                tabHolder.loadingView.setVisibility(View.VISIBLE);
                tabHolder.loadingView.start();
                tabHolder.downloadIcon.setVisibility(View.GONE);
            } else if (status != null && status.equals("downloaded")) {
                //"已经下载好"
                tabHolder.loadingView.setVisibility(View.INVISIBLE);
                tabHolder.loadingView.stop();
                tabHolder.downloadIcon.setVisibility(View.GONE);
            } else {
                //"从未下载"
                tabHolder.loadingView.setVisibility(View.INVISIBLE);
                tabHolder.loadingView.stop();
                tabHolder.downloadIcon.setVisibility(View.VISIBLE);
            }
        } else if (position == 9) {
            //emojis
            File emojisDir = new File(EffectPaths.getStickerDir() + File.separator + "emojis");
            // Same reconciliation as for the wave pack, using the "emojis" key and folder.
            if (emojisDir.exists() && emojisDir.isDirectory()) {
                //如果已经下载过了
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", "downloaded").apply();
            } else if (!StickerSync.downloadingTags.contains("emojis")) {
                //没有下载
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", null).apply();
            }

            String status = PreferenceManager.getDefaultSharedPreferences(context).getString("emojis", null);

            if (status != null && status.equals("downloading")) {
                //"正在下载中"
                tabHolder.loadingView.setVisibility(View.VISIBLE);
                tabHolder.loadingView.start();
                tabHolder.downloadIcon.setVisibility(View.GONE);
            } else if (status != null && status.equals("downloaded")) {
                //"已经下载好"
                tabHolder.loadingView.setVisibility(View.INVISIBLE);
                tabHolder.loadingView.stop();
                tabHolder.downloadIcon.setVisibility(View.GONE);
            } else {
                //"从未下载"
                tabHolder.loadingView.setVisibility(View.INVISIBLE);
                tabHolder.loadingView.stop();
                tabHolder.downloadIcon.setVisibility(View.VISIBLE);
            }
        } else if (position == 10) {
            //other
            File otherDir = new File(EffectPaths.getStickerDir() + File.separator + "other");
            // Same reconciliation again, using the "other" key and folder.
            if (otherDir.exists() && otherDir.isDirectory()) {
                //如果已经下载过了
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", "downloaded").apply();
            } else if (!StickerSync.downloadingTags.contains("other")) {
                //没有下载
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", null).apply();
            }


            String status = PreferenceManager.getDefaultSharedPreferences(context).getString("other", null);

            if (status != null && status.equals("downloading")) {
                //"正在下载中"
                tabHolder.loadingView.setVisibility(View.VISIBLE);
                tabHolder.loadingView.start();
                tabHolder.downloadIcon.setVisibility(View.GONE);
            } else if (status != null && status.equals("downloaded")) {
                //"已经下载好"
                tabHolder.loadingView.setVisibility(View.INVISIBLE);
                tabHolder.loadingView.stop();
                tabHolder.downloadIcon.setVisibility(View.GONE);
            } else {
                //"从未下载"
                tabHolder.loadingView.setVisibility(View.INVISIBLE);
                tabHolder.loadingView.stop();
                tabHolder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }

        // A new listener is attached on every bind and captures this position and holder, so it
        // never acts on a stale position.
        if (position <= 7) {
            //内置素材

            tabHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping tab 3 permanently hides its red dot on later binds.
                        if (position == 3) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("clear_summer_red_point", true).apply();
                        }


                        selectedTab = position;

                        // A full redraw is needed so the previously highlighted row switches back
                        // to its unselected icon.
                        notifyDataSetChanged();

                        if (onItemClickListener != null) {
                            // Built-in tabs report a null path; only installed packs pass a folder
                            // path.
                            onItemClickListener.onItemSelected(position, null);


                        }

                        onlineTabSelected = false;

                        // The last tapped tab index is stored under "sticker_tab_click_index";
                        // each pack branch stores its own index the same way.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", position).apply();
                    } catch (Exception ignored) {
                    }
                }
            });
        } else if (position == 8) {
            //wave

            tabHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is set before any check, so even a tap that ends in "No network" or
                    // does nothing marks an online tab as selected.
                    onlineTabSelected = true;

                    String status = PreferenceManager.getDefaultSharedPreferences(context).getString("wave", null);

                    File waveDir = new File(EffectPaths.getStickerDir() + File.separator + "wave");
                    if (status != null && status.equals("downloaded")) {
                        // The status says installed but the folder is gone. The handler clears the
                        // highlight and the status and redraws to show the download arrow, without
                        // notifying the listener or starting a download. A second tap starts the
                        // download.
                        if (!waveDir.exists() || !waveDir.isDirectory()) {
                            selectedTab = -1;
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wave", null).apply();
                            notifyDataSetChanged();

                            return;
                        }

                        selectedTab = position;

                        notifyDataSetChanged();

                        if (onItemClickListener != null) {
                            onItemClickListener.onItemSelected(position, waveDir.getAbsolutePath());
                        }

                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", 8).apply();

                        return;
                    }


                    // The network check guards only the download path; installed packs open
                    // offline.
                    if (!StickerSync.isNetworkAvailable(context)) {
                        try {
                            ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                        return;
                    }

                    // Only a null status starts a download. "downloading" falls through, so
                    // repeated taps during a download start no second request.
                    if (status == null) {
                        try {
                            tabHolder.loadingView.setVisibility(View.VISIBLE);
                            tabHolder.loadingView.start();
                            tabHolder.downloadIcon.setVisibility(View.GONE);
                            //"正在下载中"
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wave", "downloading").apply();
                            // showDownloadDialog adds the tag to downloadingTags, which keeps
                            // binds during the download from resetting the "downloading" status.
                            showDownloadDialog(tabHolder, position, "wave");
                            // Paired with the "start_sleep_timer" broadcast that the dialog's
                            // close button sends.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                        } catch (Exception ignored) {
                            // If anything in the setup above throws, the tab is put back to the
                            // not-downloaded state with an error toast.
                            tabHolder.loadingView.setVisibility(View.INVISIBLE);
                            tabHolder.loadingView.stop();
                            tabHolder.downloadIcon.setVisibility(View.VISIBLE);
                            //"从未下载"
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wave", null).apply();

                            ToastUtil.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else if (position == 9) {
            //emojis

            tabHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the wave tab, using the "emojis" key and index 9.
                    onlineTabSelected = true;

                    String status = PreferenceManager.getDefaultSharedPreferences(context).getString("emojis", null);

                    File emojisDir = new File(EffectPaths.getStickerDir() + File.separator + "emojis");


                    if (status != null && status.equals("downloaded")) {
                        if (!emojisDir.exists() || !emojisDir.isDirectory()) {
                            selectedTab = -1;
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", null).apply();
                            notifyDataSetChanged();

                            return;
                        }

                        selectedTab = position;

                        notifyDataSetChanged();

                        if (onItemClickListener != null) {
                            onItemClickListener.onItemSelected(position, emojisDir.getAbsolutePath());
                        }

                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", 9).apply();

                        return;
                    }

                    if (!StickerSync.isNetworkAvailable(context)) {
                        try {
                            ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                        return;
                    }

                    // Unlike the wave tab, a failure here is not caught, so the tab is not
                    // reverted.
                    if (status == null) {
                        tabHolder.loadingView.setVisibility(View.VISIBLE);
                        tabHolder.loadingView.start();
                        tabHolder.downloadIcon.setVisibility(View.GONE);
                        //"正在下载中"
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", "downloading").apply();
                        showDownloadDialog(tabHolder, position, "emojis");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                    }
                }
            });

        } else if (position == 10) {
            //other

            tabHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike wave and emojis, this pack sets onlineTabSelected to false, both
                    // installed and when downloading.
                    onlineTabSelected = false;

                    String status = PreferenceManager.getDefaultSharedPreferences(context).getString("other", null);

                    File otherDir = new File(EffectPaths.getStickerDir() + File.separator + "other");
                    if (status != null && status.equals("downloaded")) {
                        if (!otherDir.exists() || !otherDir.isDirectory()) {
                            selectedTab = -1;
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", null).apply();
                            notifyDataSetChanged();

                            return;
                        }

                        selectedTab = position;

                        notifyDataSetChanged();

                        if (onItemClickListener != null) {
                            onItemClickListener.onItemSelected(position, otherDir.getAbsolutePath());
                        }

                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", 10).apply();

                        return;
                    }

                    if (!StickerSync.isNetworkAvailable(context)) {
                        try {
                            ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                        return;
                    }

                    // Starts a download only for a null status, as for the other packs.
                    if (status == null) {
                        tabHolder.loadingView.setVisibility(View.VISIBLE);
                        tabHolder.loadingView.start();
                        tabHolder.downloadIcon.setVisibility(View.GONE);
                        //"正在下载中"
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", "downloading").apply();
                        showDownloadDialog(tabHolder, position, "other");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Always eleven, the length of tabIcons.
        return this.tabIcons.length;
    }

    /**
     * No bounds check: a value outside 0 to 10 highlights nothing, because no position matches it.
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        notifyDataSetChanged();
    }

    /**
     * path is null for built-in tabs and the absolute pack folder for installed packs.
     */
    public interface OnTabClickListener {
        void onItemSelected(int selectedIndex, String path);
    }

    final class TabViewHolder extends RecyclerView.ViewHolder {
        private ImageView stickerIcon;

        ImageView downloadIcon;

        RotateLoading loadingView;

        private View redPoint;

        TabViewHolder(View v) {
            super(v);
            this.stickerIcon = (ImageView) v.findViewById(R.id.sticker_tab);

            this.downloadIcon = (ImageView) v.findViewById(R.id.download_icon);
            this.loadingView = (RotateLoading) v.findViewById(R.id.progress_bar);

            redPoint = v.findViewById(R.id.red_point);
        }
    }

    /**
     * Resolves each entry name against destDir into a canonical path and throws if the path leaves
     * destDir. Example: with destDir /d/stickers, entry "../x" becomes /d/x and is rejected. The
     * trailing separator in base also rejects a sibling such as /d/stickers2/y, which starts with
     * "/d/stickers" but not with "/d/stickers/". The zip is closed in the finally block even when
     * the method throws.
     */
    private static void checkZipEntries(File zip, File destDir) throws IOException {
        String destPath = destDir.getCanonicalPath();
        String base = destPath + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String path = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                if (!path.equals(destPath) && !path.startsWith(base)) {
                    throw new IOException("Zip entry outside of target directory: " + path);
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Marks the tag as downloading, builds and shows the progress dialog, and starts a GET tagged
     * with the position, so cancelTag(position) in the error and close handlers stops exactly this
     * request.
     */
    private void showDownloadDialog(final TabViewHolder tabHolder, final int position, final String tag) {
        // Used by downloadProgress to measure how long the transfer took since the dialog opened.
        final long startingTime = System.currentTimeMillis();
        StickerSync.downloadingTags.add(tag);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.DialogTheme);

        View dialogView = View.inflate(this.context, R.layout.dialog_download, null);


        final ImageView closeAdView = (ImageView) dialogView.findViewById(R.id.close_ad);

        ImageView logoView = (ImageView) dialogView.findViewById(R.id.logo);

        FrameLayout closeLayout = (FrameLayout) dialogView.findViewById(R.id.close);

        final MarqueeTextView contentView = (MarqueeTextView) dialogView.findViewById(R.id.content);


        final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);

        dialogView.findViewById(R.id.ad_layout);

        final FrameLayout frameAdLayout = (FrameLayout) dialogView.findViewById(R.id.frame_ad_layout);

        final View dividerView = dialogView.findViewById(R.id.divider);


        final FrameLayout primeBannerLayout = (FrameLayout) dialogView.findViewById(R.id.prime_banner);

        final RelativeLayout downloadLayout = (RelativeLayout) dialogView.findViewById(R.id.download_layout);


        builder.setView(dialogView);

        this.dialog = builder.create();

        // Back dismisses the dialog without running either close handler, so the request and the
        // "downloading" status stay as they are; only a tap outside is ignored.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);


        try {
            logoView.setImageResource(tabIcons[position]);
        } catch (Exception ignored) {
        }

        // Only the plain close button stays visible; the ad area and its close icon start hidden.
        closeAdView.setVisibility(View.GONE);
        frameAdLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);

        closeLayout.setVisibility(View.VISIBLE);

        adShowing = false;



        // Decrypts the address for this position from whichever set currentUrls points at right
        // now.
        String url = CryptoUtil.decrypt(currentUrls[position]);



        GetRequest request = (GetRequest) OkGo.get(url).tag(position);

        // The file is saved as <filesDir>/camera/<tag>.zip, for example "wave.zip".
        request.execute(new FileCallback(this.context.getFilesDir().getAbsolutePath() + File.separator + "camera", tag + ".zip") {
            @Override
            public void onSuccess(Response<File> response) {
                // The tag is removed from downloadingTags before the success check, so later binds
                // fall back to the folder check.
                StickerSync.downloadingTags.remove(tag);
                if (response.isSuccessful()) {
                    //下载完成
                    try {
                        if (!adShowing) {
                            dialog.dismiss();
                        } else {
                            primeBannerLayout.setVisibility(View.VISIBLE);
                            downloadLayout.setVisibility(View.GONE);
                        }


                        tabHolder.loadingView.setVisibility(View.INVISIBLE);
                        tabHolder.loadingView.stop();

                        //解压缩
                        checkZipEntries(response.body(), new File(EffectPaths.getStickerDir()));
                        // checkZipEntries on the line above throws before anything is unzipped if
                        // an entry escapes the sticker folder. Any exception from the check or the
                        // unzip jumps to the empty catch and skips every step below.
                        ZipUtils.unzipFile(response.body().getAbsolutePath(), EffectPaths.getStickerDir());

                        // Set only after the unzip returns; later binds confirm it through the
                        // pack folder.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, "downloaded").apply();

                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }

                        // A successful download selects the tab and announces the folder through a
                        // local broadcast, not through onItemClickListener.
                        selectedTab = position;

                        File file = new File(EffectPaths.getStickerDir() + File.separator + tag);

                        Intent intent = new Intent("show_online_sticker");
                        intent.putExtra("path", file.getAbsolutePath());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        // Success turns StickerSync.syncEnabled off; an error or a slow download
                        // turns it back on.
                        StickerSync.syncEnabled = false;

                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", position).apply();

                        notifyDataSetChanged();
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onError(Response<File> response) {
                // The dialog stays open with the download area and an error message, so the user
                // closes it with the close button.
                super.onError(response);
                downloadLayout.setVisibility(View.VISIBLE);
                primeBannerLayout.setVisibility(View.GONE);

                contentView.setText("The server is busy, please try later");


                OkGo.getInstance().cancelTag(position);

                tabHolder.loadingView.setVisibility(View.INVISIBLE);
                tabHolder.loadingView.stop();
                tabHolder.downloadIcon.setVisibility(View.VISIBLE);

                //"从未下载"
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();

                // Removes any partial zip so the next attempt starts clean.
                File zipFile = response.body();
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }

                if (StickerSync.isDebugMode) {
                    if (currentUrls[position].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                    }
                }

                // Routes the next attempt to the other address set; see currentUrls.
                if (StickerSync.isDebugMode) {
                    currentUrls = backupUrls;
                } else {
                    currentUrls = primaryUrls;
                }


                StickerSync.syncEnabled = true;

                notifyDataSetChanged();
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);

                // Integer percent for the bar. For example, 512000 of 2048000 bytes gives 0.25
                // times 100, which rounds to 25.
                final int progressPer = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);

                progressBar.setProgress(progressPer);


                // Equal sizes mark the transfer as complete, even though onSuccess is what later
                // unzips the file.
                if (progress.currentSize == progress.totalSize) {
                    //下载完成

                    contentView.setText(context.getResources().getString(R.string.downloaded));


                    long present = System.currentTimeMillis();
                    // Whole seconds since the dialog opened, using integer division. For example,
                    // 45300 ms gives 45, which is over 30, so the address set switches and sync is
                    // turned on even though this download finished.
                    long fromOpenToDownload = (present - startingTime) / 1000;

                    if (fromOpenToDownload > 30) {
                        //两者之差大于30秒

                        if (StickerSync.isDebugMode) {
                            if (currentUrls[position].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                            }
                        }

                        if (StickerSync.isDebugMode) {
                            currentUrls = backupUrls;
                        } else {
                            currentUrls = primaryUrls;
                        }


                        StickerSync.syncEnabled = true;

                        return;

                    }
                }
            }
        });

        // Does the same as the close button below except for the "start_sleep_timer" broadcast;
        // this view is set to GONE above.
        closeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                OkGo.getInstance().cancelTag(position);

                tabHolder.loadingView.setVisibility(View.INVISIBLE);
                tabHolder.loadingView.stop();
                tabHolder.downloadIcon.setVisibility(View.VISIBLE);

                //"从未下载"
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();

                notifyDataSetChanged();

                if (adShowing) {

                }
            }
        });

        // Cancels the request and reverts the tab to not-downloaded, then redraws.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                OkGo.getInstance().cancelTag(position);

                tabHolder.loadingView.setVisibility(View.INVISIBLE);
                tabHolder.loadingView.stop();
                tabHolder.downloadIcon.setVisibility(View.VISIBLE);

                //"从未下载"
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();

                notifyDataSetChanged();

                if (adShowing) {

                }

                // Matches the "stop_sleep_timer" broadcast sent when the download started.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));
            }
        });


        // The banner becomes visible only after a successful download while adShowing is true.
        primeBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
            }
        });

        // The window is sized after show(): 330 dp wide, for example 990 px at density 3.0, with
        // wrapped height. An exception here is dropped, and the request started above keeps
        // running.
        try {
            dialog.show();

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = Math.round(DensityUtils.dpToPx(this.context, 330));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
        } catch (Exception ignored) {
        }
    }
}
