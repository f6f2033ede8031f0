/*
 * Lays tags out as children and tracks which one is being edited. currentTag is the selected tag
 * and is cleared by every resetSelection. topTag keeps the last tag added or touched and survives
 * deselection, so setTagText can still reach it. One TagTouchListener is shared by all tags: a
 * touch down selects a tag and raises it, and moves drag it. drawTags renders every child onto a
 * canvas through its own transform followed by the caller's matrix.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.TagTextEditFragment;
import com.brinelin.imageeditlibrary.editimage.util.BitmapUtils;

/**
 * Holds the tags laid over the image. A tap on a tag makes it the current one, whose text, colour
 * and font the tag editor changes; a drag moves it.
 */
public class TagStickerView extends FrameLayout {
    public Context context;
    public TagTextEditFragment controller;
    public EditText editText;
    public TextWatcher textWatcher;
    public boolean showInputText;
    /**
     * Only the text colour and font setters require it. They do nothing while it is null.
     */
    public Tag currentTag;
    public Tag topTag;
    /**
     * Raised by addTag only. Nothing here lowers it.
     */
    public int tagCount;
    public int tagWidth;
    public int tagHeight;
    public TagTouchListener tagTouchListener;

    public TagStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setController(TagTextEditFragment controller) {
        this.controller = controller;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setShowInputText(boolean showInputText) {
        this.showInputText = showInputText;
    }

    public Tag getCurrentTag() {
        return currentTag;
    }

    public Tag getTopTag() {
        return topTag;
    }

    public void setCurrentTag(Tag tag) {
        currentTag = tag;
    }

    /** Makes a tag just added the current and top one. */
    public void onTagAdded(Tag tag) {
        resetSelection();
        // Set after resetSelection, because resetSelection clears currentTag.
        currentTag = tag;
        topTag = tag;
        tag.setNeedDrawBorder(true);
    }

    /** Adds a text tag in the middle of the view. */
    public void addTag(String text) {
        Tag tag = new Tag(getContext());
        // Created once and then shared, so every tag feeds the same lastX and lastY.
        if (tagTouchListener == null) {
            tagTouchListener = new TagTouchListener();
        }
        tag.setOnTagTouchListener(tagTouchListener);
        tag.textView.setBackgroundResource(R.drawable.tag1);
        tag.textView.setText(text);
        addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        tagCount++;
        // Shows this view, since onComparePressed may have left it hidden.
        setVisibility(View.VISIBLE);
        onTagAdded(tag);
    }

    public void setTagText(String text) {
        // Falls back to topTag, so text typed after deselection still lands on the last tag.
        Tag tag = currentTag != null ? currentTag : topTag;
        if (tag != null) {
            tag.textView.setText(text);
        }
    }

    public void setTagTextColor(int color) {
        if (currentTag != null) {
            currentTag.textView.setTextColor(color);
        }
    }

    /** Sets a font of the assets on the current tag. */
    public void setTagFont(String assetPath) {
        if (currentTag != null) {
            currentTag.textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
            currentTag.setTextFont(assetPath);
        }
    }

    /** Sets a downloaded font file on the current tag. */
    public void setTextTypeface(String fontPath) {
        if (currentTag != null) {
            try {
                currentTag.textView.setTypeface(Typeface.createFromFile(fontPath));
                currentTag.setTextFont(fontPath);
            } catch (RuntimeException e) {
            }
        }
    }

    public void clearCurrentTag() {
        if (currentTag != null) {
            currentTag.setNeedDrawBorder(false);
        }
        currentTag = null;
    }

    public void resetSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            ((Tag) getChildAt(i)).setNeedDrawBorder(false);
        }
        currentTag = null;
    }

    /** Hides the borders, so the tags look as they will in the picture. */
    public void hideEditState() {
        resetSelection();
    }

    /** Keeps the tags: they stay on the image when the tag tool closes and go into it on saving. */
    public void applyTags() {
        for (int i = 0; i < getChildCount(); i++) {
            ((Tag) getChildAt(i)).applied = true;
        }
        resetSelection();
    }

    /** Hides the tags while the original is compared. */
    public void onComparePressed() {
        setVisibility(View.INVISIBLE);
    }

    public void onCompareReleased() {
        setVisibility(View.VISIBLE);
    }

    /** Draws every tag as it stands on screen; matrix maps the view onto the canvas. */
    public void drawTags(Canvas canvas, Matrix matrix) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The child's own matrix carries its translation, scale and rotation relative to its
            // layout position. Then the layout offset and the caller's matrix are added. Example:
            // left 100, top 200 and a drag translation of 30 on x place the tag at (130, 200)
            // before matrix.
            Matrix tagMatrix = new Matrix(child.getMatrix());
            tagMatrix.postTranslate(child.getLeft(), child.getTop());
            tagMatrix.postConcat(matrix);
            Bitmap bitmap = BitmapUtils.captureView(child);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, tagMatrix, paint);
            }
        }
    }

    /** Selects a tag on touch and moves it with the finger. */
    public final class TagTouchListener implements View.OnTouchListener {
        private float lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Tag tag = (Tag) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clears every border first, so only the touched tag shows one.
                    resetSelection();
                    currentTag = tag;
                    topTag = tag;
                    tag.setNeedDrawBorder(true);
                    // Raised so it draws above the other tags and gets touches first where they
                    // overlap.
                    tag.bringToFront();
                    if (controller != null) {
                        controller.onRefresh();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Screen coordinates are used because the tag moves under the finger.
                    // Coordinates relative to the view would shift with each move.
                    tag.setX(tag.getX() + event.getRawX() - lastX);
                    tag.setY(tag.getY() + event.getRawY() - lastY);
                    break;
                default:
                    break;
            }
            // Recorded on every event, so a move measures from the down point or from the previous
            // move.
            lastX = event.getRawX();
            lastY = event.getRawY();
            return true;
        }
    }
}
