/*
 * Hosts the ruler screen. onResume loads preferences into static fields that SensorHandler,
 * DialogWidth, SaveWidthListener and PrefActivity read. It also inflates the layout for the chosen
 * ruler kind, wires the drawer's select images to onClick, and registers sensors: accelerometer
 * and magnetometer for RIGHT and BOTTOM, the orientation sensor for CENTER, and none otherwise.
 * onPause removes the sensor listener and detaches ToolUtils. Choosing another kind stores it as
 * "rulerkind" and reruns onPause and onResume to rebuild the screen. The options menu opens the
 * width dialog, settings or help, and onRestart converts stored heights when the distance unit
 * changed.
 */
package kr.dradavan.ruler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import java.util.List;

import kr.dradavan.tools.HelpDialog;
import kr.dradavan.tools.ToolUtils;

public class SmartRuler extends Activity implements View.OnClickListener
{
    protected static final String TAG = "SmartRuler";

    static final int ROTATION_MODE_FLAT = 0;
    static final int ROTATION_MODE_TILT = 1;

    // ruler kinds
    static final int RULER_KIND_TOP = 0;
    static final int RULER_KIND_LEFT = 1;
    static final int RULER_KIND_RIGHT = 2;
    static final int RULER_KIND_BOTTOM = 3;
    static final int RULER_KIND_CENTER = 4;
    static final int RULER_KIND_DIAGONAL = 5;

    static final int SENSOR_MODE_OFF = 0;
    static final int SENSOR_MODE_ACCEL = 1;
    static final int SENSOR_MODE_MAGNET = 2;

    static final int SCALE_DEFAULT = 0;
    static final int SCALE_ALT = 1;

    /**
     * Item ids passed to menu.add and matched in onOptionsItemSelected; the items are added in
     * this order.
     */
    static final int MENU_CLOSE = 1;
    static final int MENU_WIDTH = 2;
    static final int MENU_SETTINGS = 3;
    static final int MENU_HELP = 4;

    /**
     * These statics are read directly by other classes: distanceUnit by DialogWidth and
     * SaveWidthListener, rollZero, roll0 and pitch0 by SensorHandler, and levelTop by
     * PrefActivity. onResume reloads every one of them from preferences, so the initializers here
     * only hold until then.
     */
    static int backColor;
    static int mainTextSize = 8;
    static float deviceWidth;
    static boolean isVhSide = false;
    static float rollZero = 0;
    static boolean sensor30Mode = false;
    static int threadType = 2;
    static boolean levelTop = false;
    static float roll0 = 0;
    static float pitch0 = 0;
    static boolean topMargin = false;
    static boolean calibrateText = true;
    static int distanceUnit = 0;
    static int tiltUnit = 0;
    static int lengthScale = 1;
    static int lengthLong = 0;

    CustomView customView;

    /**
     * True while the kind-select drawer is open; set by the drawer listeners and read by
     * onKeyDown.
     */
    boolean drawerOpen = false;
    /**
     * Reloaded from "rulerkind" in onResume; also read by SensorHandler and onPrepareOptionsMenu.
     */
    int rulerKind = RULER_KIND_TOP;

    private SlidingDrawer drawer;
    private SharedPreferences prefs;
    /**
     * Stays null until a sensor-using kind is resumed, which is why it is null-checked before
     * unregistering.
     */
    SensorManager sensorManager;

    /**
     * Raw pitch reading that toAngle maps to exactly 90 degrees; reloaded from the "pitch90"
     * preference.
     */
    private float pitch90 = 89.5f;

    private final int closeMenuId = 1;
    private final int widthMenuId = 2;
    private final int settingsMenuId = 3;
    private final int helpMenuId = 4;

    /**
     * Piecewise linear map that sends 0 to 0, pitch90 to 90 and 180 to 180. With pitch90 at 89.5,
     * 45 becomes 45 * 90 / 89.5, about 45.25, and 90 becomes 90 + 0.5 * 90 / 90.5, about 90.50.
     * Both pieces meet at pitch90, so the output has no jump there.
     */
    final float toAngle(float angle)
    {
        if (angle < pitch90) {
            return angle*90/(pitch90);
        } else {
            return 90+(angle-pitch90)*90/(180-pitch90);
        }
	}

	/* implements sensor listener */
    final SensorEventListener sensorListener = new SensorHandler(this);

	/**
	 * Must run after setContentView in onResume, since each rebuild creates new drawer and image
	 * views that need fresh listeners.
	 */
	private void initListeners()
	{
		drawer.setOnDrawerScrollListener(new DrawerScrollListener(this));
		drawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
        drawer.setOnDrawerCloseListener(new DrawerCloseListener(this));

        ((ImageView) findViewById(R.id.topselect)).setOnClickListener(this);
		((ImageView) findViewById(R.id.leftselect)).setOnClickListener(this);
		((ImageView) findViewById(R.id.rightselect)).setOnClickListener(this);
		((ImageView) findViewById(R.id.bottomselect)).setOnClickListener(this);
		((ImageView) findViewById(R.id.centerselect)).setOnClickListener(this);
		((ImageView) findViewById(R.id.diagonalselect)).setOnClickListener(this);
	}

	public void onClick(View view)
	{
		int newRulerKind = -1;

		// Cleared before either branch because both end with the drawer shut: the same kind
		// animates it closed, and a new kind rebuilds the layout.
		drawerOpen = false;

		switch (view.getId())
		{
			case R.id.topselect:
			{
				newRulerKind = RULER_KIND_TOP;
				break;
			}

			case R.id.leftselect:
			{
				newRulerKind = RULER_KIND_LEFT;
				break;
			}

			case R.id.rightselect:
			{
				newRulerKind = RULER_KIND_RIGHT;
				break;
			}

			case R.id.bottomselect:
			{
				newRulerKind = RULER_KIND_BOTTOM;
				break;
			}

			case R.id.centerselect:
			{
				newRulerKind = RULER_KIND_CENTER;
				break;
			}

			case R.id.diagonalselect:
			{
				newRulerKind = RULER_KIND_DIAGONAL;
				break;
			}
		}

		// commit writes the preference synchronously, so the onResume below reads the new kind
		// back from prefs.
		if(rulerKind != newRulerKind)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("rulerkind", "" + newRulerKind);
			editor.commit();
			// onPause unregisters sensors and detaches ToolUtils. onResume then re-reads the prefs,
			// inflates the layout for the new kind and registers its sensors.
			onPause();
			onResume();
		}
		else
			drawer.animateClose();
	}

    /**
     * The layout is set in onResume, not here; this only fetches prefs and applies the network
     * country check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // disable when the network country matches the configured one
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String network = tel.getNetworkCountryIso();

        // Compares the current network's ISO country code with the R.string.korean text; on a
        // match the activity shows a toast and finishes.
        if (network.equals(getText(R.string.korean)))
    	{
			Toast msgToast = Toast.makeText(SmartRuler.this, getString(R.string.inputarea), Toast.LENGTH_LONG);
			msgToast.show();
			finish();
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = super.onCreateOptionsMenu(menu);

        menu.add(0, MENU_CLOSE, 0, R.string.close).setIcon(R.drawable.fff008);
		menu.add(0, MENU_WIDTH, 0, R.string.width).setIcon(R.drawable.fff024);
        menu.add(0, MENU_SETTINGS, 0, R.string.settings).setIcon(R.drawable.fff019);
        menu.add(0, MENU_HELP, 0, R.string.help).setIcon(R.drawable.fff010);

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
       // Back first closes an open drawer and consumes the key; only with the drawer closed does
       // it reach the default handling that leaves the activity.
       if (event.getKeyCode() ==  KeyEvent.KEYCODE_BACK)
       {

         if (drawerOpen == true)
         {
      	   drawer.animateClose();
      	   drawerOpen = false;
      	   return true;
      	 }
       }
       return super.onKeyDown(keyCode, event);

     }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean ret = true;
    	final HelpDialog helpDialog = new HelpDialog();
    	ToolUtils.onMenuAction(1);

    	switch (item.getItemId())
    	{
    		case MENU_CLOSE:
            {
                finish();
                break;
            }

            case MENU_WIDTH:
            {
                Intent newActivity = new Intent(getApplicationContext(), DialogWidth.class);

				// The stored width is millimetres; in inch mode it is shown in inches, truncated
				// to two decimals after adding 0.09 mm. A width saved as 54.1 mm gives (54.1 +
				// 0.09) / 25.4 = 2.1335, shown as 2.13, while 54.1 / 25.4 alone is 2.1299, which
				// would show as 2.12.
				if (distanceUnit == 1)
					newActivity.putExtra("SmartRuler", "" + (int) (((deviceWidth + 0.09f)/ 25.4f) *100)/100f);
				else
					newActivity.putExtra("SmartRuler", "" + deviceWidth);

                startActivity(newActivity);
                break;
            }

            case MENU_SETTINGS:
            {
                drawerOpen = false;
                // Changes made there take effect when this activity restarts: onRestart handles a
                // unit change, then onResume reloads everything.
                startActivity(new Intent(this, PrefActivity.class));
                break;
            }

            case MENU_HELP:
            	helpDialog.create(this).show();
            	break;

            default:
            {
                ret = super.onOptionsItemSelected(item);
            }
        }

    	return ret;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (sensorManager != null)
        	sensorManager.unregisterListener(sensorListener);

        ToolUtils.detach();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
 		// getItem(1) is the width item, the second one added in onCreateOptionsMenu; it is shown
 		// only for the TOP and DIAGONAL kinds.
 		if (rulerKind == RULER_KIND_TOP || rulerKind == RULER_KIND_DIAGONAL)
 			menu.getItem(1).setVisible(true);
 		else
 			menu.getItem(1).setVisible(false);

 		return true;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // change unit using SharedPreferences
        int newDistanceUnit = Integer.valueOf(prefs.getString("distanceunit", "0"));

    	float height1 = Float.valueOf(prefs.getString("height1", "1.5"));
    	float height2 = Float.valueOf(prefs.getString("height2", "0"));

    	// distanceUnit still holds the unit loaded by the last onResume, which runs after
    	// onRestart, so this compares the old and new units before the static is overwritten.
    	if (distanceUnit != newDistanceUnit)
    	{
    		Toast msgToast = Toast.makeText(SmartRuler.this, getString(R.string.changedUnit), Toast.LENGTH_LONG);
    		msgToast.show();

			if (newDistanceUnit == 1)
			{
				// Converts using 0.3048 metres per foot. For example, 1.5 / 0.3048 is about 4.921
				// before ToolUtils.round.
				height1 = ToolUtils.round(height1 /0.3048f);
				height2 = ToolUtils.round(height2 /0.3048f);
			}
			else
			{
				// Back to metres, e.g. a height of 5 feet becomes 5 * 0.3048 = 1.524 before
				// rounding.
				height1 = ToolUtils.round(height1 *0.3048f);
				height2 = ToolUtils.round(height2 *0.3048f);
			}

			// add new values
			SharedPreferences.Editor editor = prefs.edit();
			// Rewritten only when the unit changed, so each switch converts the heights once.
			editor.putString("height1", "" + height1);
			editor.putString("height2", "" + height2);
			editor.commit();
    	}
    }

    @Override
    protected void onResume()
    {
        super.onResume();

       	// Reads every setting on each resume, so changes made in PrefActivity or DialogWidth apply
       	// on return.
       	isVhSide = prefs.getBoolean("isvhside", false);
        topMargin = prefs.getBoolean("istopmargin", false);
       	calibrateText = prefs.getBoolean("iscalibratetext", true);
       	// The kind read here decides both the layout and which sensors are registered below.
       	rulerKind = Integer.valueOf(prefs.getString("rulerkind", "0"));

       	// switch layouts if needed - if needed, just add new cases here
       	if (rulerKind == RULER_KIND_BOTTOM)
       	{
	       	// BOTTOM has its own layout and all other kinds share ruler_main. Both must contain
	       	// R.id.ruler, R.id.slider and the select images used by initListeners.
	       	setContentView(R.layout.bottom);
            customView = (CustomView) findViewById(R.id.ruler);
            customView.setRulerKind(rulerKind);
       	}
       	else
       	{
	       	setContentView(R.layout.ruler_main);
            customView = (CustomView) findViewById(R.id.ruler);
            customView.setRulerKind(rulerKind);
       	}

        // ruler kind selection using SlidingDrawer
 		drawer = (SlidingDrawer) findViewById(R.id.slider);
 		initListeners();

 		lengthLong = Integer.valueOf(prefs.getString("lengthlong", "0"));
        mainTextSize = Integer.valueOf(prefs.getString("maintextsize", "8"));
        backColor  = Integer.valueOf(prefs.getString("backcolor", "-328966"));
        // Millimetres, as written by SaveWidthListener; must be read before levelTop, whose
        // default depends on it.
        deviceWidth  = Float.valueOf(prefs.getString("devicewidth", "0"));
        rollZero = Float.valueOf(prefs.getString("rollzero_ruler", "0.0"));
        pitch90 = Float.valueOf(prefs.getString("pitch90", "89.5"));
        sensor30Mode = prefs.getBoolean("issensor30", false);
        // Without a saved choice, levelTop defaults to true for widths over 150 mm on API levels
        // above 11.
        levelTop = prefs.getBoolean("leveltop", (deviceWidth > 150 && Build.VERSION.SDK_INT > 11));
        roll0  = Float.valueOf(prefs.getString("roll0", "0.0"));
        pitch0 = Float.valueOf(prefs.getString("pitch0", "0.0"));

        distanceUnit = Integer.valueOf(prefs.getString("distanceunit", "0"));
        tiltUnit = Integer.valueOf(prefs.getString("tiltunit", "0"));

        String scale = prefs.getString("lengthscale", "1");

        // An empty or zero scale falls back to 1: "" and "0" both give 1, while "2" gives 2.
        if (scale.equals(""))
        	lengthScale = 1;
        else
        {
        	lengthScale = Integer.valueOf(scale);
        	if (lengthScale == 0)
        		lengthScale = 1;
        }

        threadType = Integer.valueOf(prefs.getString("threadtype", "2"));

        // These kinds compute angles from accelerometer plus magnetometer readings in
        // SensorHandler; both sensors use SENSOR_DELAY_UI.
        if ((rulerKind == RULER_KIND_RIGHT) || (rulerKind == RULER_KIND_BOTTOM))
        {
	        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
	        // Only the first listed sensor of each type is used.
	        Sensor accelerometer = (sensors.size() > 0) ? sensors.get(0) : null;

	        sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
	        Sensor magneticField = (sensors.size() > 0) ? sensors.get(0) : null;

	        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
	        sensorManager.registerListener(sensorListener, magneticField, SensorManager.SENSOR_DELAY_UI);
	    }
        else if (rulerKind == RULER_KIND_CENTER)
        {
        	// CENTER reads pitch and roll straight from the orientation sensor at the faster
        	// SENSOR_DELAY_GAME rate.
        	sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
	        Sensor orientationSensor = (sensors.size() > 0) ? sensors.get(0) : null;
	        sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }

	    // Paired with ToolUtils.detach in onPause.
	    ToolUtils.attach(this);

	    if (rulerKind == RULER_KIND_BOTTOM)
	    	CustomView.initBottom(0);
    }
}
