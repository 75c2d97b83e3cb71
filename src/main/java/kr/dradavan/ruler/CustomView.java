package kr.dradavan.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import kr.dradavan.tools.ToolUtils;

/**
 * The ruler screen: the scale of the chosen kind at true size, and the angle readout for the
 * RIGHT, BOTTOM and CENTER kinds. The settings are read from SmartRuler's statics on each draw,
 * since onResume reloads them after setRulerKind.
 */
public class CustomView extends View
{
	// the scale value (cm or inch) at the left end of the BOTTOM ruler
	static int bottomStart = 0;

	int rulerKind = SmartRuler.RULER_KIND_TOP;
	float azimuth, pitch, roll;
	boolean hasAngle = false;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	final void setRulerKind(int kind)
	{
		rulerKind = kind;
	}

	static void initBottom(int start)
	{
		bottomStart = start;
	}

	/* angles in degrees from SensorHandler (RIGHT and BOTTOM); roll reads 90 when upright */
	final void setOrientation(float azimuth, float pitch, float roll)
	{
		this.azimuth = azimuth;
		this.pitch = pitch;
		this.roll = roll;
		hasAngle = true;
	}

	/* level angles in degrees from the orientation sensor (CENTER) */
	final void setTilt(float pitch, float roll)
	{
		this.pitch = pitch;
		this.roll = roll;
		hasAngle = true;
	}

	/**
	 * Screen pixels per mm: the screen's width over its width in mm when the Width dialog has
	 * stored one, else the display's dpi.
	 */
	final float pixelsPerMm()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		if (SmartRuler.deviceWidth > 0)
			return Math.min(metrics.widthPixels, metrics.heightPixels) / SmartRuler.deviceWidth;
		return metrics.xdpi / 25.4f;
	}

	/* the readout of an angle in the tilt unit: degrees, or percent slope */
	final String angleText(float angle)
	{
		if (SmartRuler.tiltUnit == 1)
			return ToolUtils.round((float) Math.tan(Math.toRadians(angle)) * 100) + " %";
		return angle + "\u00b0";
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = getWidth();
		int h = getHeight();
		float mm = pixelsPerMm();
		// text size in points (1/72 inch)
		float textSize = SmartRuler.mainTextSize * 25.4f / 72f * mm;

		canvas.drawColor(SmartRuler.backColor);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);

		String readout = null;
		float readoutY = h / 2f;

		switch (rulerKind)
		{
			case SmartRuler.RULER_KIND_TOP:
				drawScale(canvas, 0, 0, 1, 0, 0, 1, w, 0, mm, textSize);
				break;

			case SmartRuler.RULER_KIND_LEFT:
				drawScale(canvas, 0, 0, 0, 1, 1, 0, h, 0, mm, textSize);
				break;

			case SmartRuler.RULER_KIND_RIGHT:
				drawScale(canvas, w, 0, 0, 1, -1, 0, h, 0, mm, textSize);
				// the angle of the right edge against the horizon
				readout = angleText(roll);
				break;

			case SmartRuler.RULER_KIND_BOTTOM:
				drawScale(canvas, 0, h, 1, 0, 0, -1, w, bottomStart, mm, textSize);
				// the angle of the bottom edge against the horizon, rising to the right positive
				readout = angleText(ToolUtils.round(90 - roll));
				break;

			case SmartRuler.RULER_KIND_CENTER:
			{
				// bubble level: the bubble moves to the higher side
				float r = Math.min(w, h) / 3f;
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(w / 2f, h / 2f, r, paint);
				canvas.drawLine(w / 2f - r, h / 2f, w / 2f + r, h / 2f, paint);
				canvas.drawLine(w / 2f, h / 2f - r, w / 2f, h / 2f + r, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.rgb(0, 160, 0));
				canvas.drawCircle(w / 2f + r * (float) Math.sin(Math.toRadians(roll)),
						h / 2f + r * (float) Math.sin(Math.toRadians(pitch)), r / 5, paint);
				paint.setColor(Color.BLACK);
				readout = angleText(roll) + "  " + angleText(pitch);
				readoutY = h / 2f + r + textSize * 3;
				break;
			}

			case SmartRuler.RULER_KIND_DIAGONAL:
			{
				float d = (float) Math.sqrt((double) w * w + (double) h * h);
				// the numbers stand below the line, up to reach from it: the scale starts and ends
				// where the left and bottom edges are that far away, so that every number is on screen
				float reach = 6 * mm + 2 * textSize;
				float start = reach * h / w;
				drawScale(canvas, start * w / d, start * h / d, w / d, h / d, -h / d, w / d, d - start - reach * w / h, 0, mm, textSize);
				break;
			}
		}

		if (readout != null && hasAngle)
		{
			paint.setTextSize(textSize * 2.5f);
			canvas.drawText(readout, w / 2f, SmartRuler.levelTop ? textSize * 6 : readoutY, paint);
		}
	}

	/**
	 * Draws ticks from (x0, y0) along the unit vector (dx, dy) over length px, the ticks pointing
	 * along (nx, ny): every mm with a label each cm, or every 1/8 inch with a label each inch.
	 * Labels start at start and are multiplied by lengthScale.
	 */
	private void drawScale(Canvas canvas, float x0, float y0, float dx, float dy, float nx, float ny,
			float length, int start, float mm, float textSize)
	{
		boolean inch = (SmartRuler.distanceUnit == 1);
		int perLabel = inch ? 8 : 10;
		float step = inch ? mm * 25.4f / 8 : mm;

		for (int i = 0; i * step <= length; i++)
		{
			float tick = (i % perLabel == 0) ? 6 * mm : ((i % (perLabel / 2) == 0) ? 4 * mm : 2.5f * mm);
			float x = x0 + dx * i * step;
			float y = y0 + dy * i * step;
			canvas.drawLine(x, y, x + nx * tick, y + ny * tick, paint);

			if (i % perLabel == 0)
			{
				float t = tick + textSize;
				canvas.drawText("" + (start + i / perLabel) * SmartRuler.lengthScale,
						x + nx * t, y + ny * t + textSize / 3, paint);
			}
		}
	}
}
