package kr.dradavan.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import kr.dradavan.tools.LocationHelper;

/**
 * Draws the dial turned by the heading, the target (qibla) mark with its title, and the heading,
 * pitch, roll and field strength as text.
 */
public class CompassView extends View {

	static final String[] DIRECTIONS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };

	float azimuth, pitch, roll;
	/**
	 * Field strength from the magnetometer; it stays -1 where none is measured (orientation sensor).
	 */
	int   magnitude = -1;
	/**
	 * Great-circle bearing from the last known location to the target, set on each draw. It stays
	 * -1 while no location is known.
	 */
	float targetBearing = -1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(float azimuth, float pitch, float roll) {
		this.azimuth = azimuth;
		this.pitch = pitch;
		this.roll = roll;
	}

	public void setMagnitude(int magnitude) {
		this.magnitude = magnitude;
	}

	// The azimuth folded into [0, 360)
	final float heading() {
		return ((azimuth % 360) + 360) % 360;
	}

	// Whole degrees and one of 8 directions, e.g. "35˚NE"
	final String headingText() {
		float heading = heading();
		return (int) heading + "˚" + DIRECTIONS[(int) ((heading + 22.5f) / 45) % 8];
	}

	/**
	 * The reading as one line of text, for the SMS dialog.
	 */
	final String readingText() {
		return headingText() + "  " + getContext().getString(R.string.compass_pitch) + " " + pitch + "˚  "
				+ getContext().getString(R.string.compass_roll) + " " + roll + "˚" + (magnitude < 0 ? "" : "  " + magnitude + " µT");
	}

	/**
	 * Initial great-circle bearing in degrees [0, 360) from the first point to the second.
	 */
	static float bearing(double lat1, double lon1, double lat2, double lon2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dLon = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dLon) * Math.cos(phi2);
		double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
		return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) * 0.35f;
		float textSize = radius / 6;

		canvas.drawColor(Color.BLACK);
		paint.setStrokeWidth(radius / 40);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);

		// Dial, turned so that its N points north
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(centerX, centerY, radius, paint);
		canvas.save();
		canvas.rotate(-heading(), centerX, centerY);
		paint.setColor(Color.RED);
		canvas.drawLine(centerX, centerY, centerX, centerY - radius, paint);
		paint.setColor(Color.WHITE);
		for (int i = 0; i < DIRECTIONS.length; i += 2) {
			canvas.drawText(DIRECTIONS[i], centerX, centerY - radius * 0.75f, paint);
			canvas.rotate(90, centerX, centerY);
		}
		canvas.restore();

		// Target mark with its title
		Location location = LocationHelper.getLastLocation();
		if (location != null) {
			targetBearing = bearing(location.getLatitude(), location.getLongitude(), SmartCompass.qiblaLatitude, SmartCompass.qiblaLongitude);
			canvas.save();
			canvas.rotate(targetBearing - heading(), centerX, centerY);
			paint.setColor(Color.GREEN);
			canvas.drawLine(centerX, centerY, centerX, centerY - radius * 1.1f, paint);
			canvas.drawText(SmartCompass.qiblaTitle + " " + (int) targetBearing + "˚", centerX, centerY - radius * 1.15f, paint);
			canvas.restore();
		} else {
			targetBearing = -1;
		}

		// The device's own direction
		paint.setColor(Color.YELLOW);
		canvas.drawLine(centerX, centerY - radius * 0.9f, centerX, centerY - radius * 1.05f, paint);

		paint.setColor(Color.WHITE);
		canvas.drawText(headingText(), centerX, textSize * 1.5f, paint);
		canvas.drawText(getContext().getString(R.string.compass_pitch) + " " + pitch + "˚  "
				+ getContext().getString(R.string.compass_roll) + " " + roll + "˚", centerX, getHeight() - textSize * 2.5f, paint);
		if (magnitude >= 0)
			canvas.drawText(magnitude + " µT", centerX, getHeight() - textSize, paint);
	}
}
