/*
 * Runs a full-screen photo editor that decodes one picked image into a screen-sized working
 * bitmap, sourceBitmap, lets fourteen pager pages (a main menu and thirteen tools) change it, and
 * writes the result at a resolution and format picked in a save dialog. editMode selects which
 * tool's commit or leave call runs on apply, on back and on save, and the pager positions follow
 * the same numbering. Several apply paths swap in a new working image through onBitmapReady, which
 * also shows it and keeps an internal JPEG copy. Local broadcasts reveal or hide the bottom apply
 * bar as tools open and can close the screen. A save resolves an output path, shows the save
 * dialog or reuses remembered options, calls applyEditAndSave and finally runs SaveImageTask,
 * which scales and writes the bitmap and reports outputPath through ImageResultHelper. onDestroy
 * resets the static AppHelper flags, RotationState and BitmapCacheUtil, because those values
 * outlive this screen.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.helper.ImageResultHelper;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.media.AppHelper;
import com.base.common.media.MediaStoreUtils;
import com.base.common.media.ResolutionPicker;
import com.base.common.save.Resolution;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveConfig;
import com.base.common.save.SaveDialog;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.UriUtils;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.task.SaveTagTask;
import com.brinelin.imageeditlibrary.editimage.util.BitmapCacheUtil;
import com.brinelin.imageeditlibrary.editimage.util.BitmapUtils;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.brinelin.imageeditlibrary.editimage.util.RotationState;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderFragment2;
import com.brinelin.imageeditlibrary.editimage.fragment.AdjustFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DoodleFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFrameFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.EditMenuFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TiltShiftFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;
import com.brinelin.imageeditlibrary.editimage.view.CropImageView;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;
import com.brinelin.imageeditlibrary.editimage.view.TextStickerView;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.brinelin.imageeditlibrary.tiltshift.SquareRelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Keeps the one working image in sourceBitmap and switches behaviour on editMode, whose values 0
 * to 13 match the positions served by EditPagerAdapter; onBackPressed, applyEditAndSave and
 * ApplyClickListener each switch on that same numbering, so a tool that is added or moved must be
 * renumbered in all of them.
 */
public class EditImageActivity extends BaseCommonActivity {

    /**
     * Checks the input path, launches the editor for a result and clears the edit_to_camera
     * preference. An empty or null selectedImagePath only shows the no_choose toast and returns,
     * so no activity starts and no preference is written.
     */
    public static void startEditor(final Activity activity, final String selectedImagePath, final String outputPath, final String fromWhere) {

        if (TextUtils.isEmpty(selectedImagePath)) {
            // The toast is wrapped so that a failure while showing it, for example on a finishing
            // caller, is ignored and the method still returns.
            try {
                ToastUtil.makeText(activity, R.string.no_choose, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }

        Intent it = new Intent(activity, EditImageActivity.class);
        // The literal action "null" matches neither ACTION_SEND nor ACTION_EDIT, so onCreate takes
        // its extras branch and reads file_path, extra_output and image_from_where instead of
        // resolving a shared Uri.
        it.setAction("null");
        it.putExtra("file_path", selectedImagePath);
        it.putExtra("extra_output", outputPath);
        it.putExtra("image_from_where", fromWhere);
        // The caller's onActivityResult sees this launch under request code 2; the enter animation
        // is set right after the start call so it applies to this transition.
        activity.startActivityForResult(it, 2);
        activity.overridePendingTransition(R.anim.activity_in, 0);

        // Written with apply(), so the preference is stored asynchronously and the launch does not
        // wait on disk.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("edit_to_camera", false).apply();
    }

    /**
     * True when the editor was opened with the extras that startEditor sets, false for ACTION_SEND
     * or ACTION_EDIT intents; within this class it is only assigned, in onCreate.
     */
    boolean fromFileIntent;
    /**
     * Resolution and format chosen in the save dialog; saveBitmapToFile returns false while this
     * or its resolution is null, so it must be set before a save task starts.
     */
    SaveConfig savedImageInfo;
    /**
     * Full-resolution size of the picked image, measured in decodeSourceBitmap, or 0 when that
     * decode failed; showSaveDialog and saveWithLastOptions compare its aspect ratio with the
     * edited bitmap to choose resolution options.
     */
    private int sourceWidth;
    private int sourceHeight;
    /**
     * Half the display size in pixels, used as the sampled-decode target; a 1080 x 1920 screen
     * gives 540 and 960.
     */
    private int halfWidth;
    private int halfHeight;
    private Context self;
    private ImageView backButton;
    /**
     * Only the newest save runs: saveImageAsync cancels this before replacing it, and onDestroy
     * cancels it as well.
     */
    private SaveImageTask saveTask;
    public RotateLoading loadingView;
    /**
     * Destination of the saved image; it comes from the extra_output extra or from
     * resolveOutputPath, and saveBitmapToFile may rewrite it before it is reported as the result.
     */
    public String outputPath;
    private EditPagerAdapter pagerAdapter;
    /**
     * The fragments below are built once in onCreate, EditPagerAdapter returns these same
     * instances by position, and onDestroy drops every reference.
     */
    public EditMenuFragment mainFragment;
    public StickerFragment stickerFragment;
    public FilterListFragment filterFragment;
    public CropFragment cropFragment;
    public RotateFragment rotateFragment;
    public com.brinelin.imageeditlibrary.editimage.fragment.TextFragment textFragment;
    public com.brinelin.imageeditlibrary.editimage.fragment.TagTextEditFragment tagFragment;
    public ShapeFrameFragment shapeFragment;
    public DoodleFragment doodleFragment;
    public AdjustFragment adjustFragment;
    public TiltShiftFragment tiltShiftFragment;
    public VignetteFragment vignetteFragment;
    public com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment backgroundFragment;
    /**
     * Public so that the tool fragments, which get a back-reference to this activity in onCreate,
     * can reach these views.
     */
    public CropImageView cropPanel;
    public RotateImageView rotatePanel;
    public TextStickerView textStickerPanel;
    public FrameView framePanel;
    public BorderFragment2 borderFragment;
    public StickerView stickerPanel;
    public GestureFrameLayout paintGestureView;
    public DoodleView doodleView;
    public ColorMatrixImageView colorMatrixPanel;
    public TiltShiftImageView tiltShiftPanel;
    public SquareRelativeLayout tiltShiftPanelLayout;
    public VignetteImageView vignettePanel;
    public BorderView borderPanel;
    public LinearLayout bottomLayout;
    public LinearLayout vignetteSeekBarLayout;
    public View vignetteBackToType;
    public SeekBar vignetteSeekBar;
    public LinearLayout adjustSeekBarLayout;
    public View adjustBackToType;
    public SeekBar adjustSeekBar;
    public LinearLayout rotateSeekBarLayout;
    public View rotateBackToType;
    public SeekBar rotateSeekBar;
    public TextView rotateDegreeText;
    public LinearLayout borderBgLayout;
    public RecyclerView borderBgList;
    public LinearLayout paintStrokeLayout;
    public MySeekBarView paintStrokeSeekBar;
    public LinearLayout tiltShiftBlurLayout;
    public SeekBar tiltShiftBlurSeekBar;
    public TextView tiltShiftBlurText;
    public TextView adjustProgressText;
    public LinearLayout frameSeekBarLayout;
    public TextView frameAlphaText;
    public SeekBar frameSeekBar;
    public FrameLayout vignetteSeekBarTouchLayout;
    public FrameLayout adjustSeekBarTouchLayout;
    public FrameLayout rotateSeekBarTouchLayout;
    public FrameLayout tiltShiftBlurTouchLayout;
    public FrameLayout paintStrokeTouchLayout;
    public FrameLayout frameSeekBarTouchLayout;
    private Random random = new Random();
    /**
     * Timestamp pattern for IMG_ file names: eight date digits, an underscore and six time digits,
     * fifteen characters in all.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Path of the image being edited, taken in onCreate from the extras or the shared Uri; the
     * EXIF lookup, the source resolution options and the first edit_result_file_path value all
     * read it.
     */
    public String filePath;
    /**
     * Assigned only for the two package checks in onCreate; otherwise it stays null, and later
     * uses test it for null.
     */
    public View primeLayout;
    public View coinLayout;
    public TextView coinText;
    /**
     * Reacts to local broadcasts: a tool entry reveals the bottom apply bar titled with the tool
     * name, a failed entry hides the bar, two actions close the screen and one opens the tag
     * editor.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested by its own if, and an intent carries one action, so at most
            // one block runs; an unknown action does nothing.
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("receiver_btn_click")) {
                    // The button name is compared with localized strings, so a branch matches only
                    // when the sender used the exact getString text of the same resource, for
                    // example the R.string.crop text.
                    String btnName = intent.getStringExtra("btn_name");
                    if (btnName.equals(getResources().getString(R.string.fliter))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.stickers))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.text))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.tag))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.crop))) {
                        cancelText.setText(btnName);
                        mainImage.setImageBitmap(sourceBitmap);
                        mainImage.invalidate();
                        mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        mainImage.setScaleEnabled(false);
                        cropPanel.setCropRect(mainImage.getBitmapRect());
                        cropPanel.setVisibility(View.VISIBLE);
                    } else if (btnName.equals(getResources().getString(R.string.rotate))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.doodle))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.shape))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.adjust))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.tilt_shift))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.vignette))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.edit_background))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    } else if (btnName.equals(getResources().getString(R.string.border))) {
                        rootLayout.setVisibility(View.VISIBLE);
                        cancelText.setText(btnName);
                    }
                    // The overlay's touch handler consumes every event, so it is hidden after any
                    // tool button and takes no touches while a tool is open; ApplyClickListener
                    // shows it again.
                    if (overlayView != null) {
                        overlayView.setVisibility(View.GONE);
                    }
                }
                // Clears the title as well, so the next tool entry starts from an empty label.
                if (action.equals("receiver_btn_click_fail")) {
                    rootLayout.setVisibility(View.GONE);
                    cancelText.setText("");
                }
                // Both finish actions close the screen with the same exit animation.
                if (action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                if (action.equals("finish_activity")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                if (action.equals("receiver_show_addtagfragment")) {
                    // The tag editor opens only from the main menu (editMode 0) and only when the
                    // tag page is not already visible. getDeclaredMethod finds the method whatever
                    // its access and setAccessible lifts the access check; any lookup or invoke
                    // failure is swallowed and the bar stays as it was.
                    if (!tagFragment.isVisible() && editMode == 0) {
                        try {
                            // "c" is looked up by name on the menu fragment
                            Method method = EditMenuFragment.class.getDeclaredMethod("openTagEditor");
                            method.setAccessible(true);
                            method.invoke(mainFragment);
                            rootLayout.setVisibility(View.VISIBLE);
                            cancelText.setText(R.string.tag);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    };

    /**
     * Binds views, builds the fourteen pager fragments, wires listeners, resolves the input path
     * from the intent, starts the background load and registers for local broadcasts. Any
     * exception from this whole sequence finishes the activity with the error toast, so a layout
     * lacking one of the looked-up ids closes the editor rather than leaving a half-bound screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Screens at or below 240 dpi, hdpi and lower, get the low-density layout; both
            // layouts must define every id looked up below.
            if (getResources().getDisplayMetrics().densityDpi <= 240) {
                setContentView(R.layout.activity_image_edit_low);
            } else {
                setContentView(R.layout.activity_image_edit);
            }
            com.base.common.media.ZoomTipDialog.createDialog(this);

            self = this;
            loadingView = findViewById(R.id.loading_image);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Integer halves: an odd width of 1081 gives 540, and the later doubling in
            // decodeSourceBitmap yields 1080.
            halfWidth = metrics.widthPixels / 2;
            halfHeight = metrics.heightPixels / 2;
            bottomContainer = findViewById(R.id.work_space);
            titleView = findViewById(R.id.save_btn);
            // The save button in the title bar picks a new output path and then either shows the
            // save dialog or reuses the remembered options.
            titleView.setOnClickListener(new SaveClickListener());
            mainImage = findViewById(R.id.main_image);
            compareImage = findViewById(R.id.compare_image);
            overlayView = findViewById(R.id.compare_view);
            backButton = findViewById(R.id.back_btn);
            stickerPanel = findViewById(R.id.sticker_panel);
            cropPanel = findViewById(R.id.crop_panel);
            rotatePanel = findViewById(R.id.rotate_panel);
            textStickerPanel = findViewById(R.id.text_sticker_panel);
            tagStickerView = findViewById(R.id.tag_sticker_panel);
            framePanel = findViewById(R.id.frame_panel);
            paintGestureView = findViewById(R.id.paint_gestureView);
            doodleView = findViewById(R.id.custom_paint_view);
            colorMatrixPanel = findViewById(R.id.color_matrix_panel);
            tiltShiftPanelLayout = findViewById(R.id.tilt_shift_panel_layout);
            tiltShiftPanel = findViewById(R.id.tilt_shift_panel);
            vignettePanel = findViewById(R.id.vignette_panel);
            backgroundView = findViewById(R.id.background_panel);
            borderPanel = findViewById(R.id.border_panel);
            bottomGallery = findViewById(R.id.bottom_gallery);
            mainFragment = EditMenuFragment.newInstance();
            pagerAdapter = new EditPagerAdapter(getSupportFragmentManager());
            stickerFragment = StickerFragment.newInstance();
            filterFragment = FilterListFragment.newInstance();
            cropFragment = CropFragment.newInstance();
            rotateFragment = RotateFragment.newInstance();
            textFragment = com.brinelin.imageeditlibrary.editimage.fragment.TextFragment.newInstance();
            tagFragment = com.brinelin.imageeditlibrary.editimage.fragment.TagTextEditFragment.newInstance();
            // The tag sticker panel reports to tagFragment, so the controller must be set
            // before any tag is added.
            tagStickerView.setController(tagFragment);
            shapeFragment = ShapeFrameFragment.newInstance();
            adjustFragment = AdjustFragment.newInstance();
            tiltShiftFragment = TiltShiftFragment.newInstance();
            vignetteFragment = VignetteFragment.newInstance();
            backgroundFragment = com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment.newInstance();
            borderFragment = BorderFragment2.newInstance();
            doodleFragment = DoodleFragment.newInstance();
            // Every fragment field is assigned before setAdapter, because getItem returns these
            // fields and would otherwise hand the pager null.
            bottomGallery.setAdapter(pagerAdapter);
            // Back-references the tools use to reach sourceBitmap, mainImage and onBitmapReady, as
            // the apply cases in ApplyClickListener do through fragment.activity.
            mainFragment.activity = this;
            stickerFragment.activity = this;
            cropFragment.activity = this;
            rotateFragment.activity = this;
            textFragment.activity = this;
            shapeFragment.activity = this;
            adjustFragment.activity = this;
            tiltShiftFragment.activity = this;
            vignetteFragment.activity = this;
            borderFragment.editActivity = this;
            doodleFragment.activity = this;
            bottomLayout = findViewById(R.id.bottom_layout);
            rootLayout = findViewById(R.id.bottom_btn_layout);
            backIcon = findViewById(R.id.btn_exit);
            doneIcon = findViewById(R.id.btn_commit);
            cancelText = findViewById(R.id.current_edit_name);
            compareBtn = findViewById(R.id.compare_btn);
            compareIcon = findViewById(R.id.compare_icon);
            // A horizontal fling on the image pages the bottom gallery: a left fling moves to the
            // next page and a right fling to the previous one, after any open text or tag input is
            // closed.
            mainImage.setFlingListener(new ImageViewTouch.OnImageFlingListener() {
                @Override
                public void onFling(Direction direction) {
                    closeTextInputs();
                    if (direction == Direction.LEFT) {
                        bottomGallery.arrowScroll(View.FOCUS_RIGHT);
                    } else if (direction == Direction.RIGHT) {
                        bottomGallery.arrowScroll(View.FOCUS_LEFT);
                    }
                }
            });
            vignetteSeekBarLayout = findViewById(R.id.vignette_seekbar_layout);
            vignetteSeekBarTouchLayout = findViewById(R.id.vignette_seekbar_touch_layout);
            vignetteBackToType = findViewById(R.id.vignette_back_to_type);
            vignetteSeekBar = findViewById(R.id.vignette_seekbar);
            adjustSeekBarLayout = findViewById(R.id.adjust_seekbar_layout);
            adjustSeekBarTouchLayout = findViewById(R.id.adjust_seekbar_touch_layout);
            adjustBackToType = findViewById(R.id.adjust_back_to_type);
            adjustSeekBar = findViewById(R.id.adjust_seekbar);
            rotateSeekBarLayout = findViewById(R.id.rotate_seekbar_layout);
            rotateSeekBarTouchLayout = findViewById(R.id.rotate_seekbar_touch_layout);
            rotateBackToType = findViewById(R.id.rotate_back_to_type);
            rotateSeekBar = findViewById(R.id.rotate_seekbar);
            rotateDegreeText = findViewById(R.id.rotate_degree_text);
            borderBgLayout = findViewById(R.id.border_bg_layout);
            borderBgList = findViewById(R.id.border_bg_list);
            // The filter alpha controls live in the fields toolbarLayout, fragmentContainer,
            // infoText and seekBar rather than in filter-named fields.
            toolbarLayout = findViewById(R.id.filter_seekbar_layout);
            fragmentContainer = findViewById(R.id.filter_alpha_seekbar_touch_layout);
            infoText = findViewById(R.id.filter_alpha_text);
            seekBar = findViewById(R.id.filter_alpha_seekbar);
            filterInfoView = findViewById(R.id.filter_info);
            alphaToggleView = findViewById(R.id.alpha_toggle);
            alphaEntryView = findViewById(R.id.alpha_entry);
            tiltShiftBlurLayout = findViewById(R.id.tilt_shift_blur_seekbar_layout);
            tiltShiftBlurTouchLayout = findViewById(R.id.tilt_shift_blur_seekbar_touch_layout);
            tiltShiftBlurText = findViewById(R.id.tilt_shift_blur_text);
            tiltShiftBlurSeekBar = findViewById(R.id.tilt_shift_blur_seekbar);
            paintStrokeLayout = findViewById(R.id.paint_stokewidth_seekbar_layout);
            paintStrokeTouchLayout = findViewById(R.id.paint_stokewidth_seekbar_touch_layout);
            paintStrokeSeekBar = findViewById(R.id.paint_stokewidth_seekbar);
            adjustProgressText = findViewById(R.id.adjust_progress_text);
            frameSeekBarLayout = findViewById(R.id.frame_seekbar_layout);
            frameSeekBarTouchLayout = findViewById(R.id.frame_seekbar_touch_layout);
            frameAlphaText = findViewById(R.id.frame_alpha_text);
            frameSeekBar = findViewById(R.id.frame_seekbar);
            // For these two packages the prime entry is shown at start; onResume hides it again
            // once either the ad-removal or the prime-month preference is set.
            if (com.base.common.media.PackageNames.isS9Camera(getPackageName()) || com.base.common.media.PackageNames.isMixCamera(getPackageName())) {
                primeLayout = findViewById(R.id.prime);
                primeLayout.setVisibility(View.VISIBLE);
                primeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            // The coin counter starts hidden; onResume fills coinText from the coin_quantity
            // preference, with 20 when none is stored.
            if (com.base.common.media.PackageNames.isMiCamera(this.getPackageName())) {
                coinLayout = findViewById(R.id.coin_layout);
                coinText = findViewById(R.id.coin_text);
                coinLayout.setVisibility(View.GONE);
                coinLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            // Holding the compare overlay shows compareImage, the picture as LoadImageTask
            // installed it, and releasing or cancelling hides it; returning true keeps the
            // gesture, so the UP event also arrives here.
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        compareImage.setVisibility(View.VISIBLE);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        compareImage.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // The bar's exit icon discards the open tool through onBackPressed and then hides the
            // bar.
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitCurrentEdit();
                }
            });
            doneIcon.setOnClickListener(new ApplyClickListener());
            // Same press-and-hold comparison as the overlay, started from the bar's compare
            // button.
            compareBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        compareImage.setVisibility(View.VISIBLE);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        compareImage.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            // Inner guard: a failure while resolving the input, such as uri2File returning null,
            // finishes the activity without the error toast, and setup still goes on to register
            // the receiver.
            try {
                Intent intent = getIntent();
                if (intent != null) {
                    // Images shared or opened for edit by other apps arrive as a Uri; EXTRA_STREAM
                    // is tried first and getData is the fallback.
                    if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_EDIT.equals(intent.getAction())) {
                        fromFileIntent = false;
                        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            filePath = UriUtils.uri2File(uri).getAbsolutePath();
                        } else {
                            filePath = UriUtils.uri2File(intent.getData()).getAbsolutePath();
                        }
                        // Paths containing .jpg or .JPG, or the substring png or PNG, are loaded
                        // directly; any other path has its last segment compared with media-store
                        // ids.
                        if (filePath.contains(".jpg") || filePath.contains("png") || filePath.contains(".JPG") || filePath.contains("PNG")) {
                            resolveOutputPath();
                            AppHelper.isScanning = true;
                            loadImageAsync(filePath);
                        } else {
                            // Walks every image row sorted by DATE_ADDED and, when a row's _ID
                            // equals the last path segment, takes that row's DATA column as the
                            // file path; a path ending in /57 becomes the DATA of the row with _ID
                            // 57. With no match, or a null cursor, filePath stays as it was.
                            Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media.DATE_ADDED}, null, null, MediaStore.Images.Media.DATE_ADDED);
                            int line = filePath.lastIndexOf(File.separator);
                            String filePath1 = filePath.substring(line + 1);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                    if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)).equals(filePath1)) {
                                        filePath = data;
                                    }
                                }
                                cursor.close();
                            }
                            resolveOutputPath();
                            AppHelper.isScanning = true;
                            loadImageAsync(filePath);
                        }
                        // Records the input as the current result path; onBitmapReady later
                        // replaces it with the path of its internal edit.jpg copy.
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_result_file_path", filePath).apply();
                    } else {
                        // Launch from startEditor: the output path comes from the caller, although
                        // the save button resolves a new one before saving when a device or
                        // package check matches.
                        fromFileIntent = true;
                        filePath = getIntent().getStringExtra("file_path");
                        outputPath = getIntent().getStringExtra("extra_output");
                        String fromWhere = getIntent().getStringExtra("image_from_where");
                        // AppHelper.isScanning is a static flag; it is true only when the caller
                        // tagged the launch single_image_to_edit, and onDestroy clears it.
                        if (fromWhere != null && fromWhere.equals("single_image_to_edit")) {
                            AppHelper.isScanning = true;
                        } else {
                            AppHelper.isScanning = false;
                        }
                        loadImageAsync(filePath);
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_result_file_path", filePath).apply();
                    }
                }
            } catch (Exception e) {
                finish();
            }
            // Registered after the load has started; onDestroy unregisters and nulls the receiver.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("receiver_btn_click");
            intentFilter.addAction("receiver_btn_click_fail");
            intentFilter.addAction("receiver_finish");
            intentFilter.addAction("finish_activity");
            intentFilter.addAction("receiver_show_addtagfragment");
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentFilter);
            // With no window background, nothing is drawn beneath the full-screen layout.
            getWindow().setBackgroundDrawable(null);

            // Starts true: a back press on the main menu before any tool is applied returns the
            // result at once, while each tool apply sets it false so that back then shows the exit
            // dialog.
            AppHelper.isDialogShown = true;
        } catch (Exception e) {
            // Outer failure: the screen closes and shows the error toast.
            finish();
            ToastUtil.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Cancelling with interruption means a superseded load gets onCancelled instead of
     * onPostExecute, so only the newest task installs its bitmap.
     */
    private void loadImageAsync(String filePath) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadImageTask();
        loadTask.execute(filePath);
    }

    /**
     * Back first restores the title bar and the prime entry, then either leaves the open tool
     * through its fragment or ends the screen. Modes 1 to 13 never close the activity here; only
     * another value, such as 0 for the main menu, reaches the default branch.
     */
    @Override
    public void onBackPressed() {
        titleView.setVisibility(View.VISIBLE);
        // The prime entry comes back only when neither is_remove_ad nor is_prime_month is set, the
        // same test ApplyClickListener repeats after each apply.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) &&
                !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
            if (primeLayout != null) {
                primeLayout.setVisibility(View.VISIBLE);
            }
        }
        if (com.base.common.media.PackageNames.isMiCamera(this.getPackageName())) {
            if (coinLayout != null) {
                coinLayout.setVisibility(View.GONE);
            }
        }
        switch (editMode) {
            case 1:
                stickerFragment.hideStickerPanel();
                break;
            case 2:
                filterFragment.releaseFilterState();
                break;
            case 3:
                cropFragment.backToMain();
                break;
            case 4:
                rotateFragment.backToMain();
                break;
            case 5:
                textFragment.backToMain();
                break;
            case 6:
                doodleFragment.reset();
                break;
            case 7:
                tagFragment.clearAllTags();
                break;
            case 8:
                shapeFragment.resetState();
                break;
            case 9:
                adjustFragment.backToMain();
                break;
            case 10:
                tiltShiftFragment.resetEditor();
                break;
            case 11:
                vignetteFragment.resetEditor();
                break;
            case 12:
                backgroundFragment.reset();
                break;
            case 13:
                borderFragment.reset();
                break;
            default:
                // With no tool applied since start, or since the last apply with no tool open,
                // both package branches hand outputPath to ImageResultHelper.notifyImageSelected
                // and return without the exit dialog.
                if (AppHelper.isDialogShown) {
                    if (com.base.common.media.PackageNames.isMixCamera(this.getPackageName())) {
                        ImageResultHelper.notifyImageSelected(this, outputPath);
                        return;
                    }
                    ImageResultHelper.notifyImageSelected(this, outputPath);
                    return;
                }
                // Otherwise an exit-or-save dialog is built from dialog_exit: cancel only
                // dismisses it, while exit dismisses it and finishes with the exit animation.
                View contentView = View.inflate(this, R.layout.dialog_exit, null);
                TextView exitMsg = contentView.findViewById(R.id.exit_msg);
                TextView btnCancel = contentView.findViewById(R.id.cancel);
                TextView btnExit = contentView.findViewById(R.id.exit);
                exitMsg.setText(R.string.exit_or_save);
                final Dialog exitDialog = new Dialog(this);
                exitDialog.setContentView(contentView);
                exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // getIdentifier yields 0 when the platform has no titleDivider id, so findViewById
                // returns null and the guard skips the recolouring.
                View titleDivider = exitDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                if (titleDivider != null) {
                    titleDivider.setBackgroundColor(Color.TRANSPARENT);
                }
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                });
                btnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                });
                // Size and gravity are set after show(): the width is 330 dp in pixels, e.g. 990
                // px at density 3.0, the height wraps the content, and back cancels while an
                // outside touch does not. Any failure here, such as the activity already
                // finishing, is ignored.
                try {
                    exitDialog.show();
                    WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
                    params.width = Math.round(DensityUtils.dpToPx(this, 330.0f));
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    exitDialog.setCancelable(true);
                    exitDialog.setCanceledOnTouchOutside(false);
                    exitDialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Current image-load task; loadImageAsync cancels the previous one, and onDestroy cancels and
     * clears it.
     */
    private LoadImageTask loadTask;

    /**
     * Sets outputPath to DCIM/<folder>/IMG_<timestamp>.jpg, with the folder chosen by the first
     * matching device or package check. When nothing matches, outputPath keeps its earlier value,
     * which for startEditor launches is the caller's extra_output. Every branch here ends in .jpg;
     * saveBitmapToFile changes the extension for PNG saves.
     */
    private void resolveOutputPath() {

        // The device check comes before every package check, so on such a device every package
        // saves into DCIM/Camera.
        if (AppHelper.isXiaomiDevice()) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera"
                    + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (com.base.common.media.PackageNames.isOneS20Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera"
                    + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (com.base.common.media.PackageNames.isIosCamera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera"
                    + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (com.base.common.media.PackageNames.isMiCamera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera"
                    + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (com.base.common.media.PackageNames.isOneS10Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera"
                    + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (com.base.common.media.PackageNames.isS20Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera"
                    + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (com.base.common.media.PackageNames.isVelsaRexCamera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera"
                    + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (com.base.common.media.PackageNames.isMixCamera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera"
                    + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (com.base.common.media.PackageNames.isOneHwCamera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera"
                    + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (com.base.common.media.PackageNames.isPhotoEditor(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor"
                    + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (com.base.common.media.PackageNames.isS9Camera(this.getPackageName())) {
            // This package shares the "Wow Camera" folder with isVelsaRexCamera.
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera"
                    + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        }
    }

    /**
     * Builds the resolution list, shows SaveDialog with Original quality and .jpg preselected, and
     * on confirm stores the choice and starts applyEditAndSave.
     */
    private void showSaveDialog() {
        ArrayList<Resolution> resOpts;

        try {
            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();
            // A zero source size means the full decode failed, so options are built from the
            // edited bitmap. Otherwise both images must have the same orientation and their
            // long-over-short ratios must differ by less than 0.1: a 4000 x 3000 source (1.333)
            // with a 1200 x 900 edit (1.333) uses the file's options, while a 900 x 900 crop (1.0,
            // difference 0.333) builds new ones.
            if (sourceWidth != 0 && sourceHeight != 0) {
                // keep the original resolution options only when the edited image kept the source aspect ratio
                if ((sourceWidth >= sourceHeight && bitmapWidth >= bitmapHeight
                        && Math.abs(((float) sourceWidth) / ((float) sourceHeight) - ((float) bitmapWidth) / ((float) bitmapHeight)) < 0.1)
                        || (sourceHeight >= sourceWidth && bitmapHeight >= bitmapWidth
                        && Math.abs(((float) sourceHeight) / ((float) sourceWidth) - ((float) bitmapHeight) / ((float) bitmapWidth)) < 0.1)) {
                    resOpts = ResolutionPicker.getResolutionOptions(this, getResources(), this.filePath);
                } else {
                    resOpts = ResolutionPicker.buildResolutionOptions(getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                }
            } else {
                resOpts = ResolutionPicker.buildResolutionOptions(getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
            }
        } catch (Exception e) {
            // Any failure, for example sourceBitmap still being null because loading has not
            // finished, falls back to options read from the source file.
            resOpts = ResolutionPicker.getResolutionOptions(this, getResources(), this.filePath);
        }

        final SaveDialog dialog = new SaveDialog(this, "Original", ".jpg", outputPath, resOpts, new SaveCallback() {

            @Override
            public void onSave(SaveConfig saveInfo, boolean needShowSaveOptionsNextTime) {
                // Unticking the show-next-time choice stores the flag plus the chosen quality
                // label and format, which SaveClickListener and saveWithLastOptions use to skip
                // this dialog on later saves.
                if (!needShowSaveOptionsNextTime) {
                    PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this.getApplicationContext()).edit().putBoolean("edit_save_dialog_need_show", false).apply();
                    String quality = ResolutionPicker.getSaveOptionLabel(saveInfo);
                    PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this.getApplicationContext()).edit().putString("edit_save_quality_without_show_save_dialog", quality).apply();
                    PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this.getApplicationContext()).edit().putString("edit_save_format_without_show_save_dialog", saveInfo.format).apply();
                }
                // savedImageInfo has to be set before applyEditAndSave, because the save task
                // reads it on its background thread.
                savedImageInfo = saveInfo;
                applyEditAndSave();
            }

            @Override
            public void onError() {
                try {
                    ToastUtil.makeText(EditImageActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }

        });
        dialog.show();
    }

    /**
     * Cancels any running save so only one write is in flight, then saves sourceBitmap; the
     * reference is fixed when execute is called, so a later onBitmapReady does not change what
     * this save writes.
     */
    public final void saveImageAsync() {
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new SaveImageTask();
        saveTask.execute(sourceBitmap);
    }

    /**
     * Makes bitmap the working image, shows it fit to screen and writes a quality-100 JPEG copy to
     * edit.jpg in the app's files directory, recording that path as edit_result_file_path. Write
     * failures are ignored, so the on-screen change stands even when the copy is not written.
     */
    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        sourceBitmap = bitmap;
        if (mainImage != null) {
            mainImage.setImageBitmap(sourceBitmap);
            mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        }
        try {
            Bitmap mutable = Bitmap.createBitmap(sourceBitmap);
            File file = new File(getFilesDir(), "edit.jpg");
            FileOutputStream stream = new FileOutputStream(file);
            mutable.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_result_file_path", file.getAbsolutePath()).apply();
            stream.flush();
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Cancels both tasks, unregisters the receiver, recycles the working bitmap and drops the
     * views and fragments, then resets the static AppHelper flags, RotationState and
     * BitmapCacheUtil. Those static values outlive this activity, so without the reset the next
     * editor launch would start with this session's state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        try {
            // Recycling is skipped for a null or already recycled bitmap, and any error is ignored
            // so the rest of the teardown still runs.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception e) {

        }
        if (bottomGallery != null) {
            bottomGallery = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        // Clearing the drawable's callback before removing it stops the drawable from holding a
        // reference back to the destroyed view.
        if (mainImage != null) {
            Drawable drawable = mainImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            mainImage.setImageDrawable(null);
            mainImage = null;
        }
        if (compareImage != null) {
            Drawable drawable = compareImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            compareImage.setImageDrawable(null);
            compareImage = null;
        }
        mainFragment = null;
        stickerFragment = null;
        filterFragment = null;
        cropFragment = null;
        rotateFragment = null;
        textFragment = null;
        tagFragment = null;
        shapeFragment = null;
        doodleFragment = null;
        adjustFragment = null;
        tiltShiftFragment = null;
        vignetteFragment = null;
        backgroundFragment = null;
        borderFragment = null;
        // Both static flags are cleared here; onCreate sets isDialogShown true again on the next
        // launch.
        AppHelper.isScanning = false;
        AppHelper.isDialogShown = false;
        RotationState.reset();
        BitmapCacheUtil.clear();
        // Both calls only request a collection; the runtime decides whether and when it runs.
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Refreshes purchase-dependent views each time the screen returns: the prime entry is hidden
     * once either preference is set, and the coin count is reread, showing 20 when none is stored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) ||
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
            if (primeLayout != null) {
                primeLayout.setVisibility(View.GONE);
            }
        }
        if (com.base.common.media.PackageNames.isMiCamera(this.getPackageName())) {
            int q = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if (coinText != null) {
                coinText.setText(String.valueOf(q));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * When the window gains focus, looks through the decor view's direct children for one whose
     * resource entry name is navigationBarBackground and, if one exists on API 21 or later, paints
     * the navigation bar opaque black (0xff000000). Children without an id are skipped before the
     * name lookup.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            boolean isNavigationBarExitWithID = false;
            ViewGroup mContentView = (ViewGroup) getWindow().getDecorView();
            if (mContentView != null) {
                for (int i = 0; i < mContentView.getChildCount(); i++) {
                    Context ctx = mContentView.getChildAt(i).getContext();
                    String mContentPackageName = ctx.getPackageName();
                    int newId = mContentView.getChildAt(i).getId();
                    if (newId != View.NO_ID) {
                        String idName = getResources().getResourceEntryName(mContentView.getChildAt(i).getId());
                        if ("navigationBarBackground".equals(idName)) {
                            isNavigationBarExitWithID = true;
                            break;
                        }
                    }
                }
            }

            if (isNavigationBarExitWithID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                com.blankj.utilcode.util.BarUtils.setNavBarColor(this, (int) 0xff000000);
            }
        }
    }

    /**
     * Each call is guarded by isAdded, since the pager may not have attached that fragment yet.
     */
    private void closeTextInputs() {
        if (textFragment.isAdded()) {
            textFragment.closeInput();
        }
        if (tagFragment.isAdded()) {
            tagFragment.onClose();
        }
    }

    /**
     * Runs the same discard as the system back key, then hides the bar and clears its title; on
     * the main menu this also reaches onBackPressed's exit handling.
     */
    private void exitCurrentEdit() {
        onBackPressed();
        rootLayout.setVisibility(View.GONE);
        cancelText.setText("");
    }

    /**
     * Reuses the quality label and format remembered from an earlier dialog. When both are stored
     * it builds a SaveDialog preset with them and clicks its confirm button in code, so the save
     * starts without the dialog being shown; if either is missing it falls back to showSaveDialog.
     */
    private void saveWithLastOptions() {
        String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("edit_save_quality_without_show_save_dialog", null);
        String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("edit_save_format_without_show_save_dialog", null);
        if (quality != null && format != null) {
            ArrayList<Resolution> resOpts;
            // Same aspect-ratio test and fallbacks as showSaveDialog, so both paths offer the same
            // options for the same image.
            try {
                int bitmapWidth = sourceBitmap.getWidth();
                int bitmapHeight = sourceBitmap.getHeight();
                if (sourceWidth != 0 && sourceHeight != 0) {
                    if ((sourceWidth >= sourceHeight && bitmapWidth >= bitmapHeight
                            && Math.abs(((float) sourceWidth) / ((float) sourceHeight) - ((float) bitmapWidth) / ((float) bitmapHeight)) < 0.1)
                            || (sourceHeight >= sourceWidth && bitmapHeight >= bitmapWidth
                            && Math.abs(((float) sourceHeight) / ((float) sourceWidth) - ((float) bitmapHeight) / ((float) bitmapWidth)) < 0.1)) {
                        resOpts = ResolutionPicker.getResolutionOptions(EditImageActivity.this, getResources(), filePath);
                    } else {
                        resOpts = ResolutionPicker.buildResolutionOptions(getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    }
                } else {
                    resOpts = ResolutionPicker.buildResolutionOptions(getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                }
            } catch (Exception e) {
                resOpts = ResolutionPicker.getResolutionOptions(EditImageActivity.this, getResources(), filePath);
            }
            final SaveDialog dialog = new SaveDialog(EditImageActivity.this, quality, format, outputPath, resOpts, new SaveCallback() {

                @Override
                public void onSave(SaveConfig saveInfo, boolean needShowSaveOptionsNextTime) {
                    // Same persistence as in showSaveDialog, so a confirm here refreshes the
                    // stored label and format.
                    if (!needShowSaveOptionsNextTime) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("edit_save_dialog_need_show", false).apply();
                        String quality = ResolutionPicker.getSaveOptionLabel(saveInfo);
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_quality_without_show_save_dialog", quality).apply();
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_format_without_show_save_dialog", saveInfo.format).apply();
                    }
                    savedImageInfo = saveInfo;
                    applyEditAndSave();
                }

                @Override
                public void onError() {
                    try {
                        ToastUtil.makeText(EditImageActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }

            });
            // performClick runs the confirm button's click handler synchronously without showing
            // the dialog; the dialog is shown only when that button is null.
            if (dialog.confirmButton != null) {
                dialog.confirmButton.performClick();
                return;
            }
            dialog.show();
            return;
        }
        showSaveDialog();
    }

    /**
     * Leaves any open tool first, which drops its unapplied state, and then saves sourceBitmap.
     * Tags are the exception. With tag stickers present on the main menu, or in editMode 7,
     * SaveTagTask draws them and the method returns before saveImageAsync.
     */
    void applyEditAndSave() {
        switch (editMode) {
            case 0:
                // On the main menu, tag stickers still present are drawn by SaveTagTask:
                // hideEditState is called first, and the main view's matrix is passed along with
                // sourceBitmap.
                if (tagStickerView.getChildCount() != 0) {
                    tagStickerView.hideEditState();
                    SaveTagTask task = new SaveTagTask(this);
                    task.imageMatrix = mainImage.getImageViewMatrix();
                    task.execute(new Bitmap[]{sourceBitmap});
                    return;
                }
                break;
            case 1:
                stickerFragment.hideStickerPanel();
                break;
            case 2:
                filterFragment.releaseFilterState();
                break;
            case 3:
                cropFragment.backToMain();
                break;
            case 4:
                rotateFragment.backToMain();
                break;
            case 5:
                textFragment.backToMain();
                break;
            case 6:
                doodleFragment.reset();
                break;
            case 7:
                tagStickerView.hideEditState();
                // Unlike the main-menu branch, no image matrix is handed to the task here.
                new SaveTagTask(this).execute(new Bitmap[]{sourceBitmap});
                return;
            case 8:
                shapeFragment.resetState();
                break;
            case 9:
                adjustFragment.backToMain();
                break;
            case 10:
                tiltShiftFragment.resetEditor();
                break;
            case 11:
                vignetteFragment.resetEditor();
                break;
            case 12:
                backgroundFragment.reset();
                break;
            case 13:
                borderFragment.reset();
                break;
            default:
                break;
        }
        // Every other mode, including a main menu without tags, saves sourceBitmap after the
        // tool's leave call.
        saveImageAsync();
    }

    /**
     * Decodes the input image off the UI thread and installs it as sourceBitmap, backupBitmap and
     * the compare image, with the spinner shown meanwhile.
     */
    private final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner starts before the worker runs, and onPostExecute stops it whatever the
            // outcome.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a worker thread; AsyncTask runs onPostExecute on the UI thread after this
            // returns, so the sourceWidth and sourceHeight written here are visible there.
            return decodeSourceBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            boolean showLoadFailed = false;
            // A null result, from a failed decode or scale, skips setup and only shows the error
            // toast.
            if (result != null) {
                try {
                    sourceBitmap = result;
                    // The display bitmap is turned here by the file's EXIF angle; if that fails or
                    // runs out of memory, the unrotated bitmap stays, setup continues, and the
                    // error toast is shown at the end.
                    int rotateAngle = AppHelper.getExifRotation(EditImageActivity.this, filePath);
                    try {
                        sourceBitmap = AppHelper.rotateBitmap(rotateAngle, sourceBitmap);
                    } catch (Exception e) {
                        System.gc();
                        showLoadFailed = true;
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        showLoadFailed = true;
                    }
                    // Falls back to the display bitmap's size only when the full decode left both
                    // values at 0, so the save-option code still has a ratio to compare.
                    if (sourceWidth == 0 && sourceHeight == 0) {
                        sourceWidth = sourceBitmap.getWidth();
                        sourceHeight = sourceBitmap.getHeight();
                    }
                    // backupBitmap is a separate mutable copy taken before any edit is applied.
                    backupBitmap = Bitmap.createBitmap(sourceBitmap.copy(sourceBitmap.getConfig(), true));
                    mainImage.setImageBitmap(sourceBitmap);
                    mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    // compareImage gets its own bitmap object with zoom disabled, and
                    // onBitmapReady never updates it, so press-and-hold compares edits against
                    // this loaded state.
                    Bitmap compareImageBitmap = Bitmap.createBitmap(sourceBitmap);
                    compareImage.setImageBitmap(compareImageBitmap);
                    compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    compareImage.setScaleEnabled(false);
                } catch (Exception e) {
                    showLoadFailed = true;
                }
            } else {
                showLoadFailed = true;
            }

            if (showLoadFailed) {
                try {
                    ToastUtil.makeText(EditImageActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        }

        /**
         * Decodes twice: a full decode used only to record the upright source size, then a sampled
         * decode whose scaled result is returned.
         */
        private Bitmap decodeSourceBitmap(final String... paths) {
            try {
                // On API 29 and later the size comes from MediaStoreUtils.loadBitmapFromPath;
                // below that the file is decoded with BitmapFactory and turned by its EXIF angle,
                // so a 4000 x 3000 file tagged 90 degrees records 3000 x 4000.
                if (Build.VERSION.SDK_INT >= 29) {
                    Bitmap tempBitmap = MediaStoreUtils.loadBitmapFromPath(EditImageActivity.this, paths[0]);
                    sourceWidth = tempBitmap.getWidth();
                    sourceHeight = tempBitmap.getHeight();
                } else {
                    Bitmap tempBitmap = BitmapFactory.decodeFile(paths[0]);
                    int rotateAngle = AppHelper.getExifRotation(EditImageActivity.this, paths[0]);
                    tempBitmap = AppHelper.rotateBitmap(rotateAngle, tempBitmap);
                    sourceWidth = tempBitmap.getWidth();
                    sourceHeight = tempBitmap.getHeight();
                }
            } catch (Exception e) {
                // Any failure, including running out of memory on a large full decode, sets both
                // sizes to 0, which onPostExecute and the save-option code treat as unknown.
                sourceWidth = 0;
                sourceHeight = 0;
            } catch (OutOfMemoryError e) {
                sourceWidth = 0;
                sourceHeight = 0;
            }
            // The sampled decode targets half the screen, and scaleToFit then fits the result
            // within the full screen size, e.g. 1080 x 1920 for halves of 540 and 960; a null or
            // recycled bitmap, or a scaling failure, returns null.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(EditImageActivity.this, paths[0], halfWidth, halfHeight);
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    return BitmapUtils.scaleToFit(bitmap, halfWidth * 2, halfHeight * 2);
                } catch (Exception e) {
                    return null;
                } catch (OutOfMemoryError e) {
                    return null;
                }
            }
            return null;
        }

    }

    /**
     * Shows a loading dialog over bottomContainer, scales and writes in the background, then waits 300
     * ms before closing the dialog and finishing or showing the error toast.
     */
    final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        final EditImageActivity activity = EditImageActivity.this;
        /**
         * Loading dialog shown while the save runs; it is dismissed in the delayed runnable after
         * the save or when the task is cancelled.
         */
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is attached to bottomContainer before it is shown; a failed show is
            // ignored and the save still runs.
            progressDialog = EditImageActivity.createLoadingDialog(EditImageActivity.this);
            ((LoadingDialog) progressDialog).attachTo(bottomContainer);
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // Runs on a worker thread and may rewrite outputPath, which onPostExecute then
            // reports.
            return saveBitmapToFile(params);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // The Handler is created here on the UI thread, so the delayed dismissal and the
            // result callback run there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                    // Boolean.TRUE.equals treats a null result as a failure.
                    if (Boolean.TRUE.equals(result)) {
                        ImageResultHelper.notifyImageSelected(EditImageActivity.this, outputPath);
                    } else {
                        try {
                            ToastUtil.makeText(EditImageActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }
            }, 300L);

        }

        /**
         * A cancelled save, whether from saveImageAsync or onDestroy, still closes its dialog; the
         * one-argument and no-argument callbacks do the same dismissal.
         */
        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }

        /**
         * Checks its inputs, scales the bitmap to the chosen resolution and writes it, returning
         * true only when the writer reports success. A missing input (empty outputPath, no config,
         * no resolution or a null bitmap) returns false before any scaling.
         */
        private Boolean saveBitmapToFile(Bitmap... params) {
            if (TextUtils.isEmpty(outputPath)) {
                return false;
            }

            if (savedImageInfo == null) {
                return false;
            }
            Resolution resolution = savedImageInfo.resolution;
            if (resolution == null) {
                return false;
            }

            if (params[0] == null) {
                return false;
            }

            int targetWidth = resolution.width;
            int targetHeight = resolution.height;
            int bitmapWidth = params[0].getWidth();
            int bitmapHeight = params[0].getHeight();

            try {
                // For Middle and Normal only the target width is used and the height keeps the
                // bitmap's ratio: 1200 x 900 (1.333) at width 2000 gives 2000 x 1500, 900 x 1200
                // (0.75) at width 1500 gives 1500 x 2000, and a square bitmap gets targetWidth on
                // both sides. Every other resolution is stretched to exactly targetWidth x
                // targetHeight.
                if (resolution.name.equals("Middle") || resolution.name.equals("Normal")) {
                    float originRate = ((float) bitmapWidth) / ((float) bitmapHeight);
                    if (originRate > 1f) {
                        int newHeight = Math.round(targetWidth / originRate);
                        scaledBitmap = Bitmap.createScaledBitmap(params[0], targetWidth, newHeight, true);
                    } else if (originRate == 1f) {
                        scaledBitmap = Bitmap.createScaledBitmap(params[0], targetWidth, targetWidth, true);
                    } else {
                        int newHeight = Math.round(targetWidth / originRate);
                        scaledBitmap = Bitmap.createScaledBitmap(params[0], targetWidth, newHeight, true);
                    }
                } else {
                    scaledBitmap = Bitmap.createScaledBitmap(params[0], targetWidth, targetHeight, true);
                }
            } catch (Exception e) {
                // A scaling failure or an out-of-memory error reports failure instead of ending
                // the worker thread with an error.
                return false;
            } catch (OutOfMemoryError e) {
                return false;
            }

            // From API 29 the image is written through MediaStoreUtils under a title and a DCIM
            // folder name; outputPath is recomputed so that the path reported in onPostExecute
            // names the same folder and file pattern.
            if (Build.VERSION.SDK_INT >= 29) {
                String format = savedImageInfo.format;
                String environment = null;
                if (".png".equals(format)) {
                    // The device check again comes before every package check and uses the Camera
                    // folder.
                    if (AppHelper.isXiaomiDevice()) {
                        String title = "IMG_" + dateFormat.format(new Date()) + ".png";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                        return MediaStoreUtils.saveBitmapAsPng(EditImageActivity.this, scaledBitmap, title, "Camera");
                    }
                    // For a package matching none of the checks, environment stays null and
                    // outputPath keeps its earlier value.
                    String title = "IMG_" + dateFormat.format(new Date()) + ".png";
                    if (com.base.common.media.PackageNames.isOneS20Camera(getPackageName())) {
                        environment = "one s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (com.base.common.media.PackageNames.isIosCamera(getPackageName())) {
                        environment = "os13 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (com.base.common.media.PackageNames.isMiCamera(getPackageName())) {
                        environment = "cool mi camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (com.base.common.media.PackageNames.isOneS10Camera(getPackageName())) {
                        environment = "one s10 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (com.base.common.media.PackageNames.isS20Camera(getPackageName())) {
                        environment = "s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (com.base.common.media.PackageNames.isVelsaRexCamera(getPackageName())) {
                        environment = "Wow Camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (com.base.common.media.PackageNames.isMixCamera(getPackageName())) {
                        environment = "mix camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (com.base.common.media.PackageNames.isOneHwCamera(getPackageName())) {
                        environment = "one hw camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (com.base.common.media.PackageNames.isPhotoEditor(getPackageName())) {
                        environment = "photo editor";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    }
                    return MediaStoreUtils.saveBitmapAsPng(EditImageActivity.this, scaledBitmap, title, environment);
                }
                // JPEG uses the same folder table as PNG, with .jpg titles.
                if (".jpg".equals(format)) {
                    if (AppHelper.isXiaomiDevice()) {
                        String title = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                        return MediaStoreUtils.saveBitmapAsJpeg(EditImageActivity.this, scaledBitmap, title, "Camera");
                    }
                    String title = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                    if (com.base.common.media.PackageNames.isOneS20Camera(getPackageName())) {
                        environment = "one s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (com.base.common.media.PackageNames.isIosCamera(getPackageName())) {
                        environment = "os13 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (com.base.common.media.PackageNames.isMiCamera(getPackageName())) {
                        environment = "cool mi camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (com.base.common.media.PackageNames.isOneS10Camera(getPackageName())) {
                        environment = "one s10 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (com.base.common.media.PackageNames.isS20Camera(getPackageName())) {
                        environment = "s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (com.base.common.media.PackageNames.isVelsaRexCamera(getPackageName())) {
                        environment = "Wow Camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (com.base.common.media.PackageNames.isMixCamera(getPackageName())) {
                        environment = "mix camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (com.base.common.media.PackageNames.isOneHwCamera(getPackageName())) {
                        environment = "one hw camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (com.base.common.media.PackageNames.isPhotoEditor(getPackageName())) {
                        environment = "photo editor";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor"
                                + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    }
                    return MediaStoreUtils.saveBitmapAsJpeg(EditImageActivity.this, scaledBitmap, title, environment);
                }
                // A format other than .png or .jpg writes nothing and reports failure.
                return false;
            }
            // Below API 29 the file is written directly to outputPath.
            String format = savedImageInfo.format;
            if (scaledBitmap != null) {
                if (".png".equals(format)) {
                    // String.replace changes every .jpg in the path, so .../IMG_x.jpg becomes
                    // .../IMG_x.png; this rewritten path is the one reported on success.
                    outputPath = outputPath.replace(".jpg", ".png");
                    return BitmapUtils.saveAsPng(scaledBitmap, outputPath);
                }
                if (".jpg".equals(format)) {
                    return BitmapUtils.saveAsJpeg(scaledBitmap, outputPath);
                }
                return false;
            }
            return false;
        }

    }

    /**
     * Save button handler: picks a new timestamped path, then reuses remembered options or shows
     * the dialog. Exceptions and out-of-memory errors are swallowed, so a failed press leaves the
     * screen as it was.
     */
    private final class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            resolveOutputPath();
            // edit_save_dialog_need_show defaults to true, and only the dialogs' onSave writes
            // false.
            if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("edit_save_dialog_need_show", true)) {
                try {
                    saveWithLastOptions();
                } catch (Exception e) {

                } catch (OutOfMemoryError e) {

                }
                return;
            }
            try {
                showSaveDialog();
            } catch (Exception e) {

            } catch (OutOfMemoryError e) {
            }
        }
    }

    /**
     * Applies the open tool (editMode 1 to 13) to the working image, then brings back the title
     * bar, sets AppHelper.isDialogShown false so that back on the main menu shows the exit dialog,
     * restores the prime entry unless ad-removal or prime-month is set, and hides the coin counter
     * when PackageNames.isMiCamera matches. With no tool open it only sets the flag true; in every
     * case the compare overlay is shown again at the end.
     */
    private final class ApplyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (editMode) {
                // A running sticker save is cancelled first, and the new task gets the main view's
                // matrix and the current sourceBitmap.
                case 1: {
                    StickerFragment fragment = stickerFragment;
                    if (fragment.saveTask != null) {
                        fragment.saveTask.cancel(true);
                    }
                    fragment.saveTask = fragment.new SaveStickersTask();
                    fragment.saveTask.imageMatrix = fragment.activity.mainImage.getImageViewMatrix();
                    fragment.saveTask.execute(new Bitmap[]{fragment.activity.sourceBitmap});
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case 2:
                    filterFragment.applyCurrentFilter();
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 3: {
                    CropFragment fragment = cropFragment;
                    fragment.cropTask = fragment.new CropTask();
                    fragment.cropTask.execute(new Bitmap[]{fragment.activity.sourceBitmap});
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                // The rotation is captured from the view itself: it is put in save mode, laid out
                // at its LayoutParams size, drawn into a bitmap of its current size, clipped to
                // clipRect, and then turned by the stored quarter turns.
                case 4: {
                    RotateFragment fragment = rotateFragment;
                    try {
                        if (fragment.rotateView != null) {
                            fragment.rotateView.setIsToSaveBitmap(true);
                            fragment.angleSeekBar.setProgress(45);
                            // ARGB_8888 keeps 8 bits per channel, so the capture keeps full
                            // colour.
                            Bitmap bitmap = Bitmap.createBitmap(fragment.rotateView.getWidth(), fragment.rotateView.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            fragment.rotateView.layout(0, 0, fragment.rotateView.getLayoutParams().width, fragment.rotateView.getLayoutParams().height);
                            fragment.rotateView.draw(canvas);
                            // clipRect is in view pixels and each value is rounded: left 10.4, top
                            // 20.6 and size 300.5 x 200.2 clip at 10, 21 with 301 x 200.
                            Bitmap clipped = ImageUtils.clip(bitmap, Math.round(fragment.clipRect.left),
                                    Math.round(fragment.clipRect.top), Math.round(fragment.clipRect.width()), Math.round(fragment.clipRect.height()));
                            // Right turns rotate clockwise by 90, 180 or 270 degrees; createBitmap
                            // with the matrix swaps width and height on odd turns, so a 400 x 300
                            // clip with one right turn becomes 300 x 400. Counts outside 1 to 3
                            // leave the bitmap as it is.
                            if (fragment.rightRotateCount != 0) {
                                switch (fragment.rightRotateCount) {
                                    case 1: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(90.0F);
                                        clipped = Bitmap.createBitmap(clipped, 0, 0, clipped.getWidth(), clipped.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 2: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(180.0F);
                                        clipped = Bitmap.createBitmap(clipped, 0, 0, clipped.getWidth(), clipped.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 3: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(270.0F);
                                        clipped = Bitmap.createBitmap(clipped, 0, 0, clipped.getWidth(), clipped.getHeight(), matrix, true);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // Left turns are applied after any right turns, using negative angles.
                            if (fragment.leftRotateCount != 0) {
                                switch (fragment.leftRotateCount) {
                                    case 1: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(-90.0F);
                                        clipped = Bitmap.createBitmap(clipped, 0, 0, clipped.getWidth(), clipped.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 2: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(-180.0F);
                                        clipped = Bitmap.createBitmap(clipped, 0, 0, clipped.getWidth(), clipped.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 3: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(-270.0F);
                                        clipped = Bitmap.createBitmap(clipped, 0, 0, clipped.getWidth(), clipped.getHeight(), matrix, true);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // The result replaces sourceBitmap through onBitmapReady before the
                            // fragment leaves and the view leaves save mode.
                            fragment.activity.onBitmapReady(clipped);
                            fragment.isApplied = true;
                            fragment.backToMain();
                            fragment.rotateView.setIsToSaveBitmap(false);
                        }
                    } catch (Exception e) {
                        // On any failure the fragment's originalBitmap is committed instead, so
                        // the image goes back to that bitmap rather than keeping a partial
                        // capture.
                        fragment.activity.onBitmapReady(fragment.originalBitmap);
                        fragment.isApplied = true;
                        fragment.backToMain();
                        fragment.rotateView.setIsToSaveBitmap(false);
                    }
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    // The cache is committed only when it holds a bitmap and the rotation state is
                    // sideways.
                    if (BitmapCacheUtil.isCached() && RotationState.isSideways()) {
                        BitmapCacheUtil.commit();
                    }
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case 5:
                    textFragment.applyEdit();
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // A null save bitmap from the doodle view keeps the current sourceBitmap and shows
                // the error toast; otherwise the doodle is cleared from the view before the result
                // is committed.
                case 6: {
                    DoodleFragment fragment = doodleFragment;
                    Bitmap saveBitmap = fragment.doodleView.getSaveBitmap();
                    if (saveBitmap != null) {
                        fragment.doodleView.clearDoodle();
                        fragment.activity.onBitmapReady(saveBitmap);
                        fragment.reset();
                    } else {
                        fragment.activity.onBitmapReady(fragment.activity.sourceBitmap);
                        fragment.reset();
                        if (fragment.getActivity() != null) {
                            try {
                                ToastUtil.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    }
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                // applyTags runs on the tag view before the fragment's clearAllTags, so the tags
                // are applied before they are removed.
                case 7:
                    tagStickerView.applyTags();
                    tagFragment.clearAllTags();
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // The frame task works on the frame view's canvas bitmap instead of sourceBitmap,
                // using the main view's matrix, and currentFrame is reset to 0 right after the
                // task starts.
                case 8: {
                    ShapeFrameFragment fragment = shapeFragment;
                    if (fragment.saveTask != null) {
                        fragment.saveTask.cancel(true);
                    }
                    fragment.saveTask = fragment.new SaveFrameTask();
                    fragment.saveTask.imageMatrix = fragment.activity.mainImage.getImageViewMatrix();
                    fragment.saveTask.execute(new Bitmap[]{fragment.frameView.getFrameCanvasBitmap()});
                    fragment.frameView.currentFrame = 0;
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case 9: {
                    AdjustFragment fragment = adjustFragment;
                    // Adjust runs as a task on sourceBitmap, like crop.
                    fragment.new AdjustTask().execute(new Bitmap[]{fragment.activity.sourceBitmap});
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case 10: {
                    TiltShiftFragment fragment = tiltShiftFragment;
                    Bitmap bitmap = fragment.activity.sourceBitmap;
                    fragment.new BlurTask((byte) 0).execute(new Bitmap[]{bitmap});
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                // When the vignette preview alpha is already 0 the origin bitmap is read at once;
                // otherwise the alpha is set to 0 first and the read waits 50 ms. A null origin
                // bitmap keeps sourceBitmap and shows the error toast. The shared steps after this
                // block run immediately, before the delayed commit.
                case 11: {
                    final VignetteFragment fragment = vignetteFragment;
                    if (fragment.vignetteView.getPaintAlpha() == 0.0F) {
                        Bitmap originBitmap = fragment.vignetteView.getOriginBitmap();
                        if (originBitmap == null) {
                            fragment.activity.onBitmapReady(fragment.activity.sourceBitmap);
                            fragment.resetEditor();
                            if (fragment.getActivity() != null) {
                                try {
                                    ToastUtil.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            fragment.activity.onBitmapReady(originBitmap);
                            fragment.resetEditor();
                        }
                    } else {
                        fragment.vignetteView.setPaintAlpha(0.0F);
                        // give the view time to redraw without the preview overlay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap originBitmap = fragment.vignetteView.getOriginBitmap();
                                if (originBitmap == null) {
                                    fragment.activity.onBitmapReady(fragment.activity.sourceBitmap);
                                    fragment.resetEditor();
                                    if (fragment.getActivity() != null) {
                                        try {
                                            ToastUtil.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                        }
                                    }
                                } else {
                                    fragment.activity.onBitmapReady(originBitmap);
                                    fragment.resetEditor();
                                }
                            }
                        }, 50L);
                    }
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                // Background and border are applied the same way: the view's compound bitmap
                // becomes sourceBitmap at once, a fragment flag is set, and the fragment is reset,
                // with no task or delay.
                case 12: {
                    com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment fragment = backgroundFragment;
                    Bitmap compoundBitmap = fragment.backgroundView.getCompoundBitmap();
                    fragment.activity.onBitmapReady(compoundBitmap);
                    fragment.bitmapChanged = true;
                    fragment.reset();
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case 13: {
                    BorderFragment2 fragment = borderFragment;
                    Bitmap compoundBitmap = fragment.borderView.getCompoundBitmap();
                    fragment.editActivity.onBitmapReady(compoundBitmap);
                    fragment.originalShown = true;
                    fragment.reset();
                    titleView.setVisibility(View.VISIBLE);
                    AppHelper.isDialogShown = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (primeLayout != null) {
                            primeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (com.base.common.media.PackageNames.isMiCamera(EditImageActivity.this.getPackageName())) {
                        if (coinLayout != null) {
                            coinLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                // With no tool open nothing is applied, and the flag goes back to true so that
                // back returns the result directly.
                default:
                    AppHelper.isDialogShown = true;
                    break;
            }
            // Reverses the hiding done by the broadcast receiver when a tool opened, so the
            // compare overlay works again.
            if (overlayView != null) {
                overlayView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Serves the fourteen fragments built in onCreate by position; positions 0 to 13 follow the
     * editMode numbering of the back, apply and save switches (1 stickers, 2 filter, 3 crop, and
     * so on up to 13 border).
     */
    final class EditPagerAdapter extends FragmentPagerAdapter {

        public EditPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            switch (position) {
                case 0:
                    return mainFragment;
                case 1:
                    return stickerFragment;
                case 2:
                    return filterFragment;
                case 3:
                    return cropFragment;
                case 4:
                    return rotateFragment;
                case 5:
                    return textFragment;
                case 6:
                    return doodleFragment;
                case 7:
                    return tagFragment;
                case 8:
                    return shapeFragment;
                case 9:
                    return adjustFragment;
                case 10:
                    return tiltShiftFragment;
                case 11:
                    return vignetteFragment;
                case 12:
                    return backgroundFragment;
                case 13:
                    return borderFragment;
                default:
                    return EditMenuFragment.newInstance();
            }
        }

        /**
         * Fourteen pages, so positions run from 0 to 13.
         */
        @Override
        public int getCount() {
            return 14;
        }
    }

}
