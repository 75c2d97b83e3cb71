package kr.dradavan.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Metal detector screen: the field magnitude and its x/y/z parts as text, and the recent
 * magnitudes drawn by SensorGraph over graphImage.
 */
public class MetalView extends View {

	int magnitude, x, y, z;

	// SensorGraph reads these three: the image gives its size, the line starts around centerX and
	// rises from graphBaseY, the image's bottom edge.
	Bitmap graphImage;
	float  centerX, graphBaseY;

	final SensorGraph graph = new SensorGraph(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MetalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		graphImage = BitmapFactory.decodeResource(getResources(), R.drawable.metal_graph);
	}

	public void setValues(int magnitude, int x, int y, int z) {
		this.magnitude = magnitude;
		this.x = x;
		this.y = y;
		this.z = z;
		graph.addSample(magnitude);
	}

	/**
	 * The reading as one line of text, for the SMS dialog.
	 */
	final String readingText() {
		return magnitude + " µT  X: " + x + "  Y: " + y + "  Z: " + z;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2f;
		graphBaseY = h * 0.9f;
		// The graph takes its geometry again on its next build.
		graph.needsLayout = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textSize = getWidth() / 12f;

		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(graphImage, centerX - graphImage.getWidth() / 2f, graphBaseY - graphImage.getHeight(), null);

		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawPath(graph.buildPath(), paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize * 2);
		canvas.drawText(magnitude + " µT", centerX, textSize * 3, paint);
		paint.setTextSize(textSize);
		canvas.drawText("X: " + x + "  Y: " + y + "  Z: " + z, centerX, textSize * 5, paint);
	}
}
