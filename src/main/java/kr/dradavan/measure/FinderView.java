/*
 * Draws a camera-finder overlay for angle-based height, two-point and area measuring, and turns
 * taps, long presses and keys into steps of a shared capture sequence. The host passes in sensor
 * readings through the update methods, the frame size, NV21 preview bytes and a Camera. onDraw
 * then masks everything outside a centered square guide frame and draws a compass dial, roll bar,
 * horizon line, zoom buttons, thumbnail and result texts. SmartMeasure.captureStep is the shared
 * state: 0 before the first point, 1 after it, 2 while aiming the second and 3 after it, and
 * captureStep/2 picks which reading index is shown. handleTouch moves the step forward or back and
 * calls finishCapture, which may undo the step, builds the thumbnail and accepts touches again.
 */
package kr.dradavan.measure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import kr.dradavan.tools.Feedback;
import kr.dradavan.tools.ToolUtils;

/**
 * Acts as its own touch and long-click listener, so a DOWN event goes first through onTouch and
 * only reaches long-press detection when handleTouch returns false.
 */
public final class FinderView extends View implements View.OnLongClickListener, View.OnTouchListener {

    /**
     * Static, so it is shared by every instance; handleTouch swallows all taps while it is false,
     * and finishCapture sets it back to true at its end, even after an exception.
     */
    private static boolean sTouchReady = true;	// false while a capture is being processed

    static boolean sZoomBarVisible = false;	// Horizontal Zoom Bar Visible
    /**
     * Both are static and read directly by onDraw and handleTouch; setZoomLevel writes the level,
     * while touches and keys only ask SmartMeasure.setZoom for the level plus or minus one.
     */
    static int sZoomLevel = 0;				// current zoom level

    private Context context;

    /**
     * Caps the roll bar indicator at plus or minus this many degrees, and is the largest combined
     * offset onLongClick accepts as a new roll zero.
     */
    private final int rollLimit = 20;					// roll limit (degree)
    /**
     * Serves both as the lowest accepted pitch for a reading and as the largest roll error
     * finishCapture allows before it takes a capture back.
     */
    private final float minAngleTolerance = 10.0f;		// minimum pitch (degree)
    /**
     * A roll within this many degrees of 90 switches to portrait in updateVerticalFlag; e.g. 80 or
     * 104 give portrait.
     */
    private final float tiltTolerance = 15.0f;			// portrait snap tolerance (degree)
    private final float snapDistance = 25.0f;
    
    // dial positions (pixel)
    private float tipX, tipY;	// first point's tip on the dial
    /**
     * Second tip on the dial. In height mode only its Y is used, as the top of the bar; in the
     * other modes both coordinates come from the second reading.
     */
    private float tip2X, tip2Y;	// second point's tip on the dial
    /**
     * Set once in onDraw's init block from the screen size and margin, e.g. about 202 px on a
     * 1920x1080 screen at 480 dpi.
     */
    private float dialRadius;	// Radius of the compass dial
    /**
     * Display only: setHeights stores them as given, and onDraw prints them as h, H and h+H in
     * landscape.
     */
    private float heightSum, heightSmall, heightLarge;				// shown as h+H, h and H
    private boolean heightHighlight;								// false = draw H in stroke color
    /**
     * Chosen by updateVerticalFlag when auto orientation is on. It decides whether texts and the
     * dial are rotated by -90 degrees, and which roll bar and tilt check apply.
     */
    private boolean vertical = false;								// screen orientation
    /**
     * Index 0 holds the first reading and index 1 the second. onDraw and finishCapture pick the
     * index as captureStep/2, so steps 0 and 1 show the first reading and steps 2 and 3 the
     * second.
     */
    private float[] bearings = {0.0f, 0.0f};					// yaw
    /**
     * onDraw clamps these in place to -90..90 before drawing, so a stored pitch can change after a
     * draw.
     */
    private float[] pitches = {0.0f, 0.0f};					// pitch
    /**
     * When storing a sensor roll on tablets, the update methods subtract 90 from it first.
     */
    private float[] rolls = {0.0f, 0.0f};						// roll (bank)
    /**
     * A distance of -1 marks a reading with no valid distance; it is shown as MAX and makes
     * finishCapture take the capture back.
     */
    private float[] distances = {0.0f, 0.0f};					// distance
    /**
     * onTouch saves these on every event, so onLongClick, which gets no coordinates, can test its
     * regions against the last touch.
     */
    private int touchX = 0;													// Touch position X
    private int touchY = 0;													// Touch position Y

    private String compassText = "";		// converted compass sign text
    /**
     * Holds the large number in the right column; formatDistance may overwrite it with a value
     * converted to a larger unit.
     */
    private String valueText = "";			// main value text
    /**
     * Besides the second value, its MAX, MIN and - markers tell finishCapture that the second
     * point must be taken again.
     */
    private String secondaryText = "";		// secondary value text
    private String distanceText = "";		// distance title with unit
    /**
     * Holds the title above the left result: the mode title with its unit after init, or the area
     * title from formatArea.
     */
    private String resultTitleText = "";			// result title with unit
    private String titleText = "Height";	// measurement title text

    /**
     * Cleared on screens whose long side is 320 px or less. Then no roll bar is drawn, the
     * roll-bar tap region is not checked, and finishCapture skips its tilt test.
     */
    private boolean showGuide = true;					// show the roll bar

    /**
     * Pixels per millimetre from the display density, e.g. 480 dpi / 25.4 gives about 18.9; every
     * size written in mm goes through it.
     */
    private final float pxPerMm;
    /**
     * Edge gap of 4 mm times scale. The constructor sets it with scale 1, and onDraw recomputes it
     * once a large tablet raises scale.
     */
    private float margin;

    /**
     * Set to baseScale in onDraw's init block only for large tablets; it scales the margin, the
     * tick positions and the tip dots.
     */
    private float scale = 1.0f;
    private final float baseScale = 1.7f;

    // screen size
    private int canvasLong, canvasShort;
    /**
     * Read once in init for the tablet check. When SmartMeasure.screenSize is not positive, that
     * check needs a short side of at least 1280 px and at most 160 dpi.
     */
    private int screenDpi;

    // zoom control
    private int maxZoom = 5;					// highest zoom level
    /**
     * Degrees covered by two thirds of the short side at zoom 0. Init replaces it with
     * SmartMeasure.cameraAngle*2/3, and each zoom level subtracts tickStep from it in the horizon
     * formula.
     */
    private float tickSpacing = 20;				// horizon line scale (degree)
    private final float tickStep = 3.5f;		// scale change per zoom level (degree)

    // initialize variables
    private boolean needsInit = true;

    // area polygon
    private Path path = new Path();

    // help texts and titles
    private String[] helpLines;
    /**
     * These arrays are indexed by captureStep. Index 3 is filled in the constructor, and indexes 0
     * to 2 are filled per mode in onDraw's init block (titles 0 and 1 in the constructor).
     */
    private String[] helpSubLines;
    private String[] titles;

    /**
     * One Paint and one Rect are reused for every shape. Each drawing step sets color, style and
     * stroke width again, because the previous step leaves its own values behind.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect tempRect = new Rect();

    // preview image
    private Bitmap frameBitmap;
    /**
     * Latest NV21 preview bytes from setFrameData. They must match frameWidth x frameHeight from
     * setFrameSize, because decodeFrame sizes its pixel array from those fields.
     */
    private byte[] frameData;
    private int frameWidth, frameHeight;
    /**
     * Centered square guide frame, set once in init; many hit regions and both roll bars are
     * placed relative to it.
     */
    private Rect frameRect = new Rect();	// guide frame

    // colors
    private final int bgColor;
    private final int strokeColor;
    private final int rollBarColor;
    private final int textColor;
    private final int accentColor;
    private final int tickColor;

    // bitmap
    private Bitmap crosshairBitmap, shutterBitmap;
    /**
     * currentIcon is one of the three mode icons, chosen in init. It is drawn at step 1, and its
     * size defines the hit region that advances to step 2.
     */
    private Bitmap heightIcon, twoPointsIcon, areaIcon, currentIcon;
    private Bitmap plusIcon, minusIcon, plusDisabled, minusDisabled;
    /**
     * Square crop of the captured frame, drawn above the shutter. Null means none is shown, and
     * cancelling a capture or calling reset clears it.
     */
    private Bitmap thumbnail;


    /**
     * Only used to restart the preview at the end of finishCapture; it may be null.
     */
    private Camera camera;

    /**
     * Loads colors, fixed texts and bitmaps, computes pixel density and registers itself for touch
     * and long-click events; layout that depends on the canvas waits for the first onDraw.
     */
    public FinderView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        // colors
        final Resources resources = getResources();
        bgColor = resources.getColor(R.color.canvas_bg);
        strokeColor = resources.getColor(R.color.stroke);
        rollBarColor = resources.getColor(R.color.roll_bar);
        textColor = resources.getColor(R.color.text);
        accentColor = resources.getColor(R.color.accent);
        tickColor = resources.getColor(R.color.tick);

        // set texts
        helpLines = new String[4];
        // Index 3 is the same for all modes, so it is set here once; the other entries depend on
        // the mode.
        helpLines[3] = context.getString(R.string.findinghelp_height_4);
        helpSubLines = new String[4];
        helpSubLines[3] = context.getString(R.string.findinghelp_height_4_sub);
        titles = new String[4];
        titles[0] = context.getString(R.string.tab_title_1);
        titles[1] = context.getString(R.string.tab_title_2);
        titles[3] = context.getString(R.string.tab_title_4);

        // Bitmap Preparation
        crosshairBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crosshair);
        shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter);
        heightIcon = BitmapFactory.decodeResource(getResources(), R.drawable.height);
        twoPointsIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon2);
        areaIcon = BitmapFactory.decodeResource(getResources(), R.drawable.measureicon);
        // Stays the default until onDraw's init chooses the icon for the current mode.
        currentIcon = heightIcon;
        plusIcon = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_plus);
        minusIcon = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_minus_up);
        plusDisabled = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_plus_disabled);
        minusDisabled = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_minus_disabled);


        // screen DPI
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        pxPerMm = metrics.densityDpi / 25.4f;		// pixels per millimeter
        // With scale still 1 this gives 4 mm, e.g. about 76 px at 480 dpi.
        margin = 4 * pxPerMm *scale ;

        // Registering both listeners lets onTouch decide, per DOWN event, whether the long click
        // may still fire.
        setOnTouchListener(this);
        setOnLongClickListener(this);
        // Focus is needed for onKeyDown to receive the D-pad and volume keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Formats a bearing as whole degrees followed by one of 8 compass directions, e.g. "35˚NE".
     */
    private String formatBearing(float bearing) {
        // Negative bearings are shifted by 360 and then truncated to whole degrees; e.g. -30
        // becomes 330.
        final int bearingIntegerValue = (int) ((bearing >= 0) ? bearing : bearing + 360);
        // Each of the 16 sectors spans 22.5 degrees, and the switch merges sectors into 8 labels.
        // E.g. 35 gives 35/22.5 = 1.55, sector 1, NE; 330 gives 14.67, sector 14, NW.
        final int bearingDirection = (int) (bearingIntegerValue / 22.5f);

        switch (bearingDirection) {
            case 0:
            case 15: compassText = "N"; break;
            case 1:
            case 2:  compassText = "NE"; break;
            case 3:
            case 4:  compassText = "E"; break;
            case 5:
            case 6:  compassText = "SE"; break;
            case 7:
            case 8:  compassText = "S"; break;
            case 9:
            case 10: compassText = "SW"; break;
            case 11:
            case 12: compassText = "W"; break;
            case 13:
            case 14: compassText = "NW"; break;
            default:
                compassText = "";
                break;
        }

        // Also leaves the label alone in compassText, but onDraw assigns this returned full string
        // to compassText right away.
        return bearingIntegerValue + "˚" + compassText;
    }

    /**
     * Show Toast Message
     * @param message message string
     */
    private void showToast(String message){
        // Used for warnings, and each toast is paired with a 150 ms vibration so a rejected
        // capture is noticed.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        // Vibration
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(150);
    }

    /**
     * Converts a YUV420 NV21 frame to ARGB_8888 pixels.
     *
     * @param pixels output array of ARGB pixels
     * @param data byte array on YUV420 NV21 format.
     * @param width pixels width
     * @param height pixels height
     */
    private void convertYuvToArgb(final int[] pixels, final byte[] data, final int width, final int height) {
        // Luma fills the first width*height bytes and the interleaved chroma plane follows, so
        // chroma offsets start at frameSize.
        final int frameSize = width * height;
        int p = 0; 					// current pixels pointer
        for(int j = 0; j < height; j++) {
            int index = frameSize + (j >> 1) * width;	// chroma row shared by two luma rows
            // v and u are read on each even column and reused on the following odd column, since
            // one chroma pair covers a 2x2 block of pixels.
            int v = 0, u = 0;
            for(int i = 0; i < width; i++, p++) {
                int r, g, b, y;

                // Get the YUV color components from data
                y = (data[p] & 0xFF) - 16;		// y component
                // Luma is offset by 16, and values below that floor are raised to 0.
                if(y < 0) y = 0;
                if((i & 1) == 0){
                    // Leaves the row when the next chroma bytes would lie past the end of data.
                    if(index > data.length - 1) break;
                    // NV21 stores V before U in each pair, hence this read order.
                    v = (data[index++] & 0xFF) - 128;
                    u = (data[index++] & 0xFF) - 128;
                }

                // Fixed-point conversion with coefficients scaled by 1024, so each 8-bit channel
                // ends up in bits 10 to 17; e.g. y = 219 with u = v = 0 gives r = 1192 * 219 =
                // 261048.
                r = (1192 * y + 1634 * v);
                g = (1192 * y - 833 * v - 400 * u);
                b = (1192 * y + 2066 * u);

                // clamp to 18 bits
                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
                // The packing below moves bits 10 to 17 of each clamped value into its channel
                // byte: r<<6 into bits 16-23, g<<2 into 8-15 and b>>10 into 0-7. E.g. r = 261048
                // gives red 254.
                b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

                // ARGB8888
                pixels[p] = 0xff000000 | ((r << 6) & 0xff0000) | ((g << 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    /**
     * Converts a byte array with a YUV420 image to an ARGB_8888 bitmap.
     *
     * @param data YUV420 (NV21)
     * @return bitmap
     */
    private Bitmap decodeFrame(byte[] data) {
        // Allocates one int per pixel from frameWidth and frameHeight, so setFrameSize must be
        // called before any frame is decoded; a zero size makes Bitmap.createBitmap throw, which
        // buildThumbnail catches.
        final int[] pixels = new int[frameWidth * frameHeight];

        convertYuvToArgb(pixels, data, frameWidth, frameHeight);

        return Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Builds the distance title with its unit, switching to a larger unit for long distances.
     * @param measuredDistance	measured distance in the selected unit system
     * @return	Formatted string with the corresponding measurement unit
     */
    private String formatDistance(final float measuredDistance){
        // Returns only the title with its unit. For larger units it also overwrites valueText with
        // the converted number, so callers must set valueText first, as the update methods do.
        final String distanceUnit;

        if (SmartMeasure.unitSystem == SmartMeasure.UNIT_METER) {	// use metric?
            // Metric: below 500 the value stays in metres. From 500 on it becomes km with two
            // decimals, truncated; e.g. 1234 gives (int)(123.4) / 100 = 1.23.
            if(measuredDistance < 500.0f){
                distanceUnit = " (m)";
            } else {
                valueText = "" + (int)(measuredDistance / 10) / 100.0f;
                distanceUnit = " (km)";
            }
        } else {					// use imperial (USA)
            // Imperial input is in feet and stays feet below 100. Up to 2640 it becomes yards with
            // one decimal, e.g. 310 / 0.3 = 1033, giving 103.3 yd. Beyond that it becomes miles,
            // e.g. 6000 / 52.8 = 113, giving 1.13 mile.
            if(measuredDistance < 100.0f) {
                distanceUnit = " (ft)";
            } else if(measuredDistance < 2640.0f) {
                valueText = "" + (int)(measuredDistance / 0.3f) / 10.0f;
                distanceUnit = " (yd)";
            } else  {
                valueText = "" + (int)(measuredDistance / 52.8f) / 100.0f;
                distanceUnit = " (mile)";
            }
        }
        return context.getString(R.string.measurement_distance) + distanceUnit;
    }

    /**
     * Handles a touch at the given position
     * @param x point x
     * @param y point y
     */
    private boolean handleTouch(int x, int y) {
        // A touch that arrives while a capture is still being finished is swallowed; returning
        // true also keeps the long click from starting.
        if (!sTouchReady) {
            return true; // a capture is still being processed
        }

        // Picture Shooting
        if(x > canvasLong *3/4 + canvasShort/6 -shutterBitmap.getWidth()/2	&&	// center of width pixels
                x < canvasLong *3/4 + canvasShort/6 +shutterBitmap.getWidth()/2	&&
                y > (int)(canvasShort -shutterBitmap.getHeight() -margin)			&&
                y < (int)(canvasShort  -margin)){
            // First Point Capture
            if(SmartMeasure.captureStep == 0) {
                // The shutter hit box is the shutter bitmap's box, centered at x = canvasLong*3/4
                // + canvasShort/6 and one margin above the bottom. Each tap there steps the
                // sequence: 0 to 1 captures the first point, 1 to 0 cancels it, 2 to 3 captures
                // the second, and 3 to 0 cancels everything.
                SmartMeasure.captureStep = 1;
                // Blocks further touches until finishCapture, called synchronously below, releases
                // the flag.
                sTouchReady = false;
                shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter_base);
                postInvalidate();

                if (SmartMeasure.feedbackEnabled) {
                    Feedback.play(1);
                }

                // May undo the step just set, back to 0, when the first reading fails its checks.
                finishCapture();
            }
            // Cancel First Point Capture
            else if(SmartMeasure.captureStep == 1) {
                SmartMeasure.captureStep = 0;
                shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter);
                thumbnail = null;		// Cancel Preview

                if (SmartMeasure.feedbackEnabled) {
                    Feedback.play(0);
                }
            }
            // Second Point Capture
            else if(SmartMeasure.captureStep == 2) {
                SmartMeasure.captureStep = 3;
                sTouchReady = false;
                shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter_base);
                postInvalidate();

                if (SmartMeasure.feedbackEnabled) {
                    Feedback.play(1);
                }

                // May step back to 2 when the second reading is tilted, has no distance or carries
                // a MAX, MIN or - marker.
                finishCapture();
            }
            // Cancel Second Point Capture
            else if(SmartMeasure.captureStep == 3) {
                // Cancelling after the second point returns to 0, so both points must be captured
                // again.
                SmartMeasure.captureStep = 0;
                shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter);
                thumbnail = null;		// Cancel Preview

                if (SmartMeasure.feedbackEnabled) {
                    Feedback.play(0);
                }
            }
        }

        // mode icon: go on to the second point
        if(SmartMeasure.captureStep == 1	&&
                x > canvasLong /4 -canvasShort/6 -currentIcon.getWidth()/2  &&	// center of width pixels
                x < canvasLong /4 -canvasShort/6 +currentIcon.getWidth()/2 &&
                ((!vertical  &&	y >  (int)(canvasShort /2 +dialRadius -pxPerMm*4 -currentIcon.getHeight()/2) &&
                        y <  (int)(canvasShort /2 +dialRadius -pxPerMm*4 +currentIcon.getHeight()/2)) ||
                (vertical  &&	y > canvasShort *5/6 -currentIcon.getHeight() &&
                        y < canvasShort *5/6))){
            // Tapping the mode icon while the first point is held moves on to aiming the second
            // point. The hit box is centered on the dial's x, below the dial in landscape, and it
            // ends at 5/6 of the short side in portrait.
            SmartMeasure.captureStep = 2;
            shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter);

            if (SmartMeasure.feedbackEnabled) {
                Feedback.play(0);
            }
        }

        try {
            // roll bar: leave it to the long click
            if(SmartMeasure.captureStep == 0		&&
                    !vertical   	&&
                    showGuide			&&
                    x > (frameRect.right + frameRect.left *3) / 4 &&
                    x < (frameRect.right *3 + frameRect.left) / 4 &&
                    y > (int) (frameRect.bottom  - pxPerMm*4) &&
                    y < frameRect.bottom){
                // Returning false passes the DOWN event on so the view can detect a long press;
                // onLongClick then sets the roll zero.
                return false;
            }

            // height values: leave it to the long click
            if(x > margin  &&
                    x < margin + canvasLong /7  &&
                    y > canvasShort *15/18 -canvasShort /20f &&
                    !vertical){
                // The same applies to the lower-left height texts, whose long press opens the
                // height dialog.
                return false;
            }

            // zoom control
            if(SmartMeasure.zoomEnabled) {
                // A tap anywhere inside the frame, above the roll bar strip, toggles the zoom
                // buttons.
                if (x > frameRect.left && x < frameRect.right &&
                        y > frameRect.top && y < frameRect.bottom-pxPerMm*4) {
                    sZoomBarVisible = !sZoomBarVisible;
                    postInvalidate();
                }
            }
        } catch(NullPointerException e){ e.printStackTrace(); }
        
        // Plus sits just right of the horizontal center and minus just left of it, both at one
        // twelfth of the short side, matching where onDraw draws them.
        if (sZoomBarVisible) {
            if (x > canvasLong /2 && x < canvasLong/2 + plusIcon.getWidth()  &&
                    y > canvasShort /12 - plusIcon.getHeight()/2 && y < canvasShort /12 + plusIcon.getHeight()/2) {
                // Only asks SmartMeasure.setZoom for one level more; sZoomLevel itself changes
                // through setZoomLevel.
                SmartMeasure.setZoom(sZoomLevel + 1);
                postInvalidate();
            }
            if (sZoomBarVisible && x > canvasLong /2 - minusIcon.getWidth() && x< canvasLong/2  &&
                    y > canvasShort /12 - minusIcon.getHeight()/2 && y < canvasShort /12 + minusIcon.getHeight()/2)  {
                SmartMeasure.setZoom(sZoomLevel - 1);
                postInvalidate();
            }
        }
        // All other DOWN events are consumed, which stops a long click from firing outside the two
        // regions above.
        return true;
    }

    /**
     * Builds the area title with its unit, switching to a larger unit for large areas.
     * @param measuredArea  measured area in the selected unit system
     * @return	Formatted string with the corresponding measurement unit
     */
    private String formatArea(final float measuredArea){
        // Returns the area title with its unit. For large areas it also overwrites secondaryText
        // with the converted value, so it must run after secondaryText is set.
        String areaUnit;

        if (SmartMeasure.unitSystem == SmartMeasure.UNIT_METER) {	// use metric?
            // Metric: from 10000 m² the value becomes km² with three decimals. Adding 0.4 before
            // truncating rounds up fractions of 0.6 or more; e.g. 25700 gives (int)(25.7 + 0.4) /
            // 1000 = 0.026.
            if(measuredArea >= 10000.0f) {
                secondaryText = "" + (int)(measuredArea / 1000 + 0.4f) / 1000.0f;
                areaUnit = " (km\u00b2)";
            } else {
                areaUnit = " (m\u00b2)";
            }
        } else {					// use imperial (USA)
            // Imperial: from 4356 ft², a tenth of an acre, the value becomes acres with two
            // decimals; e.g. 50000 / 435.6 = 114.8, plus 0.4 truncates to 115, giving 1.15 acre.
            if(measuredArea >= 4356.0f) {
                secondaryText = "" + (int)(measuredArea/ 435.6f + 0.4f) / 100.0f;   // an acre = 43,560 sq ft
                areaUnit = " (acre)";
            } else {
                areaUnit = " (ft\u00b2)";
            }
        }
        return context.getString(R.string.measurement_area) + areaUnit;
    }

    /**
     * Switches to portrait when the roll is near 90 degrees; inside the two in-between zones the orientation is kept.
     */
    private void updateVerticalFlag(){
        // A roll strictly between 50 and 75, or between 105 and 130, leaves the orientation as it
        // is, so a device held near the switch point does not flip back and forth.
        if(!((rolls[SmartMeasure.captureStep/2] < 75 && rolls[SmartMeasure.captureStep/2] > 50) ||
                (rolls[SmartMeasure.captureStep/2] > 105 && rolls[SmartMeasure.captureStep/2] < 130 ))) {
            // Elsewhere the roll alone picks the mode; e.g. 80 or 104 give portrait, while 30 or
            // 140 give landscape.
            if(Math.abs(rolls[SmartMeasure.captureStep/2] - 90) < tiltTolerance) {			// Portrait
                vertical = true;
            } else {
                vertical = false;
            }
        }
    }

    /**
     * Builds a square, center-cropped preview thumbnail with a small cross at its center.
     */
    private void buildThumbnail() {
        // Side of the square thumbnail, one sixth of the long side, e.g. 320 px on a 1920 px
        // screen; it shrinks to the half-size frame's height if that is smaller.
        int squareSize = canvasLong /6;	// thumbnail size (square)

        try{
            // Decodes the whole NV21 frame at full size; any failure ends in the catch below,
            // leaving no thumbnail.
            frameBitmap = decodeFrame(frameData);

            if (frameBitmap == null) {
                thumbnail = null;
                return;
            }

            // The crop is taken from a half-size copy, so a 320 px thumbnail shows 640 px of the
            // original frame.
            frameBitmap = Bitmap.createScaledBitmap(frameBitmap, frameWidth /2, frameHeight /2, true);

            int bmpWidth = frameBitmap.getWidth();
            int bmpHeight = frameBitmap.getHeight();

            if(bmpHeight < squareSize)
                squareSize = bmpHeight;

            // Crops the center square, so the thumbnail shows what lay under the centered
            // crosshair.
            thumbnail = Bitmap.createBitmap(frameBitmap, (bmpWidth - squareSize)/2, (bmpHeight - squareSize)/2, squareSize, squareSize);

            // pivot
            for(int i = 3; i <= 10; i++){
                // The four arms run from 3 to 10 px away from the center, leaving the center pixel
                // and the 2 px around it unpainted.
                thumbnail.setPixel(squareSize/2-i, squareSize/2, Color.WHITE);
                thumbnail.setPixel(squareSize/2+i, squareSize/2, Color.WHITE);
                thumbnail.setPixel(squareSize/2, squareSize/2-i, Color.WHITE);
                thumbnail.setPixel(squareSize/2, squareSize/2+i, Color.WHITE);
            }
        } catch(final Exception e){ e.printStackTrace(); thumbnail = null; }
    }

    /**
     * Resets {@link FinderView} Preview
     */
    void reset() {
        // Restores the idle shutter and drops the thumbnail and the second aim's marker and
        // distance, which the capture checks read; needsInit makes the next onDraw recompute
        // layout, mode icon, titles and help texts, e.g. after the measure mode changed.
        shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter);
        thumbnail = null;
        secondaryText = "";
        distances[1] = 0.0f;
        needsInit = true;
    }

    /**
     * Set FirstReading values for yaw, elevation, roll and distance
     */
    void updateFirst(final float bearing, final float pitch, final float roll, float distance) {
        final float ROLL_ZERO_HEIGHT = 90.0f;

        bearings[0] = bearing;
        pitches[0] = pitch;
        rolls[0] = roll;			// roll
        distances[0] = distance;

        // On tablets 90 is subtracted from the roll before it is stored, so the landscape level
        // check compares it against 0.
        if(SmartMeasure.isTablet) rolls[0] = rolls[0] - ROLL_ZERO_HEIGHT;

        // -1 is the no-distance marker and shows as MAX, which also makes onDraw blink the red
        // hint text.
        valueText = distances[0] == -1.0f ? "MAX" : "" + distances[0];
        // Called after valueText is set, because it may replace valueText with a km, yd or mile
        // value.
        distanceText = formatDistance(distances[0]);

        // Below 10 degrees of pitch the roll is zeroed, which lets the landscape tilt check in
        // finishCapture pass.
        if (pitches[0] < minAngleTolerance) {
            rolls[0] = 0;
        }
    }

    /**
     * Sets the second reading, limiting its pitch to 10 ~ 170 degrees.
     * @param bearing point bearing
     * @param pitch point pitch
     * @param roll point roll
     * @param height value shown as secondary text
     */
    void updateHeight(final float bearing, final float pitch, final float roll, float height) {
        final float ROLL_ZERO_HEIGHT = 90.0f;

        // Above 170 degrees the second reading is replaced by pitch 170 and the first bearing. The
        // roll becomes 90 in portrait or 0 in landscape, exactly level for finishCapture's tilt
        // check, and MAX makes finishCapture send the user back to step 2.
        if(pitch > 170) {
            bearings[1] = bearings[0];
            pitches[1] = 170;		// max is 90+80
            rolls[1] = vertical ? ROLL_ZERO_HEIGHT : 0;
            secondaryText = "MAX";
        } else if(pitch < minAngleTolerance) {		// min is 10
            // Below 10 degrees the same substitution is made, with pitch 10 and the MIN marker.
            bearings[1] = bearings[0];
            pitches[1] = minAngleTolerance;		// min is 10
            rolls[1] = vertical ? ROLL_ZERO_HEIGHT : 0;
            secondaryText = "MIN";
        } else {
            // Within range the values are stored as given, and the height only feeds the
            // secondary text; distances[1] keeps its old value.
            bearings[1] = bearing;
            pitches[1] = pitch;
            rolls[1] = roll;
            secondaryText = "" + height;

            // The tablet offset applies only in this branch, since the substituted rolls above are
            // already 0 or 90.
            if(SmartMeasure.isTablet) rolls[1] = rolls[1] - ROLL_ZERO_HEIGHT;
        }
    }

    /**
     * Set values for Secondary Reading
     */
    void updateDistance(final float bearing, final float pitch, final float roll, final float distance, final float pointsDistance) {
        // Stores the second reading; unlike the area variant it leaves resultTitleText alone, so the left
        // title keeps whatever was last set.
        bearings[1] = bearing;
        pitches[1] = pitch; // Secondary reading
        rolls[1] = roll;
        distances[1] = distance;

        if(SmartMeasure.isTablet) rolls[1] = rolls[1] - 90.0f;

        valueText = distances[1] == -1.0f ? "MAX" : "" + distances[1];
        // -1 marks a failed distance and shows as -, which finishCapture treats as a reason to retake
        // the second point.
        secondaryText = pointsDistance == -1.0f ? "-" : "" + pointsDistance;
        // Must follow the valueText assignment, because it may convert valueText to a larger unit.
        distanceText = formatDistance(distances[1]);

        // A second pitch below 10 degrees is replaced by the floor and the first bearing, with a
        // level roll for the current orientation, and the - marker forces a retake.
        if (pitches[1] < minAngleTolerance) {
            bearings[1] = bearings[0];
            pitches[1] = minAngleTolerance;
            rolls[1] = vertical ? 90 : 0;
            secondaryText = "-";
        }
    }

    /**
     * Set values for Secondary Reading together with the measured area
     */
    void updateArea(final float bearing, final float pitch, final float roll, final float distance, final float measuredArea) {
        final float ROLL_ZERO_HEIGHT = 90.0f;

        bearings[1] = bearing;
        pitches[1] = pitch;
        rolls[1] = roll;
        distances[1] = distance;

        if(SmartMeasure.isTablet) rolls[1] = rolls[1] - ROLL_ZERO_HEIGHT;

        valueText = distances[1] == -1.0f ? "MAX" : "" + distances[1];
        secondaryText = measuredArea == -1.0f ? "-" : "" + measuredArea;
        distanceText = formatDistance(distances[1]);
        // Runs after secondaryText is set, since for large areas formatArea overwrites it with a
        // km² or acre value; the returned title replaces the mode title set at init.
        resultTitleText = formatArea(measuredArea);		// area result

        // Same low-pitch substitution as in updateDistance; the - marker replaces any converted
        // area text.
        if (pitches[1] < minAngleTolerance) {
            bearings[1] = bearings[0];
            pitches[1] = minAngleTolerance;
            rolls[1] = vertical ? ROLL_ZERO_HEIGHT : 0;
            secondaryText = "-";
        }
    }

    /**
     * Sets the heights shown as h+H, h and H
     */
    void setHeights(final float sum, final float small, final float large, final boolean highlight) {
        // Stored for display only; when highlight is false, onDraw prints H in the stroke color
        // instead of the text color.
        heightSum = sum;
        heightSmall = small;
        heightLarge = large;
        heightHighlight = highlight;
    }

    /**
     * Records the current zoom level, which onDraw uses for the button states and the horizon
     * spacing, and handleTouch uses for the next requested level.
     */
    void setZoomLevel(int zoomLevel) {
        sZoomLevel = zoomLevel;
    }

    /**
     * Must match the preview frames passed to setFrameData, since decodeFrame sizes its buffer
     * from these values.
     */
    void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * Keeps only a reference to the latest frame, which is decoded only when finishCapture accepts
     * a capture.
     */
    void setFrameData(byte[] data) {
        frameData = data;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Border size in mm; the roll bar scale below also subtracts it as plain pixels.
        final int borderWidth = 4;				// 4 mm
        
        // initialize screen size variables
        if(needsInit) {
            // The long and short sides are taken whatever the canvas orientation, so layout puts
            // the long side on x, and portrait mode rotates individual items instead.
            canvasLong = Math.max(canvas.getWidth(), canvas.getHeight());
            canvasShort = Math.min(canvas.getWidth(), canvas.getHeight());
            screenDpi = getContext().getResources().getDisplayMetrics().densityDpi;

            // The guide frame's side is two thirds of the short side, e.g. 720 px on a 1080 px
            // screen.
            int frameGuideLength = (int)(canvasShort* 2f/3f); 		// guideframe's height

            // adjust by screen size
            if(SmartMeasure.isTablet && (SmartMeasure.screenSize > 150.0f || (SmartMeasure.screenSize <= 0.0f && canvasShort>= 1280 && screenDpi<= 160))) {
                // Large tablets get scale 1.7, a margin of 6.8 mm and a frame of 58% of the short
                // side.
                scale = baseScale;
                margin = borderWidth * pxPerMm*scale;
                frameGuideLength = (int)(canvasShort * 0.58f);
            }
            // Centers the square frame; e.g. 1920x1080 with a 720 px side gives left 600, top 180,
            // right 1320, bottom 900.
            frameRect.set( (canvasLong -frameGuideLength)/2, 		// { left, top, right, bottom }
                    (canvasShort -frameGuideLength)/2,
                    (canvasLong+frameGuideLength)/2,
                    (canvasShort +frameGuideLength)/2 );			// guide frame size

            // E.g. a view angle of 60 gives 40 degrees per two thirds of the short side at zoom 0.
            tickSpacing = SmartMeasure.cameraAngle*2/3;

            // The dial is centered at x = canvasLong/4 - canvasShort/6, so this radius leaves 1.3
            // margins between the dial and the left edge; e.g. 480 - 180 - 98 ≈ 202 px at
            // 1920x1080 and 480 dpi.
            dialRadius = canvasLong/4 - canvasShort/6 - 1.3f * margin;

            if(canvasLong <= 320) showGuide = false; // no roll bar on small screens
            
        // initialize variables for each measurement mode
            switch(SmartMeasure.measure2nd) {
                // Each mode sets its icon, the left title with its unit, the help lines for steps
                // 0 to 2 and the title for step 2.
                case 0:		// height
                    currentIcon = heightIcon;
                    titleText = context.getString(R.string.measurement_height);
                    if(SmartMeasure.unitSystem == SmartMeasure.UNIT_METER){
                        resultTitleText = titleText + " (m)";
                    } else {
                        resultTitleText = titleText + " (ft)";
                    }

                    helpLines[0] = context.getString(R.string.finder_height_1);
                    helpLines[1] = context.getString(R.string.finder_height_2);
                    helpLines[2] = context.getString(R.string.finder_height_3);
                    helpSubLines[0] = context.getString(R.string.finder_height_1_sub);
                    helpSubLines[1] = context.getString(R.string.finder_height_2_sub);
                    helpSubLines[2] = context.getString(R.string.finder_height_3_sub);
                    titles[2] =  context.getString(R.string.tab_title_3);
                    break;
                case 1:		// two points
                    currentIcon = twoPointsIcon;
                    titleText = context.getString(R.string.measurement_two);
                    if(SmartMeasure.unitSystem == SmartMeasure.UNIT_METER){
                        resultTitleText = titleText + " (m)";
                    } else {
                        resultTitleText = titleText + " (ft)";
                    }

                    helpLines[0] = context.getString(R.string.finder_points_1);
                    helpLines[1] = context.getString(R.string.finder_points_2);
                    helpLines[2] = context.getString(R.string.finder_points_3);
                    helpSubLines[0] = context.getString(R.string.finder_points_1_sub);
                    helpSubLines[1] = context.getString(R.string.finder_points_2_sub);
                    helpSubLines[2] = context.getString(R.string.finder_points_3_sub);
                    titles[2] =  context.getString(R.string.tab_title_5);

                    break;
                case 2:		// area
                    currentIcon = areaIcon;
                    titleText = context.getString(R.string.measurement_area);
                    if(SmartMeasure.unitSystem == SmartMeasure.UNIT_METER){
                        resultTitleText = titleText + " (m\u00b2)";
                    } else {
                        resultTitleText = titleText + " (ft\u00b2)";
                    }

                    helpLines[0] = context.getString(R.string.finder_area_1);
                    helpLines[1] = context.getString(R.string.finder_area_2);
                    helpLines[2] = context.getString(R.string.finder_area_3);
                    helpSubLines[0] = context.getString(R.string.finder_area_1_sub);
                    helpSubLines[1] = context.getString(R.string.finder_area_2_sub);
                    helpSubLines[2] = context.getString(R.string.finder_area_3_sub);
                    titles[2] =  context.getString(R.string.tab_title_6);

                    break;
                default:	break;
            }
            
            // Cleared so the block above runs once after each reset, not on every frame.
            needsInit = false;
        }


        // Runs before any drawing, so the whole frame uses one orientation and the flag cannot
        // change between the dial's save and its restore below.
        if(SmartMeasure.portrait)		// snap orientation to the roll
            updateVerticalFlag();

        // Fills four rectangles around the guide frame and leaves the frame's inside undrawn, so
        // whatever lies beneath the view stays visible there.
        paint.setColor(bgColor);
        tempRect.set(0, 0, canvasLong, frameRect.top);
        canvas.drawRect(tempRect, paint);
        tempRect.set(0, frameRect.top, frameRect.left, frameRect.bottom + 1);
        canvas.drawRect(tempRect, paint);
        tempRect.set(frameRect.right + 1, frameRect.top, canvasLong, frameRect.bottom + 1);
        canvas.drawRect(tempRect, paint);
        tempRect.set(0, frameRect.bottom + 1, canvasLong, canvasShort);
        canvas.drawRect(tempRect, paint);

        // Then outlines the frame itself with a 2 px stroke.
        paint.setColor(strokeColor);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        tempRect.set(frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);
        canvas.drawRect(tempRect, paint);

        paint.setStyle(Paint.Style.FILL);

        // plus and minus button for preview zoom
        if(sZoomBarVisible) {
            // The minus button is greyed out at level 0, and the plus button at maxZoom.
            if (sZoomLevel == 0) {
                canvas.drawBitmap(minusDisabled, canvasLong /2 - minusDisabled.getWidth()+1, canvasShort /12 - minusDisabled.getHeight()/2, null);
            } else {
                canvas.drawBitmap(minusIcon, canvasLong /2 - minusIcon.getWidth()+1, canvasShort /12 - minusIcon.getHeight()/2, null);
            }
            if(sZoomLevel == maxZoom) canvas.drawBitmap(plusDisabled, canvasLong /2,  canvasShort /12 - plusDisabled.getHeight()/2, null);
            else canvas.drawBitmap(plusIcon, canvasLong /2,  canvasShort /12 - plusIcon.getHeight()/2, null);
        }

        // horizontal line for pitch
        if(SmartMeasure.showHorizon) { 		// use horizon line?
            // Places the horizon by how far the shown pitch is from 90, with fewer degrees per
            // screen span at higher zoom. E.g. tickSpacing 40, pitch 80 and zoom 0 on a 1080 px
            // screen give 540 - 10/40 * 720 = 360; at zoom 2 the divisor is 40 - 7 = 33, giving
            // about 322.
            final float horizonY = canvasShort /2 - (90 - pitches[SmartMeasure.captureStep / 2]) / (tickSpacing - sZoomLevel * tickStep) * canvasShort * 2f/3f;

            // Drawn only when it falls on screen and the roll is under 45 degrees; the line
            // extends past both sides of the canvas.
            if (horizonY > 0 && horizonY < canvasShort && Math.abs(rolls[SmartMeasure.captureStep / 2]) < 45) {
                canvas.drawLine(-0.2f * canvasLong, horizonY, 1.2f * canvasLong, horizonY, paint);
            }
        }

        // crosshair
        paint.setStrokeWidth(1);
        try {
            // The crosshair is centered on the canvas, which is also the guide frame's center.
            canvas.drawBitmap(crosshairBitmap, (canvasLong - crosshairBitmap.getWidth())/2,  (canvasShort -crosshairBitmap.getHeight())/2, null);

            // shutter button
            canvas.drawBitmap(shutterBitmap, canvasLong *3/4 + canvasShort/6 -shutterBitmap.getWidth()/2, canvasShort -shutterBitmap.getHeight()-margin, null);
        } catch(NullPointerException e){ e.printStackTrace(); }

        // draw preview thumbnail
        if(thumbnail != null) {
            // camera preview
            canvas.drawBitmap(thumbnail, canvasLong *3/4 + canvasShort/6 -thumbnail.getWidth()/2, margin, null);
            // Outlines the thumbnail, which sits at the top of the right column above the shutter.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(canvasLong *3/4 + canvasShort/6 - thumbnail.getWidth()/2, margin,
                    canvasLong *3/4 + canvasShort/6 + thumbnail.getWidth()/2, margin +thumbnail.getHeight(), paint);
            paint.setStyle(Paint.Style.FILL);
        }

        // measurement mode icon
        if(SmartMeasure.captureStep == 1) {	// if first point has been saved
            // The mode icon appears only at step 1, as the button that moves on to the second
            // point.
            if (!vertical) {
                canvas.drawBitmap(currentIcon, canvasLong / 4 - canvasShort / 6 - currentIcon.getWidth() / 2, canvasShort * 3/7 +dialRadius - currentIcon.getHeight() / 2, null);
            } else {
                canvas.save();
                // In portrait the icon is rotated -90 degrees around a point on its horizontal
                // center line.
                canvas.rotate(-90, canvasLong /4 - canvasShort/6, canvasShort *5/6 -currentIcon.getHeight()/2);
                canvas.drawBitmap(currentIcon, canvasLong /4 -canvasShort/6 -currentIcon.getWidth()/2, canvasShort *5/6 - currentIcon.getHeight(), null);
                canvas.restore();
            }
        }

        // draw roll bar indicator and ticks
        if(showGuide) {
            if (!vertical) {
                // The landscape roll bar is a strip 4 mm high across the middle half of the
                // frame's bottom edge.
                paint.setColor(rollBarColor);        // gray mask
                tempRect.set((frameRect.right + frameRect.left * 3) / 4, (int) (frameRect.bottom - 4 * pxPerMm),
                        (frameRect.right * 3 + frameRect.left) / 4, frameRect.bottom);
                canvas.drawRect(tempRect, paint);

                // roll bar direction indicator
                paint.setColor(strokeColor);
                // The roll is clamped to plus or minus rollLimit (20) and scaled so that 80
                // degrees would span the frame width minus 6 mm and the border; at the limit the
                // dot moves a quarter of that span.
                float rollOffset = rolls[SmartMeasure.captureStep / 2] > rollLimit ? rollLimit : rolls[SmartMeasure.captureStep / 2] < -rollLimit ? -rollLimit : rolls[SmartMeasure.captureStep / 2];
                    rollOffset = rollOffset * ((frameRect.right - frameRect.left - 6 * pxPerMm - borderWidth) / 80f);
                // A positive roll moves the dot left of center.
                canvas.drawCircle(canvasLong / 2 - rollOffset, frameRect.bottom - pxPerMm * 2, 1.5f * pxPerMm, paint);

                // ticks
                paint.setColor(tickColor);
                canvas.drawLine(canvasLong / 2 - (pxPerMm * 3.5f) * scale, frameRect.bottom - 4 * pxPerMm,
                        canvasLong / 2 - (pxPerMm * 3.5f) * scale, frameRect.bottom, paint);
                canvas.drawLine(canvasLong / 2 - (pxPerMm * 3.5f) * scale - 5, frameRect.bottom - 4 * pxPerMm,
                        canvasLong / 2 - (pxPerMm * 3.5f) * scale - 5, frameRect.bottom, paint);
                canvas.drawLine(canvasLong / 2 + (pxPerMm * 3.5f) * scale, frameRect.bottom - 4 * pxPerMm,
                        canvasLong / 2 + (pxPerMm * 3.5f) * scale, frameRect.bottom, paint);
                canvas.drawLine(canvasLong / 2 + (pxPerMm * 3.5f) * scale + 5, frameRect.bottom - 4 * pxPerMm,
                        canvasLong / 2 + (pxPerMm * 3.5f) * scale + 5, frameRect.bottom, paint);

                // Redraws the strip's outline in the background color over the ends of the ticks.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(bgColor);
                canvas.drawRect(tempRect, paint);
                paint.setStyle(Paint.Style.FILL);
            } else {		// portrait roll bar
                // The portrait roll bar is a 4 mm wide strip on the middle half of the frame's
                // right edge.
                paint.setColor(rollBarColor);        // gray mask
                tempRect.set((int) (frameRect.right - 4 * pxPerMm), (frameRect.top + frameRect.bottom * 3) / 4,
                        frameRect.right, (frameRect.top * 3 + frameRect.bottom) / 4);
                canvas.drawRect(tempRect, paint);

                paint.setColor(strokeColor);
                // Offset from 90 degrees, with the roll clamped to 70..110; e.g. roll 100 gives
                // -10, which after scaling moves the dot below the center.
                float rollOffset = 90 - (rolls[SmartMeasure.captureStep / 2] > 90 + rollLimit ? 90 + rollLimit : rolls[SmartMeasure.captureStep / 2] < 90 - rollLimit ? 90 - rollLimit : rolls[SmartMeasure.captureStep / 2]);
                rollOffset = rollOffset * (frameRect.right - frameRect.left - 6 * pxPerMm - borderWidth) / 80f;
                canvas.drawCircle(frameRect.right - pxPerMm * 2, canvasShort / 2 - rollOffset, (float) (1.5 * pxPerMm), paint);

                // ticks
                paint.setColor(tickColor);
                canvas.drawLine(frameRect.right - 4 * pxPerMm, canvasShort / 2 - (pxPerMm * 3.5f) * scale, frameRect.right,
                        canvasShort / 2 - (pxPerMm * 3.5f) * scale, paint);
                canvas.drawLine(frameRect.right - 4 * pxPerMm, canvasShort / 2 - (pxPerMm * 3.5f) * scale - 5, frameRect.right,
                        canvasShort / 2 - (pxPerMm * 3.5f) * scale - 5, paint);
                canvas.drawLine(frameRect.right - 4 * pxPerMm, canvasShort / 2 + (pxPerMm * 3.5f) * scale, frameRect.right,
                        canvasShort / 2 + (pxPerMm * 3.5f) * scale, paint);
                canvas.drawLine(frameRect.right - 4 * pxPerMm, canvasShort / 2 + (pxPerMm * 3.5f) * scale + 5, frameRect.right,
                        canvasShort / 2 + (pxPerMm * 3.5f) * scale + 5, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(bgColor);
                canvas.drawRect(tempRect, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }
        
        // compass dial : background
        paint.setColor(bgColor);
        // The dial is centered at (canvasLong/4 - canvasShort/6, margin + dialRadius), so its top
        // touches the margin line.
        canvas.drawCircle(canvasLong /4 - canvasShort /6, margin +dialRadius, dialRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(2);
        canvas.drawCircle(canvasLong /4 - canvasShort/6, margin +dialRadius, dialRadius, paint);
        paint.setStrokeWidth(1.5f);
        // A tip lies dialRadius * pitch / 90 from the center, so the rings at two thirds and one
        // third of the radius mark pitches of 60 and 30 degrees.
        canvas.drawCircle(canvasLong /4 - canvasShort/6, margin +dialRadius, dialRadius *2f/3f, paint);
        paint.setStrokeWidth(1);
        canvas.drawCircle(canvasLong /4 - canvasShort/6, margin +dialRadius, dialRadius /3f, paint);		// small circle for pivot

        // crosshair for yaw & pitch
        canvas.drawLine(canvasLong /4 -canvasShort/6 -dialRadius, margin +dialRadius, canvasLong /4 -canvasShort/6 +dialRadius, margin +dialRadius, paint);
        // Cross lines through the dial center.
        canvas.drawLine(canvasLong /4 -canvasShort/6, margin, canvasLong /4 -canvasShort/6, margin +dialRadius*2, paint);
        paint.setStyle(Paint.Style.FILL);

        // image bearing
        compassText = formatBearing(bearings[SmartMeasure.captureStep / 2]);
        // The text size is a 26th of the short side, and the bearing is drawn centered just above
        // the dial.
        paint.setTextSize(canvasShort / 26f);

        if(!vertical) canvas.drawText(compassText, canvasLong /4 -canvasShort/6 - paint.measureText(compassText)/2,
                margin -0.5f*pxPerMm, paint);
        else {
            // In portrait the canvas stays rotated around the dial center until after the pitch
            // drawing, so the bearing text and all tips turn together; the matching restore
            // follows the mode switch.
            canvas.save();
            canvas.rotate(-90, canvasLong /4 -canvasShort/6, margin +dialRadius);  // 90 degree counter-clockwise, restored after the dial
            canvas.drawText(compassText,canvasLong /4 -canvasShort/6 - paint.measureText(compassText)/2,
                    margin -0.5f*pxPerMm, paint);
        }

        // pitch line (first point)
        paint.setColor(accentColor);
        
        // limit at zenith/nadir
        if (pitches[0] >  90) pitches[0] = 90;
        else if(pitches[0] < -90) pitches[0] = -90;

        // Tips are placed in polar form, at dialRadius * pitch / 90 from the center and at the
        // bearing angle clockwise from up; e.g. pitch 45 and bearing 90 put the tip half a radius
        // right of center.
        switch(SmartMeasure.measure2nd) {
            case 0:		// height
                // Height mode turns the first tip with the bearing of the currently shown reading.
                tipX = (float)(canvasLong /4-canvasShort/6 + dialRadius * pitches[0]/90 * Math.sin(Math.toRadians(bearings[SmartMeasure.captureStep/2])));
                tipY = (float)(margin +dialRadius - dialRadius * pitches[0]/90 * Math.cos(Math.toRadians(bearings[SmartMeasure.captureStep/2])));

                if(SmartMeasure.captureStep >= 2){
                    // From step 2 on, the tip becomes a bar rising by dialRadius * (pitch2 -
                    // pitch1) / 90; e.g. pitches 10 and 55 with a 200 px radius give 100 px. The
                    // bar's top never goes above the canvas top.
                    tip2Y = tipY - dialRadius * (pitches[1] - pitches[0])/90.0f;
                    if(tip2Y < 0) tip2Y = 0;
                    canvas.drawRect((tipX - pxPerMm*2f/3f), tipY, tipX + pxPerMm*2f/3f, tip2Y, paint);
                } else {
                    canvas.drawCircle(tipX, tipY, pxPerMm*2f/3f*scale, paint);
                }

                canvas.drawLine(canvasLong /4-canvasShort/6, margin +dialRadius, tipX, tipY, paint);
                break;
            case 1:		//Distance between two points
                if (pitches[1] > 90)
                    pitches[1] = 90;	// pitch line at zenith or nadir
                else if (pitches[1] < -90)
                    pitches[1] = -90;

                // Two-point mode uses each reading's own bearing, so the two tips show both
                // directions and the thick line between them shows the span.
                tipX = (float) (canvasLong /4 -canvasShort/6 + dialRadius * pitches[0]/90 * Math.sin(Math.toRadians(bearings[0])));
                tipY = (float) (margin +dialRadius - dialRadius * pitches[0]/90 * Math.cos(Math.toRadians(bearings[0])));

                if(SmartMeasure.captureStep >= 2) {
                    tip2X = (float) (canvasLong /4 -canvasShort/6 + dialRadius * pitches[1]/90 * Math.sin(Math.toRadians(bearings[1])));
                    tip2Y = (float) (margin +dialRadius - dialRadius * pitches[1]/90 * Math.cos(Math.toRadians(bearings[1])));
                    paint.setStrokeWidth(4);
                    canvas.drawLine(tipX, tipY, tip2X, tip2Y, paint);
                    paint.setStrokeWidth(1);
                    canvas.drawLine(canvasLong /4-canvasShort/6, margin +dialRadius, tip2X, tip2Y, paint);
                } else {
                    canvas.drawCircle(tipX, tipY, pxPerMm * 2f / 3f * scale, paint);
                }

                canvas.drawLine(canvasLong /4-canvasShort/6, margin +dialRadius, tipX, tipY, paint);
                break;
            case 2: //Area calculation
                if(pitches[1] > 90)	pitches[1] = 90;	// pitch line at zenith or nadir
                else if(pitches[1] < -90)	pitches[1] = -90;

                tipX = (float)(canvasLong /4-canvasShort/6 + dialRadius * pitches[0]/90 * Math.sin(Math.toRadians(bearings[0])));
                tipY = (float)(margin +dialRadius - dialRadius * pitches[0]/90 * Math.cos(Math.toRadians(bearings[0])));

                if(SmartMeasure.captureStep >= 2) {
                    tip2X = (float) (canvasLong /4-canvasShort/6 + dialRadius * pitches[1]/90 * Math.sin(Math.toRadians(bearings[1])));
                    tip2Y = (float) (margin + dialRadius - dialRadius * pitches[1]/90 * Math.cos(Math.toRadians(bearings[1])));

                    // both tips relative to the dial center
                    float dx1 = tipX-(canvasLong/4-canvasShort/6);
                    float dy1 = tipY-(margin+dialRadius);
                    float dx2 = tip2X-(canvasLong/4-canvasShort/6);
                    float dy2 = tip2Y-(margin+dialRadius);

                    // foot of the perpendicular from the center to the line through both tips
                    float offsetX =(dy1-dy2)*(dx2*dy1-dx1*dy2)/((dx1-dx2)*(dx1-dx2)+(dy1-dy2)*(dy1-dy2));
                    // (offsetX, offsetY) is the point on the line through both tips that lies
                    // nearest the dial center. It is the line's normal times the cross product
                    // dx1*dy2 - dx2*dy1, over the squared segment length; e.g. tips (-50, -100)
                    // and (50, -100) give (0, -100).
                    float offsetY =(dx1-dx2)*(dx1*dy2-dx2*dy1)/((dx1-dx2)*(dx1-dx2)+(dy1-dy2)*(dy1-dy2));

                    // The polygon is the tip segment plus that segment shifted by minus the
                    // offset, which is the parallel line through the dial center; in the example
                    // above, the band from y = -100 to 0 between x = -50 and 50.
                    path.reset();
                    path.moveTo(tipX, tipY);
                    path.lineTo(tip2X, tip2Y);
                    path.lineTo(canvasLong /4-canvasShort/6-offsetX+dx2, (margin +dialRadius)-offsetY+dy2);
                    path.lineTo(dx1-offsetX+(canvasLong /4-canvasShort/6), dy1-offsetY+(margin +dialRadius) );
                    path.lineTo(tipX, tipY);
                    canvas.drawPath(path, paint);
                    // Draws the line from the dial center to the shifted second tip, along the
                    // band's inner edge.
                    canvas.drawLine(canvasLong /4-canvasShort/6, margin +dialRadius, dx2+(canvasLong /4-canvasShort/6-offsetX), dy2+(margin +dialRadius-offsetY), paint);

                } else {
                    canvas.drawCircle(tipX, tipY, pxPerMm * 2f / 3f * scale, paint);
                    canvas.drawLine(canvasLong /4-canvasShort/6, margin +dialRadius, tipX, tipY, paint);
                }

                break;
            default:	break;
        }

        // undo the dial rotation
        if(vertical) canvas.restore();

        // text
        paint.setColor(textColor);
        // Landscape text: the title under the shutter, the help lines, then the three heights at
        // the lower left. Any rotation from the dial has already been undone by this point.
        if(!vertical) {
            // process title
            paint.setTextSize(canvasShort/24f);		// item title
            // titles and both help arrays are indexed by captureStep, so every step from 0 to 3
            // needs its entry filled by the constructor or the init block.
            canvas.drawText(titles[SmartMeasure.captureStep], canvasLong *3/4 + canvasShort/6 - paint.measureText(titles[SmartMeasure.captureStep])/2, canvasShort - margin /2, paint);
            
            // Help Tips
            if(SmartMeasure.showExplain) {
                paint.setColor(accentColor);
                paint.setTextSize(canvasShort/22f);
                canvas.drawText(helpLines[SmartMeasure.captureStep], canvasLong /2 - paint.measureText(helpLines[SmartMeasure.captureStep])/2, canvasShort *8/9, paint);
                canvas.drawText(helpSubLines[SmartMeasure.captureStep], canvasLong /2 - paint.measureText(helpSubLines[SmartMeasure.captureStep])/2, canvasShort *17/18, paint);
            }

            // height display
            paint.setColor(textColor);
            paint.setTextSize(canvasShort/20f);
            // Heights are printed as the stored floats, without rounding.
            canvas.drawText("h : " + heightSmall, margin, canvasShort *15/18, paint);
            // When highlight is off only the H line takes the stroke color, and the text color is
            // restored for h+H.
            if(!heightHighlight) paint.setColor(strokeColor);
            canvas.drawText("H : " + heightLarge, margin, canvasShort *16/18, paint);
            if(!heightHighlight) paint.setColor(textColor);
            canvas.drawText("h+H = " + heightSum, margin, canvasShort *17/18, paint);
        } else {
            // process title
            canvas.save();
            // Portrait draws only the title, rotated around a point above the shutter's center.
            canvas.rotate(-90, canvasLong *3/4 + canvasShort/6, canvasShort - shutterBitmap.getHeight()/2 - margin);
            paint.setTextSize(canvasShort/24f);		// item title
            canvas.drawText(titles[SmartMeasure.captureStep], canvasLong *3/4 + canvasShort/6 - paint.measureText(titles[SmartMeasure.captureStep])/2, canvasShort - margin /2, paint);
            canvas.restore();
        }

        // results
        if(!vertical) {
            // Right column: the distance title and the large value, both centered on the shutter's
            // x.
            paint.setTextSize(canvasShort / 18f);
            canvas.drawText(distanceText, canvasLong *3/4 + canvasShort/6 - paint.measureText(distanceText)/2, canvasShort *19/36 - canvasLong /24, paint);
            // The left title is hidden at step 1, and also at step 0 in height mode; otherwise it
            // shows above the left result.
            if(SmartMeasure.captureStep != 1 && (SmartMeasure.captureStep > 0 || SmartMeasure.measure2nd != 0)) {
                canvas.drawText(resultTitleText, canvasLong /4 - canvasShort / 6 - paint.measureText(resultTitleText) / 2, canvasShort * 19 / 36 - canvasLong / 24, paint);
            }

            // The result font size grows with the long side, e.g. 1920/6 - 1080/9 = 200 px.
            paint.setTextSize(canvasLong /6 - canvasShort/9);        // Result text
            canvas.drawText(valueText, canvasLong *3/4 + canvasShort/6 - paint.measureText(valueText)/2, canvasShort *15/36 + canvasLong /8, paint);

            // While the value is MAX, a red hint shows in every other half second, judged by the
            // clock at draw time, so it blinks only as often as the view is redrawn.
            if(valueText.equals("MAX") && System.currentTimeMillis()/500%2 == 0){
                paint.setTextSize(canvasShort / 24f);
                paint.setColor(0xFFFF0000);                    // flickering red text
                String hintText = context.getString(R.string.seconds);
                canvas.drawText(hintText, (canvasLong -paint.measureText(hintText))/2, canvasShort *15/36 + canvasLong /8, paint);
            }
            // The left result value appears only once the second point is being aimed or held.
            if(SmartMeasure.captureStep >= 2) {
                canvas.drawText(secondaryText, canvasLong /4 - canvasShort/6 - paint.measureText(secondaryText)/2, canvasShort *15/36 + canvasLong /8, paint);
            }
        } else {
            // Portrait draws the right column rotated around its own center, then the left column
            // rotated around a point lower down, at 25/36 of the short side.
            canvas.save();
            canvas.rotate(-90, canvasLong *3/4 + canvasShort/6, canvasShort*19/36);
            paint.setTextSize(canvasShort/18f);
            canvas.drawText(distanceText, canvasLong *3/4 + canvasShort/6 - paint.measureText(distanceText)/2, canvasShort *19/36- canvasLong /24, paint);
            paint.setTextSize(canvasLong /6 - canvasShort/9);
            canvas.drawText(valueText, canvasLong *3/4 + canvasShort/6 - paint.measureText(valueText)/2, canvasShort *15/36+ canvasLong /8, paint);
            canvas.restore();

            canvas.save();
            canvas.rotate(-90, canvasLong /4 - canvasShort/6, canvasShort*25/36);
            paint.setTextSize(canvasShort / 18f);
            if(SmartMeasure.captureStep != 1 && (SmartMeasure.captureStep > 0 || SmartMeasure.measure2nd != 0)) {
                canvas.drawText(resultTitleText, canvasLong /4 - canvasShort/6 - paint.measureText(resultTitleText)/2, canvasShort *25/36 - canvasLong /24, paint);
            }

            if(SmartMeasure.captureStep >= 2) {
                paint.setTextSize(canvasLong /6 - canvasShort/9);
                canvas.drawText(secondaryText, canvasLong /4 - canvasShort/6 - paint.measureText(secondaryText)/2, canvasShort *21/36 + canvasLong /8, paint);
            }
            canvas.restore();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defaults to handled; only the default branch asks View for its own answer.
        boolean bHandled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:	// capture button
                // D-pad center acts as a tap in the middle of the shutter button.
                handleTouch(canvasLong *3/4 + canvasShort/6, (int)(canvasShort - margin - shutterBitmap.getHeight()/2));
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(SmartMeasure.zoomEnabled) {
                    // Volume up shows the zoom bar if it is hidden at level 0, then asks for one
                    // level more.
                    if (sZoomLevel == 0 && !sZoomBarVisible) {
                        sZoomBarVisible = true;
                    }
                    SmartMeasure.setZoom(sZoomLevel + 1);
                    postInvalidate();
                    break;
                }
                // zoom disabled: falls through to the default handling
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume down zooms out; at level 0 it toggles the zoom bar instead.
                if(SmartMeasure.zoomEnabled) {
                    if(sZoomLevel > 0) {
                        SmartMeasure.setZoom(sZoomLevel - 1);
                    } else {
                        sZoomBarVisible = !sZoomBarVisible;
                    }
                    postInvalidate();
                    break;
                }
                // zoom disabled: falls through to the default handling
            default:
                // Reached for other keys and, when zoom is off, for both volume keys, which are
                // then passed to View's own handling.
                bHandled = super.onKeyDown(keyCode, event);
        }

        return bHandled;
    }

    @Override
    public boolean onLongClick(final View view) {

        // height values
        if(touchX > margin &&
                touchX < margin + canvasLong /7 &&
                touchY > canvasShort *15/18 -canvasShort /20f) {
            // A long press on the lower-left height texts opens DialogHeight as a new activity.
            Intent intent = new Intent(context, DialogHeight.class);
            context.startActivity(intent);
        // roll bar: set roll zero
        } else if(touchX > (frameRect.right + frameRect.left *3) / 4 &&
                touchX < (frameRect.right *3 + frameRect.left) / 4 &&
                touchY > (int)(frameRect.bottom - 4*pxPerMm) &&
                touchY < frameRect.bottom){
            // The new roll zero would be the first roll plus the saved zero; if that sum is larger
            // than rollLimit (20 degrees) in size, only a warning toast is shown.
            if(Math.abs(rolls[0] + SmartMeasure.rollZero) > rollLimit)
                showToast(context.getString(R.string.compensation_angle_message));
            else {
                // Stores the rounded sum as the new compensation; e.g. a first roll of 3 with a
                // saved zero of -1 gives a sum of 2 to round.
                SmartMeasure.rollZero = ToolUtils.round(rolls[0] + SmartMeasure.rollZero);

                // Saved as a string under rollzero_measure and written synchronously with commit,
                // so the value survives a restart.
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); // save compensation value
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("rollzero_measure", "" + SmartMeasure.rollZero);
                editor.commit();

                Toast.makeText(context, context.getString(R.string.compensation_message) + " (" + SmartMeasure.rollZero + "˚)", Toast.LENGTH_SHORT).show();
            }
        }

        return true;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        final int action = event.getAction();
        // Coordinates are recorded for every action, so onLongClick sees the latest position.
        touchX = (int)event.getX();
        touchY = (int)event.getY();

        // Only DOWN reaches handleTouch, and a false result lets View go on to detect a long
        // press; all other actions reach View too, whose UP cancels a pending long press.
        return action == MotionEvent.ACTION_DOWN && handleTouch(touchX, touchY);
    }

    /**
     * Checks the reading for the step just set, in this order: tilt, distance, then the second
     * point's range markers. A failure steps back and warns; success builds the thumbnail and
     * marks the shutter valid. It ends by restarting the preview when a camera is set, and it
     * always accepts touches again.
     */
    public void finishCapture(){

        try {
            // device tilted too far: take the capture back
            if((!vertical  &&	Math.abs(rolls[SmartMeasure.captureStep/2]) > minAngleTolerance 	&& showGuide ) ||
                    (vertical  &&	Math.abs(rolls[SmartMeasure.captureStep/2] - 90) > minAngleTolerance	&& showGuide)){

                // Steps back one, from 1 to 0 or from 3 to 2, so captureStep/2 in the toast still
                // points at the rejected reading. The toast shows the rounded tilt error, measured
                // from 0 in landscape and from 90 in portrait.
                SmartMeasure.captureStep--;
                showToast(context.getString(R.string.calibration_message1) + (vertical ? ToolUtils.round(rolls[SmartMeasure.captureStep / 2] - 90) : ToolUtils.round(rolls[SmartMeasure.captureStep / 2])) +
                        context.getString(R.string.calibration_message2));

                shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter);
            }
            // no valid distance: take the capture back
            else if(distances[SmartMeasure.captureStep / 2] == -1) {
                // A distance of -1 on the reading just taken is rejected in the same way.
                SmartMeasure.captureStep--;
                showToast(context.getString(R.string.calibration_message3));
                shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter);
            } else if (secondaryText.equals("MAX") || secondaryText.equals("MIN") || secondaryText.equals("-")) {
                // MAX, MIN or - in secondaryText set the step to 2 from any step, so the second
                // point is aimed again.
                SmartMeasure.captureStep = 2;        // second point is out of range: take it again
                showToast(context.getString(R.string.calibration_message4));
                shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter);
            } else {
                // Without frame data the capture stays accepted, but no thumbnail is built and the
                // shutter keeps the image handleTouch set.
                if (frameData != null) {
                    buildThumbnail();
                    shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shutter_valid);
                    postInvalidate();
                }
            }

            // Restarted after every capture attempt that reaches this line, whether it was
            // accepted or not.
            if (camera != null) camera.startPreview();

        } catch(Exception e){ e.printStackTrace(); }
        // Sits outside the try, so touches are accepted again even if a step above threw.
        sTouchReady = true;
    }
}
