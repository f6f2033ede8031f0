/*
 * Controls the border tool over the edited photo. Two SeekBars set the border size and the corner
 * radius on borderView, and a tap on the background button toggles the activity's colour options
 * panel. Each bar's taller parent layout takes touches and forwards them to the bar, so the whole
 * strip can be dragged. The done and compare buttons appear once either bar is non-zero or a
 * colour is picked, and reset() hands the main image back to the activity.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorAdapter;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;

public class BorderFragment2 extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener {

    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.f";
    /**
     * Every view lookup and listener in onActivityCreated runs only when this field is already set
     * by the time that callback runs.
     */
    public EditImageActivity editActivity;
    /**
     * Read by reset(). When false, reset also passes originalBitmap to editActivity.onBitmapReady.
     * reset always clears this flag afterwards.
     */
    public boolean originalShown;
    public SeekBar borderSeekBar;
    public SeekBar cornerSeekBar;
    private View rootView;
    /**
     * Null checks in onProgressChanged and reset allow the bars to move before a border view is
     * attached.
     */
    public BorderView borderView;
    /**
     * Taken from the activity, not from this fragment's layout. The background button shows and
     * hides it.
     */
    public LinearLayout optionsLayout;
    private LinearLayout backgroundLayout;
    private FrameLayout borderTouchLayout;
    private FrameLayout cornerTouchLayout;
    public RecyclerView optionsList;
    LinearLayoutManager layoutManager;
    ColorAdapter adapter;
    Bitmap originalBitmap;
    private BitmapFactory.Options decodeOptions;

    public static BorderFragment2 newInstance() {
        return new BorderFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates once and returns the cached root on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_border, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (editActivity != null) {
            optionsLayout = editActivity.borderBgLayout;
            optionsList = editActivity.borderBgList;
            borderTouchLayout = rootView.findViewById(R.id.seekbar_border_touch_layout);
            cornerTouchLayout = rootView.findViewById(R.id.seekbar_corner_touch_layout);
            // 设置大小和圆角组件
            borderSeekBar = rootView.findViewById(R.id.seekbar_border);
            // Both bars start at 0, which matches a border of size 0 with square corners.
            borderSeekBar.setProgress(0);
            cornerSeekBar = rootView.findViewById(R.id.seekbar_corner);
            cornerSeekBar.setProgress(0);
            // 设置背景选择按钮
            backgroundLayout = rootView.findViewById(R.id.border_background);
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (optionsLayout != null) {
                        // Only VISIBLE and GONE are toggled. Any other visibility state is left
                        // unchanged.
                        if (optionsLayout.getVisibility() == View.VISIBLE) {
                            optionsLayout.setVisibility(View.GONE);
                        } else if (optionsLayout.getVisibility() == View.GONE) {
                            optionsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // 给SeekBar的父组件设置触摸事件, 转发给SeekBar
            borderTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    // Maps the touch onto the bar. x is measured from the bar's left edge and
                    // clamped to [0, width], and y is fixed at the bar's vertical centre. For
                    // example, with left 40 and width 600, a touch at x 20 gives -20, clamped to
                    // 0, and a touch at x 700 gives 660, clamped to 600.
                    Rect rect = new Rect();
                    borderSeekBar.getHitRect(rect);
                    float f = (float) (rect.top + (rect.height() / 2));
                    float f2 = motionEvent.getX() - ((float) rect.left);
                    if (f2 < 0.0f) {
                        f2 = 0.0f;
                    } else if (f2 > ((float) rect.width())) {
                        f2 = (float) rect.width();
                    }
                    return borderSeekBar.onTouchEvent(MotionEvent.obtain(motionEvent.getDownTime(),
                            motionEvent.getEventTime(), motionEvent.getAction(), f2, f,
                            motionEvent.getMetaState()));
                }
            });
            cornerTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    // Same mapping as the border bar, applied to the corner bar.
                    Rect rect = new Rect();
                    cornerSeekBar.getHitRect(rect);
                    float f = (float) (rect.top + (rect.height() / 2));
                    float f2 = motionEvent.getX() - ((float) rect.left);
                    if (f2 < 0.0f) {
                        f2 = 0.0f;
                    } else if (f2 > ((float) rect.width())) {
                        f2 = (float) rect.width();
                    }
                    return cornerSeekBar.onTouchEvent(MotionEvent.obtain(motionEvent.getDownTime(),
                            motionEvent.getEventTime(), motionEvent.getAction(), f2, f,
                            motionEvent.getMetaState()));
                }
            });
            borderSeekBar.setOnSeekBarChangeListener(this);
            cornerSeekBar.setOnSeekBarChangeListener(this);
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == borderSeekBar) {
            if (borderView != null) {
                // The border size equals the raw progress value.
                borderView.setSize((float)progress);
            }
        } else if (seekBar == cornerSeekBar) {
            if (borderView != null) {
                // The radius is 4 times the progress, so progress 5 gives a radius of 20.
                borderView.setRadius((float)(4 * progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The controls are hidden only when both bars rest at 0, because then no border would be
        // applied.
        if ( borderSeekBar.getProgress() == 0
                && cornerSeekBar.getProgress() == 0) {
            editActivity.doneIcon.setVisibility(View.GONE);
            editActivity.compareBtn.setVisibility(View.GONE);
        } else {
            editActivity.doneIcon.setVisibility(View.VISIBLE);
            editActivity.compareBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A fill colour was picked: the border can be applied and compared.
     */
    public void onBorderColorChanged(int position) {
        // The position is not used: any colour pick shows the done and compare buttons.
        editActivity.doneIcon.setVisibility(View.VISIBLE);
        editActivity.compareBtn.setVisibility(View.VISIBLE);
    }

    // 恢复原样
    public final void reset() {
        // Restores the editor's mode, gallery page and main image. It then hides the options
        // panel, the border view and the buttons, and sets the colour selection back to 0 before
        // dropping the adapter.
        editActivity.editMode = 0;
        editActivity.bottomGallery.setCurrentItem(0);
        if (originalShown) {
            editActivity.mainImage.setVisibility(View.VISIBLE);
        } else {
            editActivity.onBitmapReady(originalBitmap);
            editActivity.mainImage.setVisibility(View.VISIBLE);
        }

        if ( optionsLayout != null && optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.GONE);
        }
        if (borderView != null) {
            borderView.clear();
            borderView.setVisibility(View.GONE);
        }
        editActivity.rootLayout.setVisibility(View.GONE);
        editActivity.cancelText.setText( "" );
        editActivity.doneIcon.setVisibility(View.GONE);
        if ( adapter != null) {
            adapter.selectedPosition = 0;
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        originalShown = false;
        editActivity.compareImage.setVisibility(View.GONE);
        editActivity.compareBtn.setVisibility(View.GONE);
    }
}
