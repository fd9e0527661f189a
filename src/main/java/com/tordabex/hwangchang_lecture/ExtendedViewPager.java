/*
 * A ViewPager with only the two standard constructors, which lets the layout inflater build it
 * from XML; it adds no behaviour of its own.
 */
package com.tordabex.hwangchang_lecture;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The thumbnail pager of the list screens. Its TouchImageView pages keep a pinch for themselves.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
