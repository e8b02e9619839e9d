/*
 * Gates both of ViewPager's touch hooks on a single flag that starts true. While the flag is
 * false, neither hook calls the superclass, so a drag can never start paging.
 */
package lv.zenvafen.sbrulv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores touch while it is not swipeable, so pages change only from code.
 */
public class TouchSafeViewPager extends ViewPager {

    private boolean swipeable = true;

    public TouchSafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here also leaves the touch to the page's child views instead of taking
        // it for a swipe.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }
}
