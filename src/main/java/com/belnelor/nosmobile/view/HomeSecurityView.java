/*
 * Draws a security status badge: a white circle holding a check, an exclamation mark or a cross,
 * with a bold title under it and, for the warning and danger states, a grey line giving the number
 * of findings. Callers set the state and count with setState. setAlignHeight must run after
 * measurement, because it derives the drawing size from the measured height; until then size stays
 * 0 and onDraw draws nothing. Both setters call invalidate so that onDraw re-renders from the
 * shared fields.
 */
package com.belnelor.nosmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import res.Strings;

import java.util.Locale;

public class HomeSecurityView extends View {

	private Paint strokePaint;
	private Paint textPaint;
	private Paint fillPaint;
	private int viewWidth;
	private int viewHeight;
	private float size = 0;
	private float radius;
	
	private boolean smallScreen;
	
	/**
	 * Only the three codes that setState accepts reach this field, and onDraw treats any value
	 * other than 0x02 and 0x03 as the safe state.
	 */
	private int securityState = 0x88;	//0x02:보안미흡, 0x03:위험, 0x88:안전
	/**
	 * This count is shown in front of the warning or danger message, and it also chooses between
	 * the singular and plural wording outside Korean.
	 */
	private int subState = 0;
	
	public HomeSecurityView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeSecurityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		strokePaint = new Paint();
		fillPaint = new Paint();
		textPaint = new Paint();
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Screens below extra-high density get a cap of 50 on the text size in onDraw.
		if (metrics.densityDpi < DisplayMetrics.DENSITY_XHIGH) {
			smallScreen = true;
		} else {
			smallScreen = false;
		}
	}
	
	public void setState(int state, int count) {
		// Unknown codes are ignored outright: the previous state and count stay and no redraw is
		// requested.
		if (state == 0x88 || state == 0x02 || state == 0x03) {
			//Set state.
			securityState = state;
			subState = count;
			
			invalidate();
		}
	}
	
	public int getSecurityState() {
		return securityState;
	}
	public int getSubState() {
		return subState;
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
		// size stays 0 until setAlignHeight runs, so nothing is drawn before the layout height is
		// known.
		if (size == 0) { return; }
		
		// |--icon---|
		//     text
		
		//==========================
		// Draw Icon
		//==========================
		
		/**
		 * 안전:		원, 체크
		 * 보안미흡:	원, 주의표시
		 * 위험:		원, 엑스표시
		 */
		
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(size/20);
		strokePaint.setAntiAlias(true);

		// Moves the origin to the icon centre, which is horizontally centred and 35% of size down.
		// Every later coordinate, including the text translations, is relative to this point, so
		// the offsets add up; the danger title, for example, ends up at size*0.72.
		canvas.translate(viewWidth/2.0f, size*0.35f);
		
		//Draw Circle.
		canvas.drawCircle(0, 0, radius, strokePaint);
		
		if (securityState == 0x02) {
			//***************************************************************************
			//보안미흡
			//***************************************************************************
			
			//주의 표시
			strokePaint.setStrokeWidth(size/15);
			// This is the bar of the exclamation mark, from just below the centre to above it; the
			// dot is a filled circle at radius/2.
			canvas.drawLine(0, radius/8, 0, -radius/1.8f, strokePaint);
			fillPaint.setStyle(Style.FILL_AND_STROKE);
			fillPaint.setColor(Color.WHITE);
			fillPaint.setStrokeWidth(1);
			fillPaint.setAntiAlias(true);
			canvas.drawCircle(0, radius/2.0f, size/30.0f, fillPaint);
		} else if (securityState == 0x03) {
			//***************************************************************************
			//위험
			//***************************************************************************
			
			//Draw X
			strokePaint.setStrokeWidth(size/15);
			// Both strokes stay within ±0.4 of the radius, so the cross sits inside the ring.
			canvas.drawLine(-0.4f*radius, -0.4f*radius, 0.4f*radius, 0.4f*radius, strokePaint);
			canvas.drawLine(-0.4f*radius, 0.4f*radius, 0.4f*radius, -0.4f*radius, strokePaint);
		} else {
			//***************************************************************************
			//안전
			//***************************************************************************
			
			//Draw Check
			strokePaint.setStrokeWidth(size/15);
			// The check is drawn as two separate strokes: a short one falling to the right, then a
			// longer one rising to the right.
			canvas.drawLine(-0.45f*radius, -0.15f*radius, -0.2f*radius, 0.1f*radius, strokePaint);
			canvas.drawLine(-0.208f*radius, 0.308f*radius, 0.4f*radius, -0.3f*radius, strokePaint);
		}
		
		//==========================
		// Draw Text
		//==========================
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		// Example: with size 1017 on a small screen, 1017/13 ≈ 78 exceeds 50, so the text size is
		// capped at 50; on other screens it is 1017/14.2 ≈ 71.6.
		if (smallScreen && size/13.0f > 50) {
			textPaint.setTextSize(50);
		} else {
			textPaint.setTextSize(size/14.2f);
		}
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		String temp1 = null;
		String temp2 = null;
		// Korean uses one ready string for the danger line and keeps the warning message whole;
		// every other language goes through the singular and plural handling below.
		boolean korean = Locale.getDefault().getLanguage().equalsIgnoreCase("ko");
		if (securityState == 0x03) {
			//위험
			canvas.translate(0, size*0.37f);	//text의 y=0이 조건마다 다르다.
			
			temp1 = getResources().getString(Strings.dangerTitle);
			float w = textPaint.measureText(temp1);
			canvas.drawText(temp1, -w/2.0f, 0, textPaint);
			
			String temp3 = null;
			if (!korean) {
				temp2 = getResources().getString(Strings.dangerItem);
				// With a count of 3 the line becomes "3" + item + "s" + suffix; with a count of 0
				// or 1 the "s" is left out.
				if (subState > 1) {
					//s붙임
					temp3 = getResources().getString(Strings.dangerItemSuffix);
					temp1 = temp2 + "s";
					temp2 = temp1 + temp3;
				} else {
					temp3 = getResources().getString(Strings.dangerItemSuffix);
					temp2 = temp2 + temp3;
				}
			} else {
				temp2 = getResources().getString(Strings.dangerItemsKorean);
			}
			
			//Draw transparent.
			canvas.translate(0, size*0.1f);
			textPaint.setColor(Color.argb(200, 224, 224, 224));
			// The count is joined in front of the message before measuring, so the line is centred
			// on its full width.
			float w1 = textPaint.measureText(subState + temp2);
			canvas.drawText(subState + temp2, -w1/2.0f, 0, textPaint);
		} else if (securityState == 0x02) {
			//보안미흡
			canvas.translate(0, size*0.4f);
			
			temp1 = getResources().getString(Strings.warningTitle);
			float w = textPaint.measureText(temp1);
			canvas.drawText(temp1, -w/2.0f,0, textPaint);

			//Draw Warning Message
			temp1 = getResources().getString(Strings.warningItems);
			
			//한국어가 아님
			if (subState < 2 && !korean) {
				//7번째 글자 삭제
				temp1 = temp1.substring(0, 6) + temp1.substring(7, temp1.length());
			}
			canvas.translate(0, size*0.1f);
			textPaint.setColor(Color.argb(200, 224, 224, 224));
			// For counts below 2 outside Korean, the message has already lost its character at
			// index 6, so that string needs at least seven characters. The count is prefixed and
			// the whole line is centred.
			float w2 = textPaint.measureText(subState + temp1);
			canvas.drawText(subState + temp1, -w2/2.0f, 0, textPaint);
		} else {
			//안전
			canvas.translate(0, size*0.4f);
			
			temp1 = getResources().getString(Strings.safeTitle);
			float w = textPaint.measureText(temp1);
			canvas.drawText(temp1, -w/2.0f, 0, textPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}

	public void setAlignHeight(int margin) {
		// Example: a measured height of 1200 and a margin of 60 give 3*(60+1) = 183, so size is
		// 1017 and radius ≈ 223.7. viewHeight comes from onMeasure, so this call must follow
		// measurement.
		size = viewHeight - 3*(margin+margin/60.0f);
		radius = size*0.22f;
		invalidate();
	}
}
