/*
 * Draws a circular scan indicator: a white ring for the part still to scan and a faint black ring
 * over the part already scanned, both starting at the top. setProgress stores the fraction and the
 * completion flag, then invalidates. onMeasure derives strokeUnit from the height, and
 * onSizeChanged, which runs after measurement, builds the arc bounds from it.
 */
package com.belnelor.nosmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ScanProgressView extends View {

	private RectF arcBounds;
	private Paint paint;
	
	private int viewWidth;
	private int viewHeight;
	private int strokeUnit;
	private float progress;
	private boolean complete;
	private boolean thin;

	public ScanProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScanProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		progress = 0.0f;
		complete = false;
		thin = false;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	private float getCurrentRotation() {
		return progress * 360;
	}
	
	public void setProgress(float prog) {
		if (progress == prog && !complete) {
			return;
		}
		// Values at or above 1 wrap around. For example, 1.25 stores 0.25 and marks the view
		// complete, so the faint ring is drawn full. Exactly 1.0 wraps to 0 with complete set to
		// false.
		progress = prog % 1.0f;
		if (prog == 1.0f) {
			complete = false;
		} else {
			if (prog >= 1.0f) {
				complete = true;
			} else {
				complete = false;
			}
		}
		invalidate();
	}
	
	public int getStrokeUnit() {
		return strokeUnit;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// This centres the square arc area horizontally, then shifts both axes by 16 stroke units.
		float translateX = (viewWidth-viewHeight)/2f + strokeUnit * 16;
		canvas.translate(translateX, strokeUnit*16);
				
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		
		if (thin) {
			paint.setStrokeWidth(strokeUnit*3);
		} else {
			paint.setStrokeWidth(strokeUnit*6);
		}
		
		paint.setFilterBitmap(true);

		float degrees = getCurrentRotation();
		// Starting at 270 degrees, the top, the white arc sweeps counter-clockwise over what
		// remains. At progress 0.25 it covers 270 degrees, and the faint ring covers the 90
		// degrees clockwise from the top.
		canvas.drawArc(arcBounds, 270, -(360 - degrees), false,
				paint);

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(strokeUnit * 6);
		// Calling setAlpha after setColor makes the ring 32/255 opaque; the setColor(WHITE) at the
		// next draw restores full opacity.
		paint.setAlpha(32);
		canvas.drawArc(arcBounds, 270, complete ? 360 : degrees, false,
				paint);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		
		// This is integer division: a height of 250 pixels gives 2, and any height below 100
		// pixels gives 0.
		strokeUnit = viewHeight / 100;

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		arcBounds = new RectF(strokeUnit*3, strokeUnit*3, viewHeight-strokeUnit*35, viewHeight-strokeUnit*35);
	}
	
	/**
	 * No redraw is requested here, so the new width applies at the next onDraw.
	 */
	public void setThin(boolean thin) {
		this.thin = thin;
	}
}
