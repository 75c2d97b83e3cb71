/*
 * Draws a sound-level dial or a vibration meter, chosen by SmartSound.meterKind, and handles taps
 * on the buttons drawn on it. setLevel or setVibLevel stores each reading, updates the current,
 * max, min and average texts, and passes samples on to SmartSound.soundChart,
 * SmartSound.sampleLogger and the view's own waveform or levelHistory. The first onDraw does a
 * one-time layout from the canvas size: orientation, density, bitmap scaling, dial centre, tick
 * count and spacing. Every later frame reuses those fields to paint the dial, needle, markers and
 * either a chart panel or a tick scale. onTouch hit-tests ACTION_DOWN against the same geometry,
 * so taps only line up once a frame has been laid out. Mode and display flags are shared through
 * static fields on SmartSound.
 */
package kr.dradavan.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.dradavan.tools.Feedback;

/**
 * Registers itself as both its touch and long-click listener. onTouch decides which ACTION_DOWN
 * events may go on to become a long click.
 */
public class CustomView extends View implements View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Colours are read once from resources and reused through the single shared paint below. Each
	 * drawing step sets colour, size and style before use, so the order of setters matters.
	 */
	private final int valueColor;
	private final int textColor;
	private final int scaleColor;
	private final int highlightColor;

	/**
	 * Scale used in the landscape layout, except when the view is 1024 wide or
	 * SmartSound.deviceWidth is at most 170; those cases use 1.3 instead.
	 */
	private final float constantScale = 1.7f;

	private final Paint paint;

	private Context context;

	private Bitmap toggleOffBitmap;
	private Bitmap toggleOnBitmap;
	private Bitmap chartButtonOn;
	private Bitmap chartButtonOff;
	private Bitmap saveButton;

	/**
	 * Package-visible, and may be replaced during layout by a reloaded or rescaled bitmap, so its
	 * size is only final after the first onDraw.
	 */
	Bitmap dialBitmap;
	private Bitmap needleBitmap;
	private Bitmap centerBitmap;
	Bitmap bottomBitmap;

	private Bitmap vibOnBitmap;
	private Bitmap vibOffBitmap;

	/**
	 * Set only in the layout pass of onDraw. Landscape places the dial left of centre and the tick
	 * labels from the middle of the width.
	 */
	boolean landscape = false;

	/**
	 * Cleared at the end of the first onDraw and never set again here, so the layout runs once per
	 * view instance.
	 */
	private boolean needsLayout = true;

	int viewWidth;
	int viewHeight;
	/**
	 * Width of " dB" at the unit's text size. It is subtracted when centring the reading so that
	 * number and unit together sit centred under the dial.
	 */
	private float dbWidth = 0;
	float centerX;
	float centerY;
	/**
	 * Vertical space given to the tick scale. It decides tickCount and tickSpacing in the layout
	 * pass.
	 */
	private float dialHeight;

	/**
	 * Always within 6 to 13 after layout, matching the 13 entries in soundLabels and vibLabels.
	 */
	private int tickCount;
	float tickSpacing;

	/**
	 * Starts as pixels per millimetre from the screen dpi; for example, 320 dpi gives about 12.6.
	 * The layout replaces it with longest side divided by SmartSound.deviceWidth when that width
	 * is above 1. Field initialisers run after super(), so getContext() is already available here.
	 */
	float density = getContext().getResources().getDisplayMetrics().densityDpi / 25.4f;
	float level = 0;
	/**
	 * minLevel starts at 200, so any first reading below 200 becomes the minimum. The max/min
	 * markers stay hidden until the two differ by more than 10.
	 */
	float maxLevel = 0;
	float minLevel = 200;
	float avgLevel = 0;
	private String currentText = "";
	String maxText = "0.0";
	String minText = "0.0";
	String avgText = "0.0";
	/**
	 * Count of readings folded into avgLevel. In vibration mode only readings of 3 or more are
	 * counted.
	 */
	int sampleCount = 0;
	/**
	 * Origin for the chart's time-axis labels, fixed when the view is built.
	 */
	long startTime = System.currentTimeMillis();
	private String[] soundLabels;
	private String[] vibLabels;
	/**
	 * Left, middle and right time-axis labels, rewritten by updateTimeLabels on every chart frame.
	 */
	private int[] timeValues = new int[3];
	private String unit;

	/**
	 * Flipped by taps in onTouch and read when drawing the toggle bitmap. Nothing in this view
	 * reads them otherwise.
	 */
	protected boolean soundToggle = true;
	protected boolean vibToggle = true;

	/**
	 * Both helpers receive this view, and their paths are rebuilt on each frame that draws them.
	 */
	WaveformBuffer waveform = new WaveformBuffer(this);
	LevelHistory levelHistory = new LevelHistory(this);

	/**
	 * Multiplies most text sizes and offsets. It stays 1.0 unless the layout pass picks another
	 * value.
	 */
	float scale = 1.0f;

	// Constructor
	public CustomView(Context context, AttributeSet attrs) {
		// super() runs first so that getResources() and the density field initialiser have a
		// context.
		super(context, attrs);

		this.context = context;

		Resources res = getResources();
		valueColor = res.getColor(R.color.red);
		textColor = res.getColor(R.color.white);
		scaleColor = res.getColor(R.color.lightgray);
		highlightColor = res.getColor(R.color.blue);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// The toggle bitmaps are loaded for both meter kinds, because both modes draw an on/off
		// toggle.
		toggleOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.darkbar);
		toggleOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.barchecked);
		// meterKind is read only here and in later calls. The bitmaps and labels loaded for one
		// kind are the only ones available, so the mode must be set before this view is inflated.
		if (SmartSound.meterKind == SmartSound.KIND_SOUND) {
			dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soundmeter_dial);
			needleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soundmeter_needle);
			centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soundmeter_center);
			bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bottomdark);
			chartButtonOn = BitmapFactory.decodeResource(getResources(), R.drawable.chartbuttonon);
			chartButtonOff = BitmapFactory.decodeResource(getResources(), R.drawable.chartbuttonoff);
			saveButton = BitmapFactory.decodeResource(getResources(), R.drawable.savebuttonoff);

			// Thirteen labels, one per possible tick row at the largest tickCount. drawTicks
			// indexes them as counter plus dialLow, at most 12.
			soundLabels = new String[13];
			soundLabels[0] = (String) this.context.getText(R.string.s20);
			soundLabels[1] = (String) this.context.getText(R.string.s30);
			soundLabels[2] = (String) this.context.getText(R.string.s40);
			soundLabels[3] = (String) this.context.getText(R.string.s50);
			soundLabels[4] = (String) this.context.getText(R.string.s60);
			soundLabels[5] = (String) this.context.getText(R.string.s70);
			soundLabels[6] = (String) this.context.getText(R.string.s80);
			soundLabels[7] = (String) this.context.getText(R.string.s90);
			soundLabels[8] = (String) this.context.getText(R.string.s100);
			soundLabels[9] = (String) this.context.getText(R.string.s110);
			soundLabels[10] = (String) this.context.getText(R.string.s120);
			soundLabels[11] = (String) this.context.getText(R.string.s130);
			soundLabels[12] = (String) this.context.getText(R.string.s140);

		} else {
			// The vibration branch loads no chart, save or bottom bitmaps and no soundLabels; only
			// the vibration drawing and touch code uses this set.
			dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vibmeter_dial);
			needleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vibmeter_needle);
			// The vibration meter reuses the sound meter's centre image. It is not rescaled for
			// this mode in the layout pass.
			centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soundmeter_center);
			vibOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vibonbutton);
			vibOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.viboffbutton);

			vibLabels = new String[13];
			vibLabels[0] = (String) this.context.getText(R.string.v01);
			vibLabels[1] = (String) this.context.getText(R.string.v05);
			vibLabels[2] = (String) this.context.getText(R.string.v10);
			vibLabels[3] = (String) this.context.getText(R.string.v15);
			vibLabels[4] = (String) this.context.getText(R.string.v20);
			vibLabels[5] = (String) this.context.getText(R.string.v25);
			vibLabels[6] = (String) this.context.getText(R.string.v30);
			vibLabels[7] = (String) this.context.getText(R.string.v35);
			vibLabels[8] = (String) this.context.getText(R.string.v40);
			vibLabels[9] = (String) this.context.getText(R.string.v45);
			vibLabels[10] = (String) this.context.getText(R.string.v50);
			vibLabels[11] = (String) this.context.getText(R.string.v55);
			vibLabels[12] = (String) this.context.getText(R.string.v60);
		}

		// setFocusable lets the view take focus. The listeners route every touch through onTouch
		// first.
		this.setOnTouchListener(this);
		this.setOnLongClickListener(this);

		this.setFocusable(true);

	}

	// 측정 시간 레이블 값 계산
	private void updateTimeLabels() {

		// The chart window spans duration × 200 ms. The labels stay at their start values until
		// that much time has passed, then slide with elapsed time.
		int duration = SmartSound.sampleDuration;
		long currentTime = System.currentTimeMillis();

		// A duration of 150 gives a 30-second window labelled in seconds. Every other value is
		// labelled in whole minutes.
		if (duration == 150) {

			int timeDiff = 0;
			// True once elapsed milliseconds exceed duration × 200. For 150 that means after 30
			// seconds.
			if ((currentTime - startTime) / 200 > duration) {
				// Example: 45 s elapsed gives 45 − 150/5 = 15, so the labels read 15, 30 and 45.
				timeDiff = (int) ((currentTime - startTime) / 1000 - duration / 5);
			}

			unit = " 秒";
			timeValues[0] = timeDiff;
			// Fixed 15-second steps across the 30-second window.
			timeValues[1] = timeValues[0] + 15;
			timeValues[2] = timeValues[0] + 30;

		} else {

			int timeDiff = 0;
			// Same threshold as above, now in minutes. With duration 9000 the window is 1,800,000
			// ms, or 30 minutes.
			if ((currentTime - startTime) / 200 > duration) {
				// Integer division throughout. With duration 9000 and 40 minutes elapsed this
				// gives 40 − 30 = 10.
				timeDiff = (int) ((currentTime - startTime) / 60000 - duration / 300);
			}

			unit = " 分钟";
			timeValues[0] = timeDiff;
			// Half and full window steps. For 9000 these are +15 and +30, so the labels read 10,
			// 25 and 40 in the example above.
			timeValues[1] = timeValues[0] + duration / 600;
			timeValues[2] = timeValues[0] + duration / 300;
		}

	}

	// 다이얼에 눈금 그리기
	private void drawTicks(Canvas canvas) {

		// On short scales of 7 rows or fewer the first label is skipped, so the scale starts one
		// step higher.
		int dialLow = 0;
		if (tickCount <= 7) {
			dialLow = 1;
		}

		// Pixel nudges for a few exact portrait screen sizes. Each step moves the markers and
		// labels by 2 × density.
		int adjustX = 0;
		if (!landscape) {
			if ((viewHeight == 1280 || viewHeight == 1205) && SmartSound.deviceWidth > 110)
				adjustX = 2;
			else if (viewHeight == 800 && viewWidth == 480 && SmartSound.deviceWidth > 90)
				adjustX = 1;
			else if (viewHeight == 854 && viewWidth == 480 && SmartSound.deviceWidth < 90)
				adjustX = -1;
		}

		// Clamps the shared level field itself, so the needle drawn on the next frame also sees
		// the clamped value. With 13 rows the range is 20–149; with 7 rows (dialLow 1) it is
		// 30–99.
		if (level < dialLow * 10 + 20) {
			level = dialLow * 10 + 20;
		} else if (level >= (tickCount + dialLow) * 10 + 20) {
			level = (tickCount + dialLow) * 10 + 20 - 1;
		}

		// Tick text height equals the row spacing times scale, so labels fill their rows.
		paint.setColor(scaleColor);
		paint.setTextSize(tickSpacing * scale);

		// Rows are drawn bottom-up. Each step raises the baseline by tickSpacing × scale ×
		// (tickCount+1)/tickCount.
		for (int counter = 0; counter < tickCount; counter++) {

			// Row index of the current level. Example: level 67 with dialLow 0 gives (67−20)/10 =
			// 4, so row 4 gets the ▶ marker, and its label is drawn in highlightColor because the
			// colour is reset only after the label.
			if ((int) ((level - 20) / 10) == counter + dialLow) {
				paint.setColor(highlightColor);
				if (landscape) {
					// Landscape rows are anchored at the horizontal middle and measured up from
					// just below the dial's centre.
					canvas.drawText("▶", viewWidth / 2, centerY + dialBitmap.getHeight() / 2.25f - tickSpacing * scale * counter * (tickCount + 1) / tickCount,
							paint);
				} else {
					// Tall portrait screens with a full 13-row scale use a 13 × density bottom
					// margin; others use 11 × density.
					if (tickCount == 13 && viewHeight > 1200)
						canvas.drawText("▶", density * 2.2f * scale + density * 2 * adjustX, viewHeight - tickSpacing * scale * counter * (tickCount + 1) / tickCount
								- 13 * density * scale, paint);
					else
						canvas.drawText("▶", density * 2.2f * scale + density * 2 * adjustX, viewHeight - tickSpacing * scale * counter * (tickCount + 1) / tickCount
								- 11 * density * scale, paint);
				}
			}

			// The label is placed one ▶ width to the right of the marker column, so highlighted
			// and plain rows line up.
			if (landscape) {
				canvas.drawText(soundLabels[counter + dialLow],
						viewWidth / 2 + paint.measureText("▶"),
						centerY + dialBitmap.getHeight() / 2.25f - tickSpacing * scale * counter * (tickCount + 1) / tickCount,
						paint);
			} else {
				if (tickCount == 13 && viewHeight > 1200)
					canvas.drawText(soundLabels[counter + dialLow], density * 2.2f * scale + density * 2 * adjustX + paint.measureText("▶"), viewHeight - tickSpacing
							* scale * counter * (tickCount + 1) / tickCount - 13 * density * scale, paint);
				else
					canvas.drawText(soundLabels[counter + dialLow], density * 2.2f * scale + density * 2 * adjustX + paint.measureText("▶"), viewHeight - tickSpacing
							* scale * counter * (tickCount + 1) / tickCount - 11 * density * scale, paint);
			}

			// Restores the normal colour so rows after the highlighted one are drawn plain.
			if ((int) ((level - 20) / 10) == counter + dialLow) {
				paint.setColor(scaleColor);
			}
		}
	}

	// 측정 결과 스크린 샷 저장
	private void saveScreenshot() {

		// SD 카드 확인
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Nothing is written when external storage is not mounted; the user only gets a toast.
			Toast.makeText(context, context.getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
			return; // No SD card
		}

		// 디렉토리 만들기
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smart-tools/";
		// The folder is created on first use. A failed mkdirs aborts with a toast instead of
		// trying to write.
		File dirFile = new File(dir);
		if (!dirFile.isDirectory()) {
			if (!dirFile.mkdirs()) {
				Toast.makeText(context, context.getString(R.string.nosavemax), Toast.LENGTH_LONG).show();
				return;
			}
		}

		// The prefix follows the meter kind, and the timestamp has minute precision, so two saves
		// in the same minute map to the same file name.
		String name = "sound_";
		if (SmartSound.meterKind != SmartSound.KIND_SOUND) {
			name = "vib_";
		}
		// In DateFormat, kk is the hour as 1 to 24.
		name = name + DateFormat.format("yyyyMMdd_kkmm", System.currentTimeMillis()) + ".png";
		File picfile = new File(dir + name);

		// The root view's drawing cache is captured, so the image holds the whole window, not just
		// this meter.
		View view = getRootView();
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		try {
			// Any earlier file with the same name is removed first, so a save in the same minute
			// replaces it.
			if (picfile.exists()) {
				picfile.delete();
			}
			// PNG compression ignores the quality argument, so 100 has no effect on size.
			FileOutputStream fos = new FileOutputStream(picfile.getAbsolutePath());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			// The toast shows the bare file name, not the full path.
			Toast.makeText(context, context.getString(R.string.screenshot_msg) + " " + name, Toast.LENGTH_LONG).show();

			// This call declares FileNotFoundException, so the catch below covers it too; the
			// toast is already shown by then.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), picfile.getAbsolutePath(), name, "Sound Meter Pro");

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, context.getString(R.string.screenshot_fail), Toast.LENGTH_LONG).show();
		}

	}

	// 소음계 차트 화면 그리기
	private void drawSoundPanel(Canvas canvas) {

		// Divisor for the landscape label height and the tall-portrait min label offset.
		float weightScale = 1.5f;

		paint.setColor(textColor);
		paint.setTextSize(2.2f * density * scale);

		// Landscape puts the chart to the right of the dial; portrait stacks it under the dial.
		if (landscape) {

			canvas.drawText(context.getString(R.string.chart_vmax), viewWidth / 1.35f - paint.measureText(context.getString(R.string.chart_vmax)) / 2, centerY / weightScale,
					paint);
			canvas.drawText(context.getString(R.string.chart_vmin), viewWidth / 1.35f - paint.measureText(context.getString(R.string.chart_vmin)) / 2, centerY / weightScale
					+ 2.8f * density * scale, paint);

			// The bottom bitmap is the chart backdrop. The waveform path and time labels are
			// placed relative to its size.
			canvas.drawBitmap(bottomBitmap, viewWidth - bottomBitmap.getWidth() - density, centerY - 3 * density, null);

		} else {

			canvas.drawText(context.getString(R.string.chart_vmax), centerX - paint.measureText(context.getString(R.string.chart_vmax)) / 2f, centerY + dialBitmap.getHeight()
					/ (viewHeight > 1000 ? 1.5f : 1.8f), paint);
			canvas.drawText(context.getString(R.string.chart_vmin), centerX - paint.measureText(context.getString(R.string.chart_vmin)) / 2, centerY + dialBitmap.getHeight()
					/ (viewHeight > 1000 ? weightScale : 1.8f) + 2.8f * density * scale, paint);

			// The portrait backdrop sits five scaled tick spacings above the bottom edge.
			canvas.drawBitmap(bottomBitmap, centerX - bottomBitmap.getWidth() / 2, viewHeight - tickSpacing * scale * 5.0f - bottomBitmap.getHeight(), null);
		}

		// Recomputed every chart frame, so the labels track elapsed time without other triggers.
		updateTimeLabels();
		// Time labels use three quarters of the tick text height.
		paint.setTextSize(0.75f * tickSpacing * scale);

		if (landscape) {
			// Left, middle and right labels sit at 98%, 55% and 6% of the backdrop width from the
			// right edge. The last one is right-aligned by its own text width.
			canvas.drawText(timeValues[0] + unit, viewWidth - bottomBitmap.getWidth() * 0.98f, centerY + bottomBitmap.getHeight() + tickSpacing - 2 * density, paint);
			canvas.drawText(timeValues[1] + unit, viewWidth - bottomBitmap.getWidth() * 0.55f, centerY + bottomBitmap.getHeight() + tickSpacing - 2 * density, paint);
			canvas.drawText(timeValues[2] + unit, viewWidth - bottomBitmap.getWidth() * 0.06f - paint.measureText(timeValues[2] + unit), centerY + bottomBitmap.getHeight()
					+ tickSpacing - 2 * density, paint);
		} else {
			// In portrait, the first label is left-aligned to the backdrop, the middle one centred
			// and the last right-aligned.
			canvas.drawText(timeValues[0] + unit, centerX - bottomBitmap.getWidth() / 2, viewHeight - tickSpacing * scale * 4.2f, paint);
			canvas.drawText(timeValues[1] + unit, centerX - paint.measureText(timeValues[1] + unit) / 2, viewHeight - tickSpacing * scale * 4.2f, paint);
			canvas.drawText(timeValues[2] + unit, centerX + bottomBitmap.getWidth() / 2 - paint.measureText(timeValues[2] + unit), viewHeight - tickSpacing * scale * 4.2f,
					paint);
		}

		// The waveform is stroked, not filled, in the highlight colour.
		paint.setColor(highlightColor);
		paint.setStyle(Paint.Style.STROKE);
		// Longer durations get a thinner line, 1 px above 9000 instead of 2.
		paint.setStrokeWidth((SmartSound.sampleDuration <= 9000) ? 2 : 1);
		canvas.drawPath(waveform.buildPath(), paint);

		// Resets stroke width and fill style, because the shared paint next draws text in onDraw,
		// which expects FILL.
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
	}

	// 진동계 다이얼에 눈금 그리기
	private void drawVibTicks(Canvas canvas) {

		// Same portrait screen nudges as drawTicks, without the negative case.
		int adjustX = 0;
		if (!landscape) {
			if ((viewHeight == 1280 || viewHeight == 1205) && SmartSound.deviceWidth > 110)
				adjustX = 2;
			else if (viewHeight == 800 && viewWidth == 480 && SmartSound.deviceWidth > 90)
				adjustX = 1;
		}

		// Clamps the shared level to 10 up to tickCount × 10 + 9. With 13 rows that is 10 to 139.
		if (level < 10) {
			level = 10f;
		} else if (level >= tickCount * 10 + 10) {
			level = tickCount * 10 + 10 - 1;
		}

		paint.setColor(scaleColor);
		paint.setTextSize(tickSpacing * scale);

		// Rows are indexed from 0 with no skipped first label, unlike the sound scale.
		for (int counter = 0; counter < tickCount; counter++) {

			// Example: level 47 gives (47−10)/10 = 3, so row 3 gets the marker and is drawn in the
			// highlight colour.
			if ((int) ((level - 10) / 10) == counter) {
				paint.setColor(highlightColor);

				if (landscape) {
					// The landscape anchor sits lower on the dial here (divisor 1.85) than in the
					// sound scale (2.25).
					canvas.drawText("▶", viewWidth / 2f, centerY + dialBitmap.getHeight() / 1.85f - tickSpacing * scale * counter * (tickCount + 1) / tickCount, paint);
				} else {
					if (tickCount == 13 && viewHeight > 1200)
						canvas.drawText("▶", 1.2f * density * scale + density * 2 * adjustX, viewHeight - tickSpacing * scale * counter * (tickCount + 1) / tickCount - 13
								* density * scale, paint);
					else
						canvas.drawText("▶", 1.2f * density * scale + density * 2 * adjustX, viewHeight - tickSpacing * scale * counter * (tickCount + 1) / tickCount - 11
								* density * scale, paint);
				}
			}

			if (landscape) {
				// For counter 12 the label is placed at row position 13, one row above where the ▶
				// for counter 12 is drawn.
				canvas.drawText(
						vibLabels[counter],
						viewWidth / 2f + paint.measureText("▶"),
						centerY + dialBitmap.getHeight() / 1.85f - tickSpacing * scale * (counter == 12 ? 13 : counter) * (tickCount + 1) / tickCount,
						paint);
			} else {
				// The marker column starts at 1.2 × density and the labels at 1.5 × density plus
				// the ▶ width, in both bottom-margin cases.
				if (tickCount == 13 && viewHeight > 1200)
					canvas.drawText(
							vibLabels[counter],
							1.5f * density * scale + density * 2 * adjustX + paint.measureText("▶"),
							viewHeight - tickSpacing * scale * (counter == 12 ? 13 : counter) * (tickCount + 1) / tickCount - 13 * density * scale, paint);
				else
					canvas.drawText(
							vibLabels[counter],
							1.5f * density * scale + density * 2 * adjustX + paint.measureText("▶"),
							viewHeight - tickSpacing * scale * (counter == 12 ? 13 : counter) * (tickCount + 1) / tickCount - 11 * density * scale, paint);
			}

			// Restores the plain colour for the remaining rows.
			if ((int) ((level - 10) / 10) == counter) {
				paint.setColor(scaleColor);
			}
		}
	}

	// 소음계 모드 전용
	protected void setLevel(float newvalues) {

		// Stored unclamped; drawTicks clamps it later only when the tick scale is drawn.
		level = newvalues;

		// Rounded to whole units for display. For example, 65.6 shows as "66".
		currentText = Integer.toString(Math.round(newvalues));

		// Max and min are each checked, so the first reading sets both.
		if (newvalues > maxLevel) {
			maxLevel = newvalues;
			maxText = Integer.toString(Math.round(newvalues));
		}
		if (newvalues < minLevel) {
			minLevel = newvalues;
			minText = Integer.toString(Math.round(newvalues));
		}
		// Energy average in dB: each value is turned into 10^(L/10), averaged with the right
		// weights, and turned back. Example: avg 60 over 1 sample plus a new 70 gives (10^6 +
		// 10^7)/2 = 5.5×10^6, and 10·log10 of that is 67.4. The first call, with sampleCount 0,
		// returns the reading itself.
		avgLevel = (float) (Math.log10((Math.pow(10.0, avgLevel / 10.0f) * sampleCount + Math.pow(10.0, newvalues / 10.0f)) / (sampleCount + 1)) * 10.0f);

		avgText = Integer.toString(Math.round(avgLevel));
		// Counted after the average, since the formula weights the old average by the previous
		// count.
		++sampleCount;

		// soundChart and sampleLogger are shared static sinks on SmartSound. Both get the rounded
		// value.
		SmartSound.soundChart.addSample(Math.round(newvalues));
		// The byte cast keeps only the low 8 bits, so values above 127 reach sampleLogger as
		// negative numbers.
		SmartSound.sampleLogger.addValue((byte) Math.round(newvalues));

		// The waveform gets the rounded stored level, the same value shown as currentText.
		waveform.addSample(Math.round(this.level));
	}

	// 진동계 모드 전용
	protected void setVibLevel(float newvalues) {

		// Vibration readings are in tenths. The display divides the rounded value by 10, so 47
		// shows as "4.7".
		level = newvalues;

		currentText = Float.toString(Math.round(newvalues) / 10f);
		if (newvalues > maxLevel) {
			maxLevel = newvalues;
			maxText = Float.toString(Math.round(newvalues) / 10f);
		}
		if (newvalues < minLevel) {
			minLevel = newvalues;
			minText = Float.toString(Math.round(newvalues) / 10f);
		}

		// Readings under 3, shown as below 0.3, are left out of the average and the count. A
		// resting reading does not drag the mean down.
		if (newvalues >= 3) {
			// Plain running mean. Example: avg 20 over 4 samples plus a new 30 gives (80 + 30)/5 =
			// 22, shown as "2.2".
			avgLevel = (avgLevel * sampleCount + newvalues) / (sampleCount + 1);
			avgText = Float.toString(Math.round(avgLevel) / 10f);
			++sampleCount;
		}

		if (newvalues > 0) {
			// soundChart receives only positive readings, while sampleLogger receives every one.
			SmartSound.soundChart.addSample(Math.round(newvalues));
		}
		SmartSound.sampleLogger.addValue((byte) Math.round(newvalues));

		// levelHistory gets the unrounded level, unlike the rounded values sent to the other
		// sinks.
		levelHistory.addValue(level);
	}

	// 뷰가 그려질 때 호출
	@Override
	public void onDraw(Canvas canvas) {

		// One-time layout. Every geometry field used by the drawing and hit-testing below is fixed
		// here on the first frame.
		if (needsLayout) {
			// Landscape is used only with isSensor30 and a deviceWidth that is not between 0 and
			// 150. viewWidth then takes the longer canvas side; otherwise the shorter one.
			if (SmartSound.isSensor30 && !(SmartSound.deviceWidth < 150 && SmartSound.deviceWidth > 0)) {
				viewWidth = Math.max(canvas.getWidth(), canvas.getHeight());
				viewHeight = Math.min(canvas.getWidth(), canvas.getHeight());
				landscape = true;
			} else {
				viewWidth = Math.min(canvas.getWidth(), canvas.getHeight());
				viewHeight = Math.max(canvas.getWidth(), canvas.getHeight());
				landscape = false;
			}

			if (SmartSound.deviceWidth > 1) {
				// Density becomes pixels per SmartSound.deviceWidth unit along the longest side,
				// replacing the dpi-based start value.
				density = Math.max(viewWidth, viewHeight) / SmartSound.deviceWidth;
			}

			if (SmartSound.meterKind == SmartSound.KIND_SOUND) {
				// A 480×800 view loads dedicated dial, needle and centre images instead of
				// scaling.
				if (viewWidth == 480 && viewHeight == 800) {
					dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soundmeter_dial_high);
					needleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soundmeter_needle_high);
					centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soundmeter_center_high);
				} else if (dialBitmap.getWidth() < Math.min(viewWidth, viewHeight) * 0.57f || (dialBitmap.getWidth() > Math.min(viewWidth, viewHeight) * 0.76f && !landscape)) {
					// A dial under 57% of the short side grows to 60%; one over 76% in portrait
					// shrinks to 75%. Example: short side 720 and a 300-px dial gives 720 × 0.6 /
					// 300 = 1.44, so the dial becomes 432 px wide.
					float scalew = Math.min(viewWidth, viewHeight) * (dialBitmap.getWidth() < Math.min(viewWidth, viewHeight) * 0.57f ? 0.6f : 0.75f) / dialBitmap.getWidth();
					int newwidth = (int) (dialBitmap.getWidth() * scalew);
					int newheight = (int) (dialBitmap.getHeight() * scalew);

					// The needle and centre are scaled by the same factor so they stay in
					// proportion to the dial. Filtering is off (false).
					dialBitmap = Bitmap.createScaledBitmap(dialBitmap, newwidth, newheight, false);

					// Integer truncation can make the scaled pieces up to a pixel smaller than the
					// exact product.
					newwidth = (int) (needleBitmap.getWidth() * scalew);
					newheight = (int) (needleBitmap.getHeight() * scalew);
					needleBitmap = Bitmap.createScaledBitmap(needleBitmap, newwidth, newheight, false);

					newwidth = (int) (centerBitmap.getWidth() * scalew);
					newheight = (int) (centerBitmap.getHeight() * scalew);
					centerBitmap = Bitmap.createScaledBitmap(centerBitmap, newwidth, newheight, false);
				}
			} else {
				if (viewWidth == 320 && viewHeight == 480) {
					// For 320×480 only the dial is reloaded. The needle keeps its original size.
					dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vibmeter_dial_low);
				} else if (dialBitmap.getWidth() < Math.min(viewWidth, viewHeight) * 0.65f || (dialBitmap.getWidth() > Math.min(viewWidth, viewHeight) * 0.97f && !landscape)) {
					// A dial under 65% of the short side grows to 65% in landscape or 80% in
					// portrait; one over 97% in portrait shrinks to 95%. Only the dial and needle
					// are scaled.
					float scalew = Math.min(viewWidth, viewHeight) * (dialBitmap.getWidth() < Math.min(viewWidth, viewHeight) * 0.65f ? (landscape ? 0.65f : 0.8f) : 0.95f)
							/ dialBitmap.getWidth();
					int newwidth = (int) (dialBitmap.getWidth() * scalew);
					int newheight = (int) (dialBitmap.getHeight() * scalew);

					dialBitmap = Bitmap.createScaledBitmap(dialBitmap, newwidth, newheight, false);

					newwidth = (int) (needleBitmap.getWidth() * scalew);
					newheight = (int) (needleBitmap.getHeight() * scalew);
					needleBitmap = Bitmap.createScaledBitmap(needleBitmap, newwidth, newheight, false);
				}
			}

			if (SmartSound.isSensor30 && !(SmartSound.deviceWidth < 150 && SmartSound.deviceWidth > 0)) {
				// The landscape dial sits in the left part of the view, leaving the right side for
				// the chart or tick labels.
				centerX = viewWidth / 3.7f;
				centerY = viewHeight / 2.2f;
				// A 1024-wide view or a deviceWidth of 170 or less gets a higher dial and a
				// smaller scale of 1.3.
				if (viewWidth == 1024 || SmartSound.deviceWidth <= 170) {
					centerY = viewHeight / 2.5f;
					scale = 1.3f;
				} else
					scale = constantScale;
				// In landscape the tick scale uses nearly the full height, less 11 × density.
				dialHeight = viewHeight - 11 * density;

			} else {
				centerX = viewWidth / 2;
				// Build.MODEL matching this one model string gets its own scale of 1.35 and a dial
				// centre derived from the dial height alone.
				if (Build.MODEL.equals("Nexus 7")) {
					scale = 1.35f;
					centerY = dialBitmap.getHeight() / 1.8f;
				} else
					centerY = (dialBitmap.getHeight() / 2 + 3 * density) * scale;
				// The tick scale gets whatever height is left under the dial. The vibration dial
				// reserves a larger share (1.4 of its half height against 1.15).
				dialHeight = viewHeight - (centerY + (SmartSound.meterKind == SmartSound.KIND_SOUND ? 1.15f : 1.4f) * (dialBitmap.getHeight() / 2) + 6.5f * density);
			}

			// Aims at about 2.6 × density per row. Example: dialHeight 400 with density 10 gives
			// 15, which is clamped to 13.
			tickCount = (int) (dialHeight / (2.6f * density));
			tickCount = (tickCount > 13 ? 13 : (tickCount < 6 ? 6 : tickCount));
			// Spreads the scale evenly over tickCount + 1 gaps. In the example, 400/14 ≈ 28.6,
			// which stays under the 30 cap below.
			tickSpacing = dialHeight / (tickCount + 1);

			// Portrait views whose long side is 1024, with a wide deviceWidth, get a fixed spacing
			// of 3 × density, scale 1.4 and a lower dial.
			if (!landscape && Math.max(viewWidth, viewHeight) == 1024 && SmartSound.deviceWidth > 150) {
				scale = 1.4f;
				tickSpacing = 3f * density;
				centerY += scale * density;
				if (SmartSound.meterKind == SmartSound.KIND_VIBRATION) {
					if (!landscape)
						centerY += 4 * scale * density;
					else
						centerX -= 5.5 * density;
				}
			} else if (tickSpacing > 3f * density) {
				// Caps the row spacing at 3 × density and moves the dial down to use the spare
				// room. Older SDKs (13 or lower) move the vibration dial down further.
				tickSpacing = 3f * density;
				centerY += 2 * density;
				if (SmartSound.meterKind == SmartSound.KIND_VIBRATION && Build.VERSION.SDK_INT <= 13) {
					centerY += 2 * density;
				}
			}

			// The same size as the " dB" unit drawn later, so dbWidth matches what is painted.
			paint.setTextSize(4 * density * scale);
			dbWidth = paint.measureText(" dB");
			paint.setStrokeWidth(1.5f);

			// Cleared last, so every field above is set before any frame reads it.
			needsLayout = false;
		}

		// The whole frame is drawn inside one try block.
		try {
			if (SmartSound.meterKind == SmartSound.KIND_SOUND) {
				// The background colour band follows the current reading only when isSoundLevel is
				// set.
				if (SmartSound.isSoundLevel) {
					// Thresholds at .5 match the rounded display. A level of 79.5 shows as "80"
					// and already turns the background red.
					if (level >= 79.5) {
						setBackgroundColor(0xFFff0000);
					} else if (level >= 69.5) {
						setBackgroundColor(0xAAFF7FD5);
					} else if (level >= 59.5) {
						setBackgroundColor(0xFF00ff00);
					} else {
						setBackgroundColor(0xFFe5e5e5);
					}
				}

				// The whole sound face is turned 180° about a point just above the middle. onTouch
				// mirrors its hit boxes for this case.
				if (SmartSound.isUpsideDown) {
					canvas.save();
					canvas.rotate(180, viewWidth / 2, (viewHeight - 8 * density) / 2);
				}

				// The dial is centred on centerX/centerY, which every later element uses as its
				// pivot.
				canvas.drawBitmap(dialBitmap, centerX - dialBitmap.getWidth() / 2, centerY - dialBitmap.getHeight() / 2, null);

				canvas.save();
				// The needle angle is level × 1.8°. Example: level 50 gives 90°.
				canvas.rotate(level * 180 / 100, centerX, centerY);
				canvas.drawBitmap(needleBitmap, centerX - needleBitmap.getWidth() / 2, centerY - needleBitmap.getHeight() / 2, null);
				canvas.restore();

				// The max, min and average markers appear only once the readings span more than 10
				// units. Before the first reading max is 0 and min is 200, so they stay hidden.
				if (maxLevel > minLevel + 10) {
					paint.setTextSize(3.2f * density * scale);

					canvas.save();
					// Marker angles are offset by 70, so a value of 70 points straight up and 120
					// gives 90°.
					canvas.rotate((maxLevel - 70) * 180 / 100, centerX, centerY);
					paint.setColor(textColor);
					canvas.drawText(maxText, centerX - paint.measureText(maxText) / 2, centerY - dialBitmap.getHeight() / 2.1f, paint);
					paint.setColor(0xffff0000);
					canvas.drawLine(centerX, centerY - centerBitmap.getHeight() / 2.7f, centerX, centerY - dialBitmap.getHeight() / 2.1f, paint);
					canvas.restore();

					canvas.save();
					canvas.rotate((minLevel - 70) * 180 / 100, centerX, centerY);
					paint.setColor(textColor);
					canvas.drawText(minText, centerX - paint.measureText(minText) / 2, centerY - dialBitmap.getHeight() / 2.1f, paint);
					paint.setColor(0xffff0000);
					canvas.drawLine(centerX, centerY - centerBitmap.getHeight() / 2.7f, centerX, centerY - dialBitmap.getHeight() / 2.1f, paint);
					canvas.restore();

					canvas.save();
					canvas.rotate((avgLevel - 70) * 180 / 100, centerX, centerY);
					paint.setColor(textColor);
					canvas.drawText(avgText, centerX - paint.measureText(avgText) / 2, centerY - dialBitmap.getHeight() / 2.05f, paint);
					paint.setColor(0xffff0000);
					canvas.drawLine(centerX, centerY - centerBitmap.getHeight() / 2.7f, centerX, centerY - dialBitmap.getHeight() / 2.05f, paint);
					canvas.restore();
				}

				// Drawn after the marker lines so the centre cap covers their inner ends.
				canvas.drawBitmap(centerBitmap, centerX - centerBitmap.getWidth() / 2, centerY - centerBitmap.getHeight() / 2, null);

				// The reading is drawn large in valueColor and shifted left by half of
				// number-plus-unit width. The unit then starts at centerX.
				paint.setColor(valueColor);
				paint.setTextSize(6.5f * density * scale);
				canvas.drawText(currentText, centerX - (paint.measureText(currentText) + dbWidth) / 2, centerY + dialBitmap.getHeight() / 4.5f, paint);

				// The unit is drawn at the smaller size used to measure dbWidth.
				paint.setTextSize(4 * density * scale);
				canvas.drawText("  dB", centerX, centerY + dialBitmap.getHeight() / 4.5f, paint);

				// Buttons, chart and tick scale are drawn only while SmartSound.isForeground is
				// false; otherwise only the dial and its readings appear.
				if (!SmartSound.isForeground) {
					// The chart button bitmap shows the current isSoundChart state, and the panel
					// replaces the tick scale while the chart is on.
					if (SmartSound.isSoundChart) {
						canvas.drawBitmap(chartButtonOn, centerX + (dialBitmap.getWidth() - chartButtonOn.getWidth()) / 2, centerY + dialBitmap.getHeight() / 2 - chartButtonOff.getHeight() * 1.3f,
								null);

						drawSoundPanel(canvas);

					} else {
						canvas.drawBitmap(chartButtonOff, centerX + (dialBitmap.getWidth() - chartButtonOff.getWidth()) / 2, centerY + dialBitmap.getHeight() / 2 - chartButtonOff.getHeight()
								* 1.3f, null);

						drawTicks(canvas);
					}
					// The sound toggle sits at the dial's bottom-left corner, and the save button
					// at its top-right.
					canvas.drawBitmap(soundToggle ? toggleOnBitmap : toggleOffBitmap, centerX - (dialBitmap.getWidth() + toggleOnBitmap.getWidth()) / 2, centerY
							+ dialBitmap.getHeight() / 2 - toggleOnBitmap.getHeight() * 1.3f, null);

					canvas.drawBitmap(saveButton, centerX + (dialBitmap.getWidth() - saveButton.getWidth()) / 2, centerY - dialBitmap.getHeight() / 2, null);
				}

				// Pairs with the save() above; it runs only when the same flag was set at the
				// start.
				if (SmartSound.isUpsideDown) {
					canvas.restore();
				}
			} else {
				// The vibration mode always uses the plain light grey background.
				setBackgroundColor(0xFFe5e5e5);

				canvas.drawBitmap(dialBitmap, centerX - dialBitmap.getWidth() / 2, centerY - dialBitmap.getHeight() / 2, null);

				// The beep bitmap reflects SmartSound.vibBeepLevel: above 0 shows the on image.
				canvas.drawBitmap(SmartSound.vibBeepLevel > 0 ? vibOnBitmap : vibOffBitmap, centerX + dialBitmap.getWidth() / 3.2f, centerY + dialBitmap.getHeight() / 4.0f, null);

				// Two needles are drawn, one above and one below centerY, each offset by level/120
				// × 0.375 dial height. Example: level 120 puts them 0.375 of the dial height apart
				// from the centre. The lower one is skipped at 0.
				canvas.drawBitmap(needleBitmap, centerX + dialBitmap.getWidth() * 0.4f - needleBitmap.getWidth() / 1.2f, centerY - needleBitmap.getHeight() / 2 - level / 120f
						* dialBitmap.getHeight() / 2.0f * 0.75f - 1, null);
				if (level > 0) {
					canvas.drawBitmap(needleBitmap, centerX + dialBitmap.getWidth() * 0.4f - needleBitmap.getWidth() / 1.2f, centerY - needleBitmap.getHeight() / 2 + level / 120f
							* dialBitmap.getHeight() / 2.0f * 0.75f - 1, null);
				}

				// The level history is stroked in the highlight colour, then the style goes back
				// to FILL for the text that follows.
				paint.setColor(highlightColor);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(levelHistory.buildPath(), paint);
				paint.setStyle(Paint.Style.FILL);

				// In vibration mode the current reading is plain text colour, centred without a
				// unit.
				paint.setColor(textColor);
				paint.setTextSize(6.5f * density * scale);
				canvas.drawText(currentText, centerX - paint.measureText(currentText) / 2, centerY + dialBitmap.getHeight() / 3.4f, paint);

				paint.setTextSize(2.8f * density * scale);
				paint.setColor(scaleColor);
				// Max is drawn from centerX rightward, and average starts left of it at about a
				// third of the dial width.
				canvas.drawText(context.getString(R.string.vib_max) + " : " + maxText, centerX, centerY - dialBitmap.getHeight() / 3.7f, paint);
				canvas.drawText(context.getString(R.string.vib_avg) + " : " + avgText, centerX - dialBitmap.getWidth() / 2.9f, centerY - dialBitmap.getHeight() / 3.7f, paint);

				// As in sound mode, the tick scale is hidden while isForeground is set.
				if (!SmartSound.isForeground) {
					drawVibTicks(canvas);
				}

				// The vibration toggle is drawn even when isForeground is set, unlike the sound
				// mode buttons.
				canvas.drawBitmap(vibToggle ? toggleOnBitmap : toggleOffBitmap, centerX - dialBitmap.getWidth() / 2.7f, centerY + dialBitmap.getHeight() / 5.8f, null);

			}
		} catch (NullPointerException e) {
			// A null bitmap or field met while drawing is logged, and the rest of that frame is
			// skipped. For example, this happens with an image that was loaded only for the other
			// meter kind.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The Handler is bound to the calling thread's looper, which for a long-click callback is
		// the UI thread.
		Handler showDelay = new Handler();
		// The updater runs 1.5 s after the long press is recognised, not when the finger lifts.
		showDelay.postDelayed(new CustomViewUpdater(this), 1500);
		// Returning true marks the long click as consumed.
		return true;
	}

	/**
	 * Returning false from this listener lets the view's own touch handling run, and only then can
	 * a long press reach onLongClick. So a long press starts only where ACTION_DOWN returns false
	 * (the centre area); every other ACTION_DOWN is consumed here, and the later actions reach the
	 * view, whose ACTION_UP cancels a pending long press.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN is hit-tested below; the position is in this view's coordinates.
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		// The sound-mode hit boxes follow the drawn buttons. The centre box spans ±1.6 times the
		// centre bitmap size around the dial centre.
		if (SmartSound.meterKind == SmartSound.KIND_SOUND && action == MotionEvent.ACTION_DOWN) {
			if (!SmartSound.isUpsideDown) {
				if (x > centerX - centerBitmap.getWidth() * 1.6f && x < centerX + centerBitmap.getWidth() * 1.6f
						&& y > centerY - centerBitmap.getHeight() * 1.6f && y < centerY + centerBitmap.getHeight() * 1.6f) {
					// Returning false here is the only way a sound-mode press can reach
					// onLongClick.
					return false;
				} else if (x > centerX + (dialBitmap.getWidth() - chartButtonOff.getWidth()) / 2 && x < centerX + (dialBitmap.getWidth() + chartButtonOff.getWidth()) / 2
						&& y > centerY + dialBitmap.getHeight() / 2 - chartButtonOff.getHeight() * 1.2f && y < centerY + dialBitmap.getHeight() / 2 - chartButtonOff.getHeight()
						* 0.2f) {
					// The chart flag is global, flipped, redrawn and saved under "issoundchart" so
					// it survives restarts. commit() writes synchronously on this thread.
					SmartSound.isSoundChart = !SmartSound.isSoundChart;
					Feedback.play(0);
					postInvalidate();
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("issoundchart", SmartSound.isSoundChart);
					editor.commit();

				} else if (x > centerX - (dialBitmap.getWidth() + toggleOnBitmap.getWidth()) / 2 && x < centerX - (dialBitmap.getWidth() - toggleOnBitmap.getWidth()) / 2
						&& y > centerY + dialBitmap.getHeight() / 2 - toggleOnBitmap.getHeight() * 1.2f && y < centerY + dialBitmap.getHeight() / 2 - toggleOnBitmap.getHeight() * 0.2f) {
					// Only this view's flag changes, so nothing is persisted.
					soundToggle = !soundToggle;
					Feedback.play(0);
					postInvalidate();
				} else if (x > centerX + (dialBitmap.getWidth() - saveButton.getWidth()) / 2 && x < centerX + (dialBitmap.getWidth() + saveButton.getWidth()) / 2
						&& y > centerY - dialBitmap.getHeight() / 2 && y < centerY - dialBitmap.getHeight() / 2 + saveButton.getHeight()) {
					// The save tap uses feedback sound 2, unlike the toggles' 0, then writes the
					// screenshot at once on the touch thread.
					Feedback.play(2);
					saveScreenshot();
				}
			} else {
				// When the face is drawn upside down the boxes are mirrored. x becomes viewWidth
				// minus the normal offset, and y is measured from viewHeight − 7.5 × density −
				// centerY.
				if (landscape) {
					// The mirrored centre box again returns false so a long press can start.
					if (x < viewWidth - (centerX - centerBitmap.getWidth() * 1.6f) && x > viewWidth - (centerX + centerBitmap.getWidth() * 1.6f)
							&& y > viewHeight - 7.5 * density - centerY - centerBitmap.getHeight() * 1.6f && y < viewHeight - 7.5 * density - centerY + centerBitmap.getHeight()
							* 1.6f) {
						return false;
					} else if (x > viewWidth - (centerX + dialBitmap.getWidth() / 2 + chartButtonOff.getWidth() / 2) && x < viewWidth - (centerX + dialBitmap.getWidth() / 2 - chartButtonOff.getWidth() / 2)
							&& y > viewHeight - 7.5 * density - centerY - dialBitmap.getHeight() / 2 + chartButtonOff.getHeight() * 0.2f && y < viewHeight - 7.5 * density - centerY - dialBitmap.getHeight() / 2
							+ chartButtonOff.getHeight() * 1.2f) {
						SmartSound.isSoundChart = !SmartSound.isSoundChart;
						Feedback.play(0);
						postInvalidate();
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("issoundchart", SmartSound.isSoundChart);
						editor.commit();

					} else if (x > viewWidth - (centerX - dialBitmap.getWidth() / 2 + chartButtonOff.getWidth() / 2) && x < viewWidth - (centerX - dialBitmap.getWidth() / 2 - chartButtonOff.getWidth() / 2)
							&& y > viewHeight - 7.5 * density - centerY - dialBitmap.getHeight() / 2 + toggleOnBitmap.getHeight() * 0.2f && y < viewHeight - 7.5 * density - centerY - dialBitmap.getHeight() / 2
							+ toggleOnBitmap.getHeight() * 1.2f) {
						soundToggle = !soundToggle;
						Feedback.play(0);
						postInvalidate();
					} else if (x > viewWidth - (centerX + dialBitmap.getWidth() / 2 + chartButtonOff.getWidth() / 2) && x < viewWidth - (centerX + dialBitmap.getWidth() / 2 - chartButtonOff.getWidth() / 2)
							&& y > viewHeight - 7.5 * density - centerY + dialBitmap.getHeight() / 2 - chartButtonOff.getHeight() * 1.1f && y < viewHeight - 7.5 * density - centerY + dialBitmap.getHeight() / 2
							- chartButtonOff.getHeight() * 0.1f) {
						Feedback.play(2);
						saveScreenshot();
					}
				} else {
					// In portrait centerX is the middle, so mirroring only swaps left and right.
					// The chart and save boxes move to the dial's left edge and the toggle to its
					// right.
					if (x > centerX - centerBitmap.getWidth() * 1.6f && x < centerX + centerBitmap.getWidth() * 1.6f
							&& y > viewHeight - 7.5 * density - centerY - centerBitmap.getHeight() * 1.6f && y < viewHeight - 7.5 * density - centerY + centerBitmap.getHeight() * 1.6f) {
						return false;
					} else if (x < centerX - dialBitmap.getWidth() / 2 + chartButtonOff.getWidth() / 2 && x > centerX - dialBitmap.getWidth() / 2 - chartButtonOff.getWidth() / 2
							&& y > viewHeight - 7.5 * density - centerY - dialBitmap.getHeight() / 2 + chartButtonOff.getHeight() * 0.2f && y < viewHeight - 7.5 * density - centerY - dialBitmap.getHeight() / 2
							+ chartButtonOff.getHeight() * 1.2f) {
						SmartSound.isSoundChart = !SmartSound.isSoundChart;
						Feedback.play(0);
						postInvalidate();
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("issoundchart", SmartSound.isSoundChart);
						editor.commit();

					} else if (x < centerX + dialBitmap.getWidth() / 2 + toggleOnBitmap.getWidth() / 2 && x > centerX + dialBitmap.getWidth() / 2 - toggleOnBitmap.getWidth() / 2
							&& y > viewHeight - 7.5 * density - centerY - dialBitmap.getHeight() / 2 + toggleOnBitmap.getHeight() * 0.2f && y < viewHeight - 7.5 * density - centerY - dialBitmap.getHeight() / 2
							+ toggleOnBitmap.getHeight() * 1.2f) {
						soundToggle = !soundToggle;
						Feedback.play(0);
						postInvalidate();
					} else if (x < centerX - dialBitmap.getWidth() / 2 + saveButton.getWidth() / 2 && x > centerX - dialBitmap.getWidth() / 2 - saveButton.getWidth() / 2
							&& y > viewHeight - 7.5 * density - centerY + dialBitmap.getHeight() / 2 - saveButton.getHeight() * 1.1f && y < viewHeight - 7.5 * density - centerY + dialBitmap.getHeight() / 2
							- saveButton.getHeight() * 0.1f) {
						Feedback.play(2);
						saveScreenshot();
					}
				}
			}

		}

		// The vibration mode has just two zones: the toggle box and a long-press area around the
		// dial's middle.
		if (SmartSound.meterKind == SmartSound.KIND_VIBRATION && action == MotionEvent.ACTION_DOWN) {
			// The toggle box starts at the dial's left area, a sixth of the dial height below
			// centre, and is the size of the toggle bitmap.
			if (x > centerX - dialBitmap.getWidth() / 2.8f && x < centerX - dialBitmap.getWidth() / 2.8f + toggleOnBitmap.getWidth() && y > centerY + dialBitmap.getHeight() / 5.8f
					&& y < centerY + dialBitmap.getHeight() / 5.8f + toggleOnBitmap.getHeight()) {
				vibToggle = !vibToggle;
				Feedback.play(0);
				postInvalidate();
			} else if (x > centerX - dialBitmap.getWidth() / 4 && x < centerX + dialBitmap.getWidth() / 3
					&& y > centerY - dialBitmap.getHeight() / 3.5f && y < centerY + dialBitmap.getHeight() / 3.5f) {
				// The centre area returns false, leaving the press to the view's own handling,
				// where a long click can start.
				return false;
			}
		}
		// Every other ACTION_DOWN, including button taps, returns true and is consumed, so no long
		// press starts there. Move and up events return false and go on to the view.
		return action == MotionEvent.ACTION_DOWN;
	}

}
