/*
 * Runs a body-reshaping photo editor. A background task decodes the picture, and PhotoSurfaceView
 * draws it through a deformable grid. Four effect panels each set a mode and show an overlay view
 * whose frame or circle steers the grid warps that the sliders apply. The first release of a
 * slider after a reset pushes a grid snapshot and later releases overwrite it, while a parallel
 * list of circle centres follows the same undo and redo buttons. Done bakes the warped grid, plus
 * any tattoo overlay, into a new bitmap; cancel and back revert or leave, and back on the main
 * screen writes the confirmed image to app storage. Save scales the image to a chosen resolution,
 * writes it to a public folder or the media store, then opens a share screen.
 */
package com.bramerel.adjustbody;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.media.AppHelper;
import com.base.common.media.MediaStoreUtils;
import com.base.common.media.PackageNames;
import com.base.common.media.ResolutionPicker;
import com.base.common.save.Resolution;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveConfig;
import com.base.common.save.SaveDialog;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All editor state lives in fields shared by the anonymous listeners below. Every overlay view
 * gets photoView, and this class reads and writes photoView's mesh arrays (basePoints,
 * previewBase, warpedPoints, plumpPoints, meshPoints) and its history lists directly, so any
 * change to those fields in PhotoSurfaceView affects the slider and undo code here.
 */
public class AdjustLegActivity extends AppCompatActivity {

    FrameLayout topBar; // 顶部导航栏
    TextView saveButton; // 保存按钮
    private RotateLoading loadingView; // 加载动画
    private LoadImageTask loadTask; // 图片加载任务
    private String inputPath; // 输入文件路径
    String outputPath; // 输出文件路径
    SaveConfig saveOption; // 保存配置
    PhotoSurfaceView photoView; // 图片渲染视图
    SeekBar strengthSeekBar; // 调整强度滑动条
    TextView selectedKindText; // 当前选中的效果名称
    View compareView; // 原图和结果图对比区域
    private ImageButton cancelButton; // 取消按钮
    private ImageButton doneButton; // 完成按钮
    private View tattooLayout; // 纹身效果选择区域
    private View slimBodyLayout; // 瘦身效果选择区域
    private View plumpLayout; // 丰胸效果选择区域
    View doneOrCancelLayout; // 完成/取消按钮容器
    private View longerLegLayout; // 长腿效果选择区域
    View longLegLayout; // 长腿效果编辑区域
    AdjustLegView adjustLegView; // 长腿编辑视图
    View selectedKindLayout; // 当前选中的效果名称容器
    SlimerWaistView slimerWaistView; // 瘦腰编辑视图
    ImageView backButton; // 返回按钮
    ImageButton compareButton; // 对比按钮
    ImageButton lastButton; // 上一步按钮
    ImageButton nextButton; // 下一步按钮

    private SeekBar slimBodySeekBar; // 瘦身强度调节条
    private SeekBar circleSizeSeekBar; // 圆圈大小调节
    private SeekBar plumpSeekBar; // 饱满程度调节
    SeekBar waistSeekBar; // 瘦腰强度调节
    View slimerWaistLayout; // 瘦腰效果编辑区域
    View plumpBreastLayout; // 丰胸效果编辑区域
    PlumpBreastView plumpBreastView; // 胸部饱满编辑视图
    /**
     * Reused by the leg and waist sliders; it is refilled from adjustLegView's selected rect
     * before each use, so it holds no state of its own between moves.
     */
    Rect waistRect; // 长腿视图选区
    /**
     * Refilled from slimerWaistView's waistRect on every slim slider move before the reshape call.
     */
    Rect bodyRect; // 瘦身选区
    /**
     * Kept so a new save can ask the previous task to cancel before starting.
     */
    SaveImageTask saveTask; // 保存任务
    RecyclerView muscleList; // 腹肌列表
    View tattooMuscleLayout; // 腹肌编辑区域
    private FrameLayout tattoosAbs; // 腹肌按钮
    private FrameLayout tattoosConstellation; // 星座按钮
    FrameLayout tattoosSkeleton; // 骨架按钮
    private FrameLayout tattoosGorgeous; // 华丽按钮
    TextView absText; // 腹肌文本
    TextView constellationText; // 星座文本
    TextView gorgeousText; // 华丽文本
    TextView skeletonText; // 骨架文本
    AbdominalMusclesView muscleView; // 腹肌视图
    MuscleSelectAdapter muscleAdapter; // 腹肌列表适配器
    /**
     * Created in onCreate and handed to slimerWaistView and to every MuscleSelectAdapter built by
     * the tattoo tabs. The tabs read this field only when clicked, after onCreate has assigned it.
     * Firing it zeroes the slim slider and rebases photoView's mesh on its current state.
     */
    SlimerWaistView.WaistChangeListener waistChangeListener;
    /**
     * Set from photoView.getSaveBitmap() on each save press, then replaced by the scaled copy from
     * scaleToSaveSize; the save task receives whatever this field holds when it is started.
     */
    Bitmap originalBitmap; // 待保存的位图
    /**
     * A mutable copy of the decoded image, made once after loading. The compare area shows a fresh
     * copy of it while pressed.
     */
    Bitmap backupBitmap; // 备份位图
    /**
     * Refreshed from photoView.getSaveBitmap() each time an edit is confirmed. The compare area
     * shows it on release, and both back paths write it to the app's files directory.
     */
    Bitmap resultBitmap; // 处理后的位图
    // 是否已记录对应调整的历史
    public boolean legChanged;
    public boolean slimBodyChanged;
    public boolean waistChanged;
    // 当前编辑模式
    int mode = 0;
    /**
     * Gives the IMG_ file names a year-month-day, underscore, hour-minute-second stamp, formatted
     * in the default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Holds one circle centre per recorded circle step, kept in step with photoView's history.
     * revertToStart keeps only element 0.
     */
    List<Point> points; // 已记录的坐标点列表
    List<Point> redoPoints; // 可重做的坐标点列表
    // 胸部是否调整过
    boolean plumpChanged = false;
    // pointIndex为当前坐标点的下标，pointCount为已记录坐标点的总数（含可重做的）
    int pointIndex = -1;
    private int pointCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operation_layout);

        // 注册监听内部广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver_finish");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);

        topBar = findViewById(R.id.top_bar);
        loadingView = findViewById(R.id.loading_image);
        compareView = findViewById(R.id.compare_view);
        photoView = findViewById(R.id.origin);
        adjustLegView = findViewById(R.id.operate_line);
        longLegLayout = findViewById(R.id.longLeg_ll);
        slimerWaistView = findViewById(R.id.slimWaist_line);
        slimerWaistLayout = findViewById(R.id.slimerWaist_ll);
        plumpBreastView = findViewById(R.id.plumper_line);
        plumpBreastLayout = findViewById(R.id.plump_ll);
        muscleView = findViewById(R.id.cover_muscle);
        tattooMuscleLayout = findViewById(R.id.tattoo_muscle_ll);
        tattoosSkeleton = findViewById(R.id.tattoos_skeleton);
        tattoosConstellation = findViewById(R.id.tattoos_constellation);
        tattoosGorgeous = findViewById(R.id.tattoos_gorgeous);
        tattoosAbs = findViewById(R.id.tattoos_abs);
        skeletonText = findViewById(R.id.tattoos_skeleton_text);
        constellationText = findViewById(R.id.tattoos_constellation_text);
        gorgeousText = findViewById(R.id.tattoos_gorgeous_text);
        absText = findViewById(R.id.tattoos_abs_text);
        slimBodySeekBar = findViewById(R.id.slim_body);
        circleSizeSeekBar = findViewById(R.id.circle_size);
        plumpSeekBar = findViewById(R.id.plumper);
        strengthSeekBar = findViewById(R.id.changeStrength);
        waistSeekBar = findViewById(R.id.slimWaist);
        muscleList = findViewById(R.id.muscle_list);
        cancelButton = findViewById(R.id.cancelBtn);
        doneButton = findViewById(R.id.doneBtn);
        selectedKindText = findViewById(R.id.selected_kind_tv);
        backButton = findViewById(R.id.back_btn);
        saveButton = findViewById(R.id.save_btn);
        compareButton = findViewById(R.id.compareBtn);
        lastButton = findViewById(R.id.lastBtn);
        nextButton = findViewById(R.id.nextBtn);
        slimBodyLayout = findViewById(R.id.slim_body_ll);
        plumpLayout = findViewById(R.id.plumper_ll);
        longerLegLayout = findViewById(R.id.longerLeg_ll);
        tattooLayout = findViewById(R.id.tattoo_ll);
        doneOrCancelLayout = findViewById(R.id.done_or_cancel);
        selectedKindLayout = findViewById(R.id.selected_kind_ll);

        bodyRect = new Rect();
        waistRect = new Rect();

        Intent intent = getIntent();
        if (intent != null) {
            // The picture to edit and the default save path come from the extras that launch sets.
            inputPath = intent.getStringExtra("input_path");
            outputPath = intent.getStringExtra("output_path");
            String path = inputPath;
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            // Decoding runs off the UI thread. LoadImageTask.onPostExecute later hands the bitmap
            // to photoView and sizes the overlays.
            loadTask = new LoadImageTask();
            loadTask.execute(path);
            photoView.setOutPutPath(outputPath);
        }

        // The four overlay views stay hidden until their mode is chosen. Each one gets photoView
        // so it can read the image transform.
        slimerWaistView.setVisibility(View.INVISIBLE);
        plumpBreastView.setVisibility(View.INVISIBLE);
        adjustLegView.setVisibility(View.INVISIBLE);
        muscleView.setVisibility(View.INVISIBLE);
        slimerWaistView.setmPhotoSurfaceView(photoView);
        plumpBreastView.setmPhotoSurfaceView(photoView);
        adjustLegView.setmPhotoSurfaceView(photoView);
        muscleView.setmPhotoSurfaceView(photoView);

        // Progress 0..100 maps to a reshape strength of 0..0.1; for example, 40 gives 0.04. The
        // frame is copied from slimerWaistView on every move, so the area follows wherever the
        // user left it. Setting the progress from code reports fromUser false and does not
        // reshape.
        slimBodySeekBar.setMax(100);
        slimBodySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    bodyRect.left = slimerWaistView.waistRect.left;
                    bodyRect.top = slimerWaistView.waistRect.top;
                    bodyRect.right = slimerWaistView.waistRect.right;
                    bodyRect.bottom = slimerWaistView.waistRect.bottom;

                    photoView.reshape(bodyRect, 0.001F * progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Hiding the frame and making undo/redo transparent keeps the image clear while
                // dragging; the release handler restores both.
                slimerWaistView.setVisibility(View.INVISIBLE);
                lastButton.setAlpha(0.0F);
                nextButton.setAlpha(0.0F);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                compareButton.setVisibility(View.VISIBLE);
                slimerWaistView.setVisibility(View.VISIBLE);
                // The first release after a reset stores a new snapshot. Later releases overwrite
                // that snapshot, so the whole adjustment is one undo step.
                if (!slimBodyChanged) {
                    photoView.pushHistory();
                    slimBodyChanged = true;
                } else {
                    photoView.updateHistory();
                }
                updateNavButtons();
            }
        });

        // Progress 0..500 becomes strength 0..5, and then factor (2*strength+5)/10, which runs
        // from 0.5 to 1.5. For example, 250 gives strength 2.5 and factor 1.0.
        plumpSeekBar.setMax(500);
        plumpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    PhotoSurfaceView view = photoView;
                    float centreX = plumpBreastView.centreX;
                    float centreY = plumpBreastView.centreY;
                    float radius = plumpBreastView.getRadius();
                    float strength = 0.01F * progress;
                    // Each move starts from previewBase rather than from the last result. The
                    // bulge therefore depends only on the current progress and does not build up
                    // as the thumb moves back and forth.
                    System.arraycopy(view.previewBase, 0, view.plumpPoints, 0, view.plumpPoints.length);
                    // 把圆心从屏幕坐标换算到图片坐标
                    view.touchPoint[0] = centreX;
                    view.touchPoint[1] = centreY;
                    // Resetting first matters because invert leaves its target untouched when
                    // imageMatrix cannot be inverted; mapping then goes through identity instead
                    // of a stale inverse.
                    view.invertedMatrix.reset();
                    view.imageMatrix.invert(view.invertedMatrix);
                    view.invertedMatrix.mapPoints(view.touchPoint);
                    view.imageMatrix.getValues(view.matrixValues);
                    // Dividing the screen radius by the x scale converts it to bitmap pixels; for
                    // example, a 160 px circle on an image shown at 0.5 covers 320 bitmap px.
                    float imageRadius = radius / view.matrixValues[Matrix.MSCALE_X];
                    // The circle's bounding box, clamped to the bitmap, lets most grid points be
                    // skipped with two range tests before any distance is computed. Left and top
                    // stop at 0; right and bottom stop at width-1 and height-1.
                    int left = (int) (view.touchPoint[0] - imageRadius < 0.0F ? 0.0F : view.touchPoint[0] - imageRadius);
                    int top = (int) (view.touchPoint[1] - imageRadius < 0.0F ? 0.0F : view.touchPoint[1] - imageRadius);
                    int right = (int) (view.touchPoint[0] + imageRadius > view.bitmap.getWidth() ? view.bitmap.getWidth() - 1 : view.touchPoint[0] + imageRadius);
                    int bottom = (int) (view.touchPoint[1] + imageRadius > view.bitmap.getHeight() ? view.bitmap.getHeight() - 1 : view.touchPoint[1] + imageRadius);
                    float radiusSquared = imageRadius * imageRadius;
                    float factor = (strength * 2.0F + 5.0F) / 10.0F;
                    // 将圆内的网格点向外推，实现放大效果
                    for (int i = 0; i < view.pointCount * 2; i += 2) {
                        if (left <= view.plumpPoints[i] && view.plumpPoints[i] <= right) {
                            int j = i + 1;
                            if (top <= view.plumpPoints[j] && view.plumpPoints[j] <= bottom) {
                                float dx = view.plumpPoints[i] - view.touchPoint[0];
                                float dy = view.plumpPoints[j] - view.touchPoint[1];
                                float distanceSquared = dx * dx + dy * dy;
                                // Only points inside the circle move. Comparing squares avoids a
                                // square root for every other point in the box.
                                if (distanceSquared <= radiusSquared) {
                                    double distance = Math.sqrt(distanceSquared);
                                    double cos = dx / distance;
                                    double sin = dy / distance;
                                    double ratio = distance / imageRadius;
                                    double offset = ratio - 1.0;
                                    // With -factor the scale is 1 + factor*ratio*(ratio-1)^2. It
                                    // equals 1 at the centre and at the rim and is above 1 in
                                    // between, which pushes points outward. For imageRadius 100, a
                                    // point 50 away and factor 1: ratio is 0.5, the scale 1.125
                                    // and the new distance 56.25. The point therefore moves 6.25
                                    // px outward along its own direction.
                                    double newDistance = distance * (1.0 - offset * offset * ratio * -factor);
                                    // Adding 0.5 before the int cast rounds non-negative
                                    // coordinates to the nearest whole pixel.
                                    view.plumpPoints[i] = (int) (cos * newDistance + view.touchPoint[0] + 0.5);
                                    view.plumpPoints[j] = (int) (newDistance * sin + view.touchPoint[1] + 0.5);
                                }
                            }
                        }
                    }
                    // The result becomes the drawn mesh. plumpPoints itself is rebuilt from
                    // previewBase on the next move.
                    System.arraycopy(view.plumpPoints, 0, view.meshPoints, 0, view.meshPoints.length);
                    view.drawMesh();
                    view.hasChanged = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                plumpBreastView.setVisibility(View.INVISIBLE);
                lastButton.setAlpha(0.0F);
                nextButton.setAlpha(0.0F);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                compareButton.setVisibility(View.VISIBLE);
                plumpBreastView.setVisibility(View.VISIBLE);
                // The first release also records the circle centre through addPoint, so the centre
                // list gains an entry alongside the new snapshot. Later releases only update the
                // snapshot.
                if (!plumpChanged) {
                    addPoint(plumpBreastView.getCentrePoint());
                    photoView.pushHistory();
                    plumpChanged = true;
                } else {
                    photoView.updateHistory();
                }
                updateNavButtons();
            }
        });

        // The radius is progress + 60, so the range is 60..270 screen px. The listener is attached
        // after setProgress(80), so that starting value does not call setRadius.
        circleSizeSeekBar.setMax(210);
        circleSizeSeekBar.setProgress(80);
        circleSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                plumpBreastView.setRadius(progress + 60);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastButton.setAlpha(0.0F);
                nextButton.setAlpha(0.0F);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the button alpha is restored here; resizing the circle neither warps the
                // image nor touches the history.
                updateNavButtons();
            }
        });

        // Progress 0..200 gives a stretch strength of 0..0.2; for example, 100 gives 0.1.
        strengthSeekBar.setMax(200);
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only the vertical extent is copied because the stretch below reads nothing
                    // but the rect's centre y.
                    waistRect.top = adjustLegView.selectedRect.top;
                    waistRect.bottom = adjustLegView.selectedRect.bottom;

                    PhotoSurfaceView view = photoView;
                    Rect rect = waistRect;
                    float strength = 0.001F * progress;
                    // Before any adjustment the stretch starts from the undeformed basePoints.
                    // Afterwards it starts from previewBase, which syncBases refreshes, so earlier
                    // edits stay under the new stretch.
                    if (!view.adjusted) {
                        System.arraycopy(view.basePoints, 0, view.warpedPoints, 0, view.warpedPoints.length);
                    } else {
                        System.arraycopy(view.previewBase, 0, view.warpedPoints, 0, view.warpedPoints.length);
                    }
                    view.imageMatrix.getValues(view.matrixValues);
                    // The selection centre's screen y becomes bitmap y by removing the y
                    // translation and dividing by the x scale, the same scale this file uses for
                    // both axes elsewhere.
                    float centreY = (rect.centerY() - view.matrixValues[Matrix.MTRANS_Y]) / view.matrixValues[Matrix.MSCALE_X];
                    float height = view.bitmap.getHeight();
                    // 以选区中心为基准纵向拉伸网格点，离中心越近拉伸越强
                    for (int i = 0; i < view.pointCount * 2; i += 2) {
                        int j = i + 1;
                        float offset = view.warpedPoints[j] - centreY;
                        double weight = (height - Math.abs(offset)) / height;
                        view.warpedPoints[j] = (float) (view.warpedPoints[j] + weight * offset * strength);
                    }
                    System.arraycopy(view.warpedPoints, 0, view.meshPoints, 0, view.meshPoints.length);
                    view.drawMesh();
                    // Marks the drawn mesh as a live preview; the release handler then records it
                    // in the history.
                    view.previewing = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjustLegView.setVisibility(View.INVISIBLE);
                lastButton.setAlpha(0.0F);
                nextButton.setAlpha(0.0F);
                // Zeroes the waist slider when a leg drag starts, so the two sliders never both
                // show a value for one snapshot. After a waist change the drag starts from the
                // current mesh.
                if (waistChanged) {
                    photoView.syncBases();
                }
                waistSeekBar.setProgress(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                compareButton.setVisibility(View.VISIBLE);
                adjustLegView.setVisibility(View.VISIBLE);
                // The first leg release pushes a snapshot and clears waistChanged. A following
                // waist drag then pushes its own snapshot instead of overwriting this one.
                if (!legChanged) {
                    photoView.pushHistory();
                    legChanged = true;
                    waistChanged = false;
                } else {
                    photoView.updateHistory();
                }
                updateNavButtons();
            }
        });

        // Progress 0..100 gives a reshape strength of 0..0.1 over the full rect selected in
        // adjustLegView.
        waistSeekBar.setMax(100);
        waistSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    waistRect.left = adjustLegView.selectedRect.left;
                    waistRect.top = adjustLegView.selectedRect.top;
                    waistRect.right = adjustLegView.selectedRect.right;
                    waistRect.bottom = adjustLegView.selectedRect.bottom;

                    photoView.reshape(waistRect, 0.001F * progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjustLegView.setVisibility(View.INVISIBLE);
                lastButton.setAlpha(0.0F);
                nextButton.setAlpha(0.0F);
                // After a leg change the waist drag starts from the current mesh. Zeroing the leg
                // slider from code reports fromUser false, so it does not warp.
                if (legChanged) {
                    photoView.syncBases();
                }
                strengthSeekBar.setProgress(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                compareButton.setVisibility(View.VISIBLE);
                adjustLegView.setVisibility(View.VISIBLE);
                // Mirrors the leg release: the first waist release pushes a snapshot and clears
                // legChanged, so the next leg drag starts its own undo step.
                if (!waistChanged) {
                    photoView.pushHistory();
                    waistChanged = true;
                    legChanged = false;
                } else {
                    photoView.updateHistory();
                }
                updateNavButtons();
            }
        });

        // Each effect panel switches the screen into its mode. The top bar, back, save and compare
        // area hide, only that effect's controls and overlay view show, mode is set, and the
        // undo/redo alpha is refreshed.
        slimBodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topBar.setVisibility(View.GONE);
                lastButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                compareView.setVisibility(View.GONE);
                selectedKindLayout.setVisibility(View.GONE);
                slimerWaistLayout.setVisibility(View.VISIBLE);
                plumpBreastLayout.setVisibility(View.GONE);
                longLegLayout.setVisibility(View.GONE);
                tattooMuscleLayout.setVisibility(View.GONE);
                mode = 1;
                doneOrCancelLayout.setVisibility(View.VISIBLE);
                selectedKindText.setText(R.string.small_waist);
                slimerWaistView.setVisibility(View.VISIBLE);
                plumpBreastView.setVisibility(View.GONE);
                adjustLegView.setVisibility(View.GONE);
                muscleView.setVisibility(View.GONE);
                updateNavButtons();
            }
        });

        plumpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topBar.setVisibility(View.GONE);
                lastButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                compareView.setVisibility(View.GONE);
                selectedKindLayout.setVisibility(View.GONE);
                slimerWaistLayout.setVisibility(View.GONE);
                plumpBreastLayout.setVisibility(View.VISIBLE);
                longLegLayout.setVisibility(View.GONE);
                tattooMuscleLayout.setVisibility(View.GONE);
                mode = 2;
                doneOrCancelLayout.setVisibility(View.VISIBLE);
                selectedKindText.setText(R.string.large_chest);
                slimerWaistView.setVisibility(View.GONE);
                plumpBreastView.setVisibility(View.VISIBLE);
                adjustLegView.setVisibility(View.GONE);
                muscleView.setVisibility(View.GONE);
                updateNavButtons();
            }
        });

        longerLegLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topBar.setVisibility(View.GONE);
                lastButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                compareView.setVisibility(View.GONE);
                selectedKindLayout.setVisibility(View.GONE);
                slimerWaistLayout.setVisibility(View.GONE);
                plumpBreastLayout.setVisibility(View.GONE);
                longLegLayout.setVisibility(View.VISIBLE);
                tattooMuscleLayout.setVisibility(View.GONE);
                mode = 3;
                doneOrCancelLayout.setVisibility(View.VISIBLE);
                selectedKindText.setText(R.string.long_legs);
                slimerWaistView.setVisibility(View.GONE);
                plumpBreastView.setVisibility(View.GONE);
                adjustLegView.setVisibility(View.VISIBLE);
                muscleView.setVisibility(View.GONE);
                updateNavButtons();
            }
        });

        // The tattoo panel sets mode 4 and then clicks the skeleton tab, so a list of items is
        // loaded straight away. muscleView itself stays hidden at this point.
        tattooLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topBar.setVisibility(View.GONE);
                backButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                compareView.setVisibility(View.GONE);
                selectedKindLayout.setVisibility(View.GONE);
                slimerWaistLayout.setVisibility(View.GONE);
                plumpBreastLayout.setVisibility(View.GONE);
                longLegLayout.setVisibility(View.GONE);
                tattooMuscleLayout.setVisibility(View.VISIBLE);
                mode = 4;
                doneOrCancelLayout.setVisibility(View.VISIBLE);
                selectedKindText.setText(R.string.tattoos);
                slimerWaistView.setVisibility(View.GONE);
                plumpBreastView.setVisibility(View.GONE);
                adjustLegView.setVisibility(View.GONE);
                muscleView.setVisibility(View.GONE);
                tattoosSkeleton.performClick();
            }
        });

        tattoosSkeleton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab builds a new horizontal list and adapter for its category index (0 to 3
                // across the four tabs). It wires the adapter to muscleView, the compare button,
                // the list and the waist listener, then colours its own label while the other
                // three turn white.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AdjustLegActivity.this, 0, false);
                muscleList.setLayoutManager(layoutManager);
                muscleAdapter = new MuscleSelectAdapter(AdjustLegActivity.this, 0);
                muscleAdapter.abdominalView = muscleView;
                muscleAdapter.confirmButton = compareButton;
                muscleAdapter.recyclerView = muscleList;
                muscleAdapter.listener = waistChangeListener;
                muscleList.setAdapter(muscleAdapter);
                skeletonText.setTextColor(0xFFF7B935);
                constellationText.setTextColor(0xFFFFFFFF);
                gorgeousText.setTextColor(0xFFFFFFFF);
                absText.setTextColor(0xFFFFFFFF);
            }
        });

        tattoosConstellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AdjustLegActivity.this, 0, false);
                muscleList.setLayoutManager(layoutManager);
                muscleAdapter = new MuscleSelectAdapter(AdjustLegActivity.this, 1);
                muscleAdapter.abdominalView = muscleView;
                muscleAdapter.confirmButton = compareButton;
                muscleAdapter.recyclerView = muscleList;
                muscleAdapter.listener = waistChangeListener;
                muscleList.setAdapter(muscleAdapter);
                skeletonText.setTextColor(0xFFFFFFFF);
                constellationText.setTextColor(0xFFF7B935);
                gorgeousText.setTextColor(0xFFFFFFFF);
                absText.setTextColor(0xFFFFFFFF);
            }
        });

        tattoosGorgeous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AdjustLegActivity.this, 0, false);
                muscleList.setLayoutManager(layoutManager);
                muscleAdapter = new MuscleSelectAdapter(AdjustLegActivity.this, 2);
                muscleAdapter.abdominalView = muscleView;
                muscleAdapter.confirmButton = compareButton;
                muscleAdapter.recyclerView = muscleList;
                muscleAdapter.listener = waistChangeListener;
                muscleList.setAdapter(muscleAdapter);
                skeletonText.setTextColor(0xFFFFFFFF);
                constellationText.setTextColor(0xFFFFFFFF);
                gorgeousText.setTextColor(0xFFF7B935);
                absText.setTextColor(0xFFFFFFFF);
            }
        });

        tattoosAbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AdjustLegActivity.this, 0, false);
                muscleList.setLayoutManager(layoutManager);
                muscleAdapter = new MuscleSelectAdapter(AdjustLegActivity.this, 3);
                muscleAdapter.abdominalView = muscleView;
                muscleAdapter.confirmButton = compareButton;
                muscleAdapter.recyclerView = muscleList;
                muscleAdapter.listener = waistChangeListener;
                muscleList.setAdapter(muscleAdapter);
                skeletonText.setTextColor(0xFFFFFFFF);
                constellationText.setTextColor(0xFFFFFFFF);
                gorgeousText.setTextColor(0xFFFFFFFF);
                absText.setTextColor(0xFFF7B935);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // photoView is reset and snapshotted before the current mesh is baked. The compare
                // button later draws the bitmap through the snapshotMesh array.
                photoView.reset(true);
                photoView.snapshotMesh();

                // In tattoo mode the warped image and the overlay are merged. The bitmap is drawn
                // through a 31x31-cell mesh (32x32 points) onto a new bitmap of the image size,
                // and the overlay is drawn on top. If muscleView has no bitmap or matrix, nothing
                // is baked, but the overlay is still cleared.
                if (mode == 4) {
                    PhotoSurfaceView tmp = photoView;
                    Bitmap bmp = muscleView.getmBitmap();
                    Matrix matrix = muscleView.getmMatrix();
                    if (bmp != null && matrix != null) {
                        Bitmap result = Bitmap.createBitmap(tmp.bitmapWidth, tmp.bitmapHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(result);
                        canvas.drawBitmapMesh(tmp.bitmap, 31, 31, tmp.meshPoints, 0, null, 0, null);
                        tmp.imageMatrix.getValues(tmp.matrixValues);
                        // The overlay matrix places the overlay in screen space. Removing the
                        // image translation and then dividing out the image scale brings it into
                        // bitmap coordinates.
                        matrix.postTranslate(-tmp.matrixValues[Matrix.MTRANS_X], -tmp.matrixValues[Matrix.MTRANS_Y]);
                        matrix.postScale(1.0F / tmp.matrixValues[Matrix.MSCALE_X], 1.0F / tmp.matrixValues[Matrix.MSCALE_X]);
                        canvas.drawBitmap(bmp, matrix, null);
                        // Once the warp is in the pixels, the mesh goes back to the even grid;
                        // otherwise the new bitmap would be warped a second time.
                        System.arraycopy(tmp.basePoints, 0, tmp.meshPoints, 0, tmp.basePoints.length);
                        tmp.setBitmap(result, false);
                    }
                    muscleView.clear();
                } else {
                    // Outside tattoo mode only the warped mesh is baked, in the same way.
                    PhotoSurfaceView tmp2 = photoView;
                    Bitmap result2 = Bitmap.createBitmap(tmp2.bitmapWidth, tmp2.bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result2);
                    canvas.drawBitmapMesh(tmp2.bitmap, 31, 31, tmp2.meshPoints, 0, null, 0, null);
                    System.arraycopy(tmp2.basePoints, 0, tmp2.meshPoints, 0, tmp2.basePoints.length);
                    tmp2.setBitmap(result2, false);
                }
                // The history starts again from the baked bitmap's grid, so undo cannot bring
                // back the warp it already holds.
                photoView.reset(true);
                resetEditor();
                // The confirmed image is what the compare area shows on release and what the back
                // paths write out.
                resultBitmap = photoView.getSaveBitmap();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel drops an unapplied tattoo overlay; revertToStart then leaves the mode and
                // resets photoView without baking.
                if (mode == 4) {
                    muscleView.clear();
                }
                revertToStart();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The confirmed image is written as a quality-100 JPEG named bodyshape.jpg in
                    // the app's files directory, and its path is stored in default preferences
                    // under body_shape_result_file_path. Any exception is swallowed, so the screen
                    // still closes.
                    Bitmap finalBitmap = Bitmap.createBitmap(resultBitmap);
                    File imagePath = new File(getFilesDir(), "bodyshape.jpg");
                    FileOutputStream outputStream = new FileOutputStream(imagePath);
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    PreferenceManager.getDefaultSharedPreferences(AdjustLegActivity.this).edit().putString("body_shape_result_file_path", imagePath.getAbsolutePath()).apply();
                    outputStream.flush();
                    outputStream.close();
                }  catch (Exception ignored) {
                }
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save path is rebuilt on each press. A device check and a chain of
                // package-name checks each pick a DCIM subfolder and an IMG_ name with the
                // timestamp and .jpg. If none match, the path from the intent stays.
                originalBitmap = photoView.getSaveBitmap();
                if (AppHelper.isXiaomiDevice()) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = file.getPath();
                } else if (PackageNames.isOneS20Camera(getPackageName())) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = file.getPath();
                } else if (PackageNames.isIosCamera(getPackageName())) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = file.getPath();
                } else if (PackageNames.isMiCamera(getPackageName())) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = file.getPath();
                } else if (PackageNames.isOneS10Camera(getPackageName())) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = file.getPath();
                } else if (PackageNames.isS20Camera(getPackageName())) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = file.getPath();
                } else if (PackageNames.isVelsaRexCamera(getPackageName())) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = file.getPath();
                } else if (PackageNames.isMixCamera(getPackageName())) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = file.getPath();
                } else if (PackageNames.isOneHwCamera(getPackageName())) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = file.getPath();
                } else if (PackageNames.isPhotoEditor(getPackageName())) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                    outputPath = file.getPath();
                }
                // Nothing happens when photoView gives no bitmap to save.
                if (originalBitmap != null) {
                    // The default of true shows the dialog. Once the choice is remembered, the
                    // stored quality and format are reused; if either one is missing, the dialog
                    // is shown anyway.
                    if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adjustbody_save_dialog_need_show", true)) {
                        String qualityOption = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("adjustbody_save_quality_without_show_save_dialog", null);
                        String formatOption = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("adjustbody_save_format_without_show_save_dialog", null);
                        if (qualityOption == null || formatOption == null) {
                            showSaveDialog();
                            return;
                        }
                        ArrayList<Resolution> resolutions = ResolutionPicker.buildResolutionOptions(getResources(), originalBitmap.getWidth(), originalBitmap.getHeight());
                        // The dialog is built with the remembered choices. When it exposes a
                        // confirm button, that button is clicked at once, so saving runs without
                        // the dialog appearing.
                        SaveDialog saveDialog = new SaveDialog(AdjustLegActivity.this, qualityOption, formatOption, outputPath, resolutions, new SaveCallback() {
                            @Override
                            public void onSave(SaveConfig option, boolean dontShowAgain) {
                                // When the second argument is false, the dialog preference is
                                // switched off and the chosen quality label and format are stored
                                // for the next save.
                                if (!dontShowAgain) {
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("adjustbody_save_dialog_need_show", false).apply();
                                    String qualityLabel = ResolutionPicker.getSaveOptionLabel(option);
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("adjustbody_save_quality_without_show_save_dialog", qualityLabel).putString("adjustbody_save_format_without_show_save_dialog", option.format).apply();
                                }
                                saveOption = option;
                                // The bitmap is scaled to the chosen resolution before saving; if
                                // scaling fails, an error toast is shown and nothing is written.
                                if (!scaleToSaveSize()) {
                                    ToastUtil.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Any previous save task is asked to cancel before a new one
                                // starts with the scaled bitmap.
                                if (saveTask != null) {
                                    saveTask.cancel(true);
                                }
                                saveTask = new SaveImageTask();
                                saveTask.execute(originalBitmap);
                            }

                            @Override
                            public void onError() {
                                ToastUtil.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        });
                        if (saveDialog.confirmButton != null) {
                            saveDialog.confirmButton.performClick();
                        } else {
                            saveDialog.show();
                        }
                    } else {
                        showSaveDialog();
                    }
                }
            }
        });

        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo first moves the newest circle centre to the redo list and places the circle
                // at the centre that is now last. Index 0, the first centre, is never removed
                // here.
                if (points.size() > 0) {
                    Point centrePoint = null;
                    if (pointIndex > 0) {
                        redoPoints.add(points.get(pointIndex));
                        points.remove(pointIndex);
                        pointIndex--;
                        centrePoint = points.get(points.size() - 1);
                    }
                    plumpBreastView.setCentrePoint(centrePoint);
                }
                // 回退到上一个网格快照
                PhotoSurfaceView surfaceView = photoView;
                // Undo of the mesh moves the current snapshot to redoStates, copies the one before
                // it into meshPoints and draws it. syncBases makes later slider moves start from
                // the restored mesh. historyIndex 0 is the first snapshot, so it cannot be undone.
                if (surfaceView.historyIndex > 0) {
                    surfaceView.redoStates.add(surfaceView.historyStates.get(surfaceView.historyIndex));
                    surfaceView.historyStates.remove(surfaceView.historyIndex);
                    System.arraycopy(surfaceView.historyStates.get(surfaceView.historyIndex - 1), 0, surfaceView.meshPoints, 0, surfaceView.meshPoints.length);
                    surfaceView.historyIndex--;
                    surfaceView.drawMesh();
                    surfaceView.previewing = true;
                    surfaceView.adjusted = true;
                    surfaceView.syncBases();
                }
                // The sliders are zeroed and their flags cleared because their values no longer
                // describe the restored mesh. Setting progress from code does not warp.
                updateNavButtons();
                resetSlimBody();
                resetPlump();
                resetLegs();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redo restores the last undone centre, if there is one, and then photoView redoes
                // its own history step.
                if (redoPoints.size() > 0) {
                    plumpBreastView.setCentrePoint(redoAndGet());
                }
                photoView.redo();
                updateNavButtons();
                resetLegs();
                resetSlimBody();
                resetPlump();
            }
        });

        // Whenever photoView reports a new displayed size and x offset, all four overlays are laid
        // out again against the image.
        photoView.setLineLimitInterface(new PhotoSurfaceView.LineLimitListener() {
            @Override
            public void onLimitChanged(int width, float scale, int dx) {
                adjustLegView.setOffsetAndMargin(width * scale, dx);
                slimerWaistView.updateWaist(width * scale, dx);
                plumpBreastView.configure(width * scale, dx);
                muscleView.setOffsetAndMargin(width * scale, dx);
            }
        });

        // Touching the leg frame starts a new adjustment: the leg sliders and flags reset, and
        // syncBases makes the current mesh the base for the next stretch.
        adjustLegView.setSeekBarController(new AdjustLegView.SeekBarController() {
            @Override
            public void onTouchStart() {
                // 重置长腿的SeekBar
                resetLegs();
                photoView.previewing = true;
                photoView.adjusted = true;
                photoView.syncBases();
            }
        });

        waistChangeListener = new SlimerWaistView.WaistChangeListener() {
            @Override
            public void onWaistChanged() {
                // 重置瘦身的SeekBar
                resetSlimBody();
                photoView.previewing = true;
                photoView.adjusted = true;
                photoView.syncBases();
            }
        };
        slimerWaistView.setSeekBarController(waistChangeListener);

        // Dragging the circle zeroes its slider and rebases the mesh. Each new centre reported by
        // the view is recorded with addPoint for undo.
        plumpBreastView.setSeekBarController(new PlumpBreastView.SeekBarController() {
            @Override
            public void onDragStart() {
                resetPlump();
                photoView.syncBases();
            }

            @Override
            public void onCentreChanged(Point point) {
                addPoint(point);
            }
        });

        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Pressing shows a fresh copy of the
                // loaded image, and releasing shows the last confirmed result. Returning true
                // claims the gesture, so the release reaches this listener.
                switch (motionEvent.getAction()) {
                    case 0:
                        if (photoView != null && backupBitmap != null) {
                            photoView.setBitmap(Bitmap.createBitmap(backupBitmap), false);
                            break;
                        }
                        break;
                    case 1:
                        if (photoView != null && resultBitmap != null) {
                            photoView.setBitmap(resultBitmap, false);
                            break;
                        }
                        break;
                }
                return true;
            }
        });
        // The centre lists are created here; the listeners above only fire after onCreate returns,
        // by which time both lists exist.
        points = new ArrayList<>();
        redoPoints = new ArrayList<>();
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case 0: {
                        // 绘制未变形的网格
                        PhotoSurfaceView surfaceView = photoView;
                        // Pressing draws straight onto the surface: fill black, apply the image
                        // transform, then draw the bitmap through snapshotMesh. lockCanvas can
                        // return null, so drawing and unlockCanvasAndPost are both guarded, and
                        // any exception while drawing is swallowed.
                        surfaceView.canvas = surfaceView.holder.lockCanvas();
                        try {
                            if (surfaceView.canvas != null) {
                                surfaceView.canvas.drawColor(Color.rgb(0, 0, 0));
                                surfaceView.canvas.concat(surfaceView.imageMatrix);
                                surfaceView.canvas.drawBitmapMesh(surfaceView.bitmap, 31, 31, surfaceView.snapshotMesh, 0, null, 0, null);
                            }
                        } catch (Exception ignored) {
                        } finally {
                            if (surfaceView.canvas != null) {
                                surfaceView.holder.unlockCanvasAndPost(surfaceView.canvas);
                            }
                        }
                        // The current mode's overlay is hidden while the button is pressed. On the
                        // main screen the unwarped sourceBitmap is drawn over what was just drawn.
                        if (mode == 1) {
                            slimerWaistView.setVisibility(View.INVISIBLE);
                        } else if (mode == 2) {
                            plumpBreastView.setVisibility(View.INVISIBLE);
                        } else if (mode == 3) {
                            adjustLegView.setVisibility(View.INVISIBLE);
                        } else if (mode == 4) {
                            muscleView.setVisibility(View.GONE);
                        } else if (mode == 0) {
                            // 绘制原图
                            PhotoSurfaceView originView = photoView;
                            originView.canvas = originView.holder.lockCanvas();
                            try {
                                if (originView.canvas != null) {
                                    originView.canvas.drawColor(Color.rgb(0, 0, 0));
                                    originView.canvas.drawBitmap(originView.sourceBitmap, originView.imageMatrix, null);
                                }
                            } catch (Exception ignored) {
                            } finally {
                                if (originView.canvas != null) {
                                    originView.holder.unlockCanvasAndPost(originView.canvas);
                                }
                            }
                        }
                        break;
                    }
                    case 1:
                        // Releasing redraws the current mesh and shows the mode's overlay again.
                        // Any other mode value hides all four overlays.
                        photoView.drawMesh();
                        if (mode == 1) {
                            slimerWaistView.setVisibility(View.VISIBLE);
                        } else if (mode == 2) {
                            plumpBreastView.setVisibility(View.VISIBLE);
                        } else if (mode == 3) {
                            adjustLegView.setVisibility(View.VISIBLE);
                        } else if (mode == 4) {
                            muscleView.setVisibility(View.VISIBLE);
                        } else if (mode == 0) {
                            photoView.drawMesh();
                        } else {
                            slimerWaistView.setVisibility(View.GONE);
                            plumpBreastView.setVisibility(View.GONE);
                            adjustLegView.setVisibility(View.GONE);
                            muscleView.setVisibility(View.GONE);
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Returns to the main screen with mode 0. It shows the top bar, back, save and the compare
     * area, hides every mode's controls and overlay, clears the tattoo selection and zeroes all
     * sliders. It also hides the undo, redo and compare buttons.
     */
    final void resetEditor() {
        topBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        compareView.setVisibility(View.VISIBLE);
        selectedKindLayout.setVisibility(View.VISIBLE);
        doneOrCancelLayout.setVisibility(View.GONE);
        slimerWaistLayout.setVisibility(View.GONE);
        plumpBreastLayout.setVisibility(View.GONE);
        longLegLayout.setVisibility(View.GONE);
        mode = 0;
        slimerWaistView.setVisibility(View.GONE);
        plumpBreastView.setVisibility(View.GONE);
        adjustLegView.setVisibility(View.GONE);
        muscleView.setVisibility(View.GONE);
        tattooMuscleLayout.setVisibility(View.GONE);

        if (muscleAdapter != null) {
            MuscleSelectAdapter muscleAdapter = this.muscleAdapter;
            muscleAdapter.selectedPosition = -1;
            muscleAdapter.notifyDataSetChanged();
        }

        resetSlimBody();
        resetPlump();
        resetLegs();
        lastButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        compareButton.setVisibility(View.GONE);
    }

    /**
     * When undo has left pointIndex short of the last recorded entry, the redo entries are dropped
     * first. Example: after three adds, index is 2 and count 3. One undo gives index 1 with one
     * redo entry. The next add clears it (count 2) and ends at index 2, count 3.
     */
    public final void addPoint(Point point) {
        if (pointIndex != pointCount - 1) {
            pointCount -= redoPoints.size();
            redoPoints.clear();
        }
        pointIndex++;
        pointCount++;
        points.add(point);
    }

    /**
     * Pops the newest redo entry and appends it to the points. pointCount stays as is because it
     * already counted redo entries. Returns null when there is nothing to redo.
     */
    private Point redoAndGet() {
        Point point = null;
        int size = redoPoints.size() - 1;
        if (size >= 0) {
            point = redoPoints.get(size);
            redoPoints.remove(size);
            pointIndex++;
            points.add(point);
        }
        return point;
    }

    /**
     * Setting progress from code reports fromUser false, so a reset never changes the image. Only
     * the cleared flag matters: it makes the next release push a new snapshot.
     */
    final void resetSlimBody() {
        slimBodySeekBar.setProgress(0);
        slimBodyChanged = false;
    }

    final void resetPlump() {
        plumpSeekBar.setProgress(0);
        plumpChanged = false;
    }

    final void resetLegs() {
        strengthSeekBar.setProgress(0);
        waistSeekBar.setProgress(0);
        legChanged = false;
        waistChanged = false;
    }

    /**
     * The first history entry is the starting state, so undo looks active only with more than one
     * entry, and redo with any redo entry. Only the alpha changes (1.0 or 0.3); the undo handler
     * does its own bounds check.
     */
    public final void updateNavButtons() {
        if (photoView.getLastListSize() > 1) {
            lastButton.setAlpha(1.0F);
        } else {
            lastButton.setAlpha(0.3F);
        }
        if (photoView.getNextListSize() > 0) {
            nextButton.setAlpha(1.0F);
        } else {
            nextButton.setAlpha(0.3F);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (mode > 0) {
            if (mode == 4) {
                muscleView.clear();
            }
            revertToStart();
        } else {
            try {
                Bitmap finalBitmap = Bitmap.createBitmap(resultBitmap);
                File imagePath = new File(getFilesDir(), "bodyshape.jpg");
                FileOutputStream outputStream = new FileOutputStream(imagePath);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("body_shape_result_file_path", imagePath.getAbsolutePath()).apply();
                outputStream.flush();
                outputStream.close();
            } catch (Exception ignored) {
            }
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        }
        return true;
    }

    /**
     * Leaves the mode and resets photoView without baking, then trims the centre list to its first
     * entry with index 0 and count 1. Any exception is swallowed, and the steps after it do not
     * run.
     */
    final void revertToStart() {
        try {
            resetEditor();
            PhotoSurfaceView photoView = this.photoView;
            photoView.reset(false);
            Point origin = points.get(0);
            points.clear();
            points.add(origin);
            redoPoints.clear();
            pointIndex = 0;
            pointCount = 1;
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing for a null or empty picture path. Otherwise it starts this screen with both
     * paths as extras and plays the entry animation.
     */
    public static void launch(Activity origin, String picPath, String outputPath) {
        if (TextUtils.isEmpty(picPath)) {
            return;
        }
        Intent intent = new Intent(origin, AdjustLegActivity.class);
        intent.setAction("null");
        intent.putExtra("input_path", picPath);
        intent.putExtra("output_path", outputPath);
        origin.startActivity(intent);
        origin.overridePendingTransition(R.anim.activity_in, 0);
    }

    /**
     * Any local broadcast with the action receiver_finish closes the screen with the exit
     * animation.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Shows the save dialog with Original quality and .jpg preselected. Confirming follows the
     * same path as the remembered-choice case: store the choice when the flag is false, scale,
     * then start SaveImageTask.
     */
    final void showSaveDialog() {
        ArrayList<Resolution> resolutions = ResolutionPicker.buildResolutionOptions(getResources(), originalBitmap.getWidth(), originalBitmap.getHeight());
        SaveDialog dialog = new SaveDialog(this, "Original", ".jpg", outputPath, resolutions, new SaveCallback() {
            @Override
            public void onSave(SaveConfig option, boolean dontShowAgain) {
                if (!dontShowAgain) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("adjustbody_save_dialog_need_show", false).apply();
                    String qualityLabel = ResolutionPicker.getSaveOptionLabel(option);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("adjustbody_save_quality_without_show_save_dialog", qualityLabel).putString("adjustbody_save_format_without_show_save_dialog", option.format).apply();
                }
                saveOption = option;
                if (!scaleToSaveSize()) {
                    ToastUtil.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (saveTask != null) {
                    saveTask.cancel(true);
                }
                saveTask = new SaveImageTask();
                saveTask.execute(originalBitmap);
            }

            @Override
            public void onError() {
                ToastUtil.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Scales originalBitmap so its width equals the chosen resolution's width, applying the same
     * factor to the height to keep the aspect ratio. For example, 4000x3000 with width 2000 gives
     * scale 0.5 and 2000x1500. Returns false with no option, no resolution, or when the scaled
     * copy throws or runs out of memory; originalBitmap is replaced only on success.
     */
    final boolean scaleToSaveSize() {
        Matrix matrix;
        if (saveOption == null) {
            return false;
        }
        Resolution targetResolution = saveOption.resolution;
        if (targetResolution != null) {
            int targetWidth = targetResolution.width;
            try {
                int width = originalBitmap.getWidth();
                int height = originalBitmap.getHeight();
                float scale = (targetWidth * 1.0F) / width;
                matrix = new Matrix();
                matrix.postScale(scale, scale);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
                return true;
            } catch (Exception | OutOfMemoryError e2) {
                return false;
            }
        }
        return false;
    }

    /**
     * Writes a quality-100 JPEG, deleting any file already at the path and creating parent
     * folders. Returns false for a null or recycled bitmap or on any exception.
     */
    public static boolean saveJpeg(Bitmap bitmap, String savePath) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outputStream = null;
        try {
            FileUtils.createOrExistsDir(file.getParentFile());
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Same steps as saveJpeg, but the output is encoded as PNG.
     */
    public static boolean savePng(Bitmap bitmap, String savePath) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outputStream = null;
        try {
            FileUtils.createOrExistsDir(file.getParentFile());
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Shows a loading dialog and writes the bitmap on a worker thread. It then closes the dialog
     * and, 200 ms later, either opens the share screen on outputPath and starts a media scan of
     * it, or shows an error toast. saveOption is cleared either way, so the next save needs a new
     * choice.
     */
    final class SaveImageTask extends AsyncTask<Bitmap, Object, Boolean> {
        private Dialog progressDialog;

        private SaveImageTask() {
        }

        @Override
        protected Boolean doInBackground(Bitmap[] bitmaps) {
            return saveImage(bitmaps);
        }

        @Override
        protected void onPostExecute(final Boolean saved) {
            super.onPostExecute(saved);
            progressDialog.dismiss();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (saved) {
                        Intent shareIntent = new Intent(AdjustLegActivity.this, ShareActivity.class);
                        shareIntent.putExtra("enter_from_camera", false);
                        shareIntent.putExtra("extra_output", outputPath);
                        startActivity(shareIntent);
                        AdjustLegActivity.this.overridePendingTransition(R.anim.activity_in, 0);
                        new MediaStoreUtils.MediaScanClient(getApplicationContext(), outputPath);
                    } else {
                        ToastUtil.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                    saveOption = null;
                }
            }, 200L);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(AdjustLegActivity.this);
            progressDialog.show();
        }

        /**
         * Fails without an output path or a save option. From API 29 the bitmap goes to the media
         * store, with an IMG_ name and a DCIM subfolder chosen by the same checks as the save
         * button; outputPath is rebuilt to match for the share screen. Older versions write the
         * file directly. Formats other than .png and .jpg, and any exception, give false.
         */
        private Boolean saveImage(Bitmap[] bitmaps) {
            if (TextUtils.isEmpty(outputPath)) {
                return Boolean.FALSE;
            }
            if (saveOption == null) {
                return Boolean.FALSE;
            }
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    String suffix = ".jpg";
                    String saveDirName = null;
                    String fileName = null;
                    if (".png".equals(saveOption.format)) {
                        suffix = ".png";
                        if (AppHelper.isXiaomiDevice()) {
                            saveDirName = "Camera";
                            fileName = "IMG_" + dateFormat.format(new Date()) + suffix;
                            // Here outputPath only names the result for the share screen and scan;
                            // the actual write goes through MediaStoreUtils with fileName and
                            // saveDirName.
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                            return MediaStoreUtils.saveBitmapAsPng(AdjustLegActivity.this, bitmaps[0], fileName, saveDirName);
                        } else {
                            fileName = "IMG_" + dateFormat.format(new Date()) + suffix;
                            if (PackageNames.isOneS20Camera(getPackageName())) {
                                saveDirName = "one s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                            } else if (PackageNames.isIosCamera(getPackageName())) {
                                saveDirName = "os13 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                            } else if (PackageNames.isMiCamera(getPackageName())) {
                                saveDirName = "cool mi camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                            } else if (PackageNames.isOneS10Camera(getPackageName())) {
                                saveDirName = "one s10 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                            } else if (PackageNames.isS20Camera(getPackageName())) {
                                saveDirName = "s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                            } else if (PackageNames.isVelsaRexCamera(getPackageName())) {
                                saveDirName = "Wow Camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                            } else if (PackageNames.isMixCamera(getPackageName())) {
                                saveDirName = "mix camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                            } else if (PackageNames.isOneHwCamera(getPackageName())) {
                                saveDirName = "one hw camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                            } else if (PackageNames.isPhotoEditor(getPackageName())) {
                                saveDirName = "photo editor";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                            }
                            return MediaStoreUtils.saveBitmapAsPng(AdjustLegActivity.this, bitmaps[0], fileName, saveDirName);
                        }
                    } else {
                        if (".jpg".equals(saveOption.format)) {
                            if (AppHelper.isXiaomiDevice()) {
                                saveDirName = "Camera";
                                fileName = "IMG_" + dateFormat.format(new Date()) + suffix;
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                                return MediaStoreUtils.saveBitmapAsJpeg(AdjustLegActivity.this, bitmaps[0], fileName, saveDirName);
                            } else {
                                fileName = "IMG_" + dateFormat.format(new Date()) + suffix;
                                if (PackageNames.isOneS20Camera(getPackageName())) {
                                    saveDirName = "one s20 camera";
                                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                                } else if (PackageNames.isIosCamera(getPackageName())) {
                                    saveDirName = "os13 camera";
                                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                                } else if (PackageNames.isMiCamera(getPackageName())) {
                                    saveDirName = "cool mi camera";
                                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                                } else if (PackageNames.isOneS10Camera(getPackageName())) {
                                    saveDirName = "one s10 camera";
                                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                                } else if (PackageNames.isS20Camera(getPackageName())) {
                                    saveDirName = "s20 camera";
                                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                                } else if (PackageNames.isVelsaRexCamera(getPackageName())) {
                                    saveDirName = "Wow Camera";
                                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                                } else if (PackageNames.isMixCamera(getPackageName())) {
                                    saveDirName = "mix camera";
                                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                                } else if (PackageNames.isOneHwCamera(getPackageName())) {
                                    saveDirName = "one hw camera";
                                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                                } else if (PackageNames.isPhotoEditor(getPackageName())) {
                                    saveDirName = "photo editor";
                                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + suffix).getPath();
                                }
                                return MediaStoreUtils.saveBitmapAsJpeg(AdjustLegActivity.this, bitmaps[0], fileName, saveDirName);
                            }
                        }
                        // Any format other than .png and .jpg ends here with false.
                        return Boolean.FALSE;
                    }
                } else {
                    if (".png".equals(saveOption.format)) {
                        // The .jpg in the path becomes .png so the file name matches the format.
                        outputPath = outputPath.replace(".jpg", ".png");
                        return savePng(bitmaps[0], outputPath);
                    }
                    if (".jpg".equals(saveOption.format)) {
                        return saveJpeg(bitmaps[0], outputPath);
                    }
                    return Boolean.FALSE;
                }
            } catch (Exception ex) {
                return Boolean.FALSE;
            }
        }
    }

    /**
     * Decodes the picture on a worker thread and returns null when the file does not exist.
     */
    final class LoadImageTask extends AsyncTask<String, Object, Bitmap> {
        private LoadImageTask() {
        }

        @Override
        protected Bitmap doInBackground(String[] paths) {
            File file = new File(paths[0]);
            if (file.exists()) {
                // Paths containing the app's package name are decoded directly and turned upright
                // using their EXIF rotation. Other paths go through MediaStoreUtils from API 29
                // and are decoded the same direct way below it.
                if (file.getAbsolutePath().contains(getPackageName())) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    return AppHelper.rotateBitmap(AppHelper.getExifRotation(AdjustLegActivity.this, file.getAbsolutePath()), bitmap);
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    return MediaStoreUtils.loadBitmapFromPath(AdjustLegActivity.this, file.getAbsolutePath());
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    return AppHelper.rotateBitmap(AppHelper.getExifRotation(AdjustLegActivity.this, file.getAbsolutePath()), bitmap);
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Stops the spinner. On success it keeps a mutable backup for the compare area, hands
            // the bitmap to photoView, then sizes the overlays from the shown height and x offset.
            // A null result gives an error toast.
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            if (bitmap != null) {
                backupBitmap = Bitmap.createBitmap(bitmap.copy(bitmap.getConfig(), true));
                photoView.setBitmap(bitmap, true);
                // Posting defers the overlay setup until the message queue has handled what
                // setBitmap started, so the scale and offset read here belong to the new bitmap.
                photoView.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustLegView.setOffsetAndMargin(bitmap.getHeight() * photoView.getScale(), photoView.getDx());
                        slimerWaistView.updateWaist(bitmap.getHeight() * photoView.getScale(), photoView.getDx());
                        plumpBreastView.configure(bitmap.getHeight() * photoView.getScale(), photoView.getDx());
                        muscleView.setOffsetAndMargin(bitmap.getHeight() * photoView.getScale(), photoView.getDx());
                    }
                });
            } else {
                ToastUtil.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner runs until onPostExecute stops and hides it.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
    }
}
