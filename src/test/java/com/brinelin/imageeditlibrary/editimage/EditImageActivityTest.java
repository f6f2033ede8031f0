package com.brinelin.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.R;
import com.velsarex.camera.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.brinelin.imageeditlibrary.editimage.EditorTestSupport.open;
import static com.brinelin.imageeditlibrary.editimage.EditorTestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditImageActivityTest {

    @Before
    public void registerMediaStore() {
        HostMediaStore.register();
    }

    static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.blue(color) < 80;
    }

    static boolean isBlue(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 80;
    }

    @Test
    public void opensThePhotoFittedToTheScreenAndShowsTheOriginalWhileTheCompareViewIsHeld() throws Exception {
        EditImageActivity activity = open(photo("wide.jpg", 1600, 800, ExifInterface.ORIENTATION_NORMAL));

        Bitmap bitmap = activity.sourceBitmap;
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, bitmap.getWidth());
        assertEquals(screenWidth / 2, bitmap.getHeight());
        assertTrue(isRed(bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2)));
        assertTrue(isBlue(bitmap.getPixel(bitmap.getWidth() * 3 / 4, bitmap.getHeight() / 2)));
        assertEquals(View.GONE, activity.compareImage.getVisibility());
        View compare = activity.findViewById(R.id.compare_view);
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, activity.compareImage.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.GONE, activity.compareImage.getVisibility());
    }
}
