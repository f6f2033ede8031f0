/*
 * Extends StickerView with two kinds of grouped stickers: free stickers added through addSticker,
 * and face pair stickers added through addStickerAsync that are laid out on eye or blush regions.
 * Both paths count the stickers already in the target group and refuse to add once the group holds
 * two. When the second sticker of a pair lands, addStickerToPair puts both into pairStickers and
 * startFade runs a posted loop that lowers alphaPaint's alpha. While that runs, dispatchDraw
 * redraws the pair and copies the alpha onto every AlphaSticker. setMode, setEyeObjs or
 * setBlushObjs must be called before addStickerAsync, or its guard adds nothing.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.base.common.media.DebugLog;

import image.beauty.com.imagebeauty.landmarks.EyeObject;
import image.beauty.com.imagebeauty.landmarks.FacePoint;
import image.beauty.com.imagebeauty.landmarks.FaceRegion;
import image.beauty.com.imagebeauty.view.sticker.AlphaSticker;
import image.beauty.com.imagebeauty.view.sticker.Sticker;
import image.beauty.com.imagebeauty.view.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

public class BeautyStickerView extends StickerView {
    /**
     * Holds the pair just completed by addStickerToPair. dispatchDraw draws it again only while
     * fading, and resetFade empties it.
     */
    protected List<Sticker> pairStickers = null;
    /**
     * When true, adding a sticker next to exactly one unflipped sticker of the same group calls
     * flipCurrentSticker.
     */
    private boolean judgeFlipWhenAddTwice = true;

    public BeautyStickerView(final Context context) {
        super(context);
    }

    public BeautyStickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BeautyStickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    protected ArrayList<FacePoint> points;

    public void setPoints(final ArrayList<FacePoint> points) {
        this.points = points;
        invalidate();
    }
    
    /****Face Pair Sticker****/
    public long startTime;
    /**
     * fadeDuration is the total fade time in milliseconds, and fadeStep is the alpha removed on
     * each tick.
     */
    public boolean fading = false;
    public long fadeDuration = 500;
    public long fadeStep = 10;

    private void startFade() {
        fading = true;
        startTime = System.currentTimeMillis();
        alphaPaint.setAlpha(255);
        // The division 255 / fadeStep is done on longs before the float multiply. With the
        // defaults, 255 / 10 = 25, and 500 / 25.0 = 20 ms per tick.
        final long step = (long) (fadeDuration / (255 / fadeStep * 1f));
        post(new Runnable() {
            @Override
            public void run() {
                        // The body returns on its first pass. Repetition comes from postDelayed
                        // re-posting this Runnable every step ms.
                        do {
                            // resetFade clears fading, which makes any tick still pending return
                            // without changing alpha.
                            if (!fading) {
                                return;
                            }
                            int alpha = alphaPaint.getAlpha();
                            if (alpha > fadeStep) {
                                alphaPaint.setAlpha((int) (alpha - fadeStep));
                                postInvalidate();
                                postDelayed(this, step);
                            } else {
                                alphaPaint.setAlpha(0);
                                postInvalidate();
                                resetFade();
                                removeCallbacks(this);
                            }
                            return;
                        } while (true);
                    }
        });
    }

    /**
     * The fade loop also calls this when it ends. Resetting every AlphaSticker to 255 means the
     * fade's alpha does not carry over to later draws.
     */
    public final void resetFade() {
        alphaPaint.setAlpha(255);
        fading = false;
        if (pairStickers != null) {
            pairStickers.clear();
        }
        for (int i = 0, n = alphaStickers.size(); i < n; i++) {
            AlphaSticker alphaSticker = alphaStickers.get(i);
            if (alphaSticker != null) {
                alphaSticker.setAlpha(255);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The pair is drawn again over the parent's output only during a fade. The AlphaSticker alpha
     * is set after super.dispatchDraw has drawn this frame.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (fading) {
            if (pairStickers != null && pairStickers.size() == 2) {
                for (int i = 0; i < 2; i++) {
                    drawSticker(canvas, pairStickers.get(i));
                }
            }
            for (int i = 0, n = alphaStickers.size(); i < n; i++) {
                AlphaSticker alphaSticker = alphaStickers.get(i);
                if (alphaSticker != null) {
                    alphaSticker.setAlpha(alphaPaint.getAlpha());
                }
            }
        }
    }

    /**
     * Drops the eye regions and sets mode back to 0 before the parent reset runs. blushObjs is
     * left as it is.
     */
    @Override
    public final void reset() {
        if (eyeObjs != null) {
            eyeObjs = null;
        }
        mode = 0;
        super.reset();
    }

    /*****Eyes****/
    private EyeObject eyeObjs[];
    /**
     * Mode 8 places stickers on blushObjs. Any other mode uses eyeObjs, and only modes 4 to 7
     * change the matrix in applyEyeLayout.
     */
    private int mode;
    private FaceRegion blushObjs[];
    
    public void setEyeObjs(final EyeObject[] eyeObjs) {
        this.eyeObjs = eyeObjs;
    }

    public void setBlushObjs(final FaceRegion[] blushObjs) {
        this.blushObjs = blushObjs;
    }

    public void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Scales and moves the sticker to fit the eye rect for modes 4 to 7.
     */
    private void applyEyeLayout(final Sticker sticker, final EyeObject eyeObj) {
        // Until a base image exists, the sticker keeps its current matrix.
        if(baseBitmap == null || baseDrawable == null) {
            return;
        }        
        //To fit eyes' rect
        if(mode == 7){//Translate a little top
        	 // The scale about the origin followed by a move to the rect corner makes the sticker
        	 // cover the rect. For example, a 240x120 sticker on a 120x60 eye rect scales by 0.5,
        	 // 0.5.
        	 float scaleX = ((float) eyeObj.rect.width()) / sticker.getWidth();
        	 float scaleY = ((float) eyeObj.rect.height()) / sticker.getHeight();
        	 sticker.matrix.postScale(scaleX, scaleY);             
             // For a 60 px tall rect, mode 7 sets the sticker 15 px below the rect top.
             final float distY = eyeObj.rect.height() / 4.0f;
             sticker.matrix.postTranslate(eyeObj.rect.left, eyeObj.rect.top + distY);
        	
        }else if(mode == 4){
        	 float scaleX = ((float) eyeObj.rect.width()) / sticker.getWidth();
        	 float scaleY = ((float) eyeObj.rect.height()) / sticker.getHeight();
        	 sticker.matrix.postScale(scaleX, scaleY);
        	 sticker.matrix.postTranslate(eyeObj.rect.left, eyeObj.rect.top);        	 
        }else if(mode == 5){
       	 float scaleX = ((float) eyeObj.rect.width()) / sticker.getWidth();
       	 float scaleY = ((float) eyeObj.rect.height()) / sticker.getHeight();
       	 sticker.matrix.postScale(scaleX, scaleY);
       	 sticker.matrix.postTranslate(eyeObj.rect.left, eyeObj.rect.top);        	 
       }else if(mode == 6){
      	 float scaleX = ((float) eyeObj.rect.width()) / sticker.getWidth();
      	 float scaleY = ((float) eyeObj.rect.height()) / sticker.getHeight();
      	 sticker.matrix.postScale(scaleX, scaleY);
      	 sticker.matrix.postTranslate(eyeObj.rect.left, eyeObj.rect.top);
      }
            
    }    

    /**
     * Scales the sticker to the blush rect and moves it half a rect down.
     */
    private void applyBlushLayout(final Sticker sticker, final FaceRegion region) {
    	if(baseBitmap == null || baseDrawable == null) {
            return;
        }          
       
   	 	float scaleX = ((float) region.rect.width()) / sticker.getWidth();
   	 	float scaleY = ((float) region.rect.height()) / sticker.getHeight();
   	 	sticker.matrix.postScale(scaleX, scaleY);             
   	 	// A rect 80 px tall places the sticker's top 40 px below the rect top, so the bottom half
   	 	// hangs below the region.
   	 	final float distY = region.rect.height() / 2.0f;
   	 	sticker.matrix.postTranslate(region.rect.left, region.rect.top + distY);
            
    }     

    public void setNeedJudgeFlipWhenAddTwice(boolean need){
        judgeFlipWhenAddTwice = need;
    }
    
    /**
     * Adds a free sticker at position 1, at most two per group. While ViewCompat.isLaidOut(this) is false the add
     * is posted and retried until it is true.
     */
    public final StickerView addSticker(final Sticker sticker, final int groupIndex) {
    	return addStickerWhenReady(sticker, groupIndex);
    }

    private StickerView addStickerWhenReady(final Sticker sticker, final int groupIndex) {
        if(ViewCompat.isLaidOut(this)){
            // Uses position 1 and a limit of two per group. This returns at once in both branches,
            // so the returned view does not show whether the sticker was added.
            this.insertSticker(sticker, 1, groupIndex, 2);
        } else {
            post(new Runnable() {
                @Override public void run() {
                    addStickerWhenReady(sticker, groupIndex);
                }
            });
        }
        return this;
    }

    /**
     * Adds a free sticker that is placed by setStickerPosition and shrunk to a quarter of the
     * scale that fits the view. Nothing is added if the group already holds max stickers.
     */
    protected final void insertSticker(final Sticker sticker, final int fixPos,
                                       final int groupIndex, final int max) {
        if (stickers == null) {
            return;
        }
        final int previousStickerSize = stickers.size();
        List<Sticker> previousGroupStickers = null;
        // On an empty list this stays null, so the flip check at the end is skipped for the very
        // first sticker.
        if (previousStickerSize > 0) {
            previousGroupStickers = new ArrayList<>();
        }
        int sameGroupFounded = 0;
        for (int i = 0; i < previousStickerSize; i++) {
            final Sticker st = stickers.get(i);
            if (st.group == groupIndex && previousGroupStickers != null) {
                previousGroupStickers.add(st);
                sameGroupFounded++;
                // With max 2 and two stickers already in the group, this returns before the new
                // sticker is touched.
                if (sameGroupFounded == max) {
                    return ;
                }
            }
        }

        sticker.group = groupIndex;
        setStickerPosition(sticker, fixPos);

        // fixScale is the smaller of the two view-to-drawable ratios. For example, a 1080x1920
        // view and a 540x540 drawable give ratios 2 and about 3.56. The current matrix is then
        // multiplied by 0.5 about the view centre.
        float xdiv = (float) getWidth() / sticker.getDrawable().getIntrinsicWidth();
        float ydiv = (float) getHeight() / sticker.getDrawable().getIntrinsicHeight();
        float fixScale = xdiv > ydiv ? ydiv : xdiv;
        sticker.matrix.postScale(fixScale / 4, fixScale / 4, getWidth() / 2, getHeight() / 2);

        // The new sticker becomes the selected, focused current sticker, which is the one
        // flipCurrentSticker acts on.
        currentSticker = sticker;
        currentSticker.selected = true;
        currentSticker.focused = true;
        stickers.add(sticker);
        invalidate();

        if(judgeFlipWhenAddTwice) {
            if (previousGroupStickers != null && previousGroupStickers.size() == 1) {
                Sticker st = previousGroupStickers.get(0);
                if (st != null && !st.flipped) {
                    flipCurrentSticker();
                }
            }
        }
    }

    /**
     * When ViewCompat.isLaidOut(this) is false the add is posted once, and the posted call does not check again.
     */
    public final StickerView addStickerAsync(final Sticker sticker, final int groupIndex) {
        if(ViewCompat.isLaidOut(this)) {
            addStickerToPair(sticker, groupIndex);
        } else {
            post(new Runnable() {
                @Override public void run() {
                    addStickerToPair(sticker, groupIndex);
                }
            });
        }
        return this;
    }    
    
    /**
     * Needs at least two blush regions in mode 8, or two eye regions otherwise, or nothing is added. The first sticker
     * of a group takes region 0 and side 1. The second takes the region opposite the earlier
     * sticker's side; if that side is neither 1 nor 2, it is added with no layout.
     */
    protected final void addStickerToPair(final Sticker sticker, final int groupIndex) {    	
        if (stickers == null) {
            return;
        } else if(8 == mode ? (blushObjs == null || blushObjs.length < 2) : (eyeObjs == null || eyeObjs.length < 2)) {
        	return;
        }
        
        final int previousStickerSize = stickers.size();
        DebugLog.trace();
        new StringBuilder("stickers.size(): ").append(stickers.size());
        DebugLog.trace();
        List<Sticker> previousGroupStickers = null;
        if (previousStickerSize > 0) {
        	previousGroupStickers = new ArrayList<>();
        }
        int sameGroupFounded = 0;
        // A group that already holds two stickers returns here, so a third pair sticker is never
        // added.
        for (int i = 0; i < previousStickerSize; i++) {
            final Sticker st = stickers.get(i);
            if (st.group == groupIndex && previousGroupStickers != null) {
            	previousGroupStickers.add(st);
            	sameGroupFounded++;
                if (sameGroupFounded == 2) {
                	DebugLog.trace();
                    return;
                }
            }
        }

        if (pairStickers == null) {
            pairStickers = new ArrayList<Sticker>(2);
        }
        // A pair completed while a fade runs replaces the pair being faded. No new fade starts, so
        // the running loop carries on from its current alpha.
        if (fading) {
            pairStickers.clear();
        }
        
        sticker.group = groupIndex;
        Sticker st = null;
        
        // mode 8 places blush, every other mode places eye stickers
        if (8 == mode) {
            // The first sticker of a group takes region 0, is marked as side 1, and is passed to
            // markSticker.
            if (sameGroupFounded == 0) {
	        	applyBlushLayout(sticker, blushObjs[0]);
            	sticker.side = 1;
                markSticker(sticker);
            } else if (sameGroupFounded == 1 && previousGroupStickers != null && previousGroupStickers.size() == 1) {
            	st = previousGroupStickers.get(0);
            	// If the earlier sticker is side 1, the new one goes to region 1 as side 2. If it
            	// is side 2, the new one goes to region 0 as side 1. Any other side leaves the new
            	// sticker unplaced.
            	if (1 == st.side) {
                	applyBlushLayout(sticker, blushObjs[1]);
                	sticker.side = 2;
            	} else if (2 == st.side) {
                	applyBlushLayout(sticker, blushObjs[0]);
                	sticker.side = 1;
            	}
            }	        
        } else {
            if (sameGroupFounded == 0) {
            	applyEyeLayout(sticker, eyeObjs[0]);
            	sticker.side = 1;
            	// In mode 6 the first eye sticker is laid out but not passed to markSticker.
            	if (6 != mode) {
            		markSticker(sticker);
            	}
            } else if (sameGroupFounded == 1 && previousGroupStickers != null && previousGroupStickers.size() == 1) {
            	st = previousGroupStickers.get(0);
            	if (1 == st.side) {
                	applyEyeLayout(sticker, eyeObjs[1]);
                	sticker.side = 2;
            	} else if (2 == st.side) {
                	applyEyeLayout(sticker, eyeObjs[0]);
                	sticker.side = 1;
            	}
            }
        }
        // Pair stickers are added without becoming current, so currentSticker is null when
        // flipCurrentSticker runs below.
        currentSticker = null;
        stickers.add(sticker);
        invalidate();

        if(judgeFlipWhenAddTwice) {
            if (previousGroupStickers != null && previousGroupStickers.size() == 1) {
                st = previousGroupStickers.get(0);
                if (st != null && !st.flipped) {
                    flipCurrentSticker();
                }
            }
        }

        //Fade out
        if (previousGroupStickers != null && previousGroupStickers.size() == 1) {
        	pairStickers.addAll(previousGroupStickers);
        	pairStickers.add(sticker);
        }
        if(pairStickers != null && pairStickers.size() == 2 && !fading){
            startFade();
        }
    }
        
    /**
     * Every sticker gets the new image and is moved into groupIndex, whatever group it held
     * before.
     */
    public final void applyDrawable(final BitmapDrawable bitmap, final int groupIndex) {
        for (int i = 0, n = stickers.size(); i < n; i++) {
            final Sticker st = stickers.get(i);
            st.setDrawable(bitmap);
            st.group = groupIndex;
        }
        invalidate();
    }

    /**
     * Returns the last sticker added, or null when the list is missing or empty.
     */
    public Sticker getTopSticker() {
        if (this.stickers != null) {
            int count = this.stickers.size();
            if (count == 0) {
                return null;
            }
            return this.stickers.get(count - 1);
        }
        return null;
    }
}
