/*
 * Fills the view with one solid colour and fades it between the safe, warning and danger palettes
 * one RGB step at a time. transitionTo picks the start and end colours from status codes and
 * schedules colorStepper on a Handler. The stepper moves currentColors toward targetColors, stores
 * the result in argbColor and invalidates until the two match. onDraw only paints argbColor.
 */
package com.belnelor.nosmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class NOSMainBackgroundView extends View {

	private int[] safeColors = {0, 185, 135};
	private int[] warningColors = {235, 95, 45};
	private int[] dangerColors = {215, 45, 80};
	
	private int[] currentColors;
	private int[] targetColors;
	
	/**
	 * This starts at 0, which is fully transparent, so the background shows nothing until the
	 * first step runs.
	 */
	private int argbColor;
	private Handler handler = new Handler();
	
	public NOSMainBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	public void transitionTo(int current, int target) {
		// The start palette is cloned because the stepper changes currentColors in place, and the
		// palette arrays must stay fixed. The target is only read, so it is shared. An
		// unrecognised code leaves the field as it was.
		switch (current) {
		case 0x03:
			//위험
			currentColors = dangerColors.clone();
			break;
		case 0x02:
			//보안미흡
			currentColors = warningColors.clone();
			break;
		case 0x88:
			//안전
			currentColors = safeColors.clone();
			break;
		}
		
		switch (target) {
		case 0x03:
			//위험
			targetColors = dangerColors;
			break;
		case 0x02:
			//보안미흡
			targetColors = warningColors;
			break;
		case 0x88:
			//안전
			targetColors = safeColors;
			break;
		}

		// A new transition replaces a stepper that is still running.
		handler.removeCallbacks(colorStepper);
		handler.postDelayed(colorStepper, 100);
	}
	
	private Runnable colorStepper = new Runnable() {
		@Override
		public void run() {
			
			// Each channel moves by at most 1 per tick, with a tick every 20 ms, so the largest
			// channel gap sets the length of the fade. Safe to danger is 215 steps on red, about
			// 4.3 s after the first 100 ms delay.
			if (currentColors[0] < targetColors[0]) {
				currentColors[0] = currentColors[0] + 1;
			} else if (currentColors[0] > targetColors[0]) {
				currentColors[0] = currentColors[0] - 1;
			}

			if (currentColors[1] < targetColors[1]) {
				currentColors[1] = currentColors[1] + 1;
			} else if (currentColors[1] > targetColors[1]) {
				currentColors[1] = currentColors[1] - 1;
			}

			if (currentColors[2] < targetColors[2]) {
				currentColors[2] = currentColors[2] + 1;
			} else if (currentColors[2] > targetColors[2]) {
				currentColors[2] = currentColors[2] - 1;
			}
			
			if (currentColors[0] == targetColors[0] && 
				currentColors[1] == targetColors[1] && 
				currentColors[2] == targetColors[2]) {
				
				// When all channels match, the target colour is drawn once more and the steps end.
				argbColor = Color.argb(255, currentColors[0], currentColors[1], currentColors[2]);
				invalidate();
				return;
			} else {
				
				argbColor = Color.argb(255, currentColors[0], currentColors[1], currentColors[2]); 
				invalidate();
				
				handler.postDelayed(this, 20);
				
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(argbColor);
	}
}
