/*
 * Works out the upright pixel size of a photo, offers three export sizes for it, and maps a chosen
 * SaveConfig back to a short label. getResolutionOptions reads only the image bounds, swaps width
 * and height when the EXIF rotation is 90 or 270, and passes the upright size to
 * buildResolutionOptions. On Android 10 and later the bounds come through a MediaStore URI from
 * MediaStoreUtils.getImageUri; before that they come straight from the file path. The widths
 * offered there, original, 1080 and 720, are the ones getSaveOptionLabel recognises.
 */
package com.base.common.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.base.common.R;
import com.base.common.save.Resolution;
import com.base.common.save.SaveConfig;

import java.util.ArrayList;

public final class ResolutionPicker {
    public static ArrayList<Resolution> getResolutionOptions(Context context, Resources resources, String originalPath) {
        int width;
        int height;
        int rotation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ParcelFileDescriptor openFileDescriptor = null;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. If the
            // descriptor cannot be opened, those fields keep their defaults and that size is
            // passed on.
            bitmapOptions.inJustDecodeBounds = true;
            try {
                openFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(MediaStoreUtils.getImageUri(context, originalPath), "r");
                if (!(openFileDescriptor == null || openFileDescriptor.getFileDescriptor() == null)) {
                    BitmapFactory.decodeFileDescriptor(openFileDescriptor.getFileDescriptor(), null, bitmapOptions);
                }
            } catch (Exception e2) {
            } finally {
                if (openFileDescriptor != null) {
                    try {
                        openFileDescriptor.close();
                    } catch (Exception e3) {
                    }
                }
            }
            rotation = AppHelper.getExifRotation(context, originalPath);
            // A photo stored as 4000×3000 with rotation 90 is treated as 3000 wide and 4000 high.
            if (rotation == 90 || rotation == 270) {
                width = bitmapOptions.outHeight;
                height = bitmapOptions.outWidth;
            } else {
                width = bitmapOptions.outWidth;
                height = bitmapOptions.outHeight;
            }
            return buildResolutionOptions(resources, width, height);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //获取图片的尺寸大小
        //inJustDecodeBounds这个参数为true表示不会真正的去分配空间，只会读取图片的尺寸大小到opts
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalPath, opts);
        //opts.outWidth就是图片的宽度，opts.outHeight就是图片的高度
        rotation = AppHelper.getExifRotation(context, originalPath);
        if (rotation == 90 || rotation == 270) {
            width = opts.outHeight;
            height = opts.outWidth;
        } else {
            width = opts.outWidth;
            height = opts.outHeight;
        }
        return buildResolutionOptions(resources, width, height);
    }

    /**
     * Always returns three entries: the original size, then 1080 and 720 wide, with heights scaled
     * by the aspect ratio and truncated. For 3000×4000 the ratio is 0.75, giving 1080×1440 and
     * 720×960. Only the labels of the 1080 and 720 rows depend on the source width: Middle and
     * Normal at 1080 or more, High and Normal from 720 to 1079, and High and Middle below 720.
     */
    public static ArrayList<Resolution> buildResolutionOptions(Resources resources, int width, int height) {
        ArrayList<Resolution> arrayList = new ArrayList<>();
        float aspectRatio = (1.0f * ((float) width)) / ((float) height);
        if (width >= 1080) {
            arrayList.add(new Resolution(resources.getString(R.string.Original), width, height));
            arrayList.add(new Resolution(resources.getString(R.string.Middle), 1080, (int) (1080.0f / aspectRatio)));
            arrayList.add(new Resolution(resources.getString(R.string.Normal), 720, (int) (720.0f / aspectRatio)));
        } else if (width >= 720 && width < 1080) {
            arrayList.add(new Resolution(resources.getString(R.string.Original), width, height));
            arrayList.add(new Resolution(resources.getString(R.string.High), 1080, (int) (1080.0f / aspectRatio)));
            arrayList.add(new Resolution(resources.getString(R.string.Normal), 720, (int) (720.0f / aspectRatio)));
        } else if (width < 720) {
            arrayList.add(new Resolution(resources.getString(R.string.Original), width, height));
            arrayList.add(new Resolution(resources.getString(R.string.High), 1080, (int) (1080.0f / aspectRatio)));
            arrayList.add(new Resolution(resources.getString(R.string.Middle), 720, (int) (720.0f / aspectRatio)));
        }
        return arrayList;
    }

    /**
     * Checks the name "Original" first and then the width, so a 1080-wide original is still
     * labelled "Original". Any other width returns null. Throws RuntimeException when the config
     * or its resolution is null.
     */
    public static String getSaveOptionLabel(SaveConfig saveConfig) {
        if (saveConfig == null) {
            throw new RuntimeException("saveOption = null");
        } else if (saveConfig.resolution != null) {
            String label = null;
            if ("Original".equals(saveConfig.resolution.name)) {
                label = "Original";
            } else if (1080 == saveConfig.resolution.width) {
                label = "1080";
            } else if (720 == saveConfig.resolution.width) {
                label = "720";
            }
            return label;
        } else {
            throw new RuntimeException("saveOption.getResolution() = null");
        }
    }
}
