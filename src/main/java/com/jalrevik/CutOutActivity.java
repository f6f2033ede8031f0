/*
 * Builds the cut-out screen by handing its views to a DrawView, which does the drawing, and then
 * routes button clicks and seek bar changes to it. The photo is loaded synchronously in onCreate
 * and given to the DrawView only after the frame has been laid out. The DrawView's undo stack
 * holds the edited states in order, and after undo or redo currentBitmap is reset to its top, or
 * to the loaded photo when it is empty. Saving first stores the crop rectangle in CropRegion, then
 * starts CutOutSaveTask on the current bitmap.
 */
package com.jalrevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.media.MediaStoreUtils;
import com.base.common.toast.ToastUtil;

import java.util.ArrayList;

/**
 * Cut-out screen. The photo from CUTOUT_EXTRA_SOURCE is fitted into a DrawView that sits in a
 * gesture frame over a checkerboard. The tools are auto clear (lasso, then tap), manual erase,
 * repair and zoom; undo and redo step through DrawView's stacks, and save crops the result to
 * CropRegion and hands it to CutOutSaveTask.
 */
public class CutOutActivity extends AppCompatActivity implements View.OnClickListener {
    View contentLayout;
    DrawView drawView;
    SeekBar brushSizeBar;
    /**
     * Labels of auto clear, manual erase, repair and zoom, in that order; selectTool's labelIndex
     * indexes this array.
     */
    private TextView[] toolLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_out);
        this.contentLayout = findViewById(R.id.content_layout);
        this.contentLayout.setBackground(CheckerDrawable.create());
        this.drawView = findViewById(R.id.draw_view);
        this.drawView.activity = this;
        this.drawView.zoomView = findViewById(R.id.zoom_view);
        this.drawView.seekBar = findViewById(R.id.tolerance_bar);
        this.drawView.undoButton = findViewById(R.id.undo_button);
        this.drawView.redoButton = findViewById(R.id.redo_button);
        this.drawView.undoLabel = findViewById(R.id.undo_label);
        this.drawView.redoLabel = findViewById(R.id.redo_label);
        this.drawView.autoButton = findViewById(R.id.auto_button);
        this.drawView.autoLabel = findViewById(R.id.auto_label);
        this.drawView.loadingView = findViewById(R.id.cutout_loading);
        // Nothing to undo or redo yet, so both buttons start disabled.
        this.drawView.undoButton.setEnabled(false);
        this.drawView.redoButton.setEnabled(false);
        this.drawView.magnifierEnabled = true;
        this.brushSizeBar = findViewById(R.id.brush_size_bar);
        this.toolLabels = new TextView[]{findViewById(R.id.auto_clear_label), findViewById(R.id.manual_clear_label),
                findViewById(R.id.repair_clear_label), findViewById(R.id.zoom_label)};
        int[] clickable = {R.id.cutout_back, R.id.cutout_save, R.id.auto_clear, R.id.manual_clear, R.id.repair_clear,
                R.id.zoom, R.id.auto_button, R.id.undo_button, R.id.redo_button};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        this.drawView.seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        this.brushSizeBar.setOnSeekBarChangeListener(new SeekBarListener());
        // The listeners fire only on changes, so the bars' starting values are applied here once.
        this.drawView.setBrushSize(this.brushSizeBar.getProgress());
        DrawView.setTolerance(this.drawView.seekBar.getProgress());
        // Manual erase is the starting tool, with label 1 highlighted.
        selectTool(DrawView.DrawViewAction.MANUAL_CLEAR, 1);

        String source = getIntent().getStringExtra("CUTOUT_EXTRA_SOURCE");
        // A missing extra or a failed load both end the screen with an error toast; the return
        // keeps the layout task from being posted with a null bitmap.
        final Bitmap bitmap = source == null ? null : MediaStoreUtils.loadBitmapFromPath(this, source);
        if (bitmap == null) {
            ToastUtil.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Once the frame is laid out, the DrawView gets the photo's size fitted into it, and the
        // gesture frame centres it; its onSizeChanged then scales the bitmap to that size.
        this.contentLayout.post(new Runnable() {
            @Override
            public void run() {
                // Fit scale: a 4000x3000 photo in a 1080x1500 frame gives min(0.27, 0.5) = 0.27,
                // so the DrawView becomes 1080x810.
                float scale = Math.min((float) contentLayout.getWidth() / bitmap.getWidth(), (float) contentLayout.getHeight() / bitmap.getHeight());
                drawView.currentBitmap = bitmap;
                drawView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale)));
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cutout_back) {
            finish();
        } else if (id == R.id.cutout_save) {
            // Saving does nothing until the posted layout task has supplied a bitmap.
            if (this.drawView.currentBitmap != null) {
                // CropRegion is filled before the task starts because the task reads it instead of
                // taking it as an argument.
                CropRegion.bounds = cropBounds(this.drawView.currentBitmap);
                new CutOutSaveTask(this).execute(this.drawView.currentBitmap);
            }
        } else if (id == R.id.auto_clear) {
            selectTool(DrawView.DrawViewAction.AUTO_CLEAR, 0);
            // Choosing auto clear enables the lasso button and whitens its label; the other
            // branches here do not touch them.
            this.drawView.autoButton.setEnabled(true);
            this.drawView.autoLabel.setTextColor(0xffffffff);
        } else if (id == R.id.manual_clear) {
            selectTool(DrawView.DrawViewAction.MANUAL_CLEAR, 1);
        } else if (id == R.id.repair_clear) {
            selectTool(DrawView.DrawViewAction.REPAIR_CLEAR, 2);
        } else if (id == R.id.zoom) {
            selectTool(DrawView.DrawViewAction.ZOOM, 3);
            // Only the zoom branch turns on panning and zooming in the gesture frame's settings
            // here.
            this.drawView.zoomView.getController().getSettings().setPanEnabled(true).setZoomEnabled(true);
        } else if (id == R.id.auto_button) {
            // The next stroke draws a lasso; closing it greys this button again.
            this.drawView.autoDrawing = true;
        } else if (id == R.id.undo_button) {
            // Undo and redo are the same step with the stacks swapped.
            step(this.drawView.undoStack, this.drawView.redoStack);
        } else if (id == R.id.redo_button) {
            step(this.drawView.redoStack, this.drawView.undoStack);
        }
    }

    /**
     * Undo moves the newest state to the redo stack and shows the one before it, or the photo as
     * it was loaded when none is left; redo moves it back.
     */
    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        // Example: undo [A, B] with redo empty moves B across and shows A; a second undo moves A
        // and shows the loaded photo; redo then takes A back first.
        to.add(from.remove(from.size() - 1));
        ArrayList<Bitmap> undoStack = this.drawView.undoStack;
        // Whichever way the step went, the shown bitmap is read from the undo stack, so its top is
        // always the current state.
        this.drawView.currentBitmap = undoStack.isEmpty() ? this.drawView.originalBitmap : undoStack.get(undoStack.size() - 1);
        this.drawView.invalidate();
        // Buttons and labels follow the stacks: white when usable, grey when empty.
        boolean canUndo = !undoStack.isEmpty();
        boolean canRedo = !this.drawView.redoStack.isEmpty();
        this.drawView.undoButton.setEnabled(canUndo);
        this.drawView.undoLabel.setTextColor(canUndo ? 0xffffffff : 0xff4c4c4c);
        this.drawView.redoButton.setEnabled(canRedo);
        this.drawView.redoLabel.setTextColor(canRedo ? 0xffffffff : 0xff4c4c4c);
    }

    /** The tolerance bar shows in auto clear, the brush size bar in erase and repair. */
    private void selectTool(DrawView.DrawViewAction action, int labelIndex) {
        this.drawView.setAction(action);
        this.drawView.seekBar.setVisibility(action == DrawView.DrawViewAction.AUTO_CLEAR ? View.VISIBLE : View.GONE);
        this.brushSizeBar.setVisibility(action == DrawView.DrawViewAction.MANUAL_CLEAR || action == DrawView.DrawViewAction.REPAIR_CLEAR ? View.VISIBLE : View.GONE);
        for (int i = 0; i < this.toolLabels.length; i++) {
            // Only the chosen tool's label gets the highlight colour; the others go white.
            this.toolLabels[i].setTextColor(i == labelIndex ? 0xfff7b935 : 0xffffffff);
        }
    }

    /**
     * The whole bitmap, or with CUTOUT_EXTRA_CROP the box around its pixels that are not
     * transparent.
     */
    private RectF cropBounds(Bitmap bitmap) {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Without the crop extra the rectangle is the whole bitmap, in its own pixels.
        if (!getIntent().getBooleanExtra("CUTOUT_EXTRA_CROP", false)) {
            return bounds;
        }
        RectF subject = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    if (subject == null) {
                        subject = new RectF(x, y, x + 1, y + 1);
                    }
                    // Each non-transparent pixel widens the box with exclusive right and bottom
                    // edges: pixels at (2, 3) and (5, 7) give (2, 3, 6, 8).
                    subject.union(x, y, x + 1, y + 1);
                }
            }
        }
        // A fully transparent bitmap falls back to the whole area.
        return subject == null ? bounds : subject;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissMagnifier and cancelFlood are called as the screen is destroyed, including after
        // an early finish in onCreate.
        if (this.drawView != null) {
            this.drawView.dismissMagnifier();
            this.drawView.cancelFlood();
        }
    }

    /** Draws the view as it is shown into a new bitmap of its size. */
    static Bitmap getViewBitmap(View view) {
        // The view must already have a non-zero size: createBitmap throws for a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * One class serves both bars and tells them apart by comparing with brushSizeBar.
     */
    private final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == brushSizeBar) {
                drawView.setBrushSize(progress);
            } else {
                // setTolerance is a static call on DrawView, not a call on this view.
                DrawView.setTolerance(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
