/*
 * Shows a bitmap fitted and centred in the view, and on a one-finger tap in manual mode calls
 * ImageWarper.applyRadialWarp around the matching bitmap point. Two-finger gestures are handed to
 * the GestureFrameLayout for pan and zoom. onLayout derives scale, displayRect and eyeSize from
 * bitmapWidth and bitmapHeight, and both onDraw and the coordinate mapping in onTouchEvent depend
 * on them, so the bitmap size must be set before layout. onDraw chooses between the original,
 * automatic and edited bitmaps using showOriginal, restoreRequested and autoMode.
 * setBigEyesGestureView must be called before the first touch, because every down event reads
 * gestureLayout.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.base.common.media.DebugLog;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.makeup.ImageWarper;

import java.util.ArrayList;

public class BigEyesView extends View { 
	
    public BeautyActivity activity;
    public int bitmapWidth;   // 位图宽度
    public int bitmapHeight;  // 位图高度
    public Bitmap editBitmap; // 被编辑的位图
    public Bitmap originalBitmap; // 原始位图,用于保存原图以便恢复使用
    private Bitmap autoBitmap;    // 自动处理得到后的位图,在自动调整的模式下，显示此位图
    public ArrayList<Bitmap> undoStack;  // 保存历史操作步骤内容的栈
    private Rect displayRect; // 位图在此View中居中后的显示矩形区域
    
    private float lastX;  // 记录前一点的X坐标
    private float lastY;  // 记录前一点的Y坐标
    private float downX;  // 记录按下时的X坐标
    private float downY;  // 记录按下时的Y坐标
    private int eyeSize = 30;    // 内部计算使用，区域大小，在原始位图笔刷区域的基础上除以缩放系数得到
    
    private int touchCount = 1;  // 手势的触点数目，在onTouchEvent()时需要处理
    private int radius;          // 笔刷半径，即手指触摸时绘制的圆形区域
    private boolean autoMode = true;  // 是否使用自动处理的位图，为false时由用户手动编辑
    public boolean editable = true;
    private float scale;              // 图片显示大小与原始大小的比例系数
    private boolean popupIdle = true;
    private boolean popupDismissed = true;
    public boolean restoreRequested = false;// 用于判断是否需要恢复原图
    private boolean showOriginal = false; // 是否要求显示原图，用于判断是否要求显示原图，为true表示显示原图，false时为显示处理过的图像。
    private boolean touchActive;
    private int viewWidth;  // View的宽度，在onLayout()时读取并赋值，由系统传递而来
    private int viewHeight; // View的高度，在onLayout()时读取并赋值，由系统传递而来
    private int offsetLeft; // View左边的坐标，在onLayout()时读取并赋值，由系统传递而来
    private int offsetTop;  // View右边的坐标，在onLayout()时读取并赋值，由系统传递而来
    private boolean fitWidth; // 位图需要缩放显示时，按哪边充满来缩放，如果为true表示按宽度铺满，否则表示按高度铺满
    private int screenHeight;
    public int screenWidth;
    private int magnifierSize;
    private int densityDpi;
    private BigEyesTouchListener touchListener;
    private Context context;
    private PopupWindow magnifierPopup;
    private View magnifierView;
    private Bitmap magnifierBitmap;
    private ImageView magnifierImage;
    private GestureFrameLayout gestureLayout;
    Paint strokePaint;
    Paint fillPaint;
    private float ringRadius;
    private boolean showCursor = false;
    private Paint bitmapPaint;
    
	public interface BigEyesTouchListener {
		public void onEdited();
	}
	
	public BigEyesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public BigEyesView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	
	public void setBigEyesGestureView(GestureFrameLayout gestureLayout){
		this.gestureLayout = gestureLayout;
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {

		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		// The cast requires the hosting context to be a BeautyActivity. onTouchEvent later uses
		// that activity's doneIcon and undoButton.
		activity = (BeautyActivity) context;
		// ringRadius is the 3 dp filled dot at the finger. The 1 dp stroke outlines the
		// brush-radius ring drawn around it.
		ringRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics());
		float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.getResources().getDisplayMetrics());
		
		strokePaint = new Paint();  
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        
        fillPaint = new Paint();  
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);  
        
		displayRect = new Rect();
        this.setWillNotDraw(false);
        
        DisplayMetrics dm = new DisplayMetrics();  
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		magnifierSize = screenHeight / 6; 
		
		magnifierView = LayoutInflater.from(context).inflate(R.layout.magnifier_popuwindow, null);
		magnifierImage = (ImageView) magnifierView.findViewById(R.id.iv_magnifier);
		
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯齿
		bitmapPaint.setDither(true);//抗抖动
		bitmapPaint.setFilterBitmap(true);
	}		

    public void setAuto(boolean auto) {
    	this.autoMode = auto;
    }
	
	public void setAutoBitmap(Bitmap autoBitmap){
		this.autoBitmap = autoBitmap;
	}
	
	/**
	 * Each held bitmap is recycled and nulled, after which onDraw draws nothing. Undo entries are
	 * only dropped from the list, not recycled. The method returns true in every case.
	 */
	public final boolean recycleBitmaps(){
		if(editBitmap != null){
			editBitmap.recycle();
			editBitmap = null;
		}
		if(originalBitmap != null){
			originalBitmap.recycle();
			originalBitmap = null;
		}
		
		if (undoStack != null) {
			undoStack.clear();
			undoStack = null;
		}
		
		if(autoBitmap != null){
			autoBitmap.recycle();
			autoBitmap = null;
		}
		
		if (magnifierBitmap != null) {
			magnifierBitmap.recycle();
			magnifierBitmap = null;
		}
		return true;
	}
	
	public void setRadius(int radius){
		this.radius = radius;
	}

	public void setBigEyesSize(int bigEyesSize) {
		// Converts a display-pixel size to bitmap pixels. For example, 60 at scale 0.5 gives 120.
		// The next onLayout overwrites this with radius / scale.
		this.eyeSize = (int) (bigEyesSize / scale);
	}
	
	private void dismissMagnifier(){
		// Any exception from dismiss is caught and ignored, so touch handling continues.
		try {
			if (magnifierPopup != null && magnifierPopup.isShowing()) {
				popupIdle = true;
				popupDismissed = true;
				magnifierPopup.dismiss();
			}
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Masking removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
			// A second finger enables pan and zoom with no bounds and an overzoom factor of 2, and
			// hides the cursor. touchCount stays 2 until the next ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_DOWN:
				touchCount = 2;
				Settings settings1 = gestureLayout.getController().getSettings().enableGestures();
            	settings1.setDoubleTapZoom(-1.0f);
            	settings1.setPanEnabled(true);
            	settings1.setZoomEnabled(true);
            	settings1.setRotationEnabled(false);
            	settings1.disableBounds().setOverzoomFactor(2.0f);	            	
	            showCursor = false;
	            dismissMagnifier();
				break;

			// A new first finger disables pan and zoom, so one-finger movement is kept for
			// editing. The cursor appears only in manual mode.
			case MotionEvent.ACTION_DOWN:
				touchCount = 1; // 一根手指，普通编辑
				Settings settings = gestureLayout.getController().getSettings();
				settings.setPanEnabled(false);
            	settings.setZoomEnabled(false);
            	settings.setRotationEnabled(false);
				this.downX = event.getX();  // 记录按下时的X坐标
				this.downY = event.getY();  // 记录按下时的Y坐标
				if(!autoMode){				
					this.lastX = event.getX(); // 更新记录当前的X坐标
	                this.lastY = event.getY(); // 更新记录当前的Y坐标	                
	                showCursor = true;
				}								
				break;
			case MotionEvent.ACTION_POINTER_UP:
				touchActive = false;
				break;

			case MotionEvent.ACTION_UP:
				touchActive = false;// 标记此时已经UP,touch停止
				// Edits only when one finger was used in manual mode and the up point is within 10
				// px of the down point on at least one axis. The edit point is lastX/lastY from
				// DOWN or MOVE, not the up event.
				if (touchCount == 1 && (Math.abs(event.getX() - downX) < 10 || Math.abs(event.getY() - downY) < 10) && !autoMode) {
					// 短距离移动的滑动抖动控制
					showCursor = false;
					
					if(!activity.doneIcon.isShown()){
						activity.doneIcon.setVisibility(View.VISIBLE);
					}
					activity.undoButton.setImageResource(R.drawable.undo_click);
					activity.undoButton.setEnabled(true);
					dismissMagnifier();
					
					if(!autoMode){		
						// Inside this branch the action is ACTION_UP, so only the ACTION_UP case
						// of the inner switch can run.
						int action = event.getAction();
						int px = (int) lastX;
						int py = (int) lastY;						
						if(bitmapWidth > 0 &&  bitmapHeight > 0){
							// Maps view coordinates to bitmap pixels. For example, with
							// displayRect (0,420) to (1080,1420) over a 2160x2000 bitmap, both
							// ratios are 0.5 and a touch at (540,920) gives (1080,1000).
							float widthRatio = (float) (displayRect.right - displayRect.left) / bitmapWidth;
							float heightRatio = (float) (displayRect.bottom - displayRect.top) / bitmapHeight;
							int x = (int) ((px - displayRect.left) / widthRatio);
							int y = (int) ((py - displayRect.top) / heightRatio);
							switch (action) {
								case MotionEvent.ACTION_DOWN:
									break;
								case MotionEvent.ACTION_MOVE:
									break;
								case MotionEvent.ACTION_UP:
									if (undoStack != null) {
										// Keeps at most 10 entries by dropping the oldest before
										// pushing the current editBitmap, which is taken before
										// the warp.
										if (undoStack.size() >= 10) {
											undoStack.remove(0); 
										}
										undoStack.add(editBitmap);   // 滑动结束，此时才进入保存位图
									}	
									    // 如果有效
								    	if(bitmapHeight >= eyeSize + y && y - eyeSize >= 0){
								    		if(bitmapWidth >= eyeSize + x  && x - eyeSize >= 0){
										    	DebugLog.trace();
										    	// On OutOfMemoryError, editBitmap keeps its earlier
										    	// value and the listener below is still called.
										    	try {
											    	Point px1 = new Point(x, y);
											    	editBitmap = ImageWarper.applyRadialWarp(editBitmap, px1,
										                    eyeSize);
								    			} catch (OutOfMemoryError e) {								    				
								    			}
										    	if(touchListener != null){
										    		touchListener.onEdited();
										    	}
								    		}
								    	}
									break;
								default:									
									break;
							}
						}						
					}	
				// Redraws only after a qualifying tap, which also removes the hidden cursor from
				// the screen.
				invalidate();
				}
				break;			
			case MotionEvent.ACTION_MOVE: 
				// Only one-finger moves in manual mode move the cursor point, and no invalidate is
				// called here.
				if(touchCount == 1 && !autoMode){
					this.lastX = event.getX();
					this.lastY = event.getY();
				}
				break;				
			}
		// Every event is consumed, so touches in this view are not passed to views behind it.
		return true;
	}
	
	public void setNeedShowOriginal(boolean flag) {
		this.showOriginal = flag;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Checks run in order: showOriginal wins, then a pending restore, then the automatic or
		// edited bitmap.
		if(showOriginal){
			if(originalBitmap != null && !originalBitmap.isRecycled()){
				DebugLog.trace();
				canvas.drawBitmap(originalBitmap, null, displayRect, bitmapPaint);
			}		
			return;
		}
		// 显示编辑保存的位图
		if(restoreRequested){// 恢复原图
			if(autoBitmap != null && !autoBitmap.isRecycled()){
				autoBitmap.recycle();
			}
			if(originalBitmap != null && !originalBitmap.isRecycled()){
				canvas.drawBitmap(originalBitmap, null, displayRect, bitmapPaint);
				editBitmap = originalBitmap;
			}	
			restoreRequested = false;
			return;
		}
		// 默认显示逻辑(编辑位图)
		if(autoMode && autoBitmap != null && !autoBitmap.isRecycled()){
			canvas.drawBitmap(autoBitmap, null, displayRect, bitmapPaint);
		}else if (editBitmap != null && !editBitmap.isRecycled()) {// 位图有效
			canvas.drawBitmap(editBitmap, null, displayRect, bitmapPaint);
		}		
		// The cursor is drawn in view coordinates at the last touch point: a small filled dot plus
		// a ring of the brush radius.
		if(showCursor){		
			canvas.drawCircle(lastX, lastY, ringRadius, fillPaint);
			canvas.drawCircle(lastX, lastY, radius, strokePaint);
		}
	}
	
	/**
	 * Returns a mutable copy at full bitmap size: editBitmap in manual mode, autoBitmap in auto
	 * mode, or editBitmap in auto mode once a restore has recycled autoBitmap. Returns null when
	 * that bitmap is null.
	 */
	public Bitmap getSaveBitmap(){
		if(autoMode == false || (autoBitmap != null && autoBitmap.isRecycled())){
			if(editBitmap != null){
				// Scaling back to bitmapWidth by bitmapHeight happens before the copy, whatever
				// size editBitmap has at this point.
				Bitmap tempBitmap = Bitmap.createScaledBitmap(editBitmap, bitmapWidth, bitmapHeight, true);
				return tempBitmap.copy(tempBitmap.getConfig(), true);
			}							
		}else{
			if(autoBitmap != null){
				Bitmap tempBitmap = Bitmap.createScaledBitmap(autoBitmap, bitmapWidth, bitmapHeight, true);
				return tempBitmap.copy(tempBitmap.getConfig(), true);
			}				
		}	
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Nothing is computed until both bitmap sizes are positive, so displayRect stays empty and
		// nothing is drawn before that.
		if(bitmapWidth > 0){
			if(bitmapHeight > 0){
				offsetLeft = l;
				offsetTop = r;
				viewWidth = r - l;
				viewHeight = b - t;
				float widthRatio = (float) viewWidth / bitmapWidth;
				float heightRatio = (float) viewHeight / bitmapHeight;
				// The smaller ratio wins so the whole bitmap fits. For example, a 1080x1500 view
				// and a 2160x2000 bitmap give 0.5 and 0.75, so scale is 0.5, the size is
				// 1080x1000, and displayRect is (0,250,1080,1250).
				if (widthRatio < heightRatio) {
					fitWidth = true;
					scale = widthRatio;
				} else {
					fitWidth = false;
					scale = heightRatio;
				}
				
				int scaledWidth = (int) (bitmapWidth * scale);
				int scaledHeight = (int) (bitmapHeight * scale);
				int left = (viewWidth - scaledWidth) / 2;
				int top = (viewHeight - scaledHeight) / 2;
				displayRect.set(left, top, scaledWidth + left, scaledHeight + top);
				// Converts the brush radius from display pixels to bitmap pixels. For example,
				// radius 40 at scale 0.5 gives eyeSize 80.
				eyeSize = (int) (radius / scale);
			}
		}
	}
	
	public void setOnBigEyesTouchListener(BigEyesTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	public BigEyesTouchListener getListener() {
		return touchListener;
	}
}
