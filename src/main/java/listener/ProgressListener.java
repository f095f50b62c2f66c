package listener;

/**
 * Start and end of an animated progress change, as OptimizeStickView reports them.
 */
public interface ProgressListener {
	void onAnimationStart();
	void onAnimationEnd();
}
