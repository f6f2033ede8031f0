/*
 * Draws a base bitmap fitted and centred, then any child views, then the stickers in list order,
 * so later stickers lie on top. onTouchEvent handles a single finger. On down it picks a corner
 * icon of the selected sticker or the topmost sticker under the finger. Moves either go to the
 * icon's event or drag the sticker, and up fires the icon action or a click. A second finger ends
 * the drag and turns on pan and zoom in the attached GestureFrameLayout until the next down.
 * getSaveBitmap renders the stickers into a copy of the base bitmap at its own resolution.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a base bitmap fitted to the view with stickers over it. A finger on a sticker selects and
 * drags it; the selected sticker gets a border and the corner icons, whose events delete, zoom,
 * edit or flip it. Two fingers hand the gesture to the surrounding GestureFrameLayout.
 */
public class StickerView extends FrameLayout {

    /**
     * Told when a sticker is tapped without moving or chosen through the edit icon, and after a
     * sticker has been removed.
     */
    public interface StickerListener {
        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);
    }

    /**
     * Actions behind the corner icons. onActionMove receives each move while the finger started on
     * the icon, and onActionUp receives the lift.
     */
    public interface IconEvent {
        void onActionMove(StickerView view, MotionEvent event);

        void onActionUp(StickerView view, MotionEvent event);
    }

    /**
     * Its alpha is applied to the corner icons while a face pair fades in.
     */
    protected Paint alphaPaint = new Paint();
    /**
     * Corner icons drawn around the selected sticker while drawBorder is set.
     */
    protected List<AlphaSticker> alphaStickers = new ArrayList<>();
    /**
     * Drawing order; hit testing walks this list from the end, so the topmost sticker wins.
     */
    protected List<Sticker> stickers = new ArrayList<>();
    /**
     * The sticker that touches move and icon actions apply to; null when the last down landed on
     * no sticker and no icon.
     */
    protected Sticker currentSticker;
    protected Bitmap baseBitmap;
    protected BitmapDrawable baseDrawable;
    public boolean drawBorder;
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerListener stickerListener;
    private GestureFrameLayout gestureView;
    /**
     * Icon under the current touch. It is set on down and cleared on up or when a second finger
     * arrives.
     */
    private AlphaSticker touchedIcon;
    private boolean dragging;
    /**
     * Set once the finger has moved more than 10 px from the down point on either axis; a touch
     * that has moved is not a click.
     */
    private boolean moved;
    private float downX, downY;
    /**
     * The sticker's matrix at down. Drags and zoom rebuild from it on every move, so changes do
     * not pile up.
     */
    private final Matrix downMatrix = new Matrix();

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
        baseDrawable = new BitmapDrawable(getResources(), bitmap);
        invalidate();
    }

    public void setIcons(List<AlphaSticker> icons) {
        // Copied, so later changes to the caller's list leave the icons unchanged.
        alphaStickers = new ArrayList<>(icons);
        invalidate();
    }

    public void setStickerListener(StickerListener listener) {
        stickerListener = listener;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
    }

    public void setBeautyStickerGestureView(GestureFrameLayout gestureView) {
        this.gestureView = gestureView;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public void clearStickers() {
        reset();
    }

    public void reset() {
        // Clears the stickers and the selection; the base bitmap and the icons stay.
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    /**
     * position 1 centres the sticker in the view.
     */
    public void setStickerPosition(Sticker sticker, int position) {
        if (position == 1) {
            // Added to the current matrix: in a view 1080 wide, a sticker 200 wide moves right by
            // 440. Any other position leaves the matrix as it is.
            sticker.matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        }
    }

    /**
     * Shows the border and icons on sticker without making it the one that touches move.
     */
    public void markSticker(Sticker sticker) {
        // Only one sticker is marked at a time.
        for (Sticker other : stickers) {
            other.selected = false;
        }
        sticker.selected = true;
        invalidate();
    }

    /**
     * Mirrors the selected sticker, or the last added one when none is selected, about its centre.
     */
    public void flipCurrentSticker() {
        Sticker sticker = currentSticker != null ? currentSticker
                : stickers.isEmpty() ? null : stickers.get(stickers.size() - 1);
        if (sticker != null) {
            float[] center = sticker.getCenter();
            // Scaling x by -1 around the centre mirrors the sticker across a vertical line in view
            // coordinates.
            sticker.matrix.postScale(-1, 1, center[0], center[1]);
            sticker.flipped = !sticker.flipped;
            invalidate();
        }
    }

    public void removeCurrentSticker() {
        if (currentSticker != null) {
            Sticker removed = currentSticker;
            // The listener is told only after the sticker is out of the list and no longer
            // current.
            stickers.remove(removed);
            currentSticker = null;
            if (stickerListener != null) {
                stickerListener.onStickerDeleted(removed);
            }
            invalidate();
        }
    }

    public void editCurrentSticker() {
        if (stickerListener != null && currentSticker != null) {
            stickerListener.onStickerClicked(currentSticker);
        }
    }

    /**
     * Scales and turns the selected sticker by how far the finger moved from where it went down,
     * measured from the sticker's centre.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        // Each move starts from the matrix saved at down, so scale and angle are relative to that
        // state.
        currentSticker.matrix.set(downMatrix);
        float[] center = currentSticker.getCenter();
        // Example: a down point 100 px from the centre and a finger now 150 px away give a 1.5
        // scale. A down exactly on the centre skips scaling but still rotates.
        float startDistance = (float) Math.hypot(downX - center[0], downY - center[1]);
        float distance = (float) Math.hypot(event.getX() - center[0], event.getY() - center[1]);
        if (startDistance > 0) {
            currentSticker.matrix.postScale(distance / startDistance, distance / startDistance, center[0], center[1]);
        }
        // The angle is the change in the finger's direction as seen from the centre, in degrees.
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - center[1], event.getX() - center[0])
                - Math.atan2(downY - center[1], downX - center[0]));
        currentSticker.matrix.postRotate(angle, center[0], center[1]);
        invalidate();
    }

    /**
     * Where the base bitmap is drawn: fitted into the view and centred.
     */
    protected RectF getBitmapRect() {
        // Needs baseBitmap set. Example: a view of 1080 by 1920 and a bitmap of 2000 by 1000 give
        // a scale of 0.54 and a 1080 by 540 rect with its top at 690.
        float scale = Math.min((float) getWidth() / baseBitmap.getWidth(), (float) getHeight() / baseBitmap.getHeight());
        float width = baseBitmap.getWidth() * scale;
        float height = baseBitmap.getHeight() * scale;
        return new RectF((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The base is drawn first, then the children, then the stickers, so stickers overlay the
        // children.
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            canvas.drawBitmap(baseBitmap, null, getBitmapRect(), null);
        }
        super.dispatchDraw(canvas);
        for (int i = 0; i < stickers.size(); i++) {
            drawSticker(canvas, stickers.get(i));
        }
    }

    public void drawSticker(Canvas canvas, Sticker sticker) {
        sticker.draw(canvas);
        // The border and icons appear only on the marked sticker, and only while drawBorder is on.
        if (drawBorder && sticker.selected) {
            float[] c = sticker.getCorners();
            for (int i = 0; i < 4; i++) {
                // j wraps from 3 back to 0, which closes the outline.
                int j = (i + 1) % 4;
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], borderPaint);
            }
            for (AlphaSticker icon : alphaStickers) {
                icon.drawAt(canvas, c);
            }
        }
    }

    /**
     * The base bitmap with the stickers at its own size, or null without a base bitmap.
     */
    public Bitmap getSaveBitmap() {
        if (baseBitmap == null || baseBitmap.isRecycled()) {
            return null;
        }
        Bitmap result = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        RectF rect = getBitmapRect();
        // Maps view coordinates to bitmap pixels: the translate applies to points first, then the
        // scale. With rect left 0 and width 1080 on a 2160 px bitmap, a point at 540 lands at
        // 1080.
        float scale = baseBitmap.getWidth() / rect.width();
        canvas.scale(scale, scale);
        canvas.translate(-rect.left, -rect.top);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Pan and zoom stay off during single-finger work until a second finger arrives.
                setGesturesEnabled(false);
                downX = event.getX();
                downY = event.getY();
                moved = false;
                touchedIcon = null;
                // Icons are hit-tested only while they are shown. There is no break, so if several
                // icons cover the point, the last one in the list wins.
                if (currentSticker != null && drawBorder) {
                    float[] corners = currentSticker.getCorners();
                    for (AlphaSticker icon : alphaStickers) {
                        if (icon.isHit(downX, downY, corners)) {
                            touchedIcon = icon;
                        }
                    }
                }
                // A down off the icons clears the selection first, so a tap on empty space
                // deselects everything.
                if (touchedIcon == null) {
                    currentSticker = null;
                    for (Sticker other : stickers) {
                        other.selected = false;
                    }
                    // Searched from the end, matching the draw order.
                    for (int i = stickers.size() - 1; i >= 0; i--) {
                        if (stickers.get(i).contains(downX, downY)) {
                            currentSticker = stickers.get(i);
                            break;
                        }
                    }
                    if (currentSticker != null) {
                        markSticker(currentSticker);
                    }
                }
                // Also true when an icon was hit, since currentSticker is kept; moves then go to
                // an icon with an event before any dragging.
                dragging = currentSticker != null;
                if (dragging) {
                    // zoomAndRotateCurrentSticker also relies on this snapshot.
                    downMatrix.set(currentSticker.matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops dragging and icon handling, and the rest of the gesture
                // goes to the GestureFrameLayout.
                dragging = false;
                touchedIcon = null;
                setGesturesEnabled(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10;
                if (touchedIcon != null && touchedIcon.iconEvent != null) {
                    touchedIcon.iconEvent.onActionMove(this, event);
                } else if (dragging) {
                    currentSticker.matrix.set(downMatrix);
                    // The offset is measured from the down point, not from the last move, so the
                    // sticker stays under the finger.
                    currentSticker.matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null && touchedIcon.iconEvent != null) {
                    touchedIcon.iconEvent.onActionUp(this, event);
                } else if (dragging && !moved && stickerListener != null) {
                    stickerListener.onStickerClicked(currentSticker);
                }
                touchedIcon = null;
                dragging = false;
                break;
            default:
                break;
        }
        invalidate();
        // Consuming every event keeps the following moves and the up coming to this view.
        return true;
    }

    private void setGesturesEnabled(boolean enabled) {
        // Without an attached gesture view, nothing is toggled.
        if (gestureView == null) {
            return;
        }
        Settings settings = gestureView.getController().getSettings();
        if (enabled) {
            // Enabling reapplies the gesture settings every time, with rotation off and an
            // overzoom factor of 2; disabling only turns pan and zoom off.
            settings.enableGestures().setDoubleTapZoom(-1f).setRotationEnabled(false).disableBounds().setOverzoomFactor(2f);
        }
        settings.setPanEnabled(enabled).setZoomEnabled(enabled);
    }
}
