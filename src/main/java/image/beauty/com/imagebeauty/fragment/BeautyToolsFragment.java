/*
 * Drives the beauty-tools menu: each tapped row either starts a tool or hands off to the
 * body-shape screen. A tool row broadcasts a local "fragment_name" intent carrying the tool's
 * localized title, moves the host's bottom pager to a fixed page, and prepares that page's
 * fragment and the host's shared views. Preparing a tool means setting editMode, swapping
 * visibilities, rebinding compare and seek-bar listeners and copying the source bitmap. All of
 * this goes through the public activity field, which has to be assigned before a click or resume
 * and is set to null in onDestroy. On resume, one-shot preference flags can jump straight to
 * lipstick, hair color or a sticker mode after a short delay. Teeth whitening is run here directly
 * on the host's hair-and-lip brush view, using a bitmap copy this fragment owns.
 */
package image.beauty.com.imagebeauty.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.media.ZoomTipDialog;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.bramerel.adjustbody.AdjustLegActivity;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.makeup.BitmapUtils;
import image.beauty.com.imagebeauty.view.BigEyesView;
import image.beauty.com.imagebeauty.view.SlimFaceView;

import java.util.ArrayList;

/**
 * BeautyToolsFragment : 美化-美颜工具
 */

public final class BeautyToolsFragment extends BaseBeautyFragment implements View.OnClickListener {
    /**
     * Host screen whose pager, sub-fragments and shared views every branch reads and changes; it
     * is never assigned here, only set to null in onDestroy.
     */
    public BeautyActivity activity;
    /**
     * Kept across onCreateView calls so a recreated view hierarchy reuses the same inflated layout
     * and the same row views bound in onActivityCreated.
     */
    private View rootView;
    private LinearLayout retouchLayout;
    private LinearLayout beautyFilterLayout;
    private LinearLayout smootherLayout;
    private LinearLayout brightSkinLayout;
    private LinearLayout skinColorLayout;
    private LinearLayout hairColorLayout;
    private LinearLayout lipColorLayout;
    private LinearLayout teethWhiteLayout;
    private LinearLayout bigEyesLayout;
    private LinearLayout slimFaceLayout;
    private LinearLayout brightEyesLayout;
    private LinearLayout itemLayout;
    /**
     * Mutable copy of the host's source bitmap made when teeth whitening starts; it is the image
     * loaded into hairAndLipView and is recycled on load failure and in onDestroy.
     */
    private Bitmap backupBitmap;
    private LinearLayout absLayout;
    private LinearLayout pecsLayout;
    private LinearLayout armLayout;
    private LinearLayout eyeBrowLayout;
    private LinearLayout eyeLashLayout;
    private LinearLayout eyeShadowLayout;
    private LinearLayout contactsLayout;
    private LinearLayout blushLayout;
    /**
     * Row that leaves this screen for the body-shape activity instead of opening a pager page; it
     * and dividerView are forced visible in onActivityCreated.
     */
    private LinearLayout gotoBodyshapeLayout;
    private View dividerView;

    public BeautyToolsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with no argument Bundle, so nothing is restored from arguments and
     * activity stays null until the caller sets it.
     */
    public static BeautyToolsFragment newInstance() {
        return new BeautyToolsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the first time; with a null root the layout root's own layout_ attributes
        // get no parent to apply them, and later calls hand back the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView is already set; every row below is looked up in it
        // and gets this fragment as its click listener, which onClick and selectBodyItem rely on
        // to compare against.
        super.onActivityCreated(savedInstanceState);
        itemLayout = (LinearLayout) rootView.findViewById(R.id.item_layout);
        retouchLayout = (LinearLayout) rootView.findViewById(R.id.ll_retouch);
        retouchLayout.setOnClickListener(this);

        beautyFilterLayout = (LinearLayout) rootView.findViewById(R.id.ll_beauty_filter);
        beautyFilterLayout.setOnClickListener(this);

        smootherLayout = (LinearLayout) rootView.findViewById(R.id.ll_smoother);
        smootherLayout.setOnClickListener(this);

        brightSkinLayout = (LinearLayout) rootView.findViewById(R.id.ll_bright_skin);
        brightSkinLayout.setOnClickListener(this);

        skinColorLayout = (LinearLayout) rootView.findViewById(R.id.ll_skin_color);
        skinColorLayout.setOnClickListener(this);

        hairColorLayout = (LinearLayout) rootView.findViewById(R.id.ll_hair_color);
        hairColorLayout.setOnClickListener(this);

        lipColorLayout = (LinearLayout) rootView.findViewById(R.id.ll_lip_color);
        lipColorLayout.setOnClickListener(this);

        teethWhiteLayout = (LinearLayout) rootView.findViewById(R.id.ll_teeth_white);
        teethWhiteLayout.setOnClickListener(this);

        bigEyesLayout = (LinearLayout) rootView.findViewById(R.id.ll_big_eyes);
        bigEyesLayout.setOnClickListener(this);

        slimFaceLayout = (LinearLayout) rootView.findViewById(R.id.ll_slim_face);
        slimFaceLayout.setOnClickListener(this);

        brightEyesLayout = (LinearLayout) rootView.findViewById(R.id.ll_bright_eyes);
        brightEyesLayout.setOnClickListener(this);

        absLayout = (LinearLayout) rootView.findViewById(R.id.ll_abs);
        absLayout.setOnClickListener(this);

        pecsLayout = (LinearLayout) rootView.findViewById(R.id.ll_pecs);
        pecsLayout.setOnClickListener(this);

        armLayout = (LinearLayout) rootView.findViewById(R.id.ll_arm);
        armLayout.setOnClickListener(this);

        eyeBrowLayout = (LinearLayout) rootView.findViewById(R.id.ll_eye_brow);
        eyeBrowLayout.setOnClickListener(this);

        eyeLashLayout = (LinearLayout) rootView.findViewById(R.id.ll_eye_lash);
        eyeLashLayout.setOnClickListener(this);

        eyeShadowLayout = (LinearLayout) rootView.findViewById(R.id.ll_eye_shadow);
        eyeShadowLayout.setOnClickListener(this);

        contactsLayout = (LinearLayout) rootView.findViewById(R.id.ll_contacts);
        contactsLayout.setOnClickListener(this);

        blushLayout = (LinearLayout) rootView.findViewById(R.id.ll_blush);
        blushLayout.setOnClickListener(this);

        gotoBodyshapeLayout = (LinearLayout) rootView.findViewById(R.id.goto_bodyshape);
        gotoBodyshapeLayout.setOnClickListener(this);
        dividerView = rootView.findViewById(R.id.divider_view);

        // Visibility is set in code, so the body-shape row and its divider show whatever the
        // layout file declares for them.
        gotoBodyshapeLayout.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
    }

    /**
     * Milliseconds onResume waits before checking the one-shot jump flags; it is recomputed on
     * every resume.
     */
    private long delay;

    @Override
    public void onResume() {
        super.onResume();
        // The flag defaults to false, so until it is stored as true the wait is 1000 ms; once true
        // the wait drops to 200 ms.
        boolean isTriple = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_beauty_anim_three_times", false);
        if (!isTriple) {
            delay = 1000;
        } else {
            delay = 200;
        }
        // The Handler is created in onResume on the main thread, so the runnable runs on the UI
        // thread; the delay value is read now, when the post is made.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the wait, in which case getContext
                // returns null and nothing is done.
                if (getContext() != null) {
                    // Flags are checked in a fixed order, lipstick, hair color, eye shadow,
                    // eyelash, eyebrow, blush, and only the first one found true acts on this
                    // resume; any others stay set until a later resume reaches them.
                    boolean beauty_lipstick = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_lipstick", false);
                    if (beauty_lipstick) {
                        // The flag is cleared before any tool work, so the jump fires only once
                        // even when the try block below throws part way.
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_lipstick", false).apply();
                        try {
                            if (activity.mainImage != null) {
                                // Same display reset that onClick does first, so the main image
                                // starts from its default view before the tool is shown.
                                activity.mainImage.resetDisplay();
                            }
                            // Both the action and the extra key are "fragment_name"; the extra's
                            // value is the tool's localized title, read from resources rather than
                            // a fixed string.
                            Intent intent = new Intent("fragment_name");
                            intent.putExtra("fragment_name", getContext().getResources().getString(R.string.lipstick));
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            showLipstickPanel();
                        } catch (Exception e) {
                        }
                    } else {
                        boolean beauty_haircolor = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_haircolor", false);
                        if (beauty_haircolor) {
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_haircolor", false).apply();
                            try {
                                if (activity.mainImage != null) {
                                    activity.mainImage.resetDisplay();
                                }
                                Intent intent = new Intent("fragment_name");
                                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.hair_color));
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                // Same path a tap on the hair color row takes, so a flag jump and
                                // a manual tap leave the screen in the same state.
                                showHairColorPanel();
                            } catch (Exception e) {
                            }
                        } else {
                            boolean beauty_shadow = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_shadow", false);
                            if (beauty_shadow) {
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_shadow", false).apply();
                                try {
                                    if (activity.mainImage != null) {
                                        activity.mainImage.resetDisplay();
                                    }
                                    Intent intent = new Intent("fragment_name");
                                    intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_shadow));
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    if (activity.bottomViewPager != null) {
                                        // Page 11 is the page selectBodyItem opens; the sticker
                                        // mode set next is 5, matching what selectBodyItem assigns
                                        // for the eye shadow row.
                                        activity.bottomViewPager.setCurrentItem(11);
                                    }
                                    if (activity.stickerFragment != null) {
                                        activity.stickerFragment.mode = 5;
                                        activity.stickerFragment.setupStickers();
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                boolean beauty_eyelash = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_eyelash", false);
                                if (beauty_eyelash) {
                                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_eyelash", false).apply();
                                    try {
                                        if (activity.mainImage != null) {
                                            activity.mainImage.resetDisplay();
                                        }
                                        Intent intent = new Intent("fragment_name");
                                        intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_lash));
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                        if (activity.bottomViewPager != null) {
                                            activity.bottomViewPager.setCurrentItem(11);
                                        }
                                        if (activity.stickerFragment != null) {
                                            // Mode 4 matches selectBodyItem's value for the
                                            // eyelash row, so this jump opens the same sticker set
                                            // as tapping that row.
                                            activity.stickerFragment.mode = 4;
                                            activity.stickerFragment.setupStickers();
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    boolean beauty_eyebrow = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_eyebrow", false);
                                    if (beauty_eyebrow) {
                                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_eyebrow", false).apply();
                                        try {
                                            if (activity.mainImage != null) {
                                                activity.mainImage.resetDisplay();
                                            }
                                            Intent intent = new Intent("fragment_name");
                                            intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_brow));
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                            if (activity.bottomViewPager != null) {
                                                activity.bottomViewPager.setCurrentItem(11);
                                            }
                                            if (activity.stickerFragment != null) {
                                                // Mode 7 matches selectBodyItem's value for the
                                                // eyebrow row.
                                                activity.stickerFragment.mode = 7;
                                                activity.stickerFragment.setupStickers();
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        boolean isBlush = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_blush", false);
                                        if (isBlush) {
                                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_blush", false).apply();
                                            try {
                                                if (activity.mainImage != null) {
                                                    activity.mainImage.resetDisplay();
                                                }
                                                Intent intent = new Intent("fragment_name");
                                                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_blush));
                                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                                if (activity.bottomViewPager != null) {
                                                    activity.bottomViewPager.setCurrentItem(11);
                                                }
                                                if (activity.stickerFragment != null) {
                                                    // Mode 8 matches selectBodyItem's value for the
                                                    // blush row.
                                                    activity.stickerFragment.mode = 8;
                                                    activity.stickerFragment.setupStickers();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, delay);
    }

    @Override
    public void onClick(View v) {
        // Every tap first resets the main image display in its own try block, so this happens even
        // when the chosen branch below later fails or returns early.
        try {
            if (activity.mainImage != null) {
                activity.mainImage.resetDisplay();
            }
        } catch (Exception e) {
        }
        // Rows are told apart by comparing the clicked view with each field bound in
        // onActivityCreated; each branch then has its own try, so an exception stops only that
        // branch and keeps whatever it had already changed.
        if (v.equals(retouchLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.retouch));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.bottomViewPager != null) {
                    // Retouch uses pager page 7 and edit mode 8.
                    activity.bottomViewPager.setCurrentItem(7);
                }
                if (activity.retouchFragment != null) {
                    RetouchFragment retouch = activity.retouchFragment;
                    // A mutable copy, so retouch edits go to the retouch fragment's bitmap and
                    // leave activity.sourceBitmap unchanged; the bitmap is reached through the
                    // retouch fragment's own activity reference.
                    retouch.sourceBitmap = retouch.activity.sourceBitmap.copy(retouch.activity.sourceBitmap.getConfig(), true);
                    retouch.activity.editMode = 8;
                    retouch.activity.contentContainer.setVisibility(View.GONE);
                    retouch.activity.paintAdjustLayout.setVisibility(View.GONE);
                    retouch.activity.toolbarLayout.setVisibility(View.GONE);
                    // The content, paint-adjust and toolbar areas are hidden and rootLayout shown;
                    // the other tool branches use the same pattern, so later tools assume it.
                    retouch.activity.rootLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        } else if (v.equals(beautyFilterLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_filter));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.bottomViewPager != null) {
                    activity.bottomViewPager.setCurrentItem(8);
                }
                if (activity.beautyFilterFragment != null) {
                    // The filter page, index 8, does its own setup in enterFilterMode; this branch
                    // sets no editMode.
                    activity.beautyFilterFragment.enterFilterMode();
                }
            } catch (Exception e) {
            }
        } else if (v.equals(smootherLayout)) {
            try {
                // Smoothing needs PhotoProcessing to report it is running; otherwise a toast is
                // shown and the branch returns before any broadcast, so the pager page does not
                // change.
                if (!PhotoProcessing.isRunning()) {
                    ToastUtil.makeText(getContext(), R.string.unsupport, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.smoother));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.bottomViewPager != null) {
                    activity.bottomViewPager.setCurrentItem(6);
                }
                if (activity.smootherFragment != null) {
                    SmootherFragment smoother = activity.smootherFragment;
                    // Views and listeners are looked up again on every entry from the smoother
                    // fragment's rootView, and each set call replaces the listener from an earlier
                    // entry.
                    smoother.seekBarTouchLayout = (FrameLayout) smoother.rootView.findViewById(R.id.smoother_seekbar_touch_layout);
                    smoother.seekBar = (SeekBar) smoother.rootView.findViewById(R.id.smoother_seekbar);
                    smoother.seekBarTouchLayout.setOnTouchListener(new SmootherSeekBarTouchListener(smoother));
                    smoother.seekBar.setOnSeekBarChangeListener(new SmootherSeekBarChangeListener(smoother));
                    // Edit mode 7 marks smoothing; each of the three panels is hidden only when
                    // present, but rootLayout and mainImage are used without a null check.
                    smoother.activity.editMode = 7;
                    if (smoother.activity.contentContainer != null) {
                        smoother.activity.contentContainer.setVisibility(View.GONE);
                    }
                    if (smoother.activity.paintAdjustLayout != null) {
                        smoother.activity.paintAdjustLayout.setVisibility(View.GONE);
                    }
                    if (smoother.activity.toolbarLayout != null) {
                        smoother.activity.toolbarLayout.setVisibility(View.GONE);
                    }
                    smoother.activity.rootLayout.setVisibility(View.VISIBLE);
                    // The smoother borrows the host's shared loading dialog, the same one big eyes
                    // and slim face use.
                    smoother.progressDialog = smoother.activity.loadingDialog;
                    smoother.activity.mainImage.setScaleEnabled(false);
                    smoother.isEditing = true;
                    if (smoother.seekBar != null) {
                        // The seek bar starts at half its maximum, for example 50 when the maximum
                        // is 100.
                        smoother.seekBar.setProgress(smoother.seekBar.getMax() / 2);
                    }
                    smoother.activity.compareButton.setOnCompareTouchListener(new SmootherCompareListener(smoother));
                    // The dialog is shown only if it is not already up, so entering twice does not
                    // stack a second show.
                    if (smoother.progressDialog != null && !smoother.progressDialog.isShowing()) {
                        smoother.progressDialog.show();
                    }
                    // Restart smoothing of the current image
                    if (smoother.smoothTask != null) {
                        // cancel(true) also asks to interrupt a run still in progress; a new
                        // SmoothTask is then created rather than re-executing the old instance.
                        smoother.smoothTask.cancel(true);
                    }
                    smoother.smoothTask = smoother.new SmoothTask();
                    // The task is given the input file path, not the in-memory bitmap.
                    smoother.smoothTask.execute(new String[]{smoother.activity.inputPath});
                }
            } catch (Exception e) {
            }
        } else if (v.equals(brightSkinLayout)) {
            try {
                // Bright skin has the same PhotoProcessing requirement and early return as
                // smoothing, then opens pager page 3.
                if (!PhotoProcessing.isRunning()) {
                    ToastUtil.makeText(getContext(), R.string.unsupport, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.bright_color));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.bottomViewPager != null) {
                    activity.bottomViewPager.setCurrentItem(3);
                }
                if (activity.brightColorFragment != null) {
                    // All of bright skin's own view setup happens inside setupView.
                    activity.brightColorFragment.setupView();
                }
            } catch (Exception e) {
            }
        } else if (v.equals(skinColorLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.skin_color));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.bottomViewPager != null) {
                    activity.bottomViewPager.setCurrentItem(4);
                }
                if (activity.skinColorFragment != null) {
                    SkinColorFragment skinColor = activity.skinColorFragment;
                    // Skin color uses pager page 4 and edit mode 5; its tone seek bar starts at
                    // 50.
                    skinColor.activity.editMode = 5;
                    if (skinColor.activity.contentContainer != null) {
                        skinColor.activity.contentContainer.setVisibility(View.GONE);
                    }
                    if (skinColor.activity.paintAdjustLayout != null) {
                        skinColor.activity.paintAdjustLayout.setVisibility(View.GONE);
                    }
                    if (skinColor.activity.toolbarLayout != null) {
                        skinColor.activity.toolbarLayout.setVisibility(View.GONE);
                    }
                    skinColor.activity.rootLayout.setVisibility(View.VISIBLE);
                    if (skinColor.skinToneSeekBar != null) {
                        skinColor.skinToneSeekBar.setProgress(50);
                    }
                    // Scaling of the main image is turned off while recoloring.
                    skinColor.activity.mainImage.setScaleEnabled(false);
                    // Cache the pixels of the original image for recoloring
                    if (skinColor.activity.sourceBitmap != null && !skinColor.activity.sourceBitmap.isRecycled()) {
                        // Both pixel arrays hold width times height ints, for example 1000 x 800
                        // gives 800000 entries each; getPixels with stride equal to the width
                        // fills originalPixels row by row.
                        skinColor.bitmapWidth = skinColor.activity.sourceBitmap.getWidth();
                        skinColor.bitmapHeight = skinColor.activity.sourceBitmap.getHeight();
                        int pixelCount = skinColor.bitmapWidth * skinColor.bitmapHeight;
                        // When sourceBitmap is missing or recycled this block is skipped and the
                        // arrays keep whatever they held before.
                        skinColor.originalPixels = new int[pixelCount];
                        skinColor.adjustedPixels = new int[pixelCount];
                        skinColor.activity.sourceBitmap.getPixels(skinColor.originalPixels, 0, skinColor.bitmapWidth, 0, 0, skinColor.bitmapWidth, skinColor.bitmapHeight);
                    }
                    skinColor.activity.compareButton.setOnCompareTouchListener(new SkinColorCompareListener(skinColor));
                }

            } catch (Exception e) {
            }
        } else if (v.equals(hairColorLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.hair_color));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                // Hair color has no setup of its own here; showHairColorPanel does the same work
                // the resume jump uses.
                showHairColorPanel();
            } catch (Exception e) {
            }
        } else if (v.equals(lipColorLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.lipstick));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                showLipstickPanel();
            } catch (Exception e) {
            }
        } else if (v.equals(teethWhiteLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.teeth_white));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                // Teeth whitening has no pager page: edit mode 3 is set here and the work runs on
                // the host's hair-and-lip brush view, which this branch configures itself.
                activity.editMode = 3;
                ZoomTipDialog.showIfNeeded();
                if (activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled()) {
                    try {
                        // The copy can throw OutOfMemoryError, which is why Error is caught too;
                        // on failure the pager is shown again, the brush views are reset, hidden
                        // and recycled, an error is shown and the branch returns.
                        backupBitmap = activity.sourceBitmap.copy(activity.sourceBitmap.getConfig(), true);
                    } catch (Exception | OutOfMemoryError error) {
                        if (activity != null) {
                            activity.bottomViewPager.setVisibility(View.VISIBLE);
                            activity.paintAdjustLayout.setVisibility(View.GONE);
                            activity.hairAndLipGestureView.getController().resetState();
                            activity.hairAndLipGestureView.setVisibility(View.GONE);
                            activity.hairAndLipView.recycle();
                            activity.hairAndLipView.setVisibility(View.GONE);
                            BitmapUtils.recycleBitmap(backupBitmap);
                            activity.showError();
                        }
                        return;
                    }
                }
                // The stroke listener shows the compare button after a stroke; the compare
                // listener switches the brush view to the original image while the button is held.
                activity.hairAndLipView.setOnFingerTouchListener(new HairAndLipColorListener(this));
                activity.compareButton.setOnCompareTouchListener(new CompareTouchListener(this));
                // The brush starts at size 15 on the seek bar and in the view, with radius 7,
                // about half of that width.
                activity.paintSizeBar.setProgress(15);
                activity.hairAndLipView.setPaintWidth(15);
                activity.hairAndLipView.setRadius(7);
                // Paint is shown as the active tool: its icon is the selected one and its label
                // uses the accent color, while the eraser label is white.
                activity.paintButton.setImageResource(R.drawable.ic_edit_seclect);
                activity.eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
                activity.paintText.setTextColor(0xFFF7B935);
                activity.eraserText.setTextColor(0xFFFFFFFF);
                activity.paintSizeText.setText(R.string.text_brush);
                activity.hairAndLipView.applyBrushTint();
                activity.hairAndLipView.mode = 1;
                // While brushing, the pager, main image and content area are hidden and only the
                // gesture and brush views remain.
                activity.bottomViewPager.setVisibility(View.GONE);
                activity.mainImage.setVisibility(View.GONE);
                activity.contentContainer.setVisibility(View.GONE);
                activity.hairAndLipGestureView.setVisibility(View.VISIBLE);
                activity.hairAndLipView.setVisibility(View.VISIBLE);
                // Overlay alpha is (int) (255 * 0.5) = 127, about half opacity.
                activity.hairAndLipView.setAlpha((int) (255 * 0.5));
                try {
                    // Loading can also run out of memory; the same rollback as the copy failure
                    // above is applied before returning.
                    activity.hairAndLipView.loadImage(3, backupBitmap, false);
                } catch (Exception | OutOfMemoryError error) {
                    if (activity != null) {
                        activity.bottomViewPager.setVisibility(View.VISIBLE);
                        activity.paintAdjustLayout.setVisibility(View.GONE);
                        activity.hairAndLipGestureView.getController().resetState();
                        activity.hairAndLipGestureView.setVisibility(View.GONE);
                        activity.hairAndLipView.recycle();
                        activity.hairAndLipView.setVisibility(View.GONE);
                        BitmapUtils.recycleBitmap(backupBitmap);
                        activity.showError();
                    }
                    return;
                }
                activity.hairAndLipView.paintColor = 0xF6F9FA;
                activity.hairAndLipView.setTempPaintColor(0xF6F9FA);
                activity.hairAndLipView.setColorPaintColor(0xF6F9FA);
                activity.hairAndLipView.setIsTeethWhite(true);
                // The paint-adjust panel and rootLayout are shown last, only after the image
                // loaded and the teeth-white color was set.
                activity.paintAdjustLayout.setVisibility(View.VISIBLE);
                activity.rootLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        } else if (v.equals(bigEyesLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.big_eyes));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.bottomViewPager != null) {
                    // Big eyes uses pager page 5 and edit mode 6, and gets its own mutable copy of
                    // the source bitmap; if the copy fails the fragment is reset, an error is
                    // shown and the branch stops.
                    activity.bottomViewPager.setCurrentItem(5);
                }
                if (activity.bigEyesFragment != null) {
                    BigEyesFragment bigEyes = activity.bigEyesFragment;
                    bigEyes.activity.editMode = 6;
                    if (bigEyes.activity.sourceBitmap != null && !bigEyes.activity.sourceBitmap.isRecycled()) {
                        try {
                            bigEyes.sourceBitmap = bigEyes.activity.sourceBitmap.copy(bigEyes.activity.sourceBitmap.getConfig(), true);
                        } catch (Exception | OutOfMemoryError error) {
                            bigEyes.reset();
                            if (bigEyes.activity != null) {
                                bigEyes.activity.showError();
                            }
                            return;
                        }
                    }
                    bigEyes.activity.compareButton.setOnCompareTouchListener(new BigEyesCompareListener(bigEyes));
                    bigEyes.activity.mainImage.setVisibility(View.GONE);
                    bigEyes.activity.contentContainer.setVisibility(View.GONE);
                    bigEyes.activity.paintAdjustLayout.setVisibility(View.GONE);
                    bigEyes.activity.toolbarLayout.setVisibility(View.GONE);
                    bigEyes.activity.bigEyesGestureView.setVisibility(View.VISIBLE);
                    bigEyes.activity.bigEyesView.setVisibility(View.VISIBLE);
                    BigEyesView bigEyesView = bigEyes.activity.bigEyesView;
                    // editBitmap and originalBitmap both point at the same fresh copy, and the
                    // undo stack is replaced with an empty list on every entry.
                    bigEyesView.editBitmap = bigEyesView.originalBitmap = bigEyes.sourceBitmap;
                    bigEyesView.bitmapWidth = bigEyesView.editBitmap.getWidth();
                    bigEyesView.bitmapHeight = bigEyesView.editBitmap.getHeight();
                    bigEyesView.undoStack = new ArrayList<>();
                    bigEyesView.requestLayout();
                    bigEyesView.invalidate();
                    bigEyes.activity.rootLayout.setVisibility(View.VISIBLE);
                    bigEyes.progressDialog = bigEyes.activity.loadingDialog;
                    bigEyes.activity.bigEyesView.setOnBigEyesTouchListener(new BigEyesTouchListener(bigEyes));
                    // The seek bar, mode labels and touch area are looked up again on each entry,
                    // and new listeners replace any from an earlier entry.
                    bigEyes.tipText = (TextView) bigEyes.rootView.findViewById(R.id.tv_big_eyes_noface);
                    bigEyes.modeIcon = (ImageView) bigEyes.rootView.findViewById(R.id.iv_auto_manual);
                    bigEyes.modeLabel = (TextView) bigEyes.rootView.findViewById(R.id.tv_automanual);
                    FrameLayout touchLayout = (FrameLayout) bigEyes.rootView.findViewById(R.id.big_eyes_seekbar_touch_layout);
                    bigEyes.seekBar = (SeekBar) bigEyes.rootView.findViewById(R.id.sb_big_eyes_size);
                    touchLayout.setOnTouchListener(new BigEyesSeekBarTouchListener(bigEyes));
                    bigEyes.seekBar.setOnSeekBarChangeListener(new BigEyesSeekBarChangeListener(bigEyes));
                    bigEyes.bottomLayout = (LinearLayout) bigEyes.rootView.findViewById(R.id.ll_auto_manual);
                    bigEyes.bottomLayout.setOnClickListener(new BigEyesAutoManualClickListener(bigEyes));
                    // No landmarks yet: detect the face first
                    if (bigEyes.activity.faceResults == null && bigEyes.activity.faceDetectRunning) {
                        // Detection runs only when no landmarks exist and faceDetectRunning is
                        // true; the flag is then cleared, so later entries do not start another
                        // detection from here. This path returns before the eye centers and seek
                        // bar below are set.
                        bigEyes.activity.loadingDialog.show();
                        if (bigEyes.detectTask != null) {
                            bigEyes.detectTask.cancel(true);
                        }
                        bigEyes.detectTask = bigEyes.new FaceDetectTask();
                        bigEyes.detectTask.execute(new String[]{bigEyes.activity.inputPath});
                        bigEyes.activity.faceDetectRunning = false;
                        return;
                    }
                    if (!bigEyes.activity.faceDetected || bigEyes.activity.faceResults == null) {
                        // With no detected face or no landmarks the size seek bar is hidden and
                        // the no-face tip shown, but updateBottomLayout and reapplyEffect below
                        // still run.
                        bigEyes.seekBar.setVisibility(View.GONE);
                        bigEyes.tipText.setVisibility(View.VISIBLE);
                    } else {
                        int leftEyeWidth = (int) (bigEyes.activity.faceResults.get(64).x - bigEyes.activity.faceResults.get(56).x);
                        int rightEyeWidth = (int) (bigEyes.activity.faceResults.get(80).x - bigEyes.activity.faceResults.get(72).x);
                        // Each eye width is an x difference of two landmarks, 56 to 64 and 72 to
                        // 80; the larger is kept, for example widths 40 and 46 give eyeDistance
                        // 46.
                        bigEyes.eyeDistance = leftEyeWidth <= rightEyeWidth ? rightEyeWidth : leftEyeWidth;
                        int leftX = (int) bigEyes.activity.faceResults.get(60).x;
                        double leftY = bigEyes.activity.faceResults.get(60).y + (bigEyes.activity.faceResults.get(68).y - bigEyes.activity.faceResults.get(60).y) / 2.0;
                        float top = bigEyes.activity.mainImage.getBitmapRect().top;
                        // The center y is the midpoint of landmarks 60 and 68 minus a quarter of
                        // the shown bitmap's top offset; for example y values 300 and 320 give
                        // 310, and a top of 80 gives 310 - 20 = 290.
                        bigEyes.leftEyeCenter = new Point(leftX, (int) (leftY - top / 4.0F));
                        int rightX = (int) bigEyes.activity.faceResults.get(76).x;
                        double rightY = bigEyes.activity.faceResults.get(76).y + (bigEyes.activity.faceResults.get(84).y - bigEyes.activity.faceResults.get(76).y) / 2.0;
                        float rightTop = bigEyes.activity.mainImage.getBitmapRect().top;
                        // The right eye follows the same rule with landmarks 76 and 84, reading
                        // the bitmap rect again.
                        bigEyes.rightEyeCenter = new Point(rightX, (int) (rightY - rightTop / 4.0F));
                        bigEyes.seekBar.setMax(bigEyes.maxProgress);
                        // With a face found the seek bar uses maxProgress as its maximum, starts
                        // at half of it, and the view is switched to automatic mode.
                        bigEyes.seekBar.setProgress(bigEyes.seekBar.getMax() / 2);
                        bigEyes.activity.bigEyesView.setAuto(true);
                    }
                    bigEyes.updateBottomLayout();
                    bigEyes.reapplyEffect();
                }
            } catch (Exception e) {
            }
        } else if (v.equals(slimFaceLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.slim_face));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.bottomViewPager != null) {
                    // Slim face uses pager page 9 and edit mode 10, with its own mutable copy of
                    // the source bitmap; if the copy fails the fragment releases its data, shows
                    // an error and stops.
                    activity.bottomViewPager.setCurrentItem(9);
                }
                if (activity.slimFaceFragment != null) {
                    SlimFaceFragment slimFace = activity.slimFaceFragment;
                    slimFace.activity.editMode = 10;
                    if (slimFace.activity.sourceBitmap != null && !slimFace.activity.sourceBitmap.isRecycled()) {
                        try {
                            slimFace.bitmap = slimFace.activity.sourceBitmap.copy(slimFace.activity.sourceBitmap.getConfig(), true);
                        } catch (Exception | OutOfMemoryError error) {
                            slimFace.release();
                            if (slimFace.activity != null) {
                                slimFace.activity.showError();
                            }
                            return;
                        }
                    }
                    slimFace.activity.compareButton.setOnCompareTouchListener(new SlimFaceCompareListener(slimFace));
                    slimFace.activity.mainImage.setVisibility(View.GONE);
                    slimFace.activity.contentContainer.setVisibility(View.GONE);
                    slimFace.activity.paintAdjustLayout.setVisibility(View.GONE);
                    slimFace.activity.toolbarLayout.setVisibility(View.GONE);
                    slimFace.activity.slimFaceGestureView.setVisibility(View.VISIBLE);
                    slimFace.activity.slimFaceView.setVisibility(View.VISIBLE);
                    SlimFaceView slimFaceView = slimFace.activity.slimFaceView;
                    Bitmap bitmap = slimFace.bitmap;
                    // The view releases its previous state before taking the new copy; its mesh
                    // history is emptied and its mesh points rebuilt from that bitmap's size.
                    slimFaceView.release();
                    slimFaceView.sourceBitmap = bitmap;
                    slimFaceView.bitmapWidth = slimFaceView.sourceBitmap.getWidth();
                    slimFaceView.bitmapHeight = slimFaceView.sourceBitmap.getHeight();
                    slimFaceView.meshHistory = new ArrayList<>();
                    slimFaceView.resetMeshPoints(slimFaceView.sourceBitmap);
                    slimFaceView.requestLayout();
                    slimFaceView.invalidate();
                    slimFace.activity.rootLayout.setVisibility(View.VISIBLE);
                    slimFace.progressDialog = slimFace.activity.loadingDialog;
                    // Labels, mode switches and the size seek bar are looked up again on each
                    // entry, and new listeners replace the earlier ones.
                    slimFace.noFaceText = (TextView) slimFace.rootView.findViewById(R.id.tv_slim_face_noface);
                    slimFace.autoManualText = (TextView) slimFace.rootView.findViewById(R.id.tv_automanual);
                    slimFace.autoManualIcon = (ImageView) slimFace.rootView.findViewById(R.id.iv_auto_manual);
                    slimFace.autoManualLayout = (LinearLayout) slimFace.rootView.findViewById(R.id.ll_auto_manual);
                    slimFace.faceModeLayout = (LinearLayout) slimFace.rootView.findViewById(R.id.ll_face_mode);
                    slimFace.faceModeText = (TextView) slimFace.rootView.findViewById(R.id.tv_face_mode);
                    slimFace.autoManualLayout.setOnClickListener(new SlimFaceAutoManualClickListener(slimFace));
                    slimFace.faceModeIcon = (ImageView) slimFace.rootView.findViewById(R.id.iv_face_mode);
                    slimFace.faceModeLayout.setOnClickListener(new SlimFaceModeClickListener(slimFace));
                    FrameLayout touchLayout = (FrameLayout) slimFace.rootView.findViewById(R.id.slim_face_seekbar_touch_layout);
                    slimFace.sizeSeekBar = (SeekBar) slimFace.rootView.findViewById(R.id.sb_slim_face_size);
                    touchLayout.setOnTouchListener(new SlimFaceSeekBarTouchListener(slimFace));
                    slimFace.sizeSeekBar.setOnSeekBarChangeListener(new SlimFaceSeekBarChangeListener(slimFace));
                    // No landmarks yet: detect the face first
                    if (slimFace.activity.faceResults == null && slimFace.activity.faceDetectRunning) {
                        // Unlike big eyes there is no return here, but updateModeViews and
                        // refreshPreview run only in the else branch, so they are skipped while
                        // detection is being started.
                        slimFace.activity.loadingDialog.show();
                        if (slimFace.detectTask != null) {
                            slimFace.detectTask.cancel(true);
                        }
                        slimFace.detectTask = slimFace.new DetectFaceTask();
                        slimFace.detectTask.execute(new String[]{slimFace.activity.inputPath});
                        slimFace.activity.faceDetectRunning = false;
                    } else {
                        if (slimFace.activity.faceDetected && slimFace.activity.faceResults != null) {
                            // The range is half the x distance between landmarks 22 and 14, with
                            // the cast applied before the integer division; for example 420.7 -
                            // 220.2 = 200.5, cast to 200, gives 100.
                            slimFace.slimRange = (int) (slimFace.activity.faceResults.get(14).x - slimFace.activity.faceResults.get(22).x) / 2;
                            slimFace.firstContourPoint = slimFace.activity.faceResults.get(22);
                            slimFace.secondContourPoint = slimFace.activity.faceResults.get(14);
                            // The seek bar maximum is half the range and it starts at half of
                            // that, so a range of 100 gives a maximum of 50 and a start of 25.
                            slimFace.sizeSeekBar.setMax(slimFace.slimRange / 2);
                            slimFace.sizeSeekBar.setProgress(slimFace.sizeSeekBar.getMax() / 2);
                        } else {
                            // Without a face both the size control and the face-mode switch are
                            // hidden and the no-face text is shown instead.
                            slimFace.sizeSeekBar.setVisibility(View.GONE);
                            slimFace.faceModeLayout.setVisibility(View.GONE);
                            slimFace.noFaceText.setVisibility(View.VISIBLE);
                        }
                        slimFace.updateModeViews();
                        slimFace.refreshPreview();
                    }
                }
            } catch (Exception e) {
            }
        } else if (v.equals(brightEyesLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.bright_eyes));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                // Bright eyes has no page: the pager is hidden while taps on brightEyesView
                // brighten the eye areas, with a brush of 15 dp.
                activity.editMode = 11;
                // Edit mode 11 marks bright eyes, and the view is handed the host's current source
                // bitmap.
                activity.brightEyesView.setBitmap(activity.sourceBitmap);
                // The 15 dp radius is converted to pixels with the display density, for example 45
                // px at density 3.0; the view starts in manual mode.
                activity.brightEyesView.setOuterRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
                activity.brightEyesView.setAuto(false);
                activity.bottomViewPager.setVisibility(View.GONE);
                activity.mainImage.setVisibility(View.GONE);
                activity.contentContainer.setVisibility(View.GONE);
                activity.brightEyesView.setVisibility(View.VISIBLE);
                activity.rootLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        } else if (v.equals(absLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_abs));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                // Abs, pecs, arm, eyebrow, eyelash, eye shadow, contacts and blush rows all end in
                // selectBodyItem, which picks the sticker mode from the clicked row.
                selectBodyItem(v);
            } catch (Exception e) {

            }
        } else if (v.equals(pecsLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_pecs));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                selectBodyItem(v);
            } catch (Exception e) {
            }
        } else if (v.equals(armLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_arm));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                selectBodyItem(v);
            } catch (Exception e) {
            }
        } else if (v.equals(eyeBrowLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_brow));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                selectBodyItem(v);
            } catch (Exception e) {
            }
        } else if (v.equals(eyeLashLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_lash));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                selectBodyItem(v);
            } catch (Exception e) {
            }
        } else if (v.equals(eyeShadowLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_shadow));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                selectBodyItem(v);
            } catch (Exception e) {
            }
        } else if (v.equals(contactsLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_contacts));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                selectBodyItem(v);
            } catch (Exception e) {
            }
        } else if (v.equals(blushLayout)) {
            try {
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_blush));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                selectBodyItem(v);
            } catch (Exception e) {
            }
        } else if (v.equals(gotoBodyshapeLayout)) {
            // This branch has no try block; it returns early when there is no host.
            if (activity == null) {
                return;
            }
            if (activity.loadingView != null) {
                activity.loadingView.setVisibility(View.VISIBLE);
            }
            // The activity is launched only when a result file path has been stored under
            // beauty_result_file_path; the loading view is shown before that check.
            String resultPath = PreferenceManager.getDefaultSharedPreferences(activity).getString("beauty_result_file_path", null);
            if (resultPath != null) {
                AdjustLegActivity.launch(activity, resultPath, "");
            }
        }
    }

    /**
     * Moves the pager to page 1 and may show the zoom tip only when the pager exists, then asks
     * the hair color fragment to apply its color; used by both a tap and the resume jump.
     */
    private void showHairColorPanel() {
        if (activity.bottomViewPager != null) {
            activity.bottomViewPager.setCurrentItem(1);
            ZoomTipDialog.showIfNeeded();
        }
        if (activity.hairColorFragment != null) {
            activity.hairColorFragment.applyHairColor();
        }
    }

    /**
     * Lipstick counterpart: moves the pager to page 2 and has the lipstick fragment apply its
     * color; used by both a tap and the resume jump.
     */
    private void showLipstickPanel() {
        if (activity.bottomViewPager != null) {
            activity.bottomViewPager.setCurrentItem(2);
        }
        if (activity.lipstickFragment != null) {
            activity.lipstickFragment.applyLipColor();
        }
    }

    /**
     * Maps the clicked row to a sticker mode, abs 1, pecs 2, arm 3, eyelash 4, eye shadow 5,
     * contacts 6, eyebrow 7, blush 8, and any other view to 0; the same values are used by the
     * resume jump flags.
     */
    private void selectBodyItem(View v) {
        int modeIndex = 0;
        // The row fields are dereferenced here, so they must already have been bound in
        // onActivityCreated.
        if (absLayout.equals(v)) {
            modeIndex = 1;
        } else if (pecsLayout.equals(v)) {
            modeIndex = 2;
        } else if (armLayout.equals(v)) {
            modeIndex = 3;
        } else if (eyeBrowLayout.equals(v)) {
            modeIndex = 7;
        } else if (eyeLashLayout.equals(v)) {
            modeIndex = 4;
        } else if (eyeShadowLayout.equals(v)) {
            modeIndex = 5;
        } else if (contactsLayout.equals(v)) {
            modeIndex = 6;
        } else if (blushLayout.equals(v)) {
            modeIndex = 8;
        }
        if (activity.bottomViewPager != null) {
            // All sticker modes share pager page 11; setting mode before setupStickers lets the
            // sticker fragment build the set for that mode.
            activity.bottomViewPager.setCurrentItem(11);
        }
        if (activity.stickerFragment != null) {
            activity.stickerFragment.mode = modeIndex;
            activity.stickerFragment.setupStickers();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the teeth-whitening copy; clearing rootView makes the next onCreateView inflate
        // a new layout instead of reusing this one.
        BitmapUtils.recycleBitmap(backupBitmap);
        activity = null;
        rootView = null;
    }
}
