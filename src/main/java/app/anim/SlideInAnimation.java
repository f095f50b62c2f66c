/*
 * Starts a 250 ms eased slide on a LinearLayout as soon as it is built. It first sets the view's
 * left and right margins to zero, so the view ends at its plain layout position. Fill-after is off
 * and the listener callbacks are empty, so nothing moves the view once the slide ends.
 */
package app.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlideInAnimation extends TranslateAnimation implements Animation.AnimationListener {

	public SlideInAnimation(LinearLayout v, int fromXType, float fromXValue, int toXType,
			float toXValue, int fromYType, float fromYValue, int toYType,
			float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType,
				toYValue);
		this.setDuration(250L);
		this.setFillAfter(false);
		this.setInterpolator(new AccelerateDecelerateInterpolator());
		this.setAnimationListener(this);
	    // The cast needs the view's parent to give FrameLayout params; any other kind throws
	    // ClassCastException.
	    FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) v.getLayoutParams();
	    layout.rightMargin=0;
	    layout.leftMargin = 0;
		v.setLayoutParams(layout);
		v.requestLayout();
		v.startAnimation(this);
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

}
