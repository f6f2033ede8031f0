/*
 * Drives the sticker decoration step. It lists decor items through DecorAdapter and prepares the
 * activity's StickerView with a border, four control icons and a listener. It also feeds face
 * landmarks into the view so stickers can relate to face regions. setupStickers needs activity
 * assigned and onActivityCreated already run, because it calls decorAdapter.setCategory. It works
 * on a copy of the source bitmap and either reuses cached face results or starts a FaceDetectTask
 * whose callback sets ready. A shared seek bar drives the alpha of every sticker by remapping
 * progress 0..max onto 20..max and then onto 0..255, and reset undoes the view changes and drops
 * references.
 */
package image.beauty.com.imagebeauty.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.helper.SelectionHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.media.DebugLog;
import com.brinelin.imageeditlibrary.editimage.util.ImageEditBitmapCache;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.FaceDetectCallback;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.adapter.DecorAdapter;
import image.beauty.com.imagebeauty.landmarks.BrowRegions;
import image.beauty.com.imagebeauty.landmarks.CheekRegions;
import image.beauty.com.imagebeauty.landmarks.ContourRegions;
import image.beauty.com.imagebeauty.landmarks.FacePoint;
import image.beauty.com.imagebeauty.landmarks.LandmarkRects;
import image.beauty.com.imagebeauty.view.sticker.AlphaSticker;
import image.beauty.com.imagebeauty.view.sticker.BitmapSticker;
import image.beauty.com.imagebeauty.view.sticker.DeleteIconEvent;
import image.beauty.com.imagebeauty.view.sticker.EditIconEvent;
import image.beauty.com.imagebeauty.view.sticker.FlipIconEvent;
import image.beauty.com.imagebeauty.view.sticker.Sticker;
import image.beauty.com.imagebeauty.view.sticker.StickerView;
import image.beauty.com.imagebeauty.view.sticker.ZoomIconEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 装饰
 */

public final class BeautyDecorFragment extends BaseBeautyFragment {
    public BeautyActivity activity;

    /**
     * Decor category. It is passed to DecorAdapter.setCategory and picks the face region set in
     * applyFaceData (values 4 to 8). Value 6 turns off the twice-add flip check, and value 8 gives
     * new stickers a lower default alpha.
     */
    public int mode = 0;

    /**
     * Seek bar maximum, and also the full-opacity value written to valueText during setup.
     */
    private int maxProgress = 100;
    public RecyclerView recyclerView;
    private DecorAdapter decorAdapter;

    private View rootView;
    public LinearLayout optionsLayout;
    public FrameLayout sliderLayout;
    public TextView valueText;
    public SeekBar seekBar;
    /**
     * Becomes true only after face points have been applied to the sticker view, either from
     * cached results or from the detection callback. It is false after a detection failure, when
     * no results exist, and after reset.
     */
    public boolean ready = false;

    /**
     * 给seekBar增加监听
     */
    final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * progress到alpha的换算比例
         */
        private float lastScale;

        private SeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic changes, such as setProgress from a sticker click or from
            // refreshProgress, only update the label. They never change any sticker's alpha.
            if (!fromUser) {
                if (valueText != null) {
                    valueText.setText(String.valueOf(progress));
                }
                "onProgressChanged() 直接设置: ".concat(String.valueOf(progress));
                DebugLog.log();
                return;
            }
            // User progress 0..100 is squeezed onto 20..100, so stickers always stay partly
            // visible. For example, 50 becomes (int)(40.0) + 20 = 60.
            progress = (int) (0.8f * progress) + 20;
            //计算比例
            if (lastScale == 0) {
                // Alpha per unit of progress, computed once from the max at the first user change.
                // With max 100 it is 2.55, so 60 gives alpha 153, 20 gives 51 and 100 gives 255.
                lastScale = 255f / seekBar.getMax();
            }
            //根据progress计算alpha
            int alpha = (int) (lastScale * progress);
            "onProgressChanged() alpha: ".concat(String.valueOf(alpha));
            DebugLog.log();
            //对贴图应用alpha
            applyAlpha(alpha);
            //cancel runnable
            if (valueText != null) {
                // A new change cancels any pending fade, so the label stays visible while the user
                // drags.
                valueText.removeCallbacks(hideValueTask);
                //clear prev animation
                valueText.clearAnimation();
                //show to UI
                if (valueText.getVisibility() == View.GONE) {
                    valueText.setVisibility(View.VISIBLE);
                }
                // The label shows the remapped 20..100 value, not the raw seek bar position.
                valueText.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (valueText != null) {
                //delay hide task
                valueText.postDelayed(hideValueTask, 500);
            }
        }
    }

    /**
     * hide valueText view when seekBar touch done
     */
    private Runnable hideValueTask = new Runnable() {
        @Override
        public void run() {
            // Fades the label from opaque to transparent over 500 ms.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500L);
            if (valueText != null) {
                valueText.startAnimation(alphaAnimation);
                valueText.setVisibility(View.GONE);
            }
        }
    };

    public static BeautyDecorFragment newInstance() {
        BeautyDecorFragment fragment = new BeautyDecorFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_beauty_decor, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Builds the horizontal decor list; orientation 0 is LinearLayoutManager.HORIZONTAL.
        // decorAdapter must exist before setupStickers calls setCategory.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_beauty_decor);
        final LinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext());
        layoutManager.setOrientation(0);
        recyclerView.setLayoutManager(layoutManager);
        decorAdapter = new DecorAdapter(this);
        recyclerView.setAdapter(decorAdapter);
    }

    /**
     * 设置贴图选项view
     */
    public final void setupStickers() {
        activity.editMode = 12;

        if (activity != null) {
            if (activity.stickerView != null) {

                if (activity.mainImage != null) {
                    activity.mainImage.setVisibility(View.GONE);
                }

                // In mode 6 the view skips its flip check when the same item is added twice; every
                // other mode keeps the check.
                boolean rule = 6 != mode;
                activity.stickerView.setNeedJudgeFlipWhenAddTwice(rule);

                Resources r = getContext().getResources();
                // Converts 2 dp for the border and 10 dp for the icon radius into pixels. On a
                // density 3 screen that is 6 px and 30 px, and the icon bitmaps are then scaled to
                // 2*padding = 60 px square.
                int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());

                StickerView borderView = activity.stickerView;
                borderView.drawBorder = true;
                borderView.postInvalidate();
                getContext();
                activity.stickerView.setBorderColor(Color.WHITE);
                activity.stickerView.setBorderWidth(borderWidth);

                // Stickers and face detection work on a mutable ARGB_8888 copy, leaving
                // sourceBitmap untouched.
                Bitmap stickerBitmap = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                activity.stickerView.setBitmap(stickerBitmap);

                // Four control icons are built, each with its own event and the same radius. The
                // zoom circle keeps its decoded size, while the delete, edit and flip bitmaps are
                // scaled.
                Bitmap b0 = BitmapFactory.decodeResource(r, com.brinelin.imageeditlibrary.R.drawable.sticker_delete_white);
                b0 = Bitmap.createScaledBitmap(b0, padding * 2, padding * 2, true);
                AlphaSticker iconSticker0 = new AlphaSticker(new BitmapDrawable(r, b0), 0);
                iconSticker0.iconEvent = new DeleteIconEvent();
                iconSticker0.iconRadius = padding;

                Bitmap b1 = BitmapFactory.decodeResource(r, R.drawable.shape_sticker_circle);
                AlphaSticker iconSticker1;
                iconSticker1 = new AlphaSticker(new BitmapDrawable(r, b1), 2);
                iconSticker1.iconEvent = new ZoomIconEvent();
                iconSticker1.iconRadius = padding;

                Bitmap b2 = ImageEditBitmapCache.getEditIcon(activity);
                b2 = Bitmap.createScaledBitmap(b2, padding * 2, padding * 2, true);
                AlphaSticker iconSticker2;
                iconSticker2 = new AlphaSticker(new BitmapDrawable(r, b2), 3);
                iconSticker2.iconEvent = new EditIconEvent();
                iconSticker2.iconRadius = padding;

                Bitmap b3 = BitmapFactory.decodeResource(r, R.drawable.flip_icon);
                b3 = Bitmap.createScaledBitmap(b3, padding * 2, padding * 2, true);
                AlphaSticker iconSticker3;
                iconSticker3 = new AlphaSticker(new BitmapDrawable(r, b3), 1);
                iconSticker3.iconEvent = new FlipIconEvent();
                iconSticker3.iconRadius = padding;

                activity.stickerView.setIcons(Arrays.asList(iconSticker0, iconSticker1, iconSticker2, iconSticker3));
                activity.stickerGestureView.setVisibility(View.VISIBLE);
                activity.stickerView.setVisibility(View.VISIBLE);

                activity.stickerView.setStickerListener(new StickerView.StickerListener() {
                    @Override
                    public void onStickerClicked(Sticker sticker) {
                        if (sticker != null) {
                            int alpha = sticker.getAlpha();

                            "onClick() alpha: ".concat(String.valueOf(alpha));
                            DebugLog.log();
                            //设置seekbar位置
                            if (seekBar != null) {
                                int p = (int) (alpha / 255f * seekBar.getMax());
                                int progress = (int) ((p - 20) * 1.25f);
                                "onClick() 设置progress: ".concat(String.valueOf(progress));
                                DebugLog.log();
                                seekBar.setProgress(progress);
                            }
                        }
                    }

                    @Override
                    public void onStickerDeleted(Sticker sticker) {
                        //更新数量
                        if (decorAdapter != null) {
                            // Counts are kept per adapter item and indexed by the sticker's
                            // position. They are clamped at 0 so repeated deletes cannot drive a
                            // count negative.
                            decorAdapter.stickerCounts[sticker.position]--;
                            if (decorAdapter.stickerCounts[sticker.position] < 0) {
                                decorAdapter.stickerCounts[sticker.position] = 0;
                            }
                        }
                        //如果已经没有贴图了
                        if (activity.stickerView.getStickerCount() == 0) {
                            hideOptions();

                            if (decorAdapter != null) {
                                decorAdapter.selectedPosition = -1;
                                decorAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

                // Detection starts only when there are no results yet and the activity's running
                // flag is set. The flag is cleared right after, so a later call either reuses
                // faceResults or leaves ready false.
                if (activity.faceResults == null && activity.faceDetectRunning) {
                    BeautyActivity beautyActivity = activity;
                    FaceDetectCallback callback = new FaceDetectCallback() {
                        @Override
                        public void onFaceDetected(ArrayList<FacePoint> result) {
                            applyFaceData(result);
                            ready = true;
                        }

                        @Override
                        public void onFaceDetectFailed() {
                            ready = false;
                        }
                    };
                    //取消之前的人脸检测任务
                    if (beautyActivity.faceDetectTask != null) {
                        beautyActivity.faceDetectTask.cancel(true);
                        beautyActivity.faceDetectTask.clear();
                        beautyActivity.faceDetectTask = null;
                    }
                    // The new task detects faces on stickerBitmap, the same copy the sticker view
                    // shows, and receives inputPath as its execute argument.
                    beautyActivity.faceDetectTask = beautyActivity.new FaceDetectTask(stickerBitmap, callback);
                    beautyActivity.faceDetectTask.execute(beautyActivity.inputPath);
                    beautyActivity.faceDetectRunning = false;
                } else if (activity.faceDetected && activity.faceResults != null) {
                    applyFaceData(activity.faceResults);
                    ready = true;
                } else {
                    ready = false;
                }
            }
            // These lines run whenever activity is non-null, even if stickerView is null, so the
            // slider is wired in either case.
            if (activity.mainImage != null) {
                activity.mainImage.setScaleEnabled(true);
            }
            optionsLayout = activity.decorSeekBarLayout;
            sliderLayout = activity.decorAlphaTouchLayout;
            valueText = activity.decorAlphaText;
            seekBar = activity.decorAlphaSeekBar;

            if (valueText != null) {
                valueText.setText(String.valueOf(maxProgress));
            }

            // The max is set before the listener is attached, so any progress change caused by
            // setMax is not seen by SeekBarListener.
            if (seekBar != null) {
                //设置seekbar初始值
                seekBar.setMax(maxProgress);
                seekBar.setOnSeekBarChangeListener(new SeekBarListener());
            }
        }
        // Tells the list which decor set to show for the current mode. The activity's content,
        // undo and redo controls are then hidden and the done icon is shown.
        decorAdapter.setCategory(mode);

        activity.contentContainer.setVisibility(View.GONE);
        activity.undoButton.setVisibility(View.GONE);
        activity.redoButton.setVisibility(View.GONE);

        activity.doneIcon.setVisibility(View.VISIBLE);
        activity.rootLayout.setVisibility(View.VISIBLE);
    }

    private void applyFaceData(ArrayList<FacePoint> facePoints) {
        // Modes 4 to 7 turn landmarks into region objects for setEyeObjs using the cheek, contour,
        // brow and lip builders. Mode 8 passes landmark rectangles to setBlushObjs, and any other
        // mode only sets the points.
        switch (mode) {
            case 4:
                activity.stickerView.setMode(4);
                getActivity().getPackageName();
                activity.stickerView.setEyeObjs(CheekRegions.buildCheekRegions(activity, facePoints));
                break;
            case 5:
                activity.stickerView.setMode(5);
                getActivity().getPackageName();
                activity.stickerView.setEyeObjs(ContourRegions.buildContourRegions(activity, facePoints));
                break;
            case 6:
                activity.stickerView.setMode(6);
                getActivity().getPackageName();
                activity.stickerView.setEyeObjs(BrowRegions.buildBrowRegions(activity, facePoints));
                break;
            case 7:
                activity.stickerView.setMode(7);
                getActivity().getPackageName();
                activity.stickerView.setEyeObjs(ContourRegions.buildLipRegions(activity, facePoints));
                break;
            case 8:
                activity.stickerView.setMode(8);
                getActivity().getPackageName();
                activity.stickerView.setBlushObjs(LandmarkRects.buildRects(facePoints));
                break;
            default:
                break;
        }
        // The raw points are handed over in every mode, after any regions.
        activity.stickerView.setPoints(facePoints);
    }

    /**
     * Undoes setupStickers: restores mainImage, resets the gesture controller, hides both sticker
     * views and removes all stickers. hideOptions runs before optionsLayout is nulled; the other
     * order would leave the panel visible. While decorAdapter stays null, onStickerDeleted skips
     * its count update.
     */
    public final void reset() {
        if (activity != null) {
            if (activity.mainImage != null) {
                activity.mainImage.setScaleEnabled(true);
            }
            if (activity.stickerView != null) {
                if (activity.mainImage != null) {
                    activity.mainImage.setVisibility(View.VISIBLE);
                }
                activity.stickerGestureView.getController().resetState();
                activity.stickerGestureView.setVisibility(View.GONE);
                activity.stickerView.setVisibility(View.GONE);
                activity.stickerView.clearStickers();
            }
        }

        hideOptions();

        decorAdapter = null;
        rootView = null;
        optionsLayout = null;
        sliderLayout = null;
        valueText = null;
        seekBar = null;
        ready = false;
    }

    public final void showOptions() {
        if (optionsLayout != null) {
            optionsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideOptions() {
        if (optionsLayout != null) {
            optionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the slider after a sticker is added. Most modes use progress 100. Mode 8 uses 40 and
     * also pushes defaultAlpha to every sticker itself, because setProgress from code never
     * applies alpha. With max 100, alphaToProgress(40) gives (40-20)*1.25 = 25, which a user
     * change maps back to (int)(0.8*25) + 20 = 40, i.e. alpha 102.
     */
    public final void refreshProgress() {
        if (seekBar != null) {
            //刷新Progress
            int progress = maxProgress;
            if (mode == 8) {
                progress = 40;
                applyAlpha(defaultAlpha());
            }
            seekBar.setProgress(alphaToProgress(progress));
        }
    }

    /**
     * 对贴图应用alpha
     * @param alpha alpha
     */
    private void applyAlpha(int alpha) {
        // Applies the same alpha to every sticker in the view, not only a selected one. Exceptions
        // while walking the list are swallowed, but the view is still invalidated.
        if (activity.stickerView != null) {
            try {
                List<Sticker> selectedStickers = activity.stickerView.getStickers();
                for (int i = 0, selectedStickersSize = selectedStickers.size(); i < selectedStickersSize; i++) {
                    Sticker sticker = selectedStickers.get(i);
                    if (sticker != null) {
                        sticker.setAlpha(alpha);
                    }
                }
            } catch (Exception ignored) {
            }
            activity.stickerView.invalidate();
        }
    }

    /**
     * 根据alpha计算progress
     *
     * @param alpha alpha
     * @return alpha对应的progress
     */
    private int alphaToProgress(int alpha) {

        // Inverse of the listener's 0.8x+20 mapping: the input is clamped to [20, max] and then
        // scaled by max/80. With max 100, an input of 100 gives 100 and 20 gives 0. Without a seek
        // bar it returns 0.
        if (seekBar == null) {
            return 0;
        }

        //①修正alpha
        alpha = Math.min(alpha, seekBar.getMax());
        alpha = Math.max(20, alpha);

        //②根据alpha计算progress
        // alpha映射[20,max]=> progress映射[0,max]
        int progress = (int) ((alpha - 20) * (seekBar.getMax() / 80f));
        return progress;
    }

    private int defaultAlpha() {
        // Gives the 0..255 alpha for slider value 40, clamped to [20, max]; with max 100 that is
        // 255/100*40 = 102. Without a seek bar it returns 0, and addSticker and insertSticker
        // check seekBar before calling it.
        if (seekBar == null) {
            return 0;
        }
        //①修正alpha
        int alpha = 40;
        alpha = Math.min(alpha, seekBar.getMax());
        alpha = Math.max(20, alpha);

        //②alpha到255映射
        return (int) (255f / seekBar.getMax() * alpha);
    }

    /**
     * 添加贴图
     * @param b 贴图图片
     */
    public final void addSticker(Bitmap b, int position) {
        // The list scrolls to the item even when the bitmap is null and nothing is added.
        SelectionHelper.scrollToPosition(recyclerView, position);

        if (b == null) {
            return;
        }

        if (activity.stickerView != null) {
            // Added asynchronously here, and by insertSticker below until the view is laid out, so
            // mode 8's alpha is set on the sticker before refreshProgress runs.
            BitmapSticker sticker = new BitmapSticker(new BitmapDrawable(getResources(), b));
            // Mode 8 stickers start at the default alpha instead of fully opaque.
            if (mode == 8 && seekBar != null) {
                sticker.setAlpha(defaultAlpha());
            }
            activity.stickerView.addStickerAsync(sticker, position);
            // The slider panel is shown and its progress reset after every add.
            showOptions();
            refreshProgress();
        }
        if (activity.doneIcon != null) {
            activity.doneIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Follows the same steps as addSticker, except that the sticker goes in through
     * StickerView.addSticker instead of addStickerAsync.
     */
    public final void insertSticker(Bitmap b, int position) {
        SelectionHelper.scrollToPosition(recyclerView, position);

        if (b == null) {
            return;
        }

        if (activity.stickerView != null) {
            BitmapSticker sticker = new BitmapSticker(new BitmapDrawable(getResources(), b));
            if (mode == 8 && seekBar != null) {
                sticker.setAlpha(defaultAlpha());
            }
            activity.stickerView.addSticker(sticker, position);
            showOptions();
            refreshProgress();
        }
        if (activity.doneIcon != null) {
            activity.doneIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        // References to the activity and views are dropped, so the destroyed fragment no longer
        // holds them.
        super.onDestroy();
        decorAdapter = null;
        activity = null;
        rootView = null;
        optionsLayout = null;
        sliderLayout = null;
        valueText = null;
        seekBar = null;
    }
}
