/*
 * Drives a DoodleView from a brush button, an eraser button, a color list and a stroke-size panel.
 * Three flags (paintMode, eraserMode, mosaicMode) plus mosaicPending decide which DoodleView mode
 * is active. Clicks and color picks change those flags and then call the update and apply helpers,
 * which push the resulting mode to doodleView. DoodleDrawCallback paints the doodle layer through
 * the image matrix and, once the merged bitmap arrives, hands it to the activity and calls reset
 * to restore the activity's default views. onDestroy cancels a running save task.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.imageanim.MySeekBarView;
import com.base.common.media.DebugLog;
import com.base.common.toast.ToastUtil;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.PaintColorAdapter;
import com.brinelin.imageeditlibrary.editimage.task.BaseCanvasCallback;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;

/**
 * 涂鸦Fragment
 */
public class DoodleFragment extends BaseEditFragment implements View.OnClickListener, PaintColorAdapter.ColorSelectListener
{

    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.i";
    // 底部条目：画笔、橡皮擦
    LinearLayout paintButton;
    ImageView paintIcon;
    TextView paintText;
    LinearLayout eraserButton;
    ImageView eraserIcon;
    TextView eraserText;
    /**
     * After any button switch these two end up opposite: turning the eraser on clears paintMode,
     * and turning the brush on clears eraserMode.
     */
    public boolean paintMode = true;
    public boolean eraserMode = false;
    /** 马赛克模式 */
    public boolean mosaicMode = false;
    PaintColorAdapter colorAdapter;

    // 主界面
    public EditImageActivity activity;
    // 绘图区
    public DoodleView doodleView;
    // 底部颜色选择区
    RecyclerView colorList;
    // 画笔和橡皮擦大小
    public LinearLayout sizeLayout;
    // 画笔大小
    public MySeekBarView strokeSeekBar;
    public FrameLayout containerLayout;
    GestureFrameLayout gestureLayout;
    Paint paint;
    private DoodleDrawCallback saveTask;
    View rootView;
    boolean firstShow = true;

    /** 从马赛克模式切到橡皮擦时置为true，再点画笔时恢复马赛克模式 */
    private boolean mosaicPending = false;

    public static DoodleFragment newInstance()
    {
        return new DoodleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated tree is cached, so a re-created view returns the same root. Because it is
        // inflated with a null parent, the layout params of the XML root are not resolved against
        // a container.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_edit_image_doodle, null);

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Refreshes the brush icon and text color from paintMode, then picks the mode with the eraser
     * taking priority over mosaic. applyDoodleMode checks mosaic first, so the two give different
     * modes only when both flags are true.
     */
    final void updatePaintUi()
    {
        paintIcon.setImageResource(paintMode ? R.drawable.doodle_paint_selected : R.drawable.doodle_paint_normal);
        paintText.setTextColor(Color.parseColor(paintMode ? "#f7b935" : "#8affffff"));
        if (eraserMode)
        {
            doodleView.setMode(DoodleView.Mode.ERASER);
        }
        else if (mosaicMode)
        {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        }
        else
        {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }
    }

    /**
     * Same mode choice as updatePaintUi, but it refreshes the eraser button's icon and text.
     */
    private void updateEraserUi()
    {
        eraserIcon.setImageResource(eraserMode ? R.drawable.doodle_eraser_selected : R.drawable.doodle_eraser_normal);
        eraserText.setTextColor(Color.parseColor(eraserMode ? "#f7b935" : "#8affffff"));
        if (eraserMode)
        {
            doodleView.setMode(DoodleView.Mode.ERASER);
        }
        else if (mosaicMode)
        {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        }
        else
        {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }
    }

    /**
     * Turning the brush on clears mosaic and eraser. Coming from the eraser (paint false, eraser
     * true), applyDoodleMode still sees eraserMode true, so it sets ERASER and reloads the source
     * bitmap. updateEraserUi then switches the view to DOODLE. Turning the brush off only
     * refreshes the brush UI.
     */
    private void togglePaint()
    {
        paintMode = !paintMode;
        if (paintMode)
        {
            mosaicMode = false;
            applyDoodleMode();
            eraserMode = false;
            updateEraserUi();
        }
        updatePaintUi();
    }

    /**
     * 进入马赛克模式，同时退出橡皮擦并选中画笔。
     */
    @Override
    public final void toggleMosaic()
    {
        // The early return means the flip below always turns mosaic on, and a repeated call does
        // not reload the source bitmap.
        if (mosaicMode)
        {
            return;
        }
        mosaicMode = !mosaicMode;
        // Runs before the eraser and paint flags change. Mosaic is checked first, so the view gets
        // MOSAIC and a fresh source bitmap.
        applyDoodleMode();
        if (mosaicMode)
        {
            eraserMode = false;
            updateEraserUi();
            paintMode = true;
            updatePaintUi();
        }
    }

    /**
     * Mosaic outranks the eraser, which outranks doodle. Every call also passes the activity's
     * source bitmap and main image view to doodleView again.
     */
    private void applyDoodleMode()
    {
        if (mosaicMode)
        {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        }
        else if (eraserMode)
        {
            doodleView.setMode(DoodleView.Mode.ERASER);
        }
        else
        {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }
        doodleView.setSourceBitmap(activity.sourceBitmap, activity.mainImage);
    }

    /**
     * Picking a color always leaves mosaic. If the brush is already active, only the UI and mode
     * are refreshed. Otherwise togglePaint turns the brush on and the eraser off. mosaicPending is
     * not touched here.
     */
    @Override
    public final void onColorSelected(int color)
    {
        mosaicMode = false;
        doodleView.setColor(color);
        if (paintMode)
        {
            updatePaintUi();
        }
        else
        {
            togglePaint();
        }
    }

    /**
     * Save callback that supplies the overlay drawing and receives the merged result.
     */
    final class DoodleDrawCallback extends BaseCanvasCallback
    {
        @Override
        public final void drawOverlay(Canvas canvas, Matrix allmatrix)
        {
            // 提取矩阵的平移和缩放参数
            float[] values = new float[9];
            // Only translation and scale are read from the matrix; rotation and skew entries are
            // ignored. The translation is truncated to int, so an MTRANS_X of 12.7 shifts by 12.
            allmatrix.getValues(values);
            int scaleTranslateX = (int) values[Matrix.MTRANS_X];
            int scaleTranslateY = (int) values[Matrix.MTRANS_Y];
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];

            canvas.save();
            canvas.translate(scaleTranslateX, scaleTranslateY);
            canvas.scale(scaleX, scaleY);

            if (doodleView.getPaintBit() != null)
            {
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                // 把涂鸦图层画到图片所在的位置
                RectF bitmapRect = activity.mainImage.getBitmapRect();
                // The layer is placed at the image's bitmap-rect origin, truncated to whole
                // pixels, inside the translated and scaled canvas.
                canvas.drawBitmap(doodleView.getPaintBit(), (int) bitmapRect.left, (int) bitmapRect.top, paint);
            }
            canvas.restore();
        }

        @Override
        public final void onBitmapReady(Bitmap bitmap)
        {
            // On success the strokes are cleared before the activity takes the new bitmap. On a
            // null result the activity gets the unchanged source bitmap, so the screen still
            // resets. An error toast is shown only while the fragment is attached, and any
            // exception from the toast is swallowed.
            if (bitmap != null)
            {
                doodleView.clearDoodle();
                activity.onBitmapReady(bitmap);
                reset();
            }
            else
            {
                activity.onBitmapReady(activity.sourceBitmap);
                reset();
                if (getActivity() != null)
                {
                    try
                    {
                        ToastUtil.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        // Panel visibility: a hidden panel is shown, and tapping the already-active eraser hides
        // it. So a second tap on the active tool toggles the panel without changing the mode.
        if (v == eraserButton)
        {
            // 点击橡皮接着总显示涂鸦菜单
            if (sizeLayout.getVisibility() == View.GONE)
            {
                sizeLayout.setVisibility(View.VISIBLE);
            }
            else
            { // 如果当前为橡皮则隐藏菜单
                if (eraserMode)
                {
                    sizeLayout.setVisibility(View.GONE);
                }
            }
            if (eraserMode)
            {
                return;
            }
            // 从马赛克切到橡皮擦时记下，回到画笔时恢复马赛克
            if (mosaicMode)
            {
                mosaicPending = true;
            }
            // Because of the return above, eraserMode always becomes true here. The follow-up
            // clears mosaic, sets ERASER through applyDoodleMode and turns the brush off.
            eraserMode = !eraserMode;
            updateEraserUi();
            if (eraserMode)
            {
                mosaicMode = false;
                applyDoodleMode();
                paintMode = false;
                updatePaintUi();
            }
            // 进入橡皮时取消颜色选中
            colorAdapter.setSelectedPosition(-1);
        }
        else if (v == paintButton)
        {
            // 点击画笔接着总显示涂鸦菜单
            if (sizeLayout.getVisibility() == View.GONE)
            {
                sizeLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                if (paintMode)
                {
                    sizeLayout.setVisibility(View.GONE);
                }
            }
            // Mirrors the eraser branch: tapping the active brush only toggles the panel.
            if (paintMode)
            {
                return;
            }
            togglePaint();
            // 恢复之前的马赛克模式
            if (mosaicPending)
            {
                DebugLog.log();
                mosaicMode = true;
                applyDoodleMode();
                colorAdapter.setSelectedPosition(0);
                colorList.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
                mosaicPending = false;
                return;
            }
            // Otherwise the list highlight follows the color doodleView currently holds, and the
            // list scrolls to that entry.
            int colorValue = doodleView.getColor();
            colorAdapter.selectColor(colorValue);
            colorList.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (this.saveTask != null && !this.saveTask.isCancelled())
        {
            this.saveTask.cancel(true);
        }
    }

    /**
     * Returns the activity to its default state: edit mode 0, first gallery item, main image
     * shown, gesture zoom reset and hidden, strokes cleared and the doodle view hidden, and
     * commit, compare and size controls hidden. The mode flags are left as they are.
     */
    public final void reset()
    {
        activity.editMode = 0;
        activity.bottomGallery.setCurrentItem(0);
        activity.mainImage.setVisibility(View.VISIBLE);
        gestureLayout.getController().resetState();
        gestureLayout.setVisibility(View.GONE);
        doodleView.clearDoodle();
        doodleView.setVisibility(View.GONE);
        activity.rootLayout.setVisibility(View.GONE);
        activity.cancelText.setText("");
        activity.doneIcon.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        activity.compareImage.setVisibility(View.GONE);
        activity.compareBtn.setVisibility(View.GONE);
    }

}
