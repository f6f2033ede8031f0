/*
 * Vignette editor controls. onActivityCreated takes the VignetteImageView and a seek bar panel
 * from the activity and attaches intensity and feather buttons. Each button sets intensityMode,
 * opens the seek bar panel and sets a default progress. onProgressChanged then feeds the bar's
 * value into either the intensity or the feather of the view, depending on that flag. resetEditor
 * hides the panels, clears highlights and restores the default progress for the current mode. The
 * activity field must be set before onActivityCreated.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;

/**
 * 边缘模糊
 */
public class VignetteFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener{
    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.q";

    public EditImageActivity activity;

    public static VignetteFragment newInstance(){
        VignetteFragment fragment = new VignetteFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_vignette, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no activity assigned, nothing is wired and later clicks do nothing.
        if(null != activity) {
            vignetteView = activity.vignettePanel;

            intensityOption = (LinearLayout)rootView.findViewById(R.id.vignette_intensity);
            featherOption = (LinearLayout)rootView.findViewById(R.id.vignette_feather);
            intensityIcon = (ImageView)rootView.findViewById(R.id.intensity_image);
            intensityText = (TextView)rootView.findViewById(R.id.intensity_text);
            featherIcon = (ImageView)rootView.findViewById(R.id.feather_image);
            featherText = (TextView)rootView.findViewById(R.id.feather_text);

            intensityOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode is set before setProgress, so the value the bar reports goes to
                    // intensity; 57 is the intensity default, and resetEditor uses the same value.
                    intensityMode = true;
                    seekBarPanel.setVisibility(View.VISIBLE);
                    seekBar.setProgress(57);

                    intensityIcon.setImageResource(R.drawable.vignette_intensity_select_icon);
                    intensityText.setTextColor(0xfff7b935);
                    featherIcon.setImageResource(R.drawable.vignette_feather_icon);
                    featherText.setTextColor(0xffffffff);

                    activity.doneIcon.setVisibility(View.VISIBLE);
                }
            });

            featherOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the intensity button, but 70 is the feather default.
                    intensityMode = false;
                    seekBarPanel.setVisibility(View.VISIBLE);
                    seekBar.setProgress(70);

                    featherIcon.setImageResource(R.drawable.vignette_feather_select_icon);
                    featherText.setTextColor(0xfff7b935);
                    intensityIcon.setImageResource(R.drawable.vignette_intensity_icon);
                    intensityText.setTextColor(0xffffffff);

                    activity.doneIcon.setVisibility(View.VISIBLE);
                }
            });

            seekBarPanel = activity.vignetteSeekBarLayout;
            touchArea = activity.vignetteSeekBarTouchLayout;
            closeButton = activity.vignetteBackToType;
            seekBar = activity.vignetteSeekBar;

            // Closing only hides the bar; the current mode and value stay applied.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBarPanel.setVisibility(View.GONE);
                }
            });

            touchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Maps any touch in the strip onto the seek bar: x is taken relative to its
                    // left edge and clamped to [0, width], and y is set to its vertical middle.
                    // With left 30 and width 500, x 10 becomes 0 and x 600 becomes 500.
                    Rect bounds = new Rect();

                    seekBar.getHitRect(bounds);

                    float yPos = bounds.top + (bounds.height() / 2);
                    float xPos = event.getX() - bounds.left;
                    if(xPos < 0) {
                        xPos = 0;
                    } else if(xPos > bounds.width()) {
                        xPos = bounds.width();
                    }
                    MotionEvent fakeWrapper = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                        event.getAction(), xPos, yPos, event.getMetaState());

                    return seekBar.onTouchEvent(fakeWrapper);
                }
            });

            seekBar.setOnSeekBarChangeListener(this);

            // Consumes touches on the panel so they don't reach views beneath it.
            seekBarPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //消耗掉操作界面的touch事件
                    return true;
                }
            });
        }
    }

    public VignetteImageView vignetteView;
    LinearLayout intensityOption;
    private LinearLayout featherOption;
    private ImageView intensityIcon;
    private ImageView featherIcon;
    private TextView intensityText;
    private TextView featherText;
    private LinearLayout seekBarPanel;    //SEEKBAR操作面板
    private FrameLayout touchArea;
    private View closeButton;            //关闭seekbar按钮
    private SeekBar seekBar;
    /**
     * true routes seek values to intensity and false to feather; only the option buttons change
     * it.
     */
    private boolean intensityMode;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so setProgress calls from the buttons and resetEditor also
        // reach the view. Intensity maps progress as 2p − 100, so 57 gives 14 and 0 gives −100.
        // Feather is inverted, so 70 gives 0.3.
        if(intensityMode){
            vignetteView.setVignetteIntensity(2 * progress - 100);
        } else {
            vignetteView.setVignetteFeather(1.0f - progress / 100.0f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    //恢复
    public final void resetEditor() {
        activity.editMode = 0;
        activity.bottomGallery.setCurrentItem(0);
        activity.mainImage.setVisibility(View.VISIBLE);

        vignetteView.setVisibility(View.GONE);
        activity.rootLayout.setVisibility(View.GONE);
        activity.cancelText.setText("");
        seekBarPanel.setVisibility(View.GONE);
        intensityIcon.setImageResource(R.drawable.vignette_intensity_icon);
        intensityText.setTextColor(0xffffffff);
        featherIcon.setImageResource(R.drawable.vignette_feather_icon);
        featherText.setTextColor(0xffffffff);
        // Restores the default of the last chosen mode, so the next session starts from it.
        if(intensityMode){
            seekBar.setProgress(57);
        }else{
            seekBar.setProgress(70);
        }
        activity.doneIcon.setVisibility(View.GONE);
        activity.compareImage.setVisibility(View.GONE);
        activity.compareBtn.setVisibility(View.GONE);
    }
}
