/*
 * Turns off swiping on the editor's pager by refusing both to intercept and to handle touches.
 * Touches fall through to the pages, and the page changes only from code.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Tool pager of the beauty screen, the editor's pager with swiping off: pages change only through
 * setCurrentItem, since each page belongs to the tool that is open.
 */
public class CustomViewPager extends com.brinelin.imageeditlibrary.editimage.view.CustomViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
