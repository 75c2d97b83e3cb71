/*
 * Draws a line chart of values over data.labels. onDraw chooses portrait or landscape geometry
 * from SmartSound settings and derives a pixels-per-millimetre density and the margins. It then
 * trims the x range to just past the last nonzero value and rounds the y range up. Last it draws
 * the grid and tick labels, the curve with its first peak marked, and the title. setData and
 * setValues must both be called before drawing, and values must be at least as long as
 * data.labels.
 */
package kr.dradavan.sound.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import kr.dradavan.sound.SmartSound;

public class ChartView extends View {
	
	ChartData data;
	float[] values;
	/**
	 * Last x index drawn; onDraw recomputes it from values on every pass.
	 */
	int maxIndex;								// max data index number
	float maxValue;								// max data value
	/**
	 * Largest value in values, set in the same loop as maxValue; drawCurve marks the first point
	 * equal to it.
	 */
	float peak;

	private final Paint paint;
	private int width;
	private int height;
	private float textScale = 1;

	/**
	 * Multiplier applied to text and most margins on layouts that need larger text.
	 */
	final private float largeTextScale = 1.7f;
	private float density;
	private float leftMargin;
	private float rightMargin;
	private float topMargin;
	private float bottomMargin;
	private float xStep;
	private float yStep;
	
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dividing dots per inch by 25.4 gives pixels per millimetre; every size below is
		// millimetres times this.
		density = getContext().getResources().getDisplayMetrics().densityDpi / 25.4f;	// scale in mm
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
	}

	private void drawAxes(Canvas canvas) {	
		paint.setStrokeWidth(1);
		paint.setTextSize(density * 2.2f * textScale);

		// x-axis step
		for (int i = 0; i < maxIndex + 1; i++) {
			// With 14 or more x steps, only every tenth index gets a grid line and label.
			if  (maxIndex < 14 || (i % 10) == 0) {
				paint.setColor(Color.GRAY);
				canvas.drawLine(i * xStep + leftMargin, topMargin, i * xStep + leftMargin, height - bottomMargin, paint);
				paint.setColor(Color.BLACK);
				canvas.drawText(data.labels[i], i * xStep + leftMargin - (paint.measureText(data.labels[i]) / 2), height - bottomMargin + density * 2.5f * textScale, paint);
			}
		}
		// x-axis label 
		if (!data.xLabel.equals(""))
			canvas.drawText(data.xLabel, (width - paint.measureText(data.xLabel))/2,  
				height - bottomMargin + density * 5.0f * textScale, paint);
		
		// y-axis step
		for (int i = 1; i < maxValue + 1; i++) {
			// With a y range above 15, only every fifth integer gets a grid line and label.
			if (maxValue <= 15 || (i % 5) == 0) {
				paint.setColor(Color.GRAY);
				canvas.drawLine(leftMargin, height - bottomMargin - i * yStep, width - rightMargin,
						height - bottomMargin - i * yStep, paint);
				paint.setColor(Color.BLACK);
				canvas.drawText(Integer.toString(i), leftMargin - paint.measureText(Integer.toString(i)) - density,
						height - bottomMargin - i * yStep + density * 0.5f * textScale, paint);
			}
		}
		// y-axis label
		if (!data.yLabel.equals("")) {
			canvas.save();
			// Rotating by -90 around a point left of the plot makes the y label read bottom to
			// top; restore undoes the rotation for later drawing.
			canvas.rotate(-90, leftMargin / 2.5f, height / 2);
			canvas.drawText(data.yLabel, leftMargin / 2.6f, height / 2 + density * 0.2f, paint);
			canvas.restore();
		}
	}
	
	private void drawCurve(Canvas canvas) {	
		// The curve starts at the plot origin, so its first segment rises from there to the first
		// value.
		float oldx = leftMargin;								// start x-point
		float oldy = height - bottomMargin;						// start y-point
		float newy;												// end y-point
		boolean peakDraw = true;
		
		// draw lines
		paint.setStrokeWidth(2);	
		paint.setColor(Color.BLUE);
		for (int i = 0; i <= maxIndex; i++) {
			// Pixel height above the x axis, e.g. value 5 with maxValue 10 on a 400 px plot gives
			// 200 px.
			newy = (100 * values[i]) / maxValue * (height - bottomMargin - topMargin) / 100;

			// peakDraw ensures only the first index equal to peak gets the red label and drop
			// line.
			if (values[i] == peak && peakDraw) {
				peakDraw = false;
				paint.setColor(Color.RED);
				paint.setTextSize(density * 2.5f * textScale);
				canvas.drawText(data.labels[i], i * xStep + leftMargin - (paint.measureText(data.labels[i]) / 2), 
						height - bottomMargin - newy - density, paint);
				canvas.drawLine(i * xStep + leftMargin, height - bottomMargin - newy, i * xStep + leftMargin, 
						height - bottomMargin, paint);
				paint.setColor(Color.BLUE);
			}
			canvas.drawLine(oldx, oldy, i * xStep + leftMargin, 
					height - bottomMargin - newy, paint);	
			oldx = i * xStep + leftMargin;
			oldy = height - bottomMargin - newy;
		}
	
		// select the black color
		paint.setColor(Color.BLACK);
		
		// y-axis
		canvas.drawLine(leftMargin, height - bottomMargin, 
				leftMargin, topMargin, paint);				
		// x-axis
		canvas.drawLine(leftMargin, height - bottomMargin, 
				width - rightMargin, height - bottomMargin, paint);
	}
	
	private void drawTitle(Canvas canvas) {
		paint.setTextSize(density * 3.2f * textScale);
		String title = "[ " + data.title + " ]";
		canvas.drawText(title, (width - paint.measureText(title))/2, 
				topMargin - paint.measureText("M"), paint);	// centred above the plot area
	}
	
	void setData(ChartData data) {
		this.data = data;
	}

	void setValues(float[] values) {
		this.values = values;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// portrait or landscape layout depending on sensor setting and device width
		if (!SmartSound.isSensor30 || (SmartSound.deviceWidth < 150 && SmartSound.deviceWidth > 0)) {
			width = Math.min(canvas.getWidth(), canvas.getHeight());
			height = Math.max(canvas.getWidth(), canvas.getHeight());
			// A positive deviceWidth replaces the dpi-based density with the long edge in pixels
			// divided by deviceWidth.
			if (SmartSound.deviceWidth > 1f) density = height / SmartSound.deviceWidth;
			// larger text on 600 x 1024 screens
			if (width == 600 && height == 1024)
				textScale = largeTextScale;
		} else {
			width = Math.max(canvas.getWidth(), canvas.getHeight());
			height = Math.min(canvas.getWidth(), canvas.getHeight());
			if (SmartSound.deviceWidth > 1f) density = width / SmartSound.deviceWidth;
			// larger text unless the width is 1024
			if (width != 1024)
				textScale = largeTextScale;
		}

		// Margins scale with density. The base bottom margin is not multiplied by textScale.
		leftMargin = 7 * density * textScale;				// x-axis start point 
		rightMargin = 3 * density * textScale;
		topMargin = 7 * density * textScale;
		bottomMargin = 19 * density;

		// The first matching case wins: a 1024 edge, then the deviceWidth tests, then aspect
		// ratio. For example, 720x1280 has a ratio of 1.78, which is above 1.71, so 4 mm is added.
		if (width == 1024 || height == 1024) 
			bottomMargin += 14.5f * density;
		else if (SmartSound.deviceWidth > 150 || (SmartSound.isSensor30 && SmartSound.deviceWidth < 0))
			bottomMargin += 6.5f * density;
		else if ((height * 1f / width) > 1.71f) 
			bottomMargin += 4 * density;
		else if ((height * 1f / width) > 1.51f) 
			bottomMargin += 5.5f * density;
		else 
			bottomMargin += 2.8f * density;

		// find the maximum domain index
		maxIndex = data.labels.length - 1;
		// Scans downward for the last positive value. If none is found from index 1 up, maxIndex
		// stays at the last label index.
		for (int i = data.labels.length - 1; i > 0; i--) {
			if (values[i] > 0) {
				maxIndex = i;
				break;
			}
		}

		// Pads past the last data point, e.g. 3 becomes 5, and 23 becomes (25/10)*10+10 = 30. The
		// result is then clamped to the last label.
		if (maxIndex < 10)
			maxIndex = maxIndex + 2;
		else
			maxIndex = ((maxIndex + 2) / 10) * 10 + 10;
		// protection for maxIndex Overflow
		if (maxIndex > data.labels.length - 1) 
			maxIndex = data.labels.length - 1;
		
		// find maximum range value
		maxValue = 0;
		// If no value is positive, maxValue stays 0 and peak keeps whatever it held from an
		// earlier draw.
		for (int i = 0; i < values.length; i++) {
			if (values[i] > maxValue) {
				maxValue = values[i];
				peak = values[i];
			}
		}
		// Rounds the range up, e.g. 7 gives 10, 11 gives 15, and 27 gives (30/10)*10+10 = 40. The
		// result is capped at 100.
		if (maxValue < 8)
			maxValue = 10;
		else if (maxValue < 12)
			maxValue = 15;
		else 
			maxValue = ((int)((maxValue + 3) / 10)) * 10 + 10;
		// protection for maxValue Overflow
		if (maxValue >= 100) maxValue = 100f;
		
		xStep = (width - leftMargin - rightMargin) / maxIndex;
		yStep = (height - topMargin - bottomMargin) / maxValue;

		// Axes first so the curve is drawn over the grid lines, then the title.
		drawAxes(canvas);
		drawCurve(canvas);
		drawTitle(canvas);
	}
	
}
