/*
 * Draws a horizontal usage bar: a translucent dark backdrop, a white bar whose right edge is
 * progressX, the current size in black on the left and the total capacity in white on the right.
 * setProgress jumps straight to a value and, when needed, grows totalSize to a power-of-two
 * multiple of 1024. animateToSize instead moves the bar toward a new size in small Handler steps
 * and reports start and end through the ProgressListener. Both map bytes to pixels as width * used
 * / totalSize.
 */
package com.belnelor.nosmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;

import listener.ProgressListener;

public class OptimizeStickView extends View {

	private Paint textPaint, barPaint;
	private float progressX, targetX;

	private boolean checked = true;
	private boolean animating;
	private long usedSize;
	private float barInset; 		//8% of the view height
	private int viewWidth, viewHeight;
	private float step;
	private Handler handler;
	private ProgressListener listener;

	private long totalSize;
	
	private String sizeText;
	private String totalText;

	public OptimizeStickView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OptimizeStickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		handler = new Handler();

		barPaint = new Paint();
		textPaint = new Paint();
		
	}

	// Smallest 1024 * 2^n that is not below the given size.
	private long nextPowerOfTwo(long i) {
		// Example: 3000 doubles 1024 to 2048 and then to 4096; 0, or any value up to 1024, returns
		// 1024.
		long result = 1024;
		while (result < i) {
			result = result * 2;
		}
		return result;
	}

	public boolean getAnimationState() {
		return animating;
	}

	public boolean isChecked() {
		return checked;
	}

	public void animateToSize(long targetSize) {
		
		animating = true;
		this.usedSize = targetSize;
		// This uses the existing totalSize and leaves totalText unchanged, so only setProgress or
		// setTotalSize changes the scale.
		targetX = viewWidth * ((float) usedSize / totalSize);
		
		sizeText = Formatter.formatFileSize(getContext(), usedSize);
		
		// When no movement is needed, nothing is scheduled and the listener is not notified.
		if (targetX == progressX) {
			animating = false;
			return;
		}
		
		// Each tick covers 1% of the starting distance, so the bar reaches the target in about 100
		// ticks of 10 ms, roughly a second after the 100 ms delay.
		step = (targetX - progressX) * 0.01f;
		handler.removeCallbacks(animator);
		handler.postDelayed(animator, 100);
		
		listener.onAnimationStart();
	}

	private Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (progressX == targetX) {
				animating = false;
				listener.onAnimationEnd();
				return;
			}
			if (step > 0) {
				progressX = progressX + step;
				// Clamping to targetX makes the equality check at the top succeed on the next
				// tick, even when float steps overshoot.
				if (progressX > targetX) {
					progressX = targetX;
				}
				invalidate();
				handler.postDelayed(this, 10);
			} else {
				progressX = progressX + step;
				if (progressX < targetX) {
					progressX = targetX;
				}
				invalidate();
				handler.postDelayed(this, 10);
			} 
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(Color.argb(80, 0, 0, 0));

		// Draw Bar
		barPaint.setColor(Color.WHITE);
		barPaint.setAntiAlias(true);

		// The bar is inset by barInset on every side, so it only becomes visible once progressX
		// exceeds twice the inset.
		canvas.drawRect(0 + barInset, 0 + barInset, progressX
				- barInset, viewHeight - barInset, barPaint);

		textPaint.setAntiAlias(true);
		textPaint.setTextSize(viewHeight*0.4f);
		textPaint.setTextScaleX(0.8f);
		textPaint.setColor(Color.BLACK);
		
		if (sizeText != null) {
			textPaint.setShadowLayer(5, 0, 0, Color.WHITE);
			float y = 0.65f*viewHeight;
			canvas.drawText(sizeText, 0.3f*viewHeight, y, textPaint);
		}

		textPaint.setColor(Color.WHITE);
		if (totalText == null) { return; }
		float w = textPaint.measureText(totalText);
		// Translating to the right edge lets the total text end 0.3 of the height before that
		// edge.
		canvas.translate(viewWidth, 0);
		textPaint.setShadowLayer(5, 0, 0, Color.BLACK);
		float y = 0.65f*viewHeight;
		canvas.drawText(totalText, -(0.3f*viewHeight+w), y, textPaint);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		barInset = (viewHeight/100.0f)*8.0f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		barInset = (viewHeight/100f)*8f;
	}

	public void setChecked(boolean check) {
		checked = check;
	}

	/**
	 * Example: with totalSize 0 and 3000 bytes, totalSize becomes 4096, and an 800-pixel-wide view
	 * puts progressX at about 586.
	 */
	public void setProgress(long validProgress) {
		
		// 메인 영역에 표시될 총 용량 변경
		if (totalSize == 0 || validProgress > totalSize) {
			totalSize = nextPowerOfTwo(validProgress);
		}
		
		progressX = viewWidth * ((float) validProgress / totalSize);
		
		sizeText = Formatter.formatFileSize(getContext(), validProgress);
		
		totalText = Formatter.formatFileSize(getContext(), totalSize);
		
		invalidate();
	}
	
	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	public void setTotalSize(long size) {
		this.totalSize = size;
	}
}
