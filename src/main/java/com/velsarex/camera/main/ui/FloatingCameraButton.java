/*
 * Draws a draggable shutter button as a bitmap centred at positionX, positionY, with hit testing
 * and drag limits in pixels taken from the default display. A press inside the button's square
 * bounds swaps in a pressed image chosen by getPressedRes. Moving beyond the system touch slop
 * drags the centre, and a release without a drag calls the registered click listener before the
 * normal image comes back. The starting centre is read from default preferences, and the getters
 * expose the current one.
 */
package com.velsarex.camera.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.velsarex.camera.R;

public class FloatingCameraButton extends View {
    Context context;
    private Paint paint;
    /**
     * Half the current bitmap height, by integer division: a 151-pixel-high image gives 75. The
     * draw offset, the hit test and the drag limits all use it.
     */
    private float buttonRadius = 0;
    private float positionX, positionY;
    /**
     * Where the current gesture went down, in view coordinates. Each move is compared with this
     * point to detect a drag.
     */
    private float touchDownX, touchDownY;
    private int touchSlop;
    private int displayWidth, displayHeight;
    /**
     * Set once a move leaves the touch slop and cleared on release; it decides whether the release
     * counts as a click.
     */
    private boolean dragging = false;
    /**
     * Resource of the normal image. getPressedRes maps it to a pressed variant, and a release
     * decodes it again.
     */
    private int imageRes;
    private Bitmap bitmap;
    private FloatingCameraButton.OnFloatingCameraButtonClickListener clickListener;

    public FloatingCameraButton(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public FloatingCameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public FloatingCameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    private void initialize() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        imageRes = R.drawable.ic_take_photo;
        bitmap = BitmapFactory.decodeResource(this.getResources(), imageRes);
        buttonRadius = bitmap.getHeight() / 2;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Read once at construction, so the drag limits keep the display size from that moment.
        displayWidth = windowManager.getDefaultDisplay().getWidth();
        displayHeight = windowManager.getDefaultDisplay().getHeight();

        // The default start puts the whole button just inside the left edge (x = buttonRadius) at
        // the vertical middle. displayHeight/2 is integer division, so 1921 gives 960.
        this.positionX = PreferenceManager.getDefaultSharedPreferences(context).getFloat("float_button_position_x", buttonRadius);
        this.positionY = PreferenceManager.getDefaultSharedPreferences(context).getFloat("float_button_position_y", displayHeight/2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.RED);
        // Recomputed on every draw because a press, a release or setImageResource can swap the
        // bitmap. Drawing at the centre minus the radius puts the image's top-left corner so that
        // its centre lands on the stored position.
        buttonRadius = bitmap.getHeight() / 2;
        canvas.drawBitmap(bitmap, positionX - buttonRadius, positionY - buttonRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While not visible, the view declines every touch, so events go to other views.
        if (getVisibility() != VISIBLE)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // The hit test uses the square around the centre, not a circle: with radius 75 and
                // centre (100, 500), a press at (170, 570) counts. Returning false for a miss
                // declines the gesture, so its later move and up events are not delivered here.
                if (!(touchDownY < positionY - buttonRadius
                        || touchDownY > positionY + buttonRadius
                        || touchDownX < positionX - buttonRadius
                        || touchDownX > positionX + buttonRadius)) {
                    bitmap = BitmapFactory.decodeResource(this.getResources(), getPressedRes());
                } else {
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // A drag starts only once the finger leaves the slop square around the down point.
                // With slop 24 and a down at x 100, a move to 124 is still a tap, while 125 starts
                // a drag.
                if (Math.abs(moveX - touchDownX) > touchSlop
                        || Math.abs(moveY - touchDownY) > touchSlop) {
                    dragging = true;
                    // Each axis is limited on its own. A move that would push the button past an
                    // edge keeps that coordinate at its last value, while the other coordinate
                    // still follows the finger.
                    if (moveX > buttonRadius && moveX < displayWidth - buttonRadius) {
                        positionX = moveX;
                    }
                    if (moveY > buttonRadius && moveY < displayHeight - buttonRadius) {
                        positionY = moveY;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                } else {
                    // A release without a drag is a click, so a listener must be set before the
                    // first tap.
                    clickListener.onClick();
                }
                bitmap = BitmapFactory.decodeResource(this.getResources(), imageRes);
                invalidate();
                return true;

            default:
                break;
        }
        invalidate();
        return true;
    }
    
    public void setOnFloatingCBClickListener(FloatingCameraButton.OnFloatingCameraButtonClickListener onFloatingCBClickListener) {
        this.clickListener = onFloatingCBClickListener;
    }

    /**
     * Replaces the normal image. The next press picks its pressed variant through getPressedRes.
     */
    public void setImageResource(int resId) {
        imageRes = resId;
        bitmap = BitmapFactory.decodeResource(this.getResources(), resId);
        invalidate();
    }

    /**
     * If either prime preference is on, the prime icon family is used. Within each family, an
     * image with no listed pressed variant, such as ic_record_end while a prime preference is on,
     * falls back to that family's take-photo pressed image.
     */
    public int getPressedRes() {
        int resId;
        if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("take_filter_photo_to_prime", false)
                || PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("take_sticker_photo_to_prime", false)) {
            switch (imageRes) {
                case R.drawable.ic_prime_take_photo:
                    resId = R.drawable.ic_prime_take_photo_pressed;
                    break;

                case R.drawable.ic_prime_record:
                    resId = R.drawable.ic_prime_record_pressed;
                    break;

                default:
                    resId = R.drawable.ic_prime_take_photo_pressed;
                    break;
            }
        } else {
            switch (imageRes) {
                case R.drawable.ic_take_photo:
                    resId = R.drawable.ic_take_photo_pressed;
                    break;

                case R.drawable.ic_record:
                    resId = R.drawable.ic_record_pressed;
                    break;

                case R.drawable.ic_record_end:
                    resId = R.drawable.ic_record_end_pressed;
                    break;

                default:
                    resId = R.drawable.ic_take_photo_pressed;
            }
        }

        return resId;
    }

    interface OnFloatingCameraButtonClickListener {
        void onClick();
    }

    /**
     * This class only reads the position preference keys. These getters are the only way out for a
     * centre moved by dragging.
     */
    public float getFloatButtonPositionX() {
        return this.positionX;
    }

    public float getFloatButtonPositionY() {
        return this.positionY;
    }
}
