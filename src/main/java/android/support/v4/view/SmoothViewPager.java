package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The level-select pager of activity_main. MainActivity uses it only through ViewPager's members.
 */
public class SmoothViewPager extends ViewPager {

    /**
     * Both constructors only pass through; the two-argument one is the one layout inflation calls.
     */
    public SmoothViewPager(Context context) {
        super(context);
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
