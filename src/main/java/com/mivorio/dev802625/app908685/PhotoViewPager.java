/*
 * A ViewPager that adds a package-visible currentView reference for other code to read and reset;
 * it has no behaviour of its own.
 */
package com.mivorio.dev802625.app908685;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager. The viewers clear currentView whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    View currentView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
