/*
 * Share handler for the single-image viewer. An accepted tap reads imageSelector.selectedPosition
 * and stores the matching path as currentImagePath. It then builds an ACTION_SEND intent with a
 * subject from R.string.image_share and an empty text extra, and starts a chooser titled with the
 * same string. The stream Uri comes from MediaStoreUtils on API 24 and above and from Uri.fromFile
 * below that. Every path through the handler ends by updating pendingDelay.
 */
package com.image.singleselector;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.media.MediaStoreUtils;

import java.io.File;

/**
 * Share button. Sends the selected item through the system chooser. It is sent as video unless
 * MediaStoreUtils.isImageFile accepts the path.
 */
final class MoreShareClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    MoreShareClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (System.currentTimeMillis() - activity.pendingDelay > 500L) {
            // This reads selectedPosition, the field this button shares with the activity's
            // selector.
            int position = activity.imageSelector.selectedPosition;
            // selectedPosition can be -1 or past the end after a deletion, so it is checked
            // against imagePaths. An out-of-range value shows the error toast instead.
            if (position >= 0 && position < activity.imagePaths.size()) {
                try {
                    activity.currentImagePath = activity.imagePaths.get(position);
                    Intent shareIntent;
                    File imageFileToShare;
                    // The image branch below matches this one except for the MIME type and the
                    // MediaStoreUtils Uri helper, so change both together.
                    if (!MediaStoreUtils.isImageFile(activity.currentImagePath)) {
                        shareIntent = new Intent("android.intent.action.SEND");
                        imageFileToShare = new File(activity.currentImagePath);
                        // If the file is missing or is a directory, no type or stream is set, yet
                        // the chooser is still started with only the subject and the empty text.
                        if (imageFileToShare.exists() && imageFileToShare.isFile()) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                shareIntent.setType("video/*");
                                shareIntent.putExtra("android.intent.extra.STREAM", MediaStoreUtils.getVideoUri(activity, imageFileToShare.getAbsolutePath()));
                            } else {
                                shareIntent.setType("video/*");
                                shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(imageFileToShare));
                            }
                        }

                        String sharedText = activity.getResources().getString(R.string.image_share);
                        shareIntent.putExtra("android.intent.extra.SUBJECT", sharedText);
                        shareIntent.putExtra("android.intent.extra.TEXT", "");
                        // The flag is set on the inner intent; createChooser wraps that intent,
                        // and the chooser itself is started from this activity.
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Any exception here, including one from startActivity, is swallowed, and
                        // pendingDelay is still updated below.
                        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.image_share)));
                    } else {
                        shareIntent = new Intent("android.intent.action.SEND");
                        imageFileToShare = new File(activity.currentImagePath);
                        // This is the same existence check as in the video branch; a missing file
                        // still opens the chooser without a stream.
                        if (imageFileToShare.exists() && imageFileToShare.isFile()) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                shareIntent.setType("image/*");
                                shareIntent.putExtra("android.intent.extra.STREAM", MediaStoreUtils.getImageUri(activity, imageFileToShare.getAbsolutePath()));
                            } else {
                                shareIntent.setType("image/*");
                                shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(imageFileToShare));
                            }
                        }

                        String sharedText = activity.getResources().getString(R.string.image_share);
                        shareIntent.putExtra("android.intent.extra.SUBJECT", sharedText);
                        shareIntent.putExtra("android.intent.extra.TEXT", "");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.image_share)));
                    }

                } catch (Exception ignored) {
                }
            } else {
                // The toast has its own try, so a failure while building it cannot skip the
                // pendingDelay update below.
                try {
                    ToastUtil.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
