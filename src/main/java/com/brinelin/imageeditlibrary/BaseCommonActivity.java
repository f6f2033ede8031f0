/*
 * Declares the shared state of the editing screens as public fields that helper classes read and
 * write directly: the toolbar and bottom-bar views, the zoomable main and compare images, sticker
 * layers, the current edit mode and three bitmaps. In this code, the compare listener switches on
 * editMode, the preview listener swaps between sourceBitmap and backupBitmap, and the save-result
 * step recycles scaledBitmap.
 */
package com.brinelin.imageeditlibrary;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.UI.CompareButton;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

/**
 * Holds the views and bitmaps shared by the editing activities.
 */
public class BaseCommonActivity extends BaseActivity {

    public TextView titleView;
    public LinearLayout topBar;
    public LinearLayout toolbarLayout;
    public TextView saveText;
    /**
     * Numeric mode code; CompareTouchListener groups 2, 9, 11, 12 and 13 together and handles 5, 6
     * and 7 separately.
     */
    public int editMode;
    public ImageView backIcon;
    public ImageView doneIcon;
    public FrameLayout contentContainer;
    public CompareButton compareButton;
    public BackgroundView backgroundView;
    public TagStickerView tagStickerView;
    public FrameLayout stickerContainer;
    public ImageView compareIcon;
    /**
     * Bitmap shown as the current edit; PreviewTouchListener puts it back on release.
     */
    public Bitmap sourceBitmap;
    /**
     * PreviewTouchListener shows a copy of this bitmap while the preview button is held.
     */
    public Bitmap backupBitmap;
    public ImageViewTouch mainImage;
    public ImageViewTouch compareImage;
    public View overlayView;
    /**
     * Recycled after a successful save unless it is the same object as sourceBitmap.
     */
    public Bitmap scaledBitmap;
    public FrameLayout bottomContainer;
    public LinearLayout bottomBar;
    public FrameLayout fragmentContainer;
    public SeekBar seekBar;
    public TextView infoText;
    public CustomViewPager bottomGallery;
    public RelativeLayout rootLayout;
    public ImageView undoButton;
    public ImageView redoButton;
    public TextView cancelText;
    public FrameLayout compareBtn;
    public View filterInfoView;
    public View alphaToggleView;
    public View alphaEntryView;

    /**
     * Hook for subclasses; does nothing here.
     */
    public void onBitmapReady(Bitmap bitmap) {
    }
}
