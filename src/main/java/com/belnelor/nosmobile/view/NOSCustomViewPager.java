package com.belnelor.nosmobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Lets swiping be switched off without touching programmatic page changes.
 */
@SuppressLint("ClickableViewAccessibility")
public class NOSCustomViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public NOSCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When paging is disabled, touches are neither intercepted nor consumed, so children still
		// receive them.
		if (pagingEnabled) { return super.onInterceptTouchEvent(event); }
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pagingEnabled) { return super.onTouchEvent(event); }
		return false;
	}

	/**
	 * Sets Paging enabled state. If it is false, it prevents the user to move. Default is true.
	 * @param enabled Set true for paging enabled, false for prevent
	 */
	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}
}
