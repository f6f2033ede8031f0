/*
 * Backs a paged RecyclerView of full-screen, zoomable previews built from a list of file paths.
 * Each bind marks videos (paths containing ".mp4") with a video icon and disables zoom for them,
 * then loads the bitmap with Glide. From Android Q onward the load uses a MediaStore content URI,
 * and on earlier versions the raw path. Touch, single-tap and video-icon listeners are created on
 * each bind with a reference to this adapter, which also records the most recently bound path in
 * currentPath.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.common.media.MediaStoreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public final class ImagePagerAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * This is overwritten on every bind, so it holds the last page bound, which may be a neighbour
     * bound ahead of time rather than the page on screen.
     */
    String currentPath;

    /**
     * The constructor replaces this with the caller's list itself rather than a copy.
     */
    public ArrayList<String> images = new ArrayList<>();

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageViewTouch image;
        public ImageView videoIcon;

        public ImageViewHolder(final View view) {
            super(view);
            this.image = (ImageViewTouch) view.findViewById(R.id.imageView);
            // Each new holder gets fit-to-screen display with CENTER scaling, and zoom is switched
            // per bind below.
            this.image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            this.image.setScaleType(ImageView.ScaleType.CENTER);
            this.videoIcon = (ImageView) view.findViewById(R.id.video_icon);
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;

        // Exceptions and OutOfMemoryError from anywhere in the bind are swallowed, leaving the
        // holder as it was.
        try {
            this.currentPath = this.images.get(position);
            if (this.currentPath != null) {
                // Zoom is turned off for videos and back on for images on every bind, because
                // holders are recycled between the two kinds.
                if (this.currentPath.contains(".mp4")) {
                    imageViewHolder.videoIcon.setVisibility(View.VISIBLE);
                    imageViewHolder.videoIcon.setBackgroundResource(R.drawable.video_icon);
                    imageViewHolder.image.setScaleEnabled(false);
                } else {
                    imageViewHolder.videoIcon.setVisibility(View.GONE);
                    // Clearing the background removes the video icon from a recycled holder that
                    // last showed a video.
                    imageViewHolder.videoIcon.setBackgroundResource(0);
                    imageViewHolder.image.setScaleEnabled(true);
                }
                try {
                    // RESULT caches the transformed output. thumbnail(0.1f) first shows a request
                    // at one tenth of the target size, for example about 108 pixels wide for a
                    // 1080-pixel view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (MediaStoreUtils.isImageFile(this.currentPath)) {
                            // Image
                            Glide.with(this.context)
                                    .load(MediaStoreUtils.getImageUri(context, this.currentPath))
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .dontAnimate()
                                    .fitCenter()
                                    .thumbnail(0.1f)
                                    .into(imageViewHolder.image);
                        } else {
                            // Video
                            Glide.with(this.context)
                                    .load(MediaStoreUtils.getVideoUri(context, this.currentPath))
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .dontAnimate()
                                    .fitCenter()
                                    .thumbnail(0.1f)
                                    .into(imageViewHolder.image);
                        }
                    } else {
                        // Before Q the raw file path is loaded with the same options.
                        Glide.with(this.context)
                                .load(this.currentPath)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .dontAnimate()
                                .fitCenter()
                                .thumbnail(0.1f)
                                .into(imageViewHolder.image);
                    }
                } catch (Exception ignore) {
                    // Fall back to a downsampled bitmap
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 8 divides each dimension by 8, so a 4000x3000 file decodes as
                    // 500x375, one sixty-fourth of the pixels. This runs only if the Glide call
                    // itself throws.
                    options.inSampleSize = 8;
                    final Bitmap bitmap = BitmapFactory.decodeFile(this.currentPath, options);
                    imageViewHolder.image.setImageBitmap(bitmap);
                }

                // New listener objects, each holding this adapter, are attached on every bind.
                imageViewHolder.image.setOnTouchListener(new ImageTouchListener(this));
                imageViewHolder.image.setSingleTapListener(new ImageTapListener(this));
                imageViewHolder.videoIcon.setOnClickListener(new VideoIconClickListener(this));

            }
        }
        catch (Exception ignore) {

        }

        catch (OutOfMemoryError ignore) {

        }
    }

    public ImagePagerAdapter(final Context context, final ArrayList<String> imagePaths) {
        this.context = context;
        this.images = imagePaths;
    }

    @Override
    public final int getItemCount() {
        return this.images.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The layout is inflated with the parent's context rather than the stored one, and is not
        // attached to the parent.
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_card_item, parent, false);
        return new ImageViewHolder(view);
    }
}
