/*
 * Runs the shape-frame tool. Two tabs, color frames and simple frames, share one RecyclerView and
 * layout manager; switching tabs swaps the adapter and sets the FrameView category. Simple frames
 * need downloaded assets: if they are missing, the fragment checks the network, downloads them
 * through a dialog, reports the download time and then shows the list. The frame alpha is driven
 * by a seek bar owned by the activity, and touches on a larger surrounding layout are forwarded to
 * that bar. SaveFrameTask passes the merged bitmap to the activity and then calls resetState, and
 * onDestroy recycles frame bitmaps and drops references.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.helper.SelectionHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.loading.RotateLoading;
import com.base.common.media.AppHelper;
import com.base.common.media.TimingReporter;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.frame.ColorFrameAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.frame.SimpleFrameAdapter;
import com.brinelin.imageeditlibrary.editimage.asset.DownloadListener;
import com.brinelin.imageeditlibrary.editimage.asset.ResourceDownloadDialog;
import com.brinelin.imageeditlibrary.editimage.asset.ShapeAssets;
import com.brinelin.imageeditlibrary.editimage.task.BaseCanvasCallback;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;

/**
 * The Shape frame fragment. 大图形框功能
 */
public final class ShapeFrameFragment extends BaseEditFragment implements View.OnClickListener
{
    private View rootView;
    // 内置图形框列表
    private RecyclerView frameList;
    /**
     * One layout manager instance is reused whichever adapter is attached.
     */
    private SpeedLinearLayoutManager layoutManager;
    // 操作主界面
    public EditImageActivity activity;
    // 显示图片区域
    public FrameView frameView;
    public LinearLayout adjustLayout;
    public FrameLayout touchLayout;
    public TextView alphaText;
    public SeekBar alphaSeekBar;
    private FrameLayout simpleButton;
    private TextView simpleText;
    RotateLoading loadingView;
    ImageView downloadIcon;

    private TextView colorText;
    private SimpleFrameAdapter simpleAdapter;
    private ColorFrameAdapter colorAdapter;
    public SaveFrameTask saveTask;

    FrameLayout colorButton;

    /**
     * The Frame bounds.
     */
    public RectF frameBounds;

    /**
     * Gets instance. 获取ShapeFrameFragment对象
     *
     * @return the instance
     */
    public static ShapeFrameFragment newInstance()
    {
        return new ShapeFrameFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        super.onCreateView(inflater, container, savedInstanceState);

        // The root is cached across view re-creation and inflated without attaching it to the
        // container.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_edit_image_shape, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The whole setup is inside one try block, so an exception at any step skips the remaining
        // wiring without any notice.
        try
        {
            // These views belong to the activity, so the activity field must be set before this
            // callback runs.
            adjustLayout = activity.frameSeekBarLayout;
            touchLayout = activity.frameSeekBarTouchLayout;
            alphaText = activity.frameAlphaText;
            alphaSeekBar = activity.frameSeekBar;

            colorButton = (FrameLayout) rootView.findViewById(R.id.frame_color);
            simpleButton = (FrameLayout) rootView.findViewById(R.id.frame_simple);
            colorText = (TextView) rootView.findViewById(R.id.frame_color_text);
            simpleText = (TextView) rootView.findViewById(R.id.frame_simple_text);
            loadingView = (RotateLoading) rootView.findViewById(R.id.loading_simple);
            downloadIcon = (ImageView) rootView.findViewById(R.id.download_simple);
            colorButton.setOnClickListener(this);
            simpleButton.setOnClickListener(this);

            frameList = (RecyclerView) rootView.findViewById(R.id.frame_list);
            layoutManager = new SpeedLinearLayoutManager(getContext(), (byte) 0);

            // The download badge is hidden when the frame assets already exist on disk.
            if (ShapeAssets.isFrameReady(getContext().getApplicationContext()))
            {
                downloadIcon.setVisibility(View.GONE);
            }

            alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Only user drags change the alpha. Progress is scaled to 0-255 and truncated:
                    // for example, 50 gives 255*50 = 12750, times 0.01 = 127.5, which becomes 127.
                    if (fromUser)
                    {
                        if (alphaText != null)
                        {
                            alphaText.setText(progress + "");
                        }
                        int alpha = (int) (255 * progress * 0.01f);
                        frameView.setFrameAlpha(alpha);
                    }
                }
            });

            // Converts any touch on the wider layout into one on the seek bar. X is taken relative
            // to the bar's hit rect and clamped to its width, and Y is pinned to the bar's middle.
            // For example, with left 40 and width 600, x=20 maps to 0 and x=700 maps to 600.
            touchLayout.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    Rect seekRect = new Rect();
                    alphaSeekBar.getHitRect(seekRect);
                    // height()/2 is integer division, so an odd height rounds down.
                    float y = seekRect.top
                            + seekRect.height() / 2;

                    float x = event.getX() - seekRect.left;
                    if (x < 0)
                    {
                        x = 0;
                    }
                    else if (x > seekRect.width())
                    {
                        x = seekRect.width();
                    }

                    MotionEvent evt = MotionEvent.obtain(event.getDownTime(),
                            event.getEventTime(), event.getAction(), x, y,
                            event.getMetaState());
                    if (alphaSeekBar.onTouchEvent(evt))
                    {
                        return true;
                    }
                    return false;
                }

            });
        }
        catch (Exception e)
        {
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws the frame overlay when the fragment returns to the foreground.
        if (frameView != null)
        {
            frameView.invalidate();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Bitmaps are recycled before their owner references are cleared. Detaching the mask
        // canvas from its bitmap drops the canvas's hold on that bitmap too.
        if (frameView != null)
        {
            // 释放图形框占用的图片和绘制对象
            FrameView view = frameView;
            FrameView.recycle(view.frameBitmap);
            FrameView.recycle(view.sourceBitmap);
            FrameView.recycle(view.maskBitmap);
            view.frameMatrix = null;
            if (view.frameHelper != null)
            {
                FrameHelper helper = view.frameHelper;
                FrameHelper.recycle(helper.frameBitmap);
                FrameHelper.recycle(helper.maskBitmap);
                FrameHelper.recycle(helper.shadowBitmap);
                FrameHelper.recycle(helper.borderBitmap);
                FrameHelper.recycle(helper.previewBitmap);
                FrameHelper.recycle(helper.sourceBitmap);
                view.frameHelper = null;
            }
            view.listener = null;
            if (view.maskCanvas != null)
            {
                view.maskCanvas.setBitmap(null);
                view.maskCanvas = null;
            }
            view.maskPaint = null;
            view.framePaint = null;
            view.srcRect = null;
            view.dstRect = null;
            view.bitmapRect = null;
            view.frameRect = null;
            view.drawMatrix = null;
            view.savedMatrix = null;
            view.touchPoint = null;
            frameView = null;
        }
        if (simpleAdapter != null)
        {
            simpleAdapter.callback = null;
            simpleAdapter = null;
        }
        if (colorAdapter != null)
        {
            colorAdapter.callback = null;
            colorAdapter = null;
        }
        // Stops a save still in progress so its callback does not touch a destroyed fragment.
        if (saveTask != null)
        {
            saveTask.cancel(true);
            saveTask = null;
        }
        rootView = null;
    }

    /**
     * Scrolls the list to the position, applies the frame at that index to the view, and
     * re-enables touch on it.
     */
    public final void scrollToFrame(int position)
    {
        SelectionHelper.scrollToPosition(frameList, position);
        if (frameView != null)
        {
            frameView.setOptimizationFrame(position);
            frameView.setIsCanTouchAble(true);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.frame_color)
        {
            try
            {
                // The adapter is created once, and its selectedPosition survives tab switches, so
                // the last chosen frame is reapplied. The active tab label turns 0xfff7b935 and
                // the other turns white.
                if (colorAdapter == null)
                {
                    colorAdapter = new ColorFrameAdapter(this);
                }
                frameList.setLayoutManager(layoutManager);
                frameList.setAdapter(colorAdapter);

                frameView.setCategory(FrameHelper.frameColorDir);

                scrollToFrame(colorAdapter.selectedPosition);
                activity.doneIcon.setVisibility(View.VISIBLE);
                if (adjustLayout != null)
                {
                    adjustLayout.setVisibility(View.VISIBLE);
                }
                colorText.setTextColor(0xfff7b935);
                simpleText.setTextColor(0xffffffff);
                frameList.scrollToPosition(colorAdapter.selectedPosition);
            }
            catch (Exception e)
            {
            }
        }
        else if (v.getId() == R.id.frame_simple)
        {
            // With assets present, the list switches at once. Otherwise there is no download when
            // offline, and a running loading spinner blocks a second download.
            if (ShapeAssets.isFrameReady(getContext().getApplicationContext()))
            {

                showSimpleFrames();
            }
            else
            {

                if (!AppHelper.isNetworkConnected(getContext().getApplicationContext()))
                {
                    if (getActivity() != null)
                    {
                        try
                        {
                            ToastUtil.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    return;

                }

                if (loadingView.started)
                {
                    return;
                }

                //统计图形相框下载耗时
                final long[] ls = new long[2];
                ResourceDownloadDialog.showImageDownloadDialog(getContext().getApplicationContext(), ShapeAssets.shapeZipPaths[0], ShapeAssets.frameFilePath(getContext().getApplicationContext()), "ShapeFrame.zip", ShapeAssets.shapePrefKeys[0], new DownloadListener()
                {
                    @Override
                    public void onStart()
                    {
                        ls[0] = System.currentTimeMillis();
                        loadingView.start();
                        downloadIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess()
                    {
                        ls[1] = System.currentTimeMillis();
                        if (getContext() != null)
                        {
                            TimingReporter.reportDownloadTime(getContext(), ls[1] - ls[0]);
                        }
                        loadingView.stop();
                        // After a download finishes while the fragment is hidden, the spinner
                        // stops but the list is not switched.
                        if (!isVisible())
                        {
                            return;
                        }
                        showSimpleFrames();
                    }

                    @Override
                    public void onFailure()
                    {
                        // The download badge reappears so the user can tap to retry.
                        loadingView.stop();
                        downloadIcon.setVisibility(View.VISIBLE);
                    }
                }, getActivity());
            }

        }
    }

    /**
     * Same steps as the color tab, but with the app-directory category and the tab colors swapped.
     * Exceptions are swallowed.
     */
    final void showSimpleFrames()
    {
        try
        {
            if (simpleAdapter == null)
            {
                simpleAdapter = new SimpleFrameAdapter(this);
            }
            frameList.setLayoutManager(layoutManager);
            frameList.setAdapter(simpleAdapter);
            frameView.setCategory(FrameHelper.appDir);

            //设置的图形框需要滚动回来
            scrollToFrame(simpleAdapter.selectedPosition);
            activity.doneIcon.setVisibility(View.VISIBLE);
            if (adjustLayout != null)
            {
                adjustLayout.setVisibility(View.VISIBLE);
            }
            colorText.setTextColor(0xffffffff);
            simpleText.setTextColor(0xfff7b935);
            frameList.scrollToPosition(simpleAdapter.selectedPosition);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reset state.
     */
    public final void resetState()
    {
        frameView.currentFrame = 0;
        activity.editMode = 0;
        activity.bottomGallery.setCurrentItem(0);
        frameView.setVisibility(View.GONE);
        activity.rootLayout.setVisibility(View.GONE);
        activity.cancelText.setText("");
        if (activity.mainImage.getVisibility() == View.GONE)
        {
            if (activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled())
            {
                activity.mainImage.setImageBitmap(activity.sourceBitmap);
            }
            activity.mainImage.setVisibility(View.VISIBLE);
        }
        if (adjustLayout != null)
        {
            adjustLayout.setVisibility(View.GONE);
        }
        if (alphaText != null)
        {
            alphaText.setVisibility(View.GONE);
        }

        if (simpleAdapter != null)
        {
            simpleAdapter.selectedPosition = 0;
        }
        if (colorAdapter != null)
        {
            colorAdapter.selectedPosition = 0;
        }

        // The cast requires the gallery's parent to be a LinearLayout. The height is reset to 70
        // dp converted to pixels, which is 210 px at density 3.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = com.blankj.utilcode.util.ConvertUtils.dp2px(70.0F);

        activity.bottomGallery.setLayoutParams(layoutParams);
    }

    /**
     * The Shape save callback.
     */
    public final class SaveFrameTask extends BaseCanvasCallback
    {
        /**
         * On a null result the activity is given the unchanged source bitmap, so the screen still
         * resets. An error toast then appears only if the fragment is attached.
         */
        @Override
        public void onBitmapReady(Bitmap bitmap)
        {
            if (bitmap != null)
            {
                activity.onBitmapReady(bitmap);
                resetState();
            }
            else
            {
                activity.onBitmapReady(activity.sourceBitmap);
                resetState();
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
}
