/*
 * Plays a 250 ms eased slide on a LinearLayout from its constructor. When the slide ends, it moves
 * the view for real by setting its right margin to the given value and its gravity to right.
 * Fill-after is off, so without that step the view would snap back to where it started.
 */
package app.anim;

import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlideOutAnimation extends TranslateAnimation implements
		Animation.AnimationListener {

	private int rightMargin;
	private LinearLayout view;
	
	public SlideOutAnimation(LinearLayout v, int margin, int fromXType,
			float fromXValue, int toXType, float toXValue, int fromYType,
			float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
				toYType, toYValue);
		this.view = v;
		this.rightMargin = margin;
		setDuration(250L);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
		setAnimationListener(this);
		this.view.startAnimation(this);
	}

	/**
	 * The animation is cleared before the new params are applied, so its transform is no longer
	 * drawn over the moved layout. The cast needs FrameLayout params.
	 */
	public void onAnimationEnd(Animation paramAnimation) {
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) this.view.getLayoutParams();
		layout.rightMargin = this.rightMargin;
		layout.gravity = Gravity.RIGHT;
		this.view.clearAnimation();
		this.view.setLayoutParams(layout);
	}

	public void onAnimationRepeat(Animation paramAnimation) {
		
	}

	public void onAnimationStart(Animation paramAnimation) {
		
	}
}
