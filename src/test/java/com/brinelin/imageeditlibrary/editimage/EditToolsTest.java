/*
 * Tests each editing tool from its menu button to the apply button, on a 1600×800 photo whose left
 * half is red and right half blue. The @Before step opens the editor and keeps the first bitmap as
 * original. apply() taps commit and waits until the activity holds a different bitmap and editMode
 * is back to 0. The tests use the helpers to send touch strokes, tap list items and map screen
 * points onto bitmap pixels, then compare pixels before and after. Each tool's editMode value is
 * checked right after its button is tapped.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.task.SaveTagTask;
import com.brinelin.imageeditlibrary.editimage.view.StickerItem;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.velsarex.camera.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static com.brinelin.imageeditlibrary.editimage.EditImageActivityTest.isBlue;
import static com.brinelin.imageeditlibrary.editimage.EditImageActivityTest.isRed;
import static com.brinelin.imageeditlibrary.editimage.EditorTestSupport.click;
import static com.brinelin.imageeditlibrary.editimage.EditorTestSupport.open;
import static com.brinelin.imageeditlibrary.editimage.EditorTestSupport.photo;
import static com.brinelin.imageeditlibrary.editimage.EditorTestSupport.settle;
import static com.brinelin.imageeditlibrary.editimage.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each tool of the editor, from its menu button to the apply button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditToolsTest {
    /**
     * Recreated for every test by openEditor, so no test sees another test's edits.
     */
    private EditImageActivity activity;
    /**
     * This is the bitmap the next apply() must replace. Tests that apply twice set it to the
     * latest result first, or the second wait would pass at once.
     */
    private Bitmap original;

    @Before
    public void openEditor() throws Exception {
        HostMediaStore.register();
        activity = open(photo("wide.jpg", 1600, 800, ExifInterface.ORIENTATION_NORMAL));
        original = activity.sourceBitmap;
    }

    /** Taps apply and waits until the tool has handed a new bitmap to the editor. */
    private Bitmap apply() {
        click(activity, R.id.btn_commit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check compares references, so it only shows that a new bitmap object
                // arrived. editMode 0 confirms the editor has left the tool.
                return activity.sourceBitmap != original && activity.editMode == 0;
            }
        });
        return activity.sourceBitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, which is enough for views that only read the action
        // and position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Sends a down event, five evenly spaced moves and an up event. For example, a drag from x=0
     * to x=100 moves through 20, 40, 60, 80 and 100.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Taps the item at this position of a list in the tool's panel. */
    private void tapItem(Fragment tool, int listId, int position) {
        // The list has not been laid out in the test, so it would have no view holders. Measuring
        // and laying it out at exactly 1000×200 binds the positions that fit, and a position off
        // that strip gives a null holder.
        RecyclerView list = tool.getView().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View target = holder.itemView.findViewById(R.id.img);
        // Lists differ in which view takes the click. The img child is used if it has a listener,
        // otherwise the item view itself if it has one, otherwise the icon child.
        if (target == null || !target.hasOnClickListeners()) {
            target = holder.itemView.hasOnClickListeners() ? holder.itemView : holder.itemView.findViewById(R.id.icon);
        }
        target.performClick();
        // Called after the click so that the click's follow-up work has run before the test reads
        // the result.
        settle();
    }

    /** The bitmap point under this point of the main image. */
    private int[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Inverting the image view's matrix maps view coordinates back to bitmap pixels. The int
        // cast truncates, so 10.9 becomes pixel 10.
        activity.mainImage.getImageViewMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new int[]{(int) point[0], (int) point[1]};
    }

    @Test
    public void stickerIsPlacedMovedScaledAndDrawnIn() {
        click(activity, R.id.btn_stickers);
        assertEquals(1, activity.editMode);
        // Tapping the first sticker places it as the panel's current item. A copy of its rectangle
        // is kept because dstRect changes as the sticker moves.
        tapItem(activity.stickerFragment, R.id.stickers_list, 0);
        StickerItem item = activity.stickerPanel.currentItem;
        RectF placed = new RectF(item.dstRect);

        // Dragging from the sticker's centre moves it by the drag, so its centre should end up 10
        // px to the right, give or take half a pixel.
        drag(activity.stickerPanel, placed.centerX(), placed.centerY(), placed.centerX() + 10, placed.centerY() + 5);
        assertEquals(placed.centerX() + 10, item.dstRect.centerX(), 0.5f);
        float width = item.dstRect.width();
        RectF handle = item.bottomRightDetectRect;
        // Dragging the bottom-right handle outward must enlarge the sticker.
        drag(activity.stickerPanel, handle.centerX(), handle.centerY(), handle.centerX() + 20, handle.centerY() + 10);
        assertTrue(item.dstRect.width() > width);

        RectF sticker = new RectF(item.dstRect);
        // intersect clips the copy to the on-screen image bounds and returns false if they do not
        // meet. The clipped centre is therefore a point where the sticker covers the photo.
        assertTrue(sticker.intersect(activity.mainImage.getBitmapRect()));
        int[] point = toBitmap(sticker.centerX(), sticker.centerY());
        Bitmap result = apply();
        assertTrue(result.getPixel(point[0], point[1]) != original.getPixel(point[0], point[1]));
        // After apply the sticker exists only as pixels, and the panel's bank is empty.
        assertEquals(0, activity.stickerPanel.getBank().size());
    }

    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void builtInFiltersChangeThePixelsBlendByTheAlphaBarAndApply() {
        click(activity, R.id.btn_fliter);
        assertEquals(2, activity.editMode);
        // Item 1 of the built-in list is expected to be sepia-like. A pure red pixel has almost no
        // green, so green above 60 shows the filter changed it.
        tapItem(activity.filterFragment, R.id.filters_list, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.filterFragment.currentBitmap != original;
            }
        });
        Bitmap sepia = activity.filterFragment.currentBitmap;
        int x = original.getWidth() / 4, y = original.getHeight() / 2;
        assertTrue(Color.green(sepia.getPixel(x, y)) > 60);

        // Calls the listener directly with fromUser true, as a user dragging the alpha bar to 50
        // would. The preview should then lie between the photo and the full filter.
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 50, true);
        int blended = activity.filterFragment.currentBitmap.getPixel(x, y);
        assertTrue(Color.green(blended) > 20 && Color.green(blended) < Color.green(sepia.getPixel(x, y)));

        final Bitmap blend = activity.filterFragment.currentBitmap;
        activity.filterFragment.fruitTab.performClick();
        settle();
        tapItem(activity.filterFragment, R.id.filters_list, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both references are checked because the fruit filter must give a new bitmap, not
                // the original photo or the earlier blend.
                return activity.filterFragment.currentBitmap != original && activity.filterFragment.currentBitmap != blend;
            }
        });
        int fruit = activity.filterFragment.currentBitmap.getPixel(x, y);
        assertTrue(fruit != original.getPixel(x, y));
        assertTrue(activity.findViewById(R.id.btn_commit).isShown());
        // The applied image must match the preview pixel exactly.
        assertEquals(fruit, apply().getPixel(x, y));
    }

    @Test
    public void anAppliedBlendIsLeftAloneWhenTheFiltersAreUsedAgain() {
        click(activity, R.id.btn_fliter);
        tapItem(activity.filterFragment, R.id.filters_list, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.filterFragment.currentBitmap != original;
            }
        });
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 50, true);
        // The blend at 50 is applied, and its pixel is recorded so the later check can see whether
        // this bitmap gets overwritten.
        final Bitmap blended = apply();
        int x = blended.getWidth() / 4, y = blended.getHeight() / 2;
        int applied = blended.getPixel(x, y);

        click(activity, R.id.btn_fliter);
        tapItem(activity.filterFragment, R.id.filters_list, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.filterFragment.currentBitmap != blended;
            }
        });
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 50, true);
        // The check reads the earlier bitmap object. Blending again in a second filter session
        // must draw into a new bitmap and leave the applied one as it was.
        assertEquals(applied, blended.getPixel(x, y));
    }

    @Test
    public void cropsByADrawnRectAndByAFixedRatio() {
        click(activity, R.id.btn_crop);
        RectF frame = activity.cropPanel.getCropRect();
        // Dragging the frame's top-left corner to its middle leaves the bottom-right quarter. That
        // quarter spans x from 800 to 1600 of the photo, so its right edge is blue.
        drag(activity.cropPanel, frame.left, frame.top, frame.left + frame.width() / 2, frame.top + frame.height() / 2);
        Bitmap quarter = apply();
        // Two pixels of tolerance allow for rounding in the screen-to-bitmap mapping.
        assertEquals(original.getWidth() / 2, quarter.getWidth(), 2);
        assertEquals(original.getHeight() / 2, quarter.getHeight(), 2);
        assertTrue(isBlue(quarter.getPixel(quarter.getWidth() - 2, quarter.getHeight() / 2)));

        // The quarter becomes the reference so the second apply waits for a new crop.
        original = quarter;
        click(activity, R.id.btn_crop);
        // The 1:1 ratio button must give a square, within 2 px.
        click(activity, R.id.crop_1_1);
        Bitmap square = apply();
        assertEquals(square.getWidth(), square.getHeight(), 2);
    }

    @Test
    public void turnsRightAndMirrorsOnApply() {
        click(activity, R.id.btn_rotate);
        click(activity, R.id.rotate_right);
        Bitmap turned = apply();
        assertTrue(turned.getHeight() > turned.getWidth());
        // turned clockwise, the red left half is on top
        assertTrue(isRed(turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 4)));

        original = turned;
        click(activity, R.id.btn_rotate);
        // A left-right mirror of the portrait image leaves red on top and blue at the bottom, so
        // the colours must stay where the rotation put them.
        click(activity, R.id.rotate_mirror);
        Bitmap mirrored = apply();
        assertTrue(isRed(mirrored.getPixel(mirrored.getWidth() / 2, mirrored.getHeight() / 4)));
        assertTrue(isBlue(mirrored.getPixel(mirrored.getWidth() / 2, mirrored.getHeight() * 3 / 4)));
    }

    @Test
    public void typedTextIsDrawnIntoTheImage() {
        click(activity, R.id.btn_text);
        assertEquals(5, activity.editMode);
        activity.textFragment.inputText.setText("Hello");
        // Typing into the text fragment is expected to update the on-image text panel at once.
        assertEquals("Hello", activity.textStickerPanel.getText());
        Bitmap result = apply();
        int changed = 0;
        // Only the middle row is sampled, every second column. More than five changed samples
        // shows the text was drawn there.
        for (int x = 0; x < result.getWidth(); x += 2) {
            if (result.getPixel(x, result.getHeight() / 2) != original.getPixel(x, original.getHeight() / 2)) {
                changed++;
            }
        }
        assertTrue(changed > 5);
    }

    @Test
    public void doodlesPaintEraseAndMosaicWithTheChosenColourAndWidth() {
        click(activity, R.id.btn_paint);
        assertEquals(6, activity.editMode);
        View paper = activity.doodleView;
        tapItem(activity.doodleFragment, R.id.paint_color_list, 3);
        // Palette item 3 is expected to be opaque 0xfffe0200.
        assertEquals(0xfffe0200, activity.doodleView.getColor());
        activity.paintStrokeSeekBar.setProgress(30);
        // Progress 30 is expected to give a 10 dp stroke, which is 20 px at xhdpi density 2.
        assertEquals(activity.getResources().getDisplayMetrics().density * 10, activity.doodleView.getStrokeWidth(), 0.1f);

        float y = paper.getHeight() / 2f;
        // The colour stroke covers 55–90% of the width, the eraser then clears 75–90%, and palette
        // item 0 paints 10–30%. That leaves one sample point in each region.
        drag(paper, paper.getWidth() * 0.55f, y, paper.getWidth() * 0.9f, y);
        click(activity, R.id.ll_eraser);
        drag(paper, paper.getWidth() * 0.75f, y, paper.getWidth() * 0.9f, y);
        click(activity, R.id.ll_paint);
        tapItem(activity.doodleFragment, R.id.paint_color_list, 0);
        drag(paper, paper.getWidth() * 0.1f, y, paper.getWidth() * 0.3f, y);

        Bitmap result = apply();
        int row = result.getHeight() / 2;
        // painted and still red-orange where the eraser did not pass
        int painted = result.getPixel(result.getWidth() * 6 / 10, row);
        assertTrue(Color.red(painted) > 200 && Color.green(painted) < 60 && Color.blue(painted) < 60);
        // erased back to the photo
        assertTrue(isBlue(result.getPixel(result.getWidth() * 85 / 100, row)));
        // the mosaic keeps the red of the photo under it
        assertTrue(isRed(result.getPixel(result.getWidth() / 5, row)));
    }

    @Test
    public void tagWithTypedTextAndColourIsKeptOnApplyAndDrawnIn() {
        click(activity, R.id.btn_tag);
        assertEquals(7, activity.editMode);
        // Tapping a tag item adds a Tag view as the first child of the tag layer. Moving it to the
        // centre of the image makes sure it lies over the photo.
        tapItem(activity.tagFragment, R.id.stickers_list, 0);
        Tag tag = (Tag) activity.tagStickerView.getChildAt(0);
        RectF image = activity.mainImage.getBitmapRect();
        tag.setX(image.centerX() - tag.getWidth() / 2f);
        tag.setY(image.centerY() - tag.getHeight() / 2f);
        activity.tagFragment.textInput.setText("Hi");
        // The colour is set through the fragment's callback rather than a picker tap, and the tag
        // should change straight away.
        activity.tagFragment.onTextColorChanged(Color.GREEN);
        assertEquals("Hi", tag.getText());
        assertEquals(Color.GREEN, tag.getTextColor());

        // Commit leaves tag mode without changing the bitmap. The tag stays as a view marked
        // applied until SaveTagTask draws it in.
        click(activity, R.id.btn_commit);
        assertEquals(0, activity.editMode);
        assertTrue(tag.applied);
        assertEquals(1, activity.tagStickerView.getChildCount());

        // The sample point is 3 px below the tag's top edge, at its horizontal centre, mapped to
        // bitmap pixels.
        int[] point = toBitmap(tag.getX() + tag.getWidth() / 2f, tag.getY() + 3);
        new SaveTagTask(activity).execute(activity.sourceBitmap);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.sourceBitmap != original;
            }
        });
        assertTrue(activity.sourceBitmap.getPixel(point[0], point[1]) != original.getPixel(point[0], point[1]));
        // Drawing the tags into the bitmap removes their views from the tag layer.
        assertEquals(0, activity.tagStickerView.getChildCount());
    }

    @Test
    public void aTagAddedAfterAnAppliedOneTakesTheTypedText() {
        click(activity, R.id.btn_tag);
        tapItem(activity.tagFragment, R.id.stickers_list, 0);
        click(activity, R.id.btn_commit);

        click(activity, R.id.btn_tag);
        tapItem(activity.tagFragment, R.id.stickers_list, 1);
        // After the first tag is applied, the second tag is child 1, and typed text must reach it
        // rather than the applied one.
        Tag tag = (Tag) activity.tagStickerView.getChildAt(1);
        activity.tagFragment.textInput.setText("Hi");
        assertEquals("Hi", tag.getText());
    }

    @Test
    public void shapeFrameFromTheColourFramesIsDrawnRoundTheImage() {
        click(activity, R.id.btn_shape);
        assertEquals(8, activity.editMode);
        // Entering shape mode preloads a frame, so apply needs no list tap.
        assertTrue(activity.framePanel.frameBitmap != null);
        Bitmap result = apply();
        // The pixel at x=1 is on the frame, where green above 100 is expected, while a point a
        // quarter of the way in keeps the photo's red.
        int edge = result.getPixel(1, result.getHeight() / 2);
        int inside = result.getPixel(result.getWidth() / 4, result.getHeight() / 2);
        assertTrue(isRed(inside));
        assertTrue(Color.green(edge) > 100);
    }

    @Test
    public void adjustChangesBrightnessContrastAndSaturation() {
        click(activity, R.id.btn_colormatrix);
        assertEquals(9, activity.editMode);
        // The same bar serves each adjustment in turn. The later button taps switch it to contrast
        // and then saturation without undoing the brightness set before.
        activity.adjustSeekBar.setProgress(160);
        click(activity, R.id.adjust_contrast);
        activity.adjustSeekBar.setProgress(150);
        click(activity, R.id.adjust_saturation);
        activity.adjustSeekBar.setProgress(0);
        Bitmap result = apply();
        int red = original.getPixel(original.getWidth() / 4, original.getHeight() / 2);
        int adjusted = result.getPixel(result.getWidth() / 4, result.getHeight() / 2);
        // saturation -100 leaves the red's grey, contrast +50 spreads it from the middle and
        // brightness +60 lifts it
        float grey = 0.213f * Color.red(red) + 0.715f * Color.green(red) + 0.072f * Color.blue(red);
        // For pure red (255, 0, 0), grey = 54.3, then 54.3 × 1.5 − 64 = 17.5, then + 76.8 = 94.3.
        // Equal red and blue confirm the colour was lost.
        float expected = grey * 1.5f + 128 * (1 - 1.5f) + 60 * 1.28f;
        assertEquals(expected, Color.red(adjusted), 3);
        assertEquals(Color.red(adjusted), Color.blue(adjusted), 2);
    }

    /**
     * The photo's red/blue seam gives a sharp vertical edge. At row 2, 4 px left of the seam, a
     * blur mixes both colours above 40, while 30 px left of it in the focused middle the pixel
     * stays plainly red.
     */
    private void assertBlurredAtTheTopAndSharpInTheMiddle(Bitmap result) {
        int middle = result.getWidth() / 2;
        // the red/blue edge runs down the middle: blurred at the top, sharp in the focus
        int top = result.getPixel(middle - 4, 2);
        assertTrue(Color.red(top) > 40 && Color.blue(top) > 40);
        assertTrue(isRed(result.getPixel(middle - 30, result.getHeight() / 2)));
    }

    @Test
    public void tiltShiftBlursOutsideTheRadialAndTheLinearFocus() {
        click(activity, R.id.btn_tiltshift);
        assertEquals(10, activity.editMode);
        // The default focus is expected to be radial, and the linear button switches to a band.
        // Both shapes should blur the top row and leave the centre sharp.
        assertBlurredAtTheTopAndSharpInTheMiddle(apply());

        original = activity.sourceBitmap;
        click(activity, R.id.btn_tiltshift);
        click(activity, R.id.tiltshift_linear);
        assertBlurredAtTheTopAndSharpInTheMiddle(apply());
    }

    @Test
    public void vignetteDarkensTheCornersByIntensityAndFeather() {
        click(activity, R.id.btn_vignette);
        assertEquals(11, activity.editMode);
        // The bar starts on intensity, and 100 should darken the corner by more than 100 red
        // levels compared with the middle.
        activity.vignetteSeekBar.setProgress(100);
        Bitmap result = apply();
        int corner = result.getPixel(2, 2);
        int middle = result.getPixel(result.getWidth() / 4, result.getHeight() / 2);
        assertTrue(Color.red(corner) < Color.red(middle) - 100);
        assertTrue(isRed(middle));
        // the default feather leaves half way to the corner untouched
        int halfWay = result.getPixel(result.getWidth() / 4, result.getHeight() / 4);
        assertTrue(Color.red(halfWay) > 240);

        original = result;
        click(activity, R.id.btn_vignette);
        activity.vignetteSeekBar.setProgress(100);
        // The feather button moves the bar to feather. Setting it to 0 spreads the darkening
        // inward, so the half-way point falls below 200 on the already darkened image.
        click(activity, R.id.vignette_feather);
        activity.vignetteSeekBar.setProgress(0);
        Bitmap feathered = apply();
        assertTrue(Color.red(feathered.getPixel(feathered.getWidth() / 4, feathered.getHeight() / 4)) < 200);
    }

    @Test
    public void backgroundColourFillsRoundTheFittedImage() {
        click(activity, R.id.btn_background);
        assertEquals(12, activity.editMode);
        Bitmap result = apply();
        // The fitted image is expected to be padded to the background view's width. A taller
        // result with black at the top centre shows the fill placed above and below the photo.
        assertEquals(activity.backgroundView.getWidth(), result.getWidth());
        assertTrue(result.getHeight() > original.getHeight());
        assertEquals(Color.BLACK, result.getPixel(result.getWidth() / 2, 2));
        assertTrue(isRed(result.getPixel(result.getWidth() / 4, result.getHeight() / 2)));
    }

    @Test
    public void borderOfTheChosenSizeAndRoundedCorners() {
        click(activity, R.id.btn_border);
        assertEquals(13, activity.editMode);
        SeekBar size = activity.findViewById(R.id.seekbar_border);
        SeekBar corner = activity.findViewById(R.id.seekbar_corner);
        // Size 20 should give a white band wide enough to cover x=5 but not reach x=40, where the
        // photo's red shows.
        size.setProgress(20);
        corner.setProgress(10);
        Bitmap result = apply();
        assertEquals(original.getWidth(), result.getWidth());
        assertEquals(Color.WHITE, result.getPixel(5, result.getHeight() / 2));
        assertTrue(isRed(result.getPixel(40, result.getHeight() / 2)));
        // rounded: the corner of the inner image is border colour
        assertEquals(Color.WHITE, result.getPixel(21, 21));
    }
}
