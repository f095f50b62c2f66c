/*
 * Draws a row of dots: one red dot per finding from the left, then a grey dot in the next cell
 * while free cells remain. onMeasure derives the dot size, the spacing and how many cells fit from
 * the measured size. setFindNumber updates the count and redraws.
 */
package com.belnelor.nosmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScanFindView extends View {

	private int cellSize;
	private float spacing;
	
	private Paint paint;
	
	private int cellCount;
	private int findNumber = 0;
	
	private int viewWidth;

	public ScanFindView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScanFindView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		paint = new Paint();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setAntiAlias(true);

		paint.setColor(Color.argb(220, 214, 46, 82));
		for (int i = 0; i < findNumber; i++) {
			canvas.drawCircle(cellSize/2f, cellSize/2f, cellSize/2f, paint);
			canvas.translate(cellSize+spacing, 0);
		}
		
		paint.setColor(Color.argb(255, 224, 224, 224));
		// When every cell is filled, the origin steps back onto the last red dot and a grey plus
		// sign is drawn across its centre in place of a grey dot.
		if (findNumber < cellCount) {
			canvas.drawCircle(cellSize/2f, cellSize/2f, cellSize/2f, paint);
		} else {
			canvas.translate(-(cellSize+spacing), 0);

			paint.setStrokeWidth(spacing/3f);
			
			canvas.drawLine(0, spacing, cellSize, spacing, paint);
			canvas.drawLine(spacing, 0, spacing, cellSize, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		cellSize = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		
		spacing = cellSize/2f;
		
		// Example: a height of 40 and a width of 300 give a spacing of 20 and cellCount = 300/60 =
		// 5.
		cellCount = (int) (viewWidth/(cellSize+spacing));
	}
	
	

	public void setFindNumber(int find) {
		// Counts above cellCount and repeats of the current value are ignored, so the row never
		// draws past its last cell.
		if (find < cellCount+1 && findNumber != find) {
			findNumber = find;
			invalidate();
		}
	}
}
