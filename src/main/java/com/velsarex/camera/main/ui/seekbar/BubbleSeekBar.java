/*
 * Draws a horizontal seek bar and moves its value with touch. onMeasure sizes the height from the
 * dragging thumb, the section texts and the bubble; xOf maps a value to a pixel and moveTo maps a
 * touch back to a value, optionally snapped to a section. setProgress is the single point where
 * the value changes: it clamps, notifies the listener and redraws. onDraw paints the track, filled
 * part, section marks and texts, thumb and bubble in that order, so later items sit on top.
 */
package com.velsarex.camera.main.ui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar over min..max split into sectionCount sections, with optional section marks and
 * texts below the track, and a bubble over the thumb showing the value while it is dragged.
 * The public fields are its settings; after changing them call initConfigByPriority and
 * calculateRadiusOfBubble, then requestLayout.
 */
public class BubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(float progress);
    }

    /** Supplies the text shown under each section mark, by section index. */
    public interface BubbleTextProvider {
        SparseArray<String> getSectionTexts();
    }

    /**
     * initConfigByPriority keeps min below max and progress within them; everything that maps
     * values to pixels relies on that.
     */
    public float min;
    public float max;
    public float progress;
    public boolean isFloatType;
    public int trackSize;
    public int secondTrackSize;
    public int thumbRadius;
    public int thumbRadiusOnDragging;
    public int trackColor;
    public int secondTrackColor;
    public int thumbColor;
    /**
     * The number of equal steps between min and max; onDraw places sectionCount + 1 marks, one at
     * each step including both ends.
     */
    public int sectionCount;
    public boolean isShowSectionMark;
    /**
     * When set, a release snaps the value to the nearest section.
     */
    public boolean isAutoAdjustSectionMark;
    public boolean isShowSectionText;
    public int sectionTextSize;
    public int sectionTextColor;
    public int sectionTextPosition;
    /**
     * Only section indexes divisible by this get a text; 2 labels sections 0, 2, 4 and so on.
     */
    public int sectionTextInterval;
    public boolean isShowThumbText;
    public int thumbTextSize;
    public int thumbTextColor;
    public boolean isShowProgressInFloat;
    public long animDuration;
    /**
     * When false, a drag must start within thumbRadiusOnDragging of the thumb.
     */
    public boolean isTouchToSeek;
    /**
     * This and isSeekBySection snap the value to a section while dragging as well as on release.
     */
    public boolean isSeekStepSection;
    public boolean isSeekBySection;
    public int bubbleColor;
    public int bubbleTextSize;
    public int bubbleTextColor;
    public boolean isAlwaysShowBubble;
    public long alwaysShowBubbleDelay;
    public boolean isHideBubble;
    /**
     * Mirrors the value-to-position mapping so min is at the right end.
     */
    public boolean isRtl;
    public OnProgressChangedListener progressListener;
    /**
     * Created on first getConfigBuilder call and then reused.
     */
    public BubbleConfigBuilder configBuilder;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Section index to label; while empty, onDraw writes each section's value instead.
     */
    private SparseArray<String> sectionTexts = new SparseArray<>();
    /**
     * Set by calculateRadiusOfBubble; onMeasure, trackY and onDraw all read it, so it must be
     * recomputed after the text settings or range change.
     */
    private float bubbleRadius;
    /**
     * True between a touch down that is accepted and the following up or cancel; enlarges the
     * thumb and shows the bubble.
     */
    private boolean dragging;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and text sizes in sp, turned into pixels with these factors.
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        min = 0;
        max = 100;
        trackSize = Math.round(2 * density);
        secondTrackSize = Math.round(4 * density);
        thumbRadius = Math.round(6 * density);
        thumbRadiusOnDragging = Math.round(10 * density);
        trackColor = Color.GRAY;
        secondTrackColor = Color.WHITE;
        thumbColor = Color.WHITE;
        sectionCount = 10;
        sectionTextSize = Math.round(12 * scaled);
        sectionTextColor = Color.WHITE;
        sectionTextInterval = 1;
        thumbTextSize = sectionTextSize;
        thumbTextColor = Color.WHITE;
        animDuration = 200;
        isTouchToSeek = true;
        bubbleColor = Color.WHITE;
        bubbleTextSize = Math.round(14 * scaled);
        bubbleTextColor = Color.BLACK;
        // Normalising first matters because the bubble size is measured from the final min and
        // max.
        initConfigByPriority();
        calculateRadiusOfBubble();
    }

    /** Puts the settings in a consistent order: min below max, progress between them. */
    public void initConfigByPriority() {
        // Equal bounds would make max - min zero and divide by zero in xOf and moveTo, so max is
        // moved one above min.
        if (min == max) max = min + 1;
        if (min > max) {
            float swap = max;
            max = min;
            min = swap;
        }
        // Progress is clamped only after the bounds are fixed, so it lands inside the final range.
        progress = Math.max(min, Math.min(max, progress));
        if (secondTrackSize < trackSize) secondTrackSize = trackSize;
        // Each size is forced above the one before: trackSize 2 with secondTrackSize 1 gives
        // secondTrackSize 2, thumbRadius at most 2 becomes 4, and a dragging radius of at most 4
        // becomes 8.
        if (thumbRadius <= secondTrackSize) thumbRadius = secondTrackSize + 2;
        if (thumbRadiusOnDragging <= thumbRadius) thumbRadiusOnDragging = thumbRadius * 2;
        if (sectionCount <= 0) sectionCount = 10;
        if (sectionTextInterval <= 0) sectionTextInterval = 1;
    }

    /** Makes the bubble wide enough for the longest value it can show. */
    public void calculateRadiusOfBubble() {
        paint.setTextSize(bubbleTextSize);
        // Only the two ends are measured, as formatted for display: with integer display and range
        // 0..100 this compares "0" and "100", and the wider wins.
        float widest = Math.max(paint.measureText(format(min)), paint.measureText(format(max)));
        // Half the wider of text width and text size, plus half the text size as margin: text 100
        // px wide at size 40 gives 50 + 20 = 70.
        bubbleRadius = Math.max(widest, bubbleTextSize) / 2f + bubbleTextSize / 2f;
    }

    public BubbleConfigBuilder getConfigBuilder() {
        if (configBuilder == null) configBuilder = new BubbleConfigBuilder(this);
        return configBuilder;
    }

    public int getProgress() {
        // Rounds to the nearest whole value, so 2.5 becomes 3 and 2.4 becomes 2.
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped to the range, and the listener is told on every call, even when the value is
        // unchanged or set from code.
        this.progress = Math.max(min, Math.min(max, progress));
        if (progressListener != null) progressListener.onProgressChanged(getProgressFloat());
        invalidate();
    }

    public void setCustomSectionTextArray(BubbleTextProvider provider) {
        // An empty array sends onDraw back to numeric labels; in a non-empty one, missing indexes
        // get no label at all.
        sectionTexts = provider.getSectionTexts();
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the enlarged thumb, then two text sizes for the labels when shown, then the
        // bubble's diameter unless it is hidden.
        int height = thumbRadiusOnDragging * 2 + getPaddingTop() + getPaddingBottom();
        if (isShowSectionText) height += sectionTextSize * 2;
        if (!isHideBubble) height += Math.round(bubbleRadius * 2);
        // Width follows the parent's measure spec; only the height is computed from the settings.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float left() {
        // The track ends are inset by the dragging thumb radius so the enlarged thumb is never
        // clipped at either end.
        return getPaddingLeft() + thumbRadiusOnDragging;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadiusOnDragging;
    }

    private float trackY() {
        // The track sits below the bubble's space, so the bubble drawn above the thumb stays
        // inside the view.
        return getPaddingTop() + (isHideBubble ? 0 : bubbleRadius * 2) + thumbRadiusOnDragging;
    }

    private float xOf(float value) {
        // With range 0..100 and a track from 20 to 420, value 25 gives 20 + 400 * 0.25 = 120; in
        // right-to-left mode it gives 320.
        float fraction = (value - min) / (max - min);
        if (isRtl) fraction = 1 - fraction;
        return left() + (right() - left()) * fraction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = trackY();
        float thumbX = xOf(progress);
        paint.setStrokeWidth(trackSize);
        paint.setColor(trackColor);
        canvas.drawLine(left(), y, right(), y, paint);
        paint.setStrokeWidth(secondTrackSize);
        paint.setColor(secondTrackColor);
        // The filled part runs from the start edge to the thumb, which is the right end in
        // right-to-left mode.
        canvas.drawLine(isRtl ? right() : left(), y, thumbX, y, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sectionTextSize);
        for (int i = 0; i <= sectionCount; i++) {
            // Values step evenly through the range: with 0..100 and 10 sections, i = 3 gives 30.
            float x = xOf(min + (max - min) * i / sectionCount);
            if (isShowSectionMark) {
                paint.setColor(secondTrackColor);
                canvas.drawCircle(x, y, secondTrackSize, paint);
            }
            if (isShowSectionText && i % sectionTextInterval == 0) {
                // Custom labels replace numbers only when some were set; a null entry skips that
                // section.
                String text = sectionTexts.size() > 0 ? sectionTexts.get(i) : format(min + (max - min) * i / sectionCount);
                if (text != null) {
                    paint.setColor(sectionTextColor);
                    canvas.drawText(text, x, y + thumbRadiusOnDragging + sectionTextSize, paint);
                }
            }
        }
        paint.setColor(thumbColor);
        // The thumb grows to its dragging radius while a drag is in progress.
        canvas.drawCircle(thumbX, y, dragging ? thumbRadiusOnDragging : thumbRadius, paint);
        // The bubble shows while dragging, or always when isAlwaysShowBubble is set, but never
        // while isHideBubble is set.
        if ((dragging || isAlwaysShowBubble) && !isHideBubble) {
            paint.setColor(bubbleColor);
            canvas.drawCircle(thumbX, y - thumbRadiusOnDragging - bubbleRadius, bubbleRadius, paint);
            paint.setColor(bubbleTextColor);
            paint.setTextSize(bubbleTextSize);
            // The bubble is centred above the enlarged thumb; the baseline is lowered by a third
            // of the text size to bring the text near the circle's middle.
            canvas.drawText(format(progress), thumbX, y - thumbRadiusOnDragging - bubbleRadius + bubbleTextSize / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false refuses the whole gesture, so no moves or up follow for a touch
                // away from the thumb.
                if (!isTouchToSeek && Math.abs(event.getX() - xOf(progress)) > thumbRadiusOnDragging) return false;
                dragging = true;
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Snaps on release through setProgress, so the listener hears the snapped value as
                // well.
                if (isAutoAdjustSectionMark || isSeekStepSection || isSeekBySection) {
                    setProgress(nearestSection(progress));
                }
                // Needed even without snapping, since dragging is now false and the thumb must
                // shrink and the bubble hide.
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        // Touches beyond either end clamp to it: on a track from 20 to 420, x = 500 gives fraction
        // 1 and x = 120 gives 0.25.
        float fraction = Math.max(0, Math.min(1, (x - left()) / (right() - left())));
        if (isRtl) fraction = 1 - fraction;
        float value = min + (max - min) * fraction;
        // Every move goes through setProgress, so the listener fires on each move.
        setProgress(isSeekBySection || isSeekStepSection ? nearestSection(value) : value);
    }

    private float nearestSection(float value) {
        float step = (max - min) / sectionCount;
        // With range 0..100 and 10 sections the step is 10, so 37 becomes 0 + round(3.7) * 10 =
        // 40.
        return min + Math.round((value - min) / step) * step;
    }

    private String format(float value) {
        // Keeps one decimal in float mode, so 3.14159 becomes round(31.4159) / 10 = 3.1; otherwise
        // the value is rounded to a whole number, giving "3".
        return isFloatType || isShowProgressInFloat ? String.valueOf(Math.round(value * 10) / 10f) : String.valueOf(Math.round(value));
    }
}
