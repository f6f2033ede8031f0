/*
 * Turns a folder of overlay images into filter entries. Each thumbnail draws its overlay stretched
 * over a copy of the shared thumbnail. A tap hands the fragment a two-layer drawable: the full
 * source bitmap below, the overlay above. Entry 0 is the original, so each overlay index is
 * position minus one. HaloFilterAdapter reuses all of this with another folder and callback.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.brinelin.imageeditlibrary.editimage.download.filter.FilterResourceHelper;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

import java.io.File;

/**
 * The Art filters: overlay images of the downloaded Art pack laid over the photo.
 */
public class ArtFilterAdapter extends BaseFilterAdapter {
    /**
     * Comes through the package-private constructor so a subclass can supply its own folder
     * listing.
     */
    protected final File[] overlays;

    public ArtFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        this(context, thumb, fragment, FilterResourceHelper.listFilters(
                FilterResourceHelper.getArtSavePath(context), FilterResourceHelper.filterFolderNames[0]));
    }

    ArtFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment, File[] overlays) {
        // One item more than the overlays, for the original at position 0.
        super(context, thumb, fragment, overlays.length + 1);
        this.overlays = overlays;
    }

    @Override
    protected String getName(int position) {
        // The regex strips only the last extension: "sun.set.png" gives "sun.set", and a name with
        // no dot stays as it is.
        return position == 0 ? "Original" : overlays[position - 1].getName().replaceFirst("\\.[^.]*$", "");
    }

    @Override
    protected Bitmap filter(Bitmap copy, int position) {
        Bitmap overlay = BitmapFactory.decodeFile(overlays[position - 1].getPath());
        // The null source rect takes the whole overlay, and the destination rect stretches it to
        // the copy's full size whatever the aspect ratio.
        new Canvas(copy).drawBitmap(overlay, null, new Rect(0, 0, copy.getWidth(), copy.getHeight()), null);
        return copy;
    }

    /** The photo with the overlay at this position on top. */
    protected LayerDrawable getDrawable(int position) {
        return new LayerDrawable(new Drawable[]{
                new BitmapDrawable(context.getResources(), fragment.activity.sourceBitmap),
                new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(overlays[position - 1].getPath()))});
    }

    @Override
    protected void onSelected(int position) {
        // The original is passed as a null drawable.
        fragment.onArtFilterSelected(position == 0 ? null : getDrawable(position), position, getName(position));
    }
}
