/*
 * One activity with two light kinds, chosen by the "lightkind" preference: a flashlight that
 * switches between an LED screen and a white screen, and a camera magnifier with zoom and flash.
 * onCreate loads preferences. onResume sets the orientation, chooses LedFlash when
 * DeviceQuirks.isOldMotorola is true and builds the layout. onClick handles every button by view
 * id, and onDestroy saves the screen and zoom state. Zoom state and some views are static so that
 * SeekBarZoom and ZoomFlashTask can reach them. A SmartLightTimeout posted on the handler turns
 * the light off after flashTime seconds.
 */
package kr.dradavan.light;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import kr.dradavan.tools.ActivityHelper;
import kr.dradavan.tools.CommonDialogs;
import kr.dradavan.tools.ToolUtils;

public class SmartLight extends Activity implements View.OnClickListener {
	// root
	RelativeLayout rootLayout;

	// buttons
	ImageView powerButton;
	ImageView backButton;

	private ImageView flashButton;
	protected ImageView screenButton;

	/**
	 * Static so the static updateZoomIcons can reach them; initViews points them at the views of
	 * the latest magnifier layout.
	 */
	private static ImageView plusButton;
	private static ImageView minusButton;
	protected static ImageView switchButton;
	private ImageView pauseButton;

	// camera and flash
	CameraFlash cameraFlash;
	LedFlash ledFlash;
	/**
	 * Reset in every onResume. When true, each on and off path uses LedFlash instead of the camera
	 * views.
	 */
	protected static boolean useLedFlash = false;

	private static CameraMag cameraMag;
	private SeekBar zoomBar;

	// settings and states
	protected static Boolean ledEnabled = true;
	/**
	 * Read from "iszoom". When false, plus and minus show empty images with no listener, and the
	 * volume keys go to the system.
	 */
	static boolean zoomEnabled = true;
	/**
	 * Kept between 0 and MAX_ZOOM (5) by the plus, minus and volume handlers; the magnifier saves
	 * it as "zoomnum".
	 */
	static int zoomLevel = 0;
	protected static boolean isLandscape = false;
	/**
	 * Toggled by the screen button; false means the framed portrait layout built by
	 * applyAspectLayout.
	 */
	protected static boolean isScreenFull = true;
	protected static boolean isDefaultBright = true;

	/**
	 * Shared by the LED flashlight and the magnifier flash; SmartLightTimeout reads and clears it.
	 */
	Boolean flashOn = false;
	Boolean backlightOn = false;

	// store
	private SharedPreferences prefs;
	/**
	 * Values of lastScreen. SmartLightTimeout compares lastScreen with the literal 0, so
	 * ledScreenState must stay 0.
	 */
	private final int ledScreenState = 0;
	private final int screenLightState = 1;

	/**
	 * Values of lightKind. The menu switch flips between them with XOR 1: 0^1 gives 1 and 1^1
	 * gives 0.
	 */
	private final int flashlightKindState = 0;
	private final int magnifierKindState = 1;
	private int lightKind = flashlightKindState;

	private ActivityHelper helper = new ActivityHelper(this);

	/**
	 * Chooses which flashlight screen onResume builds; it is saved as "lastscreen".
	 */
	int lastScreen = ledScreenState;

	// timeout
	private Handler handler = new Handler();
	/**
	 * Timeout in seconds, reread from "flashtime" on every resume. 0 means no timeout; 30 posts a
	 * delay of 30000 ms.
	 */
	int flashTime = 0;

	/**
	 * Only read from preferences here, to limit the unsupported-LED toast to stored counts of 2 or
	 * less.
	 */
	private int smartCount = 0;
	private boolean isSensor30 = false;
	/**
	 * Stored value compared with 150; it is separate from the pixel width that applyAspectLayout
	 * reads into a local.
	 */
	private float deviceWidth;

	// Zoom
	private static final int MAX_ZOOM = 5;

	// Menu
	private final int MENU_FINISH = Menu.FIRST, MENU_SWITCH_KIND = Menu.FIRST+1, MENU_LANDSCAPE = Menu.FIRST+2, MENU_SETTINGS = Menu.FIRST+3, MENU_ABOUT = Menu.FIRST+4;

	/**
	 * Does nothing when zoom is off, because the buttons then keep their empty images. Needs
	 * initViews to have assigned both buttons.
	 */
	static void updateZoomIcons() {
		if (!zoomEnabled) return;

		// At 5, plus shows its pressed image; at 0, minus shows its disabled image; otherwise both
		// show normal images.
		if (zoomLevel == MAX_ZOOM) {
			plusButton.setImageResource(R.drawable.plus_pressed);
			minusButton.setImageResource(R.drawable.minus);
		} else if (zoomLevel == 0) {
			plusButton.setImageResource(R.drawable.plus);
			minusButton.setImageResource(R.drawable.minus_disable);
		} else {
			plusButton.setImageResource(R.drawable.plus);
			minusButton.setImageResource(R.drawable.minus);
		}
	}

	/**
	 * cameraMag is assigned only in the magnifier branch of onResume.
	 */
	static void applyZoom(int level) {
		cameraMag.setZoom(level);
	}

	/**
	 * The LED path inflates led_layout and creates a LedFlash. The camera path inflates
	 * led_layout_cf and takes its CameraFlash view.
	 */
	private void setupLedLayout() {
		if (useLedFlash) {
			setContentView(R.layout.led_layout);
			try {
				ledFlash = new LedFlash();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			setContentView(R.layout.led_layout_cf);
			cameraFlash = (CameraFlash) findViewById(R.id.surface);
		}

		// setContentView replaced the view tree, so these shared fields are rebound; onClick and
		// SmartLightTimeout then act on the current layout.
		rootLayout = (RelativeLayout) findViewById(R.id.ledlayout);

		powerButton = (ImageView) findViewById(R.id.powerbutton);
		powerButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.backbutton);
		backButton.setOnClickListener(this);
	}

	/**
	 * Sets the window to full brightness before inflating the white-screen light.
	 */
	private void setupScreenLayout() {
		setMaxBrightness();
		setContentView(R.layout.screen_layout);

		rootLayout = (RelativeLayout) findViewById(R.id.screenlayout);

		powerButton = (ImageView) findViewById(R.id.powerbutton2);
		powerButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.backbutton2);
		// With the LED disabled, the button back to the LED screen is hidden, so the screen light
		// is the only mode.
		if (ledEnabled) {
			backButton.setOnClickListener(this);
		} else {
			backButton.setVisibility(View.INVISIBLE);
		}
	}

	private void setMaxBrightness() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = 1.0f;
		window.setAttributes(layoutParams);
	}

	/**
	 * Sets up the magnifier controls. The LED path creates its LedFlash here because the magnifier
	 * does not go through setupLedLayout.
	 */
	private void initViews() {
		if (useLedFlash) {
			try {
				ledFlash = new LedFlash();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		zoomBar = (SeekBar) findViewById(R.id.magnifyseek);

		flashButton = (ImageView) findViewById(R.id.flashbutton);
		flashButton.setOnClickListener(this);
		// GONE takes the flash button out of the layout entirely.
		if (!ledEnabled) flashButton.setVisibility(View.GONE);

		minusButton = (ImageView) findViewById(R.id.minusbutton);
		plusButton = (ImageView) findViewById(R.id.plusbutton);
		// Without zoom, the buttons get empty images and no click listener.
		if (!zoomEnabled) {
			minusButton.setImageResource(R.drawable.minus_empty);
			minusButton.setClickable(false);
			plusButton.setImageResource(R.drawable.plus_empty);
			plusButton.setClickable(false);
		} else {
			minusButton.setOnClickListener(this);
			plusButton.setOnClickListener(this);
		}

		switchButton = (ImageView) findViewById(R.id.switchbutton);
		switchButton.setOnClickListener(this);

		pauseButton = (ImageView) findViewById(R.id.pausebutton);
		pauseButton.setOnClickListener(this);
		// screenButton is looked up only in portrait, so its click case can only run in portrait.
		if (!isLandscape) {
			screenButton = (ImageView) findViewById(R.id.screenbutton);
			screenButton.setOnClickListener(this);
		}
	}

	/**
	 * Builds the framed portrait layout. The footer image and the flash button padding are chosen
	 * from the ratio of the long side to the short side of the display.
	 */
	private void applyAspectLayout() {
		int deviceWidth = getResources().getDisplayMetrics().widthPixels;
		int deviceHeight = getResources().getDisplayMetrics().heightPixels;
		float aspectRatio = 1f * Math.max(deviceWidth, deviceHeight) / Math.min(deviceWidth, deviceHeight);

		pauseButton.setVisibility(View.GONE);
		View magnifyLayout = (View) findViewById(R.id.preview);

		// 480x854 gives about 1.78 and footer_1_880; 480x800 gives about 1.67 and footer_1_800;
		// 320x480 gives 1.5 and footer_1_640.
		if (aspectRatio > 1.71) {
			magnifyLayout.setBackgroundResource(R.drawable.footer_1_880);
		} else if (aspectRatio > 1.6) {
			magnifyLayout.setBackgroundResource(R.drawable.footer_1_800);
		} else {
			magnifyLayout.setBackgroundResource(R.drawable.footer_1_640);
		}

		flashButton.setImageResource(flashOn?R.drawable.btn_flash_on:R.drawable.btn_flash_off);
		if (aspectRatio > 1.6) {
			// Pads the flash button above the footer. For 480x800 the short side is not 800, so
			// 800*0.665-480 = 52 px.
			float magMar = Math.min(deviceWidth, deviceHeight) == 800 ? 0.7f : 0.665f;
			float flashPad = Math.max(deviceWidth, deviceHeight) * magMar - Math.min(deviceWidth, deviceHeight);
			flashButton.setPadding(0, 0, 0, (int) flashPad);
		} else if (Build.VERSION.SDK_INT >= 11 && this.deviceWidth > 150f) {
			// Used only on SDK 11 or later when the stored width exceeds 150. For 800x1280 the
			// ratio is exactly 1.6, so 1280*0.72-800 = 121.6, truncated to 121.
			float flashPad = Math.max(deviceWidth, deviceHeight) * 0.72f - Math.min(deviceWidth, deviceHeight);
			flashButton.setPadding(0, 0, 0, (int) flashPad);
		}

		// Both callers reach here only in portrait, where initViews has assigned screenButton.
		screenButton.setImageResource(R.drawable.screen_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Turning the LED on posts one timeout and turning it off removes it, so at most one is
		// pending from this button.
		case R.id.powerbutton:
			if (!flashOn) {
				powerButton.setImageResource(R.drawable.power_on);
				if (useLedFlash) ledFlash.turnOn();
				else cameraFlash.startFlash();
				rootLayout.setBackgroundResource(R.drawable.led_on);
				// flashTime is in seconds and the delay is in ms, hence the *1000.
				if (flashTime > 0) handler.postDelayed(flashTimeout, flashTime*1000);
				flashOn = true;

			} else {
				powerButton.setImageResource(R.drawable.power_off);
				if (useLedFlash) ledFlash.turnOff();
				else cameraFlash.stopFlash();
				rootLayout.setBackgroundResource(R.drawable.led_off);
				if (flashTime > 0) handler.removeCallbacks(flashTimeout);
				flashOn = false;
			}
			break;
		case R.id.backbutton:
			// A lit LED is turned off first, which also removes its pending timeout.
			if (flashOn) onClick(powerButton);
			// powerButton and backButton are now rebound to the screen layout, and lastScreen is
			// saved in onDestroy, so the next launch opens this screen.
			setupScreenLayout();
			flashOn = false;
			lastScreen = screenLightState;
			break;
		// The white background is the light; the back arrow is greyed while it is on.
		case R.id.powerbutton2:
			if (!backlightOn) {
				powerButton.setImageResource(R.drawable.ic_power_on);
				backButton.setImageResource(R.drawable.arrow_grey);
				rootLayout.setBackgroundResource(R.drawable.white);
				if (flashTime > 0) handler.postDelayed(flashTimeout, flashTime*1000);
				backlightOn = true;
			} else {
				powerButton.setImageResource(R.drawable.ic_power_off);
				backButton.setImageResource(R.drawable.arrow);
				rootLayout.setBackgroundResource(R.drawable.black);
				if (flashTime > 0) handler.removeCallbacks(flashTimeout);
				backlightOn = false;
			}
			break;
		case R.id.backbutton2:
			// A lit screen is turned off first, which also removes its pending timeout.
			if (backlightOn) onClick(powerButton);
			setupLedLayout();
			backlightOn = false;
			lastScreen = ledScreenState;
			break;
		case R.id.plusbutton:
			// Clamped at MAX_ZOOM: 5 stays 5. Only the seek bar progress is set here.
			zoomLevel = (zoomLevel == MAX_ZOOM) ? MAX_ZOOM : zoomLevel + 1;
			zoomBar.setProgress(zoomLevel);
			break;
		case R.id.minusbutton:
			zoomLevel = (zoomLevel == 0) ? 0 : zoomLevel - 1;
			zoomBar.setProgress(zoomLevel);
			break;
		case R.id.switchbutton:
			cameraMag.refresh();
			break;
		// The framed portrait layout (not landscape, not full screen) uses the plain flash images;
		// every other layout uses the "active" variants.
		case R.id.flashbutton:
			if (!flashOn) {
				flashButton.setImageResource(!isLandscape && !isScreenFull ? R.drawable.btn_flash_on : R.drawable.btn_flashactive_on);
				if (useLedFlash) ledFlash.turnOn();
				else cameraMag.turnFlashOn();
			} else {
				flashButton.setImageResource(!isLandscape && !isScreenFull ? R.drawable.btn_flash_off : R.drawable.btn_flashactive_off);
				if (useLedFlash) ledFlash.turnOff();
				else cameraMag.turnFlashOff();
			}
			// flashOn flips after the device call, whatever that call did.
			flashOn = !flashOn;
			break;
		case R.id.screenbutton:
			// Going from full to framed goes through applyAspectLayout. The other branch clears
			// the footer, resets the padding and shows the pause button again.
			if (isScreenFull) {
				applyAspectLayout();
			} else {			// full screen
				View magnifyLayout = (View) findViewById(R.id.preview);
				magnifyLayout.setBackgroundColor(Color.TRANSPARENT);
				flashButton.setImageResource(!flashOn ? R.drawable.btn_flashactive_off : R.drawable.btn_flashactive_on);
				flashButton.setPadding(0, 0, 0, 0);
				screenButton.setImageResource(R.drawable.screen_full);
				pauseButton.setVisibility(View.VISIBLE);
			}
			// The new value is saved as "isscreenfull" in onDestroy.
			isScreenFull = !isScreenFull;
			break;
		case R.id.pausebutton:
			ToolUtils.onMenuAction(0);
			startActivity(new Intent(this, PauseActivity.class));
			break;
		}
	}

	// timeout
	private Runnable flashTimeout = new SmartLightTimeout(this);

	/** Create activity and load settings. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored as a string, as the menu switch writes it with String.valueOf; Integer.valueOf
		// throws on a non-numeric value.
		lightKind = Integer.valueOf(prefs.getString("lightkind", "0"));

		ledEnabled = prefs.getBoolean("isled", true);
		lastScreen = prefs.getInt("lastscreen", ledScreenState);
		zoomEnabled = prefs.getBoolean("iszoom", true);
		zoomLevel = prefs.getInt("zoomnum", 0);
		isScreenFull = prefs.getBoolean("isscreenfull", true);
		deviceWidth = Float.valueOf(prefs.getString("devicewidth", "0"));
		isSensor30 = prefs.getBoolean("issensor30", false);
		smartCount = prefs.getInt("smartcount", 0);

		// The toast shows only when the stored "smartcount" is 2 or less, and it checks "isled"
		// before "smartspec" can force the LED off.
		if (!ledEnabled && smartCount <= 2) {
			Toast toast = Toast.makeText(this, getString(R.string.smart_support_error), Toast.LENGTH_SHORT);
			toast.show();
		}

		boolean isSmartMode = prefs.getBoolean("smartspec", true);
		// "smartspec" off overrides "isled" for this session only; it is not written back.
		if (!isSmartMode) ledEnabled = false;

		helper.init();
	}

	/** Turn off flash when user leaves. */
	@Override
	protected void onPause() {
		super.onPause();

		// Leaving turns off a lit flash. The flashlight kind checks cameraFlash for null because
		// the screen-light layout never assigns it.
		if (ledEnabled && flashOn) {
			if (lightKind == flashlightKindState) {
				if (useLedFlash) ledFlash.turnOff();
				else if (cameraFlash != null) cameraFlash.stopFlash();

				flashOn = false;
			} else {
				if (useLedFlash) ledFlash.turnOff();
				else cameraMag.turnFlashOff();

				flashOn = false;
			}
		} else {
			backlightOn = false;
		}
	}

	/** Apply the orientation and build the layout for the current light kind. */
	@Override
	protected void onResume() {
		super.onResume();
		// Reread here so that a changed Settings value applies after returning.
		flashTime = Integer.valueOf(prefs.getString("flashtime", "0"));

		// The flashlight kind goes landscape only when isSensor30 is set and the stored width
		// exceeds 150. The current orientation is compared first, so an unchanged one is not
		// requested again.
		if (lightKind == flashlightKindState) {
			if (isSensor30 && deviceWidth > 150f) {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		} else {
			isLandscape = prefs.getBoolean("islandscape", false);
			// The magnifier follows "islandscape" or the fixed model list; listed models are
			// forced to isLandscape = true.
			if (isLandscape || isLandscapeModel()) {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				isLandscape = true;
			} else {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

		// Decided before the layout is built, because setupLedLayout and initViews both branch on
		// it.
		useLedFlash = DeviceQuirks.isOldMotorola();

		if (lightKind == flashlightKindState) {
			// The LED screen is used only when the LED is enabled and it was the last screen
			// shown; otherwise the screen light is built.
			if (ledEnabled && lastScreen == ledScreenState) setupLedLayout();
			else setupScreenLayout();
		} else {
			// cameraMag is the preview view of the magnifier layout.
			setContentView(R.layout.mag_layout);
			cameraMag = (CameraMag) findViewById(R.id.preview);
			initViews();
			// Must come after initViews, which assigns zoomBar.
			zoomBar.setProgress(zoomLevel);
			updateZoomIcons();
			if (!isScreenFull && !isLandscape) {
				applyAspectLayout();
			}
		}
	}

	/** Update menu titles and visibility for the current state. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Items are reached by position: 1 is the kind switch and 2 is the landscape toggle, which
		// relies on the order in onCreateOptionsMenu.
		if (lightKind == flashlightKindState) {
			menu.getItem(1).setTitle(R.string.magnify_kind);
			menu.getItem(1).setIcon(R.drawable.ic_magnify);
		} else {
			menu.getItem(1).setTitle(R.string.zero_light_kind);
			menu.getItem(1).setIcon(R.drawable.ic_smartlight);
		}

		if (isLandscape) {
			menu.getItem(2).setTitle(R.string.rotate_screen_landscape);
		} else {
			menu.getItem(2).setTitle(R.string.rotate_screen);
		}

		// Without a camera, the kind switch is hidden; the landscape toggle is hidden in the
		// flashlight kind and on landscape models.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			menu.getItem(1).setVisible(false);
		}

		if ((lightKind == flashlightKindState) || isLandscapeModel()) {
			menu.getItem(2).setVisible(false);
		}

		return true;
	}

	/** Save settings when finished. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences.Editor ed = prefs.edit();

		// The flashlight saves only lastScreen. The magnifier saves zoom and screen mode, and
		// writes "iszoom" only when it is false.
		if (lightKind == flashlightKindState) {
			ed.putInt("lastscreen", lastScreen);
		} else {
			ed.putInt("zoomnum", zoomLevel);
			ed.putBoolean("isscreenfull", isScreenFull);
			// commit writes synchronously before the activity is gone.
			if (!zoomEnabled) ed.putBoolean("iszoom", zoomEnabled);
		}

		ed.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs before onResume, so on these models initViews already sees the LED as off
		// and hides the flash button. The value is static and not saved.
		if (lightKind == magnifierKindState && (DeviceQuirks.isSamsungShw() || DeviceQuirks.isHtcOneX())) {
			ledEnabled = false;
		}

		ToolUtils.attach(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		ToolUtils.detach();
	}

	/** Create menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This order sets the positions that onPrepareOptionsMenu uses.
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_FINISH, 0, R.string.exit_smartlight).setIcon(R.drawable.ic_menu_exit);
		menu.add(0, MENU_SWITCH_KIND, 0, R.string.magnify_kind).setIcon(R.drawable.ic_magnify);
		menu.add(0, MENU_LANDSCAPE, 0, R.string.rotate_screen).setIcon(R.drawable.ic_menu_landscape);
		menu.add(0, MENU_SETTINGS, 0, R.string.title_settings).setIcon(R.drawable.ic_settings);
		menu.add(0, MENU_ABOUT, 0, R.string.title_about).setIcon(R.drawable.ic_menu_about);
		return result;
	}

	/**
	 * Exact model names that force the magnifier into landscape.
	 */
	private boolean isLandscapeModel() {
		String deviceModel = Build.MODEL;
		if (deviceModel.equals("SO-01B")) return true;
		if (deviceModel.equals("Huawei U8800-51")) return true;
		if (deviceModel.equals("GT-S5830i")) return true;
		if (deviceModel.equals("U20i")) return true;
		if (deviceModel.equals("U20a")) return true;
		if (deviceModel.equals("U20a")) return true;
		return false;
	}

	/** Menu options. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences.Editor ed = prefs.edit();

		switch (item.getItemId()) {
		case MENU_FINISH:
			this.finish();
			break;
		case MENU_SWITCH_KIND:
			// The flipped kind is committed before the restart is posted, so the SmartLight
			// started one second later reads it.
			onStop();
			finish();

			// For example, kind 0 is stored as "1".
			ed.putString("lightkind", String.valueOf(lightKind ^ 1));
			ed.commit();

			// new activity after delay
			new Handler().postDelayed(new RestartSmartLight(this), 1000);
			break;
		case MENU_LANDSCAPE:
			onStop();
			// Stores the inverted orientation preference; onResume then rereads it and rebuilds
			// the layout.
			ed.putBoolean("islandscape", !isLandscape);
			ed.commit();
			onResume();
			break;
		case MENU_SETTINGS:
			startActivity(new Intent(this, PrefActivity.class));
			break;
		case MENU_ABOUT:
			new CommonDialogs().createAboutDialog(this).show();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/** Listen for volume events and adjust the zoom. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true when a volume key changes the zoom, so the system volume is left alone; every
		// other case takes the superclass result.
		boolean returnValue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Only the magnifier zooms; the light kind leaves the volume keys to the system.
			if (zoomEnabled && lightKind == magnifierKindState) {
				zoomLevel = (zoomLevel != MAX_ZOOM) ? zoomLevel + 1 : MAX_ZOOM;
				// zoomBar is assigned only by initViews, which runs only in the magnifier kind.
				if (zoomBar != null) zoomBar.setProgress(zoomLevel);
				break;
			}
			// falls through to the default handling when zoom is disabled
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Reached from volume up only when zoom is off or in the light kind, so this check also
			// fails and control goes to default.
			if (zoomEnabled && lightKind == magnifierKindState) {
				zoomLevel = (zoomLevel == 0) ? 0 : zoomLevel - 1;
				if (zoomBar != null) zoomBar.setProgress(zoomLevel);
				break;
			}
			// falls through to the default handling when zoom is disabled
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}
}
