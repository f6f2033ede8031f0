/*
 * Holds the blur panel of a square-photo background editor: an image-select button, a preview
 * image and a 0–100 seek bar. onCreateView inflates the root once and onActivityCreated wires the
 * views once, guarded by needsInit, so re-attaching reuses both. Taps on the select button go out
 * as a local broadcast, and a wider touch strip forwards its gestures to the seek bar. When a drag
 * ends, the progress is scaled into a blur radius on the public squareLayout, which other code
 * must assign.
 */
package com.melvozo.squarephoto.b;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.base.common.media.AppHelper;
import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.view.SquareLayoutView;

public final class BlurFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    private View rootView;
    /**
     * Cleared after the first wiring, so a second onActivityCreated on the same retained view does
     * not look up views or add listeners again.
     */
    private boolean needsInit = true;
    private ImageView selectButton;
    public SeekBar blurSeekBar;
    private ImageView previewImage;
    private FrameLayout blurTouchLayout;
    public int blurProgress = 20;
    private Intent selectIntent;
    public SquareLayoutView squareLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The inflated view is kept across view destruction, so the lookups done in
        // onActivityCreated keep pointing at the views still on screen.
        if (null == rootView)
        {
            rootView = inflater.inflate(R.layout.fragment_square_bg_blur, container, false);
        }

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (needsInit)
        {
            selectButton = rootView.findViewById(R.id.iv_select);
            previewImage = rootView.findViewById(R.id.iv_preview);
            blurSeekBar = rootView.findViewById(R.id.seekbar_blur);
            blurTouchLayout = rootView.findViewById(R.id.seekbar_blur_touch_layout);

            selectButton.setOnClickListener(this);

            // A maximum of 100 keeps progress in 0..100, which onStopTrackingTouch maps to a
            // radius of 0..24.
            blurSeekBar.setMax(100);
            blurTouchLayout.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The strip's touches are rewritten onto the seek bar. x is shifted by the
                    // bar's left edge from getHitRect and clamped to [0, width], y is pinned to
                    // the middle of that rect, and the rebuilt event is dispatched. For a rect
                    // with left 40 and width 600, a touch at x=20 becomes 0 and one at x=700
                    // becomes 600.
                    Rect rect = new Rect();
                    blurSeekBar.getHitRect(rect);

                    float y = rect.top + (rect.height() / 2);
                    float x = event.getX() - rect.left;
                    if (x < 0.0f)
                    {
                        x = 0.0f;
                    }
                    else if (x > rect.width())
                    {
                        x = rect.width();
                    }

                    MotionEvent seekBarEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            event.getAction(), x, y, event.getMetaState());

                    return blurSeekBar.onTouchEvent(seekBarEvent);
                }
            });
            blurSeekBar.setOnSeekBarChangeListener(this);

            needsInit = false;
        }
    }

    /**
     * Shows the given bitmap in the preview image.
     *
     * @param bitmap the bitmap to preview
     */
    public void setPreviewBitmap(Bitmap bitmap)
    {
        // previewImage is null until onActivityCreated has run, so a call made earlier does
        // nothing and the bitmap is not shown.
        if (null != previewImage)
        {
            previewImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.iv_select)
        {
            // Built once and reused for every tap; only the action is set, so receivers match on
            // that action alone.
            if (null == selectIntent)
            {
                selectIntent = new Intent("select_image");
            }
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(selectIntent);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Blur is applied only when the finger lifts, not on each progress tick. The radius is
        // 0.24 × progress truncated to int, so 50 gives 12 and 3 gives 0. While squareLayout is
        // null the radius step is skipped, but the loading flag is still cleared.
        if (seekBar.getId() == R.id.seekbar_blur)
        {
            if (null != squareLayout)
            {
                squareLayout.setBlurRadius((int) (0.24f * seekBar.getProgress()));
            }

            AppHelper.isLoading = false;
        }
    }
}
