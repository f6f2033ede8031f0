/*
 * Shows the editor's main tool menu and, when a tool button is tapped, switches the host activity
 * to that tool. It selects a page of the activity's bottomGallery, sets the activity's editMode to
 * the same number, primes the tool fragment's views with the activity's sourceBitmap, and
 * broadcasts "receiver_btn_click" with the tool's label through LocalBroadcastManager.
 * onCreateView inflates and caches the menu. onActivityCreated binds the buttons, picks the
 * tilt-shift icon, plays a slide-in animation on the first few loads, and shows or hides the pro
 * entry by package name. onResume waits a short delay and then reads default-preference flags that
 * can open the sticker or filter panel by itself. Nearly all shared state lives on the public
 * activity field, which this class reads but never assigns, and on static fields of AppHelper and
 * FilterListFragment.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.media.AppHelper;
import com.base.common.media.PackageNames;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.PaintColorAdapter;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.brinelin.imageeditlibrary.editimage.asset.StickerHelper;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;
import com.brinelin.imageeditlibrary.tiltshift.TiltShiftUtils;

/**
 * Listens for clicks on its own menu buttons. onClick tells them apart by comparing the clicked
 * view with the button fields by reference, so those fields must be bound in onActivityCreated
 * before any click can be routed.
 */
public class EditMenuFragment extends BaseEditFragment implements View.OnClickListener {
    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.m";
    /**
     * Host editor that every branch reads and writes through: views, sibling tool fragments,
     * editMode and sourceBitmap. Nothing in this class assigns it, so it stays null until set from
     * outside. A null value sends most click paths to the "receiver_btn_click_fail" broadcast, or
     * to doing nothing.
     */
    public EditImageActivity activity;
    /**
     * Menu view inflated on the first onCreateView call and returned again on later calls, so the
     * fragment keeps its button views across view recreation instead of inflating a fresh layout.
     */
    private View rootView;
    private LinearLayout itemLayout;
    private LinearLayout stickersButton;
    private LinearLayout filterButton;
    private LinearLayout cropButton;
    private LinearLayout rotateButton;
    private LinearLayout textButton;
    private LinearLayout tagButton;
    private LinearLayout shapeButton;
    private LinearLayout paintButton;
    private LinearLayout colorMatrixButton;
    private LinearLayout tiltShiftButton;
    private LinearLayout vignetteButton;
    private LinearLayout backgroundButton;
    private LinearLayout borderButton;
    /**
     * Reused animator slots. onActivityCreated first fills them with the instant hide animation,
     * and the end listener later overwrites them with the slide-in pair.
     */
    private ObjectAnimator translationAnimator, alphaAnimator;
    /**
     * initialAnimSet jumps the item row off screen with zero duration. slideInAnimSet then brings
     * it back, and it is configured and started from initialAnimSet's end listener.
     */
    private AnimatorSet initialAnimSet, slideInAnimSet;
    private LinearLayout proButton;
    private View dividerView;
    private ImageView tiltShiftIcon;
    /**
     * Delay in milliseconds before onResume checks the auto-open preference flags: 1500 while
     * "is_edit_anim_three_times" is unset, 200 once it is stored.
     */
    private long animDelay;

    /**
     * Builds the menu with no arguments bundle. The activity field is not set here, so it must be
     * assigned before the view is created for the icon, animation and click paths to do their
     * work.
     */
    public static EditMenuFragment newInstance() {
        EditMenuFragment fragment = new EditMenuFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating only when rootView is null makes repeated onCreateView calls hand back the
        // same cached view tree. With a null parent, the layout is inflated without
        // container-based layout parameters.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_edit_image_main_menu_s9,
                    null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binds every menu view by id. The thirteen tool buttons and the pro button are the exact
        // instances onClick compares against, so these lookups must happen before any click
        // arrives.
        itemLayout = rootView.findViewById(R.id.item_layout);
        stickersButton = (LinearLayout) rootView.findViewById(R.id.btn_stickers);
        filterButton = (LinearLayout) rootView.findViewById(R.id.btn_fliter);
        cropButton =(LinearLayout) rootView.findViewById(R.id.btn_crop);
        rotateButton =(LinearLayout) rootView.findViewById(R.id.btn_rotate);
        textButton =(LinearLayout) rootView.findViewById(R.id.btn_text);
        tagButton =(LinearLayout) rootView.findViewById(R.id.btn_tag);
        shapeButton =(LinearLayout) rootView.findViewById(R.id.btn_shape);
        paintButton =(LinearLayout) rootView.findViewById(R.id.btn_paint);
        colorMatrixButton =(LinearLayout) rootView.findViewById(R.id.btn_colormatrix);
        tiltShiftButton =(LinearLayout) rootView.findViewById(R.id.btn_tiltshift);
        vignetteButton =(LinearLayout) rootView.findViewById(R.id.btn_vignette);
        backgroundButton =(LinearLayout) rootView.findViewById(R.id.btn_background);
        borderButton =(LinearLayout) rootView.findViewById(R.id.btn_border);
        proButton = rootView.findViewById(R.id.goto_edit_pro);
        dividerView = rootView.findViewById(R.id.divider_view);
        tiltShiftIcon = rootView.findViewById(R.id.tiltshift_icon);
        // Chooses the tilt-shift icon variant. If either the "is_remove_ad" or the
        // "is_prime_month" preference is true, the plain selector is used. Otherwise the prime
        // selector is used only when the package name passes isOneS10Camera. A null activity also
        // gets the plain selector. This is the same condition that gates the tilt-shift click
        // further down.
        if (activity != null) {
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_remove_ad", false) ||
                    PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_prime_month", false)) {
                tiltShiftIcon.setImageResource(R.drawable.selector_tab_tilt_shift);
            } else {
                if (PackageNames.isOneS10Camera(activity.getPackageName())) {
                    tiltShiftIcon.setImageResource(R.drawable.selector_tab_tilt_shift_prime);
                } else {
                    tiltShiftIcon.setImageResource(R.drawable.selector_tab_tilt_shift);
                }
            }
        } else {
            tiltShiftIcon.setImageResource(R.drawable.selector_tab_tilt_shift);
        }
        // Routes all fourteen buttons to this fragment's onClick. A button left out here would
        // stay inert, because onClick is the only dispatcher.
        stickersButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        colorMatrixButton.setOnClickListener(this);
        tiltShiftButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        proButton.setOnClickListener(this);

        // The entry animation is considered only when AppHelper.isLoaded is set and the fragment
        // has a context. isLoaded is cleared at the end of this block, so the check runs at most
        // once per time that static flag is raised elsewhere.
        if (AppHelper.isLoaded && getContext() != null) {
            // Animates only while the static AppHelper.pendingCount is below 3 and the persisted
            // "is_edit_anim_three_times" flag is false. The count lives in memory and the flag
            // lives in default preferences, so the limit holds within a process and across
            // restarts.
            if (AppHelper.pendingCount < 3 && !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false)) {
                initialAnimSet = new AnimatorSet();
                slideInAnimSet = new AnimatorSet();
                // First stage: with zero duration, the item row moves 1000 pixels left and its
                // alpha goes from 0 to 0. The row is therefore hidden off screen before the
                // slide-in begins.
                translationAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", 0, -1000f);
                alphaAnimator = ObjectAnimator.ofFloat(itemLayout, "alpha", 0f, 0f);
                initialAnimSet.setDuration(0).play(translationAnimator).with(alphaAnimator);
                initialAnimSet.start();
                // The listener is attached after start(). The slide-in stage only runs if the end
                // callback is delivered after the listener has been added.
                initialAnimSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Second stage: the row slides from -1000 to 0 pixels over 1200 ms after a
                        // 300 ms start delay. Alpha is held at 1 for the whole run, so the row is
                        // fully opaque as soon as the slide starts. Start delay plus duration is
                        // 1500 ms, the same wait onResume uses while the flag is unset.
                        translationAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", -1000f, 0f);
                        alphaAnimator = ObjectAnimator.ofFloat(itemLayout, "alpha", 1f, 1f);
                        slideInAnimSet.setStartDelay(300);
                        slideInAnimSet.setDuration(1200).play(translationAnimator).with(alphaAnimator);
                        slideInAnimSet.start();
                    }
                });
                // Counts each animated load. Starting from 0, loads with counts 0, 1 and 2
                // animate, and the third increment brings the count to 3.
                AppHelper.pendingCount++;
            }
            // Once the count reaches exactly 3, the flag is persisted so later launches skip the
            // animation and onResume switches to the 200 ms delay. The equality test relies on the
            // count never skipping past 3, which holds because it only grows by one inside the
            // guarded block.
            if (AppHelper.pendingCount == 3) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("is_edit_anim_three_times", true).apply();
            }
            // Clears the static trigger so the animation logic is not re-evaluated when the view
            // is created again, until the flag is raised once more.
            AppHelper.isLoaded = false;
        }
        // The pro button and its divider are visible only when the package name passes
        // isPhotoEditor. The activity's package is used when available and the fragment context's
        // otherwise. Any exception during the check hides both, and with neither activity nor
        // context present the visibility is left as inflated.
        try {
            if (activity != null) {
                if (PackageNames.isPhotoEditor(activity.getPackageName())) {
                    proButton.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    proButton.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }
            } else if (getContext() != null) {
                if (PackageNames.isPhotoEditor(getContext().getPackageName())) {
                    proButton.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    proButton.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            proButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks the delay from the persisted animation flag. The 1500 ms value gives the entry
        // slide-in time to finish before a panel may open over the menu.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false)) {
            animDelay = 1500;
        } else {
            animDelay = 200;
        }
        // The no-argument Handler posts to the current thread's looper, which during onResume is
        // the main thread. The panel-open calls below therefore touch views on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay, and every preference read
                // below needs a context, so nothing runs without one.
                if (getContext() != null) {
                    // Six sticker flags ("edit_emoji" through "edit_star") are checked in order,
                    // and the first true one opens the sticker panel and returns. These flags are
                    // only read here, never reset, so the sticker panel opens on every resume
                    // while any of them stays true.
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_emoji", false)) {
                        try {
                            hideAds();
                            openStickers();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_face", false)) {
                        try {
                            hideAds();
                            openStickers();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_glass", false)) {
                        try {
                            hideAds();
                            openStickers();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_love", false)) {
                        try {
                            hideAds();
                            openStickers();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_flicker", false)) {
                        try {
                            hideAds();
                            openStickers();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_star", false)) {
                        try {
                            hideAds();
                            openStickers();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                    // Filter flags are handled differently: each is reset to false before acting,
                    // so it triggers exactly once. Only the first true flag in this order is
                    // handled per resume; any others stay set and are picked up on later resumes.
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_retro", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_retro", false).apply();
                        try {
                            // The static pendingFilterName is set before openFilters, so the
                            // filter fragment already carries the requested name when
                            // enterFilterMode runs.
                            FilterListFragment.pendingFilterName = "outside_r";
                            hideAds();
                            openFilters();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                    // Same one-shot pattern as above: clear the flag, set the pending filter name,
                    // hide the title and ad views, open the filter panel, swallow any failure and
                    // stop checking further flags.
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_classic", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_classic", false).apply();
                        try {
                            FilterListFragment.pendingFilterName = "blackwhite";
                            hideAds();
                            openFilters();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_festive", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_festive", false).apply();
                        try {
                            FilterListFragment.pendingFilterName = "life";
                            hideAds();
                            openFilters();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_mellow", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_mellow", false).apply();
                        try {
                            FilterListFragment.pendingFilterName = "portrait_m";
                            hideAds();
                            openFilters();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_blonde", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_blonde", false).apply();
                        try {
                            FilterListFragment.pendingFilterName = "portrait_b";
                            hideAds();
                            openFilters();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_vibrant", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_vibrant", false).apply();
                        try {
                            FilterListFragment.pendingFilterName = "outside_v";
                            hideAds();
                            openFilters();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_seaside", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_seaside", false).apply();
                        try {
                            FilterListFragment.pendingFilterName = "seaside_a";
                            hideAds();
                            openFilters();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_foodie", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_foodie", false).apply();
                        try {
                            FilterListFragment.pendingFilterName = "foodie_a";
                            hideAds();
                            openFilters();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_chromatic", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_chromatic", false).apply();
                        try {
                            FilterListFragment.pendingFilterName = "stilllife_c";
                            hideAds();
                            openFilters();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_minimumism", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_minimumism", false).apply();
                        try {
                            FilterListFragment.pendingFilterName = "architecture_m";
                            hideAds();
                            openFilters();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_season", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_season", false).apply();
                        try {
                            FilterListFragment.pendingFilterName = "season";
                            hideAds();
                            openFilters();
                        } catch (Exception e) {
                            // ignore
                        }
                        return;
                    }

                }
            }
        }, animDelay);
    }

    /**
     * Hides header chrome before a tool panel takes over. titleView is always hidden when the
     * activity is present. primeLayout is hidden only when neither purchase flag is set.
     * coinLayout is hidden only when the package name passes isMiCamera. It reads preferences
     * through getContext(), so it must run while the fragment is attached.
     */
    public final void hideAds() {
        if (activity != null) {
            if (activity.titleView != null) activity.titleView.setVisibility(View.GONE);
            if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_remove_ad", false) &&
                    !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_prime_month", false)) {
                if (activity.primeLayout != null) activity.primeLayout.setVisibility(View.GONE);
            }
            if (PackageNames.isMiCamera(getContext().getPackageName())) {
                if (activity.coinLayout != null) activity.coinLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every click first hides the header chrome, then dispatches on which button was pressed. Most
     * tool branches share one shape: select gallery page N and set editMode to the same N, reset
     * the shared image views to sourceBitmap, hide doneIcon and compareBtn, and broadcast the
     * tool's string label. Pages and modes used: crop 3, rotate 4, text 5, paint 6, tag 7, shape
     * 8, adjust 9, tilt-shift 10, vignette 11, background 12, border 13. Stickers and filters
     * select pages 1 and 2 without setting editMode here.
     */
    @Override
    public void onClick(final View v) {
        hideAds();
        if (v == stickersButton) {
            openStickers();
        } else if (v == filterButton) {
            openFilters();
        } else if (v == cropButton) {
            // The crop branch does nothing at all without an activity. It reveals rootLayout and
            // sends its click broadcast before preparing the crop fragment, unlike the other
            // tools, which broadcast after setup.
            if (activity != null) {
                activity.rootLayout.setVisibility(View.VISIBLE);
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.crop));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                try {
                    if (activity != null) {
                        if (activity.bottomGallery != null) {
                            activity.bottomGallery.setCurrentItem(3);
                        }
                        if (activity.cropFragment != null) {
                            CropFragment cropFragment = activity.cropFragment;
                            cropFragment.activity.editMode = 3;
                            cropFragment.activity.mainImage.setImageBitmap(cropFragment.activity.sourceBitmap);
                            cropFragment.activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            // The crop rectangle starts as the on-screen rectangle of the fitted
                            // bitmap, so the initial crop covers the whole visible image. Its
                            // aspect ratio is stored, for example 1.5 for a rect 1080 wide and 720
                            // tall. A null rect leaves cropRect null and cropRatio unchanged.
                            cropFragment.cropRect = cropFragment.activity.mainImage.getBitmapRect();
                            if (cropFragment.cropRect != null) {
                                cropFragment.activity.cropPanel.setCropRect(cropFragment.cropRect);
                                cropFragment.cropRatio = cropFragment.cropRect.width() / cropFragment.cropRect.height();
                            }
                            cropFragment.activity.doneIcon.setVisibility(View.VISIBLE);
                            // Points the crop fragment at the activity's crop panel and marks the
                            // free-crop option as selected, so the panel opens in free-ratio mode.
                            cropFragment.cropPanel = cropFragment.activity.cropPanel;
                            cropFragment.freeCropIcon.setImageResource(R.drawable.ic_crop_free_select);
                            cropFragment.freeCropText.setTextColor(-542411);
                            cropFragment.activity.compareBtn.setVisibility(View.GONE);
                        }
                    } else {
                        Intent failIntent = new Intent("receiver_btn_click_fail");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(failIntent);
                    }
                } catch (Exception e) {
                    // ignore
                } catch (OutOfMemoryError e) {
                    // ignore
                }
            }
        } else if (v == rotateButton) {
            try {
                if (activity != null) {
                    if (activity.bottomGallery != null) {
                        activity.bottomGallery.setCurrentItem(4);
                    }
                    if (activity.rotateFragment != null) {
                        RotateFragment rotateFragment = activity.rotateFragment;
                        rotateFragment.activity.editMode = 4;
                        rotateFragment.activity.mainImage.setImageBitmap(rotateFragment.activity.sourceBitmap);
                        rotateFragment.activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        // Rotation works on a mutable copy of the source, so rotating never
                        // changes sourceBitmap itself. A null source leaves rotateBitmap as it
                        // was.
                        if (rotateFragment.activity.sourceBitmap != null) {
                            rotateFragment.rotateBitmap = rotateFragment.activity.sourceBitmap.copy(
                                    rotateFragment.activity.sourceBitmap.getConfig(), true);
                        }
                        // initRotatePanel is posted to run 80 ms later on the main thread, after
                        // this click handler has returned and the new bitmap has been handed to
                        // mainImage.
                        new Handler().postDelayed(rotateFragment::initRotatePanel, 80L);
                        rotateFragment.activity.doneIcon.setVisibility(View.GONE);
                        rotateFragment.activity.compareBtn.setVisibility(View.GONE);
                    }
                    Intent intent = new Intent("receiver_btn_click");
                    intent.putExtra("btn_name", getResources().getString(R.string.rotate));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("receiver_btn_click_fail");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                // ignore
            } catch (OutOfMemoryError e) {
                // ignore
            }
        } else if (v == textButton) {
            try {
                if (activity != null) {
                    if (activity.bottomGallery != null) {
                        activity.bottomGallery.setCurrentItem(5);
                    }
                    if (activity.textFragment != null) {
                        TextFragment textFragment = activity.textFragment;
                        textFragment.activity.editMode = 5;
                        textFragment.activity.mainImage.setImageBitmap(textFragment.activity.sourceBitmap);
                        // Text mode keeps pinch-zoom enabled on mainImage, clears any previous
                        // input, and hides the options view so the sticker view starts with an
                        // empty text and the default layout.
                        textFragment.activity.mainImage.setScaleEnabled(true);
                        textFragment.textStickerView.setVisibility(View.VISIBLE);
                        textFragment.inputText.setText("");
                        textFragment.activity.doneIcon.setVisibility(View.GONE);
                        textFragment.optionsView.setVisibility(View.GONE);
                        textFragment.activity.compareBtn.setVisibility(View.GONE);
                        // The text sticker view is given the activity's compare button, letting it
                        // control that button from within its own logic later.
                        textFragment.textStickerView.setCompareBtn(textFragment.activity.compareBtn);
                    }
                    Intent intent = new Intent("receiver_btn_click");
                    intent.putExtra("btn_name", getResources().getString(R.string.text));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("receiver_btn_click_fail");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                // ignore
            } catch (OutOfMemoryError e) {
                // ignore
            }
        } else if (v == tagButton) {
            openTagEditor();
        } else if (v == shapeButton) {
            try {
                if (activity != null) {
                    if (activity.bottomGallery != null) {
                        activity.bottomGallery.setCurrentItem(8);
                    }
                    if (activity.shapeFragment != null) {
                        ShapeFrameFragment shapeFragment = activity.shapeFragment;
                        // Binds the shape fragment to the activity's frame panel, then swaps
                        // mainImage out for that panel, which shows a pre-fitted copy of the
                        // source instead of the zoomable image.
                        shapeFragment.frameView = shapeFragment.activity.framePanel;
                        shapeFragment.activity.editMode = 8;
                        shapeFragment.activity.mainImage.setImageBitmap(shapeFragment.activity.sourceBitmap);
                        shapeFragment.activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        shapeFragment.activity.mainImage.setVisibility(View.GONE);
                        shapeFragment.activity.shapeFragment.frameView.setVisibility(View.VISIBLE);
                        Bitmap bitmap = shapeFragment.activity.sourceBitmap;
                        // Target area: mainImage's current width by the screen height minus 200
                        // dp. If mainImage has not been laid out, its width is 0 and
                        // Bitmap.createBitmap throws, which the outer catch swallows, so the shape
                        // panel is left half set up.
                        int width = shapeFragment.activity.mainImage.getWidth();
                        Display defaultDisplay = ((WindowManager) shapeFragment.getContext().getApplicationContext()
                                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        DisplayMetrics metrics = new DisplayMetrics();
                        defaultDisplay.getMetrics(metrics);
                        int height = metrics.heightPixels - com.blankj.utilcode.util.ConvertUtils.dp2px(200.0F);
                        if (bitmap != null) {
                            // draw the image centered into a view-sized canvas, then cut out the drawn area
                            Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            float bitmapWidth = bitmap.getWidth();
                            float bitmapHeight = bitmap.getHeight();
                            Canvas canvas = new Canvas(canvasBitmap);
                            Paint paint = new Paint();
                            paint.setFilterBitmap(true);
                            // Portrait source: first try filling the full height. Example: a
                            // 1000x2000 bitmap into a 1080x1600 area gives scaledWidth = 1600 / 2
                            // = 800, which fits, so it is centered with 280 spare pixels, giving
                            // bounds (140, 0, 940, 1600). Integer division drops half a pixel when
                            // the spare width is odd.
                            if (bitmapHeight > bitmapWidth) {
                                float viewHeight = height;
                                int scaledWidth = Math.round(viewHeight * 1.0F / (bitmapHeight * 1.0F / bitmapWidth * 1.0F));
                                // If height-fitting is too wide, fit the width instead. Example: a
                                // 1000x1200 bitmap into 1080x1600 gives 1333 > 1080, so scale =
                                // 1.08, scaled height = 1296, top = 152, and bounds (0, 152, 1080,
                                // 1448). Both inner branches compute the same rectangle.
                                if (scaledWidth > width) {
                                    float viewWidth = width;
                                    float scale = viewWidth * 1.0F / bitmapWidth * 1.0F;
                                    if (viewHeight > bitmapHeight) {
                                        float scaledHeight = bitmapHeight * scale;
                                        float top = (viewHeight - scaledHeight) / 2.0F;
                                        shapeFragment.frameBounds = new RectF(0.0F, top, viewWidth, scaledHeight + top);
                                    } else {
                                        float scaledHeight = bitmapHeight * scale;
                                        float top = (viewHeight - scaledHeight) / 2.0F;
                                        shapeFragment.frameBounds = new RectF(0.0F, top, viewWidth, scaledHeight + top);
                                    }
                                } else {
                                    int space = width - scaledWidth;
                                    float left = space / 2;
                                    float right = space / 2 + scaledWidth;
                                    shapeFragment.frameBounds = new RectF(left, 0.0F, right, viewHeight);
                                }
                                canvas.drawBitmap(bitmap, null, shapeFragment.frameBounds, paint);
                            } else if (bitmapHeight < bitmapWidth) {
                                float viewWidth = width;
                                int scaledHeight = Math.round(viewWidth * 1.0F / (bitmapWidth * 1.0F / bitmapHeight * 1.0F));
                                int space = height - scaledHeight;
                                float top = space / 2;
                                float bottom = space / 2 + scaledHeight;
                                shapeFragment.frameBounds = new RectF(0.0F, top, viewWidth, bottom);
                                canvas.drawBitmap(bitmap, null, shapeFragment.frameBounds, paint);
                            } else {
                                int space = height - width;
                                float top = space / 2;
                                float bottom = space / 2 + width;
                                shapeFragment.frameBounds = new RectF(0.0F, top, width, bottom);
                                canvas.drawBitmap(bitmap, null, shapeFragment.frameBounds, paint);
                            }
                            // Cuts the drawn region out of the view-sized canvas, so the frame
                            // panel receives a bitmap exactly the size of the fitted image.
                            // frameBounds stays on the shape fragment for later use. A null source
                            // skips this, and setBitmap below receives null.
                            bitmap = com.blankj.utilcode.util.ImageUtils.clip(canvasBitmap, Math.round(shapeFragment.frameBounds.left),
                                    Math.round(shapeFragment.frameBounds.top), Math.round(shapeFragment.frameBounds.width()),
                                    Math.round(shapeFragment.frameBounds.height()));
                        }
                        shapeFragment.frameView.setBitmap(bitmap);
                        shapeFragment.activity.doneIcon.setVisibility(View.GONE);
                        shapeFragment.activity.compareBtn.setVisibility(View.GONE);
                        shapeFragment.frameView.setIsCanTouchAble(false);
                        if (shapeFragment.alphaSeekBar != null) {
                            shapeFragment.alphaSeekBar.setProgress(80);
                        }
                        if (shapeFragment.alphaText != null) {
                            shapeFragment.alphaText.setVisibility(View.GONE);
                        }
                        if (shapeFragment.adjustLayout != null) {
                            shapeFragment.adjustLayout.setVisibility(View.GONE);
                        }
                        // Forces the bottom gallery to full width (-1 is MATCH_PARENT) and 100 dp
                        // high. The cast assumes the gallery sits in a LinearLayout; otherwise it
                        // throws and the remaining setup and the broadcast are skipped.
                        LinearLayout.LayoutParams layoutParams =
                                (LinearLayout.LayoutParams) shapeFragment.activity.bottomGallery.getLayoutParams();
                        layoutParams.width = -1;
                        layoutParams.height = com.blankj.utilcode.util.ConvertUtils.dp2px(100.0F);
                        shapeFragment.activity.bottomGallery.setLayoutParams(layoutParams);
                        // Simulated tap on the shape fragment's color button, so that fragment's
                        // own click handling opens its color option as the initial state.
                        shapeFragment.colorButton.performClick();
                    }
                    Intent intent = new Intent("receiver_btn_click");
                    intent.putExtra("btn_name", getResources().getString(R.string.shape));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("receiver_btn_click_fail");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                // ignore
            } catch (OutOfMemoryError e) {
                // ignore
            }
        } else if (v == paintButton) {
            try {
                if (activity != null) {
                    if (activity.bottomGallery != null) {
                        activity.bottomGallery.setCurrentItem(6);
                    }
                    if (activity.doodleFragment != null) {
                        DoodleFragment doodleFragment = activity.doodleFragment;
                        // one-time setup of the paint panel
                        if (doodleFragment.firstShow) {
                            doodleFragment.gestureLayout = doodleFragment.activity.paintGestureView;
                            doodleFragment.doodleView = doodleFragment.activity.doodleView;
                            doodleFragment.sizeLayout = doodleFragment.activity.paintStrokeLayout;
                            doodleFragment.containerLayout = doodleFragment.activity.paintStrokeTouchLayout;
                            doodleFragment.strokeSeekBar = doodleFragment.activity.paintStrokeSeekBar;
                            doodleFragment.gestureLayout.setOnTouchListener(new SizeLayoutTouchListener(doodleFragment));
                            doodleFragment.doodleView.setOnDoodlerTouchListener(new DoodleTouchListener(doodleFragment));
                            doodleFragment.colorList = (RecyclerView) doodleFragment.rootView.findViewById(R.id.paint_color_list);
                            doodleFragment.paintIcon = (ImageView) doodleFragment.rootView.findViewById(R.id.paint);
                            doodleFragment.eraserIcon = (ImageView) doodleFragment.rootView.findViewById(R.id.paint_eraser);
                            doodleFragment.eraserButton = (LinearLayout) doodleFragment.rootView.findViewById(R.id.ll_eraser);
                            doodleFragment.paintButton = (LinearLayout) doodleFragment.rootView.findViewById(R.id.ll_paint);
                            doodleFragment.paintText = (TextView) doodleFragment.rootView.findViewById(R.id.tv_doodle_paint);
                            doodleFragment.eraserText = (TextView) doodleFragment.rootView.findViewById(R.id.tv_doodle_eraser);
                            doodleFragment.colorList.setHasFixedSize(false);
                            LinearLayoutManager manager = new LinearLayoutManager(doodleFragment.getContext());
                            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            doodleFragment.colorList.setLayoutManager(manager);
                            Context context = doodleFragment.getContext();
                            doodleFragment.colorAdapter = new PaintColorAdapter(context, doodleFragment);
                            doodleFragment.colorList.setAdapter(doodleFragment.colorAdapter);
                            doodleFragment.eraserButton.setOnClickListener(doodleFragment);
                            doodleFragment.paintButton.setOnClickListener(doodleFragment);
                            doodleFragment.paint = new Paint();
                            doodleFragment.paint.setAntiAlias(true);
                            doodleFragment.paint.setDither(true);
                            doodleFragment.paint.setFilterBitmap(true);
                            doodleFragment.containerLayout.setOnTouchListener(new StrokeSeekTouchListener(doodleFragment));
                            // Starting brush: color -1 is opaque white in Android's ARGB int form,
                            // and the stroke is 3 dp converted to pixels.
                            doodleFragment.doodleView.setColor(-1);
                            float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F,
                                    doodleFragment.getResources().getDisplayMetrics());
                            doodleFragment.doodleView.setStrokeWidth(strokeWidth);
                            doodleFragment.updatePaintUi();
                            // The stroke seek bar ranges from 0 to 25 dp in pixels and starts at
                            // half of that. At density 3 the maximum is 75 and the initial
                            // progress is 37.
                            int maxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0F,
                                    doodleFragment.getResources().getDisplayMetrics());
                            doodleFragment.strokeSeekBar.setMax(maxSize);
                            doodleFragment.strokeSeekBar.setOnProgressChangedListener(new StrokeChangeListener(doodleFragment));
                            doodleFragment.strokeSeekBar.setProgress(maxSize / 2);
                            doodleFragment.firstShow = false;
                        }
                        // Paint mode shows the unscaled source in compareImage rather than
                        // mainImage, with zoom disabled, so the image does not move under the
                        // brush. DoodleInitTask then runs 80 ms later on the main thread.
                        doodleFragment.activity.editMode = 6;
                        doodleFragment.activity.compareImage.setImageBitmap(doodleFragment.activity.sourceBitmap);
                        doodleFragment.activity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        doodleFragment.activity.compareImage.setScaleEnabled(false);
                        doodleFragment.activity.doneIcon.setVisibility(View.GONE);
                        doodleFragment.activity.compareBtn.setVisibility(View.GONE);
                        new Handler().postDelayed(new DoodleInitTask(doodleFragment), 80L);
                    }
                    Intent intent = new Intent("receiver_btn_click");
                    intent.putExtra("btn_name", getResources().getString(R.string.doodle));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("receiver_btn_click_fail");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                // ignore
            } catch (OutOfMemoryError e) {
                // ignore
            }
        } else if (v == colorMatrixButton) {
            try {
                if (activity != null) {
                    if (activity.bottomGallery != null) {
                        activity.bottomGallery.setCurrentItem(9);
                    }
                    if (activity.adjustFragment != null) {
                        AdjustFragment adjustFragment = activity.adjustFragment;
                        // The adjust branch additionally needs the adjust fragment's own activity
                        // reference. When it is null, only the page switch and the broadcast
                        // happen.
                        if (adjustFragment.activity != null) {
                            adjustFragment.activity.editMode = 9;
                            adjustFragment.activity.mainImage.setImageBitmap(adjustFragment.activity.sourceBitmap);
                            adjustFragment.activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            // Both image views are loaded with the source at fit-to-screen and
                            // compareImage is hidden, so the compare view is ready to show the
                            // unadjusted image later. showAdjustPanel is deferred by 80 ms, and
                            // the value seek bar starts hidden.
                            adjustFragment.activity.compareImage.setImageBitmap(adjustFragment.activity.sourceBitmap);
                            adjustFragment.activity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            adjustFragment.activity.compareImage.setScaleEnabled(false);
                            adjustFragment.activity.compareImage.setVisibility(View.GONE);
                            new Handler().postDelayed(adjustFragment::showAdjustPanel, 80L);
                            adjustFragment.activity.doneIcon.setVisibility(View.GONE);
                            adjustFragment.activity.compareBtn.setVisibility(View.GONE);
                            adjustFragment.seekBarLayout.setVisibility(View.GONE);
                        }
                    }
                    Intent intent = new Intent("receiver_btn_click");
                    intent.putExtra("btn_name", getResources().getString(R.string.adjust));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("receiver_btn_click_fail");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                // ignore
            } catch (OutOfMemoryError e) {
                // ignore
            }
        } else if (v == tiltShiftButton) {
            try {
                if (activity != null) {
                    // Tilt-shift is gated by the same condition that picked the prime icon in
                    // onActivityCreated. Without either purchase flag, in a package passing
                    // isOneS10Camera, it broadcasts "show_prime_view" and returns before switching
                    // pages or sending the click broadcast.
                    if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_prime_month", false)
                            && PackageNames.isOneS10Camera(activity.getPackageName())) {
                        Intent intent = new Intent("show_prime_view");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        return;
                    }
                    if (activity.bottomGallery != null) {
                        activity.bottomGallery.setCurrentItem(10);
                    }
                    if (activity.tiltShiftFragment != null) {
                        TiltShiftFragment tiltShiftFragment = activity.tiltShiftFragment;
                        tiltShiftFragment.activity.editMode = 10;
                        tiltShiftFragment.activity.mainImage.setImageBitmap(tiltShiftFragment.activity.sourceBitmap);
                        tiltShiftFragment.activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        tiltShiftFragment.activity.mainImage.setVisibility(View.GONE);
                        TiltShiftImageView tiltShiftView = tiltShiftFragment.activity.tiltShiftPanel;
                        Bitmap bitmap = tiltShiftFragment.activity.sourceBitmap;
                        // The loading dialog is shown in its own try, so a failure to show it does
                        // not stop the panel from loading.
                        try {
                            tiltShiftView.loadingDialog.show();
                        } catch (Exception e) {
                            // ignore
                        }
                        // The tilt-shift view takes the source bitmap directly, not a copy, and
                        // displays it only if it is present and not recycled. Every opening
                        // creates and starts a new render thread on the view's renderRunnable.
                        tiltShiftView.sourceBitmap = bitmap;
                        if (tiltShiftView.sourceBitmap != null && !tiltShiftView.sourceBitmap.isRecycled()) {
                            tiltShiftView.setImageBitmap(tiltShiftView.sourceBitmap);
                        }
                        tiltShiftView.setOnTouchListener(tiltShiftView);
                        tiltShiftView.renderThread = new Thread(tiltShiftView.renderRunnable);
                        tiltShiftView.renderThread.start();
                        tiltShiftFragment.activity.tiltShiftPanel.setVisibility(View.VISIBLE);
                        tiltShiftFragment.activity.doneIcon.setVisibility(View.GONE);
                        // Resets the tool to the radial option and a blur of 50 through the
                        // fragment's own controls. The simulated click runs the same handler a
                        // user tap would.
                        tiltShiftFragment.radialOption.performClick();
                        tiltShiftFragment.blurSeekBar.setProgress(50);
                        tiltShiftFragment.bottomPanel.setVisibility(View.VISIBLE);
                        tiltShiftFragment.blurValueText.setVisibility(View.GONE);
                        tiltShiftFragment.activity.compareBtn.setVisibility(View.GONE);
                        try {
                            // For a portrait source, the panel's layout becomes a square with side
                            // equal to screen width minus 170 dp, for example 1080 - 510 = 570
                            // pixels at density 3. Landscape sources keep the existing layout. A
                            // null source throws here, which this inner catch absorbs.
                            if (tiltShiftFragment.activity.sourceBitmap.getHeight() > tiltShiftFragment.activity.sourceBitmap.getWidth()) {
                                FrameLayout.LayoutParams layoutParams =
                                        (FrameLayout.LayoutParams) tiltShiftFragment.activity.tiltShiftPanelLayout.getLayoutParams();
                                layoutParams.width = TiltShiftUtils.getScreenWidth(tiltShiftFragment.activity)
                                        - com.blankj.utilcode.util.ConvertUtils.dp2px(170.0F);
                                layoutParams.height = TiltShiftUtils.getScreenWidth(tiltShiftFragment.activity)
                                        - com.blankj.utilcode.util.ConvertUtils.dp2px(170.0F);
                                tiltShiftFragment.activity.tiltShiftPanelLayout.setLayoutParams(layoutParams);
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    Intent intent = new Intent("receiver_btn_click");
                    intent.putExtra("btn_name", getResources().getString(R.string.tilt_shift));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("receiver_btn_click_fail");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                // ignore
            } catch (OutOfMemoryError e) {
                // ignore
            }
        } else if (v == vignetteButton) {
            try {
                if (activity != null) {
                    if (activity.bottomGallery != null) {
                        activity.bottomGallery.setCurrentItem(11);
                    }
                    if (activity.vignetteFragment != null) {
                        VignetteFragment vignetteFragment = activity.vignetteFragment;
                        vignetteFragment.activity.editMode = 11;
                        vignetteFragment.activity.mainImage.setImageBitmap(vignetteFragment.activity.sourceBitmap);
                        vignetteFragment.activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        vignetteFragment.activity.compareImage.setImageBitmap(vignetteFragment.activity.sourceBitmap);
                        vignetteFragment.activity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        vignetteFragment.activity.compareImage.setScaleEnabled(false);
                        vignetteFragment.activity.compareImage.setVisibility(View.GONE);
                        // The fitted bitmap rectangle is read after the fit-to-screen reset and
                        // before mainImage is hidden, and is handed to the vignette panel so its
                        // overlay lines up with the displayed image area.
                        RectF bitmapRect = vignetteFragment.activity.mainImage.getBitmapRect();
                        vignetteFragment.activity.mainImage.setVisibility(View.GONE);
                        vignetteFragment.activity.vignettePanel.setBitmapRectF(bitmapRect);
                        VignetteImageView vignetteView = vignetteFragment.activity.vignettePanel;
                        vignetteView.sourceBitmap = vignetteFragment.activity.sourceBitmap;
                        vignetteView.setImageBitmap(vignetteView.sourceBitmap);
                        vignetteView.setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        vignetteFragment.activity.vignettePanel.setVisibility(View.VISIBLE);
                        // Unlike most tools, vignette leaves doneIcon visible.
                        // VignetteOpenRunnable then finishes opening 80 ms later.
                        vignetteFragment.activity.doneIcon.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new VignetteOpenRunnable(vignetteFragment), 80L);
                    }
                    Intent intent = new Intent("receiver_btn_click");
                    intent.putExtra("btn_name", getResources().getString(R.string.vignette));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("receiver_btn_click_fail");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                // ignore
            } catch (OutOfMemoryError e) {
                // ignore
            }
        } else if (v == backgroundButton) {
            try {
                if (activity != null) {
                    if (activity.bottomGallery != null) {
                        activity.bottomGallery.setCurrentItem(12);
                    }
                    if (activity.backgroundFragment != null) {
                        BackgroundFragment backgroundFragment = activity.backgroundFragment;
                        // Background setup has its own try, so a failure here still lets the click
                        // broadcast below go out.
                        try {
                            if (backgroundFragment.activity != null) {
                                backgroundFragment.activity.editMode = 12;
                                backgroundFragment.activity.compareImage.setImageBitmap(backgroundFragment.activity.sourceBitmap);
                                backgroundFragment.activity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                                backgroundFragment.activity.compareImage.setScaleEnabled(false);
                                backgroundFragment.activity.compareImage.setVisibility(View.GONE);
                                // originalBitmap keeps a mutable copy of the source taken on every
                                // opening, giving the background tool an unmodified base. A null
                                // source leaves the previous copy in place.
                                if (backgroundFragment.activity.sourceBitmap != null) {
                                    backgroundFragment.originalBitmap = backgroundFragment.activity.sourceBitmap.copy(
                                            backgroundFragment.activity.sourceBitmap.getConfig(), true);
                                }
                                backgroundFragment.activity.mainImage.setImageBitmap(backgroundFragment.activity.sourceBitmap);
                                backgroundFragment.activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                                backgroundFragment.activity.mainImage.setScaleEnabled(false);
                                backgroundFragment.activity.doneIcon.setVisibility(View.GONE);
                                backgroundFragment.activity.compareBtn.setVisibility(View.GONE);
                                // Same 100 dp, full-width gallery sizing as the shape tool, with
                                // the same LinearLayout cast assumption.
                                LinearLayout.LayoutParams layoutParams =
                                        (LinearLayout.LayoutParams) backgroundFragment.activity.bottomGallery.getLayoutParams();
                                layoutParams.width = -1;
                                layoutParams.height = com.blankj.utilcode.util.ConvertUtils.dp2px(100.0F);
                                backgroundFragment.activity.bottomGallery.setLayoutParams(layoutParams);
                                // The fragment's color button is tapped 200 ms later through a
                                // task posted on the window's decor view, so the background tool
                                // opens on its color option.
                                backgroundFragment.activity.getWindow().getDecorView()
                                        .postDelayed(new ColorButtonClickTask(backgroundFragment), 200L);
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    Intent intent = new Intent("receiver_btn_click");
                    intent.putExtra("btn_name", getResources().getString(R.string.edit_background));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("receiver_btn_click_fail");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                // ignore
            } catch (OutOfMemoryError e) {
                // ignore
            }
        } else if (v == borderButton) {
            try {
                if (activity != null) {
                    if (activity.bottomGallery != null) {
                        activity.bottomGallery.setCurrentItem(13);
                    }
                    if (activity.borderFragment != null) {
                        BorderFragment2 borderFragment = activity.borderFragment;
                        borderFragment.editActivity.editMode = 13;
                        // Border mode needs a present, non-recycled source. On each opening it
                        // copies the source into originalBitmap and builds a fresh horizontal
                        // layout manager and ColorAdapter for the options list, so state from
                        // earlier openings is replaced.
                        if (borderFragment.editActivity.sourceBitmap != null && !borderFragment.editActivity.sourceBitmap.isRecycled()) {
                            borderFragment.originalBitmap = borderFragment.editActivity.sourceBitmap.copy(
                                    borderFragment.editActivity.sourceBitmap.getConfig(), true);
                            borderFragment.editActivity.mainImage.setImageBitmap(borderFragment.editActivity.sourceBitmap);
                            borderFragment.editActivity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            borderFragment.editActivity.compareImage.setImageBitmap(borderFragment.editActivity.sourceBitmap);
                            borderFragment.editActivity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            borderFragment.editActivity.compareImage.setScaleEnabled(false);
                            borderFragment.borderView = borderFragment.editActivity.borderPanel;
                            borderFragment.layoutManager = new LinearLayoutManager(borderFragment.getContext());
                            borderFragment.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            borderFragment.adapter = new ColorAdapter(borderFragment);
                            borderFragment.optionsList.setLayoutManager(borderFragment.layoutManager);
                            borderFragment.optionsList.setAdapter(borderFragment.adapter);
                            // Color picks from the adapter are forwarded to the border fragment's
                            // onBorderColorChanged. The width and corner seek bars restart at 0,
                            // so a new border starts with no thickness and square corners.
                            borderFragment.adapter.setOnColorChangeListener(borderFragment::onBorderColorChanged);
                            if (borderFragment.borderSeekBar != null) {
                                borderFragment.borderSeekBar.setProgress(0);
                            }
                            if (borderFragment.cornerSeekBar != null) {
                                borderFragment.cornerSeekBar.setProgress(0);
                            }
                            new Handler().postDelayed(new BorderLayoutTask(borderFragment), 80L);
                            borderFragment.editActivity.doneIcon.setVisibility(View.GONE);
                            borderFragment.editActivity.compareBtn.setVisibility(View.GONE);
                        } else {
                            if (borderFragment.getActivity() != null) {
                                try {
                                    ToastUtil.makeText(borderFragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            borderFragment.reset();
                        }
                    }
                    Intent intent = new Intent("receiver_btn_click");
                    intent.putExtra("btn_name", getResources().getString(R.string.border));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("receiver_btn_click_fail");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                // ignore
            } catch (OutOfMemoryError e) {
                // ignore
            }
        } else if (v == proButton) {
            // The pro entry restores the title view that hideAds hid at the start of onClick.
            if (activity != null) {
                if (activity.titleView != null) activity.titleView.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(activity).getString("edit_result_file_path", null);
            }
        }
    }

    /**
     * Opens the sticker tool on gallery page 1 and lets the sticker fragment's show2 prepare
     * itself. It is shared by the sticker button and the sticker preference flags in onResume, and
     * swallows every failure, including OutOfMemoryError.
     */
    private void openStickers() {
        try {
            if (activity != null) {
                if (activity.bottomGallery != null) {
                    activity.bottomGallery.setCurrentItem(1);
                }
                if (activity.stickerFragment != null) {
                    activity.stickerFragment.show2();
                }
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.stickers));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            } else {
                Intent intent = new Intent("receiver_btn_click_fail");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            // ignore
        } catch (OutOfMemoryError e) {
            // ignore
        }
    }

    /**
     * Opens the filter tool on gallery page 2 and calls enterFilterMode. The preference path in
     * onResume sets FilterListFragment.pendingFilterName before calling this, while a plain button
     * tap leaves that static field as it is.
     */
    private void openFilters() {
        try {
            if (activity != null) {
                if (activity.bottomGallery != null) {
                    activity.bottomGallery.setCurrentItem(2);
                }
                if (activity.filterFragment != null) {
                    activity.filterFragment.enterFilterMode();
                }
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.fliter));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            } else {
                Intent intent = new Intent("receiver_btn_click_fail");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            // ignore
        } catch (OutOfMemoryError e) {
            // ignore
        }
    }

    /**
     * Opens the tag tool on gallery page 7 with editMode 7, making the tag sticker view visible
     * over the zoomable, fit-to-screen source. It is public, so it can be reached from outside
     * this menu as well as from the tag button.
     */
    public void openTagEditor() {
        try {
            if (activity != null) {
                if (activity.bottomGallery != null) {
                    activity.bottomGallery.setCurrentItem(7);
                }
                if (activity.tagFragment != null) {
                    TagTextEditFragment tagFragment = activity.tagFragment;
                    if (tagFragment.getContext() != null) {
                        // The sticker assets are initialized only when the tag fragment has a
                        // context; otherwise the rest of the setup continues without them.
                        StickerHelper.init(tagFragment.getContext());
                    }
                    tagFragment.clearTextButton.setVisibility(View.GONE);
                    tagFragment.activity.doneIcon.setVisibility(View.GONE);
                    tagFragment.activity.editMode = 7;
                    TagStickerView tagStickerView = tagFragment.activity.tagStickerView;
                    tagStickerView.setVisibility(View.VISIBLE);
                    tagFragment.activity.mainImage.setImageBitmap(tagFragment.activity.sourceBitmap);
                    tagFragment.activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    tagFragment.activity.mainImage.setScaleEnabled(true);
                    int childCount = tagFragment.tagStickerView.getChildCount();
                    // Every opening moves each existing tag up by 25 dp of top margin, for example
                    // 75 pixels at density 3. The shift adds up across openings. Each child is
                    // cast to Tag; any other child throws, which the outer catch swallows,
                    // skipping the shift for the remaining children and the broadcast.
                    if (childCount != 0) {
                        // shift the existing tags up by 25dp
                        float offset = DensityUtils.dpToPx(tagFragment.getActivity().getApplicationContext(), 25.0F);
                        for (int i = 0; i < childCount; i++) {
                            FrameLayout.LayoutParams layoutParams =
                                    (FrameLayout.LayoutParams) ((Tag) tagFragment.tagStickerView.getChildAt(i)).getLayoutParams();
                            layoutParams.topMargin = (int) (layoutParams.topMargin - offset);
                        }
                        // Margins changed directly on layout params take effect only after a new
                        // layout pass, so the view requests layout and redraws.
                        tagFragment.tagStickerView.requestLayout();
                        tagFragment.tagStickerView.invalidate();
                    }
                    if (tagFragment.activity.compareBtn != null) {
                        tagFragment.activity.compareBtn.setVisibility(View.GONE);
                    }
                }

                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.tag));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            } else {
                Intent intent = new Intent("receiver_btn_click_fail");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            // ignore
        } catch (OutOfMemoryError e) {
            // ignore
        }
    }

}
