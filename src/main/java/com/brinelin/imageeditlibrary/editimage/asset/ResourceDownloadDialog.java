/*
 * Downloads an asset with OkGo, either behind a progress dialog or silently, and records the
 * outcome in the default SharedPreferences under the request's tag. Each dialog method inflates
 * one layout and picks a logo by tag. It then starts a file request carrying that same tag and
 * wires four exit paths: the success callback, the error callback, the close button and the
 * dismiss listener. These paths share a one-element failureReported flag, so the close, error and
 * dismiss paths skip onFailure once it has been reported. They also share the preference value,
 * where a non-null path means completed and null means not. The success path must write that value
 * before it dismisses the dialog, because the dismiss listener reads it to decide whether to
 * cancel the request and report failure.
 */
package com.brinelin.imageeditlibrary.editimage.asset;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.ZipUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * Has only static methods; each call keeps its own dialog, views and flag in local variables
 * captured by the anonymous callbacks.
 */
public final class ResourceDownloadDialog {
    /**
     * Downloads a zip archive from url into destDir/destFileName, unzips it into destDir and
     * deletes the archive, while a dialog shows progress. tag is both the OkGo request tag used
     * for cancelling and the preference key. It must be non-null because equals is called on it
     * before anything else. listener must be non-null too, since onStart is called on it directly.
     * When activity is null the call ends with a toast, before any network work, and the listener
     * gets no callback at all.
     */
    public static void showImageDownloadDialog(Context context, String url, String destDir, String destFileName, String tag, DownloadListener listener,
                                               Activity activity) {

        // A dialog needs an Activity window, so without one only an error toast is shown; an
        // exception thrown while making or showing the toast is ignored.
        if (activity == null) {
            try {
                ToastUtil
                        .makeText(
                                context, R.string.error,
                                Toast.LENGTH_SHORT).show();
            }catch (Exception e){
            }
            return;
        }

        // The four views found here are captured by the callbacks and the close listener, so each
        // id must exist in this layout or the later calls on them throw.
        View container = View.inflate(activity, R.layout.dialog_base_download, null);
        ImageView logo = (ImageView) container.findViewById(R.id.logo);
        ImageView close = (ImageView) container.findViewById(R.id.close);
        MarqueeTextView content = (MarqueeTextView) container.findViewById(R.id.content);
        NumberProgressBar numberBar = (NumberProgressBar) container.findViewById(R.id.number_bar);

        // Picks a built-in thumbnail for the known tags, while any other tag keeps the logo the
        // layout defines. Only the shape_frame thumbnail gets a black background; the other
        // matched tags get a transparent one.
        if (tag.equals("filter_art")) {
            logo.setImageResource(R.drawable.filter_tab_art);
            logo.setBackgroundColor(Color.TRANSPARENT);
        } else if (tag.equals("filter_halo")) {
            logo.setImageResource(R.drawable.filter_tab_halo);
            logo.setBackgroundColor(Color.TRANSPARENT);
        } else if (tag.equals("bg_type_one_new")) {
            logo.setImageResource(R.drawable.bg_thumb_a);
            logo.setBackgroundColor(Color.TRANSPARENT);
        } else if (tag.equals("bg_type_four_new")) {
            logo.setImageResource(R.drawable.bg_thumb_d);
            logo.setBackgroundColor(Color.TRANSPARENT);
        } else if (tag.equals("bg_type_three_new")) {
            logo.setImageResource(R.drawable.bg_thumb_c);
            logo.setBackgroundColor(Color.TRANSPARENT);
        } else if (tag.equals("shape_frame")) {
            logo.setImageResource(R.drawable.shape_frame_01_thumb);
            logo.setBackgroundColor(Color.BLACK);
        } else if (tag.equals("shape_texture")) {
            logo.setImageResource(R.drawable.shape_texture_06_thumb);
            logo.setBackgroundColor(Color.TRANSPARENT);
        }

        // Built before the request starts because the success callback and the close button both
        // dismiss it through this captured reference.
        final Dialog mDialog = new Dialog(activity);
        mDialog.setContentView(container);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        // Looks up the platform title divider by name; if this dialog has one it is made
        // transparent, otherwise nothing changes.
        int dividerId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = mDialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        // onStart fires before the request is queued and before the dialog is shown, so the caller
        // hears about the start even if showing the dialog later fails.
        listener.onStart();
        // A one-element array because the anonymous callbacks can only capture effectively final
        // locals, yet they must flip this flag; every path sets it to true as it reports
        // onFailure.
        final boolean[] failureReported = {false};

        // The request carries tag so that cancelTag with the same string, called on error, on
        // close and on an incomplete dismissal, stops it.
        OkGo.<File>get(url).tag(tag)
                .execute(new FileCallback(destDir, destFileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                            // When response.isSuccessful() is false, nothing in this method runs: no
                            // preference is written, no listener is called, and the dialog stays
                            // open.
                            if (response.isSuccessful()) {
                                try {
                                    File f = response.body();

                                    // A null body throws on this call and is handled by the catch
                                    // below as a failure.
                                    String path = f.getAbsolutePath();

                                    // Extracts the archive into destDir. An exception from
                                    // unzipping skips the preference write and the success report
                                    // and goes straight to the catch.
                                    ZipUtils.unzipFile(path, destDir);

                                    // Written before the dismiss below. apply updates the
                                    // in-memory preferences at once, so the dismiss listener reads
                                    // a non-null value and neither cancels nor reports failure.
                                    // The value is the archive's path, and that file is deleted
                                    // just after, so here the value marks completion rather than
                                    // naming a file that remains.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putString(tag, f.getAbsolutePath())
                                            .apply();

                                    // The archive is not needed once extracted; f is already known
                                    // to be non-null here, since the path call above would have
                                    // thrown otherwise.
                                    if (f != null && f.exists()) {
                                        f.delete();
                                    }

                                    if (listener != null) {
                                        listener.onSuccess();
                                    }

                                } catch (Exception e) {
                                    // Clearing the key and setting the flag before the dismiss
                                    // below means the dismiss listener sees null, cancels the tag
                                    // again and skips a second onFailure.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putString(tag, null)
                                            .apply();
                                    failureReported[0] = true;
                                    if (listener != null) {
                                        listener.onFailure();
                                    }
                                }

                                // Runs after either branch, so the dialog closes both on success
                                // and on a failed unzip; an exception from dismissing is ignored.
                                try {
                                    mDialog.dismiss();
                                } catch (Exception e) {

                                }
                            }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // After an error the dialog stays open showing this message. Because it is
                        // not cancelable, the user leaves it with the close button, whose
                        // onFailure is then skipped because the flag is already set.
                        super.onError(response);
                        content.setText("The server is busy, please try later");
                        // Cancels anything still queued under this tag, then removes any partly
                        // written file the response holds.
                        OkGo.getInstance().cancelTag((Object) tag);

                        File f = response.body();
                        if (f != null && f.exists()) {
                            f.delete();
                        }

                        // Null marks the tag as not downloaded, so the dismissal that follows also
                        // treats it as incomplete.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString(tag, null)
                                .apply();

                        if (listener != null && !failureReported[0]) {
                            failureReported[0] = true;
                            listener.onFailure();
                        }

                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Fraction of the bytes received, as a float: 512 of 2048 bytes gives
                        // 0.25, which rounds to 25 on the bar. When totalSize is 0, the division
                        // yields NaN or infinity, which Math.round turns into 0 or
                        // Integer.MAX_VALUE.
                        Float percent = progress.currentSize * 1.0f / progress.totalSize * 1.0f;
                        int value = Math.round((percent * 100));
                        numberBar.setProgress(value);

                        // The label switches to the finished text only when the received size
                        // equals the expected size; unzipping and dismissal happen later, in
                        // onSuccess.
                        if (progress.currentSize == progress.totalSize) {
                            content.setText("Downloaded");
                        } else {
                            content.setText("Downloading");
                        }
                    }
                });

        // Back presses and outside touches are disabled below, so this button is how the user
        // leaves the dialog. It cancels the request, clears the key and reports failure unless an
        // earlier path already did, even if the download was close to finishing.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkGo.getInstance().cancelTag((Object) tag);

                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(tag, null)
                        .apply();

                // Reported here, before dismissing, so the dismiss listener, which also finds a
                // null key, does not report a second time.
                if (listener != null && !failureReported[0]) {
                    failureReported[0] = true;
                    listener.onFailure();
                }
                try {
                    mDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });


        // This runs on every dismissal, whichever path caused it, and decides by the value stored
        // under tag. A failure already reported is not reported again.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // No stored path means the download did not complete
                String path = PreferenceManager.getDefaultSharedPreferences(context).getString(tag, null);
                // After a success the key holds a path and nothing happens here; after close or
                // error the flag is already set, so only the cancel runs.
                if (path == null) {
                    // Stops the request if it is still running when the dialog goes away.
                    OkGo.getInstance().cancelTag((Object) tag);
                    if (listener != null && !failureReported[0]) {
                        failureReported[0] = true;
                        listener.onFailure();
                    }
                }
            }
        });

        // The request is already running when this is reached. Any exception from showing or
        // sizing is swallowed, which leaves the download and its callbacks going with no visible
        // dialog.
        try {
            mDialog.show();
            // Attributes are read and applied after show: the width is 330 dp converted to pixels,
            // the height wraps the content, and the dialog is centred vertically.
            final WindowManager.LayoutParams wlp = mDialog.getWindow().getAttributes();
            wlp.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(330.0F));
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.CENTER_VERTICAL;
            // Back presses and outside touches no longer dismiss it, so the close button and the
            // success callback are what close it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.getWindow().setAttributes(wlp);
        } catch (Exception e) {

        }
    }
    /**
     * Same flow as the image dialog, but for a single file kept as it was downloaded: nothing is
     * unzipped or deleted, and on success the preference under tag holds that file's own path. tag
     * also picks the logo. As before, tag and listener must be non-null, and a null activity ends
     * the call with a toast and no listener callback.
     */
    public static void showResourceDownloadDialog(Context context, String url, String destDir, String destFileName, String tag, DownloadListener listener,
                                                  Activity activity) {

        // Without an Activity there is no window to attach a dialog to, so only the error toast is
        // attempted.
        if (activity == null) {
            try {
                ToastUtil
                        .makeText(
                                context, R.string.error,
                                Toast.LENGTH_SHORT).show();
            }catch (Exception e){
            }
            return;
        }

        // Same layout and view ids as the image dialog; the callbacks below capture these views.
        View container = View.inflate(activity, R.layout.dialog_base_download, null);
        ImageView logo = (ImageView) container.findViewById(R.id.logo);
        ImageView close = (ImageView) container.findViewById(R.id.close);
        MarqueeTextView content = (MarqueeTextView) container.findViewById(R.id.content);
        NumberProgressBar numberBar = (NumberProgressBar) container.findViewById(R.id.number_bar);

        // Font and label tags map to bundled drawables, while the beauty decor tags load a
        // matching image from the app's assets through Glide. An unmatched tag keeps the layout's
        // default logo, and unlike the image dialog no background colour is set.
        if (tag.equals("agentletouch.ttf")) {
            logo.setImageResource(R.drawable.typeface_agentletouch);
        } else if(tag.equals("agnezlovely.ttf")) {
            logo.setImageResource(R.drawable.typeface_agnezlovely);
        } else if(tag.equals("beneathyourbeautiful.ttf")) {
            logo.setImageResource(R.drawable.typeface_beneathyourbeautiful);
        } else if(tag.equals("bpilialena.ttf")) {
            logo.setImageResource(R.drawable.typeface_bpilialena);
        } else if(tag.equals("cool.ttf")) {
            logo.setImageResource(R.drawable.typeface_cool);
        } else if(tag.equals("crusogp.ttf")) {
            logo.setImageResource(R.drawable.typeface_crusogp);
        } else if(tag.equals("cutiepatootiehollow.ttf")) {
            logo.setImageResource(R.drawable.typeface_cutiepatootiehollow);
        } else if(tag.equals("cutiepatootieskinny.ttf")) {
            logo.setImageResource(R.drawable.typeface_cutiepatootieskinny);
        } else if(tag.equals("deltahey.ttf")) {
            logo.setImageResource(R.drawable.typeface_deltahey);
        } else if(tag.equals("eutemia.ttf")) {
            logo.setImageResource(R.drawable.typeface_eutemia);
        }else if(tag.equals("tag7.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_7);
        }else if(tag.equals("tag9.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_9);
        }else if(tag.equals("tag10.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_10);
        }else if(tag.equals("tag11.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_11);
        }else if(tag.equals("tag12.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_12);
        }else if(tag.equals("tag13.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_13);
        }else if(tag.equals("tag14.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_14);
        }else if(tag.equals("tag15.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_15);
        }else if(tag.equals("tag16.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_16);
        }else if(tag.equals("tag19.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_19);
        }else if(tag.equals("tag20.9.png")) {
            logo.setImageResource(R.drawable.iv_tag_20);
        }else if(tag.equals("Blush_gif_07.png")) {
            // Loaded as a bitmap from assets with Glide's disk cache off and fitted to the logo
            // view. The placeholder shows until decoding finishes, so the logo may change after
            // the dialog appears.
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_07.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Blush_gif_08.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_08.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Blush_gif_09.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_09.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Blush_gif_10.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_10.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Blush_gif_11.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_11.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Blush_gif_12.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_12.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Blush_gif_13.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_13.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Blush_gif_14.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_14.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_07.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_07.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_08.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_08.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_09.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_09.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_10.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_10.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_11.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_11.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_12.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_12.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_13.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_13.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_14.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_14.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_15.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_15.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_16.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_16.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_17.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_17.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeBrow_gif_18.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_18.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeLash_gif_07.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_07.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeLash_gif_08.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_08.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeLash_gif_09.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_09.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeLash_gif_10.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_10.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeLash_gif_11.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_11.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeLash_gif_12.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_12.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_07.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_07.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_08.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_08.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_09.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_09.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_10.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_10.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_11.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_11.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_12.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_12.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_13.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_13.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_14.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_14.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_15.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_15.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_16.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_16.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_19.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_19.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_20.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_20.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_21.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_21.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("Contacts_gif_22.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_22.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeShadow_gif_07.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_07.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeShadow_gif_08.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_08.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeShadow_gif_09.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_09.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeShadow_gif_10.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_10.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeShadow_gif_11.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_11.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }else if(tag.equals("EyeShadow_gif_12.png")) {
            Glide.with(context).load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_12.png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(logo);
        }


        // Built before the request starts so the callbacks can dismiss this instance.
        final Dialog mDialog = new Dialog(activity);
        mDialog.setContentView(container);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        // If the platform title divider exists in this dialog it is made transparent; otherwise
        // nothing changes.
        int dividerId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = mDialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        // Called directly, so listener must be non-null, and since it cannot change afterwards the
        // later null checks always pass.
        listener.onStart();
        // Captured by every callback below; set to true whenever onFailure is reported.
        final boolean[] failureReported = {false};

        // One string serves as both the request tag and the preference key, so every exit path can
        // cancel and clear with it.
        OkGo.<File>get(url).tag(tag)
                .execute(new FileCallback(destDir, destFileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        // When response.isSuccessful() is false, nothing here runs and the dialog stays open.
                        if (response.isSuccessful()) {
                                try {
                                    // The downloaded file stays in place and its absolute path is
                                    // what gets stored. A null body throws on the path call and
                                    // falls to the catch as a failure.
                                    File f = response.body();

                                    // Must come before the dismiss below, so that the dismiss
                                    // listener finds a non-null path and does nothing.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putString(tag, f.getAbsolutePath())
                                            .apply();

                                    if (listener != null) {
                                        listener.onSuccess();
                                    }

                                } catch (Exception e) {
                                    // Clearing and flagging first lets the dismiss that follows
                                    // cancel the tag without reporting a second failure.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putString(tag, null)
                                            .apply();
                                    failureReported[0] = true;
                                    if (listener != null) {
                                        listener.onFailure();
                                    }
                                }

                                // Runs whether the try succeeded or not, so the dialog closes in
                                // both cases.
                                try {
                                    mDialog.dismiss();
                                } catch (Exception e) {

                                }
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // The dialog stays open with this message until the user presses close.
                        super.onError(response);
                        content.setText("The server is busy, please try later");
                        OkGo.getInstance().cancelTag((Object) tag);

                        // Deletes any partly written file, so nothing half-written stays at
                        // destDir/destFileName.
                        File f = response.body();
                        if (f != null && f.exists()) {
                            f.delete();
                        }

                        // A null value tells the dismiss listener, and any later reader of this
                        // key, that the download is incomplete.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString(tag, null)
                                .apply();

                        // Skipped if a failure was already reported for this dialog.
                        if (listener != null && !failureReported[0]) {
                            failureReported[0] = true;
                            listener.onFailure();
                        }

                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Same percentage as in the image dialog: 750 of 1000 bytes gives 0.75 and
                        // a bar value of 75.
                        Float percent = progress.currentSize * 1.0f / progress.totalSize * 1.0f;
                        int value = Math.round((percent * 100));
                        numberBar.setProgress(value);

                        // Equal sizes mean every expected byte has arrived; success handling still
                        // waits for onSuccess.
                        if (progress.currentSize == progress.totalSize) {
                            content.setText("Downloaded");
                        } else {
                            content.setText("Downloading");
                        }
                    }
                });

        // Cancels the request, clears the key and reports failure unless already reported, then
        // closes the dialog.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkGo.getInstance().cancelTag((Object) tag);

                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(tag, null)
                        .apply();

                // Flag set before dismissing, so the dismiss listener's own null-key check does
                // not report again.
                if (listener != null && !failureReported[0]) {
                    failureReported[0] = true;
                    listener.onFailure();
                }
                try {
                    mDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });


        // Mirrors the image dialog's dismiss handling and reads the key that the success path
        // writes before it dismisses.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // No stored path means the download did not complete
                String path = PreferenceManager.getDefaultSharedPreferences(context).getString(tag, null);
                if (path == null) {
                    OkGo.getInstance().cancelTag((Object) tag);
                    if (listener != null && !failureReported[0]) {
                        failureReported[0] = true;
                        listener.onFailure();
                    }
                }
            }
        });

        // Shown after the request has started; errors while showing or sizing the dialog are
        // swallowed.
        try {
            mDialog.show();
            final WindowManager.LayoutParams wlp = mDialog.getWindow().getAttributes();
            wlp.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(330.0F));
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.CENTER_VERTICAL;
            // With back presses and outside touches disabled, the close button and the success
            // callback are what dismiss it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.getWindow().setAttributes(wlp);
        } catch (Exception e) {

        }
    }


    /**
     * Downloads one file without a dialog, as a decor item does. The preference under tag holds
     * the file's path once it is complete, null otherwise.
     */
    public static void download(final Context context, String url, String destDir, String destFileName, final String tag,
                                final DownloadListener listener) {
        // Called directly, so listener must be non-null; with no dialog, download progress is not
        // shown anywhere.
        listener.onStart();
        // Tagged with the same string used as the preference key, so it can be cancelled with
        // OkGo's cancelTag using tag.
        OkGo.<File>get(url).tag(tag).execute(new FileCallback(destDir, destFileName) {
            @Override
            public void onSuccess(Response<File> response) {
                // There is no isSuccessful or null check here: the body's absolute path is stored
                // as it is, onSuccess follows, and the file is kept.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(tag, response.body().getAbsolutePath()).apply();
                listener.onSuccess();
            }

            @Override
            public void onError(Response<File> response) {
                // Clears the key so the tag reads as not downloaded, then reports failure; unlike
                // the dialog paths, any partial file is left in place.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();
                listener.onFailure();
            }
        });
    }
}
