/*
 * Hosts the meter screen and holds the settings that the dialogs, meters and views share through
 * static fields. onStart reads those preferences and picks the orientation and meter kind. It then
 * inflates a fresh layout and starts one meter: the sound meter, which SamplingTask polls every
 * SAMPLE_INTERVAL_MS on the handler, or the vibration meter. onStop stops whichever meter is
 * running. onResume reloads both calibration offsets, and switching meters flips meterkind in
 * preferences and restarts the activity.
 */
package kr.dradavan.sound;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import kr.dradavan.sound.chart.ChartActivity;
import kr.dradavan.sound.chart.Histogram;
import kr.dradavan.sound.chart.SampleLogger;
import kr.dradavan.tools.BeepPlayer;
import kr.dradavan.tools.CommonDialogs;
import kr.dradavan.tools.Main;
import kr.dradavan.tools.ToolUtils;

// 智能声划主要界面

public class SmartSound extends Activity {

	/**
	 * The kinds are 0 and 1, so meterKind ^ 1 toggles between them.
	 */
	public static final int KIND_SOUND = 0;
	public static final int KIND_VIBRATION = 1;

	/**
	 * Recreated in every onStart and cleared by CustomViewUpdater when the statistics restart.
	 */
	public static Histogram soundChart;
	public static SampleLogger sampleLogger;
	public static int meterKind = KIND_SOUND;
	
	// 校准值、基准值、倍率系数
	static int soundCalibration = 0;
	/**
	 * SoundMeter.sample applies level += (level - soundBaseline) * soundBaselineGap when the
	 * baseline is above 0 and the gap is not 0: 60 dB with baseline 50 and gap 0.1 becomes 61.
	 */
	static int soundBaseline = 0;
	static float soundBaselineGap = 0;
	static int vibCalibration = 0;
	static int vibBaseline = 0;

	/**
	 * Together with isSensor30, this picks landscape in onStart when the width is above 150 or
	 * below 0.
	 */
	public static float deviceWidth = 0;
	public static boolean isSensor30 = false;
	/**
	 * Set by the calibration dialogs while they are visible; SoundMeter writes to the dialog's
	 * text views only when this is true.
	 */
	static boolean isForeground = false;
	static boolean isUpsideDown = false; // 反置
	static boolean isSoundLevel = false;
	static boolean isSoundChart = false;
	
	static int vibBeepLevel = 0;
	// 采样间隔(ms)
	static final int SAMPLE_INTERVAL_MS = 200;
	// 采样时长
	static int sampleDuration = 150;
	
	private SharedPreferences prefs;
	private CustomView customView;
	SoundMeter soundMeter;
	private SoundMeter2 vibrationMeter;
	
	// 定时采样
	Handler handler = new Handler();
	// 蜂鸣器设定
	private BeepPlayer beepPlayer = new BeepPlayer(this);
	/**
	 * When false, the vibration meter is forced and the switch-meter item is hidden.
	 */
	private boolean isSoundPassed = true;
	private int vibBeepKind = 0;

	// 菜单项ID
	private final int MENU_EXIT = Menu.FIRST;
	private final int MENU_CHART = Menu.FIRST + 1;
	private final int MENU_SWITCH_METER = Menu.FIRST + 2;
	private final int MENU_CALIBRATE = Menu.FIRST + 3;
	private final int MENU_SETTINGS = Menu.FIRST + 4;
	private final int MENU_ABOUT = Menu.FIRST + 5;

	// Called when the activity is first created.
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundMeter = new SoundMeter(getApplicationContext());
		vibrationMeter = new SoundMeter2(getApplicationContext());
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// 音量键控制媒体音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu finds items by position, so this add order makes index 2 the switch
		// item and index 3 the calibrate item; reordering the adds breaks those lookups.
		boolean result = super.onCreateOptionsMenu(menu);
		// 添加1:添加主菜单选项 2:分组id(无用，0) 3:唯一id 4:排序
		menu.add(0, MENU_EXIT, 0, R.string.close).setIcon(R.drawable.close);
		menu.add(0, MENU_CHART, 0, R.string.action_chart).setIcon(R.drawable.histogram);
		menu.add(0, MENU_SWITCH_METER, 0, R.string.meter_title_vibration).setIcon(R.drawable.waveform_vibration);
		menu.add(0, MENU_CALIBRATE, 0, R.string.action_calibrate).setIcon(R.drawable.calibrate);
		menu.add(0, MENU_SETTINGS, 0, R.string.action_settings).setIcon(R.drawable.lightsettings);
		menu.add(0, MENU_ABOUT, 0, R.string.action_about).setIcon(R.drawable.information);
		
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		ToolUtils.onMenuAction(4);

		// 仅在期限内或启用smartspec时响应菜单
		if (System.currentTimeMillis() <= Main.expiryDate.getTimeInMillis() || prefs.getBoolean("smartspec", true)) {
			// Items act only before Main.expiryDate, or while the smartspec preference is true,
			// which is its default. Otherwise the method returns true without acting.
			switch (item.getItemId()) {
			case MENU_CALIBRATE:
				if (meterKind == KIND_SOUND) {
					startActivity(new Intent(this, DialogSound.class));
				} else {
					startActivity(new Intent(this, DialogVibration.class));
				}
				break;
			case MENU_SWITCH_METER:
				// onStop is called directly so the running meter stops now. The flipped kind is
				// stored as a string (0 becomes "1") for the new instance's onStart to read.
				onStop();
				finish();

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("meterkind", "" + (meterKind ^ 1)); // value to store
				editor.commit();// Commit to storage

				startActivity(new Intent(this, SmartSound.class));
				break;
			case MENU_CHART:
				startActivity(new Intent(this, ChartActivity.class));
				break;
			case MENU_SETTINGS:
				// 跳转到设置项配置文件
				startActivity(new Intent(this, PrefActivity.class));
				break;
			case MENU_ABOUT:
				new CommonDialogs().createAboutDialog(this).show();
				break;
			case MENU_EXIT:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Calibration is hidden only for the sound meter when isUpsideDown is set.
		if ((meterKind == KIND_SOUND && !isUpsideDown) || meterKind == KIND_VIBRATION) {
			menu.getItem(3).setVisible(true);
		} else {
			menu.getItem(3).setVisible(false);
		}
		
		if (!isSoundPassed) {
			menu.getItem(2).setVisible(false);
		}

		// The switch item names the meter it would switch to.
		if (meterKind == KIND_SOUND) {
			menu.getItem(2).setTitle(R.string.meter_title_vibration);
			menu.getItem(2).setIcon(R.drawable.waveform_vibration);
		} else {
			menu.getItem(2).setTitle(R.string.meter_title_sound);
			menu.getItem(2).setIcon(R.drawable.waveform_soundwave);
		}

		return true;
	}

	protected void onResume() {
		super.onResume();
		
		// Reloads the stored offsets on return from a calibration dialog, so saved values apply
		// and unsaved arrow changes are dropped.
		soundCalibration = Integer.valueOf(prefs.getString("soundcalibrate", "0"));
		vibCalibration = Integer.valueOf(prefs.getString("vibcalibrate", "0"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Every numeric setting is stored as a string and parsed here; the defaults apply when a
		// key is absent.
		soundCalibration = Integer.valueOf(prefs.getString("soundcalibrate", "0"));
		soundBaseline = Integer.valueOf(prefs.getString("sound0", "0"));
		soundBaselineGap = Float.valueOf(prefs.getString("sound0gap", "0"));
		sampleDuration = Integer.valueOf(prefs.getString("duration", "150"));
		isUpsideDown = prefs.getBoolean("isupsidedown", false);
		isSoundLevel = prefs.getBoolean("issoundlevel", false);
		isSoundChart = prefs.getBoolean("issoundchart", false);
		vibCalibration = Integer.valueOf(prefs.getString("vibcalibrate", "0"));
		vibBaseline = Integer.valueOf(prefs.getString("vibration0", "0"));
		vibBeepLevel = Integer.valueOf(prefs.getString("beeplevel_vib", "0"));
		vibBeepKind = Integer.valueOf(prefs.getString("beepkind_vib", "0"));
		deviceWidth = Float.valueOf(prefs.getString("devicewidth", "0"));
		isSensor30 = prefs.getBoolean("issensor30", false);
		
		// 网络国家代码匹配且已过期限时结束
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// finish() only schedules closing, so the rest of onStart still runs, and onStop later
		// stops the meter started below.
		if (tm.getNetworkCountryIso().equals(getText(R.string.country_iso)) && !Build.MODEL.equals("AIR-910")
				&& System.currentTimeMillis() > Main.expiryDate.getTimeInMillis()) {
			Toast.makeText(this, getString(R.string.existcountry), Toast.LENGTH_LONG).show();
			finish();
		}

		// Without a passed sound check, the vibration meter is used whatever meterkind holds.
		isSoundPassed = prefs.getBoolean("issoundpass", true);
		if (isSoundPassed) {
			meterKind = Integer.valueOf(prefs.getString("meterkind", "0")); // 读取儲存資料
		} else {
			meterKind = KIND_VIBRATION;
		}

		// 根据设备宽度设置横向或竖向显示
		if (isSensor30 && (deviceWidth > 150 || deviceWidth < 0)) {
			// Landscape needs isSensor30 and a width above 150 or below 0. The orientation is set
			// only when it differs from the one already requested.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横向显示
			}
		} else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖向显示
		}
		
		String title = meterKind == KIND_SOUND? getString(R.string.meter_title_sound) : getString(R.string.meter_title_vibration);
		setTitle(title);

		// The layout is inflated in onStart, so each start gets a new CustomView, which the chosen
		// meter is then bound to.
		setContentView(R.layout.activity_main);
		customView = (CustomView) findViewById(R.id.custom_view);

		soundChart = new Histogram();
		sampleLogger = new SampleLogger(this);

		if (meterKind == KIND_SOUND) {
			soundMeter.setView(customView);
			soundMeter.start();
			// Only the sound meter is polled here: the first sample runs after SAMPLE_INTERVAL_MS,
			// and SamplingTask reposts each one after that.
			handler.postDelayed(samplingTask, SAMPLE_INTERVAL_MS);
		} else {
			vibrationMeter.setView(customView);
			vibrationMeter.start();
		}

		ToolUtils.attach(this);
		
		beepPlayer.setBeepKind(vibBeepKind); // 設定蜂鳴器
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (meterKind == KIND_SOUND) {
			// Removing the pending SamplingTask ends the polling loop before the recorder is
			// stopped.
			handler.removeCallbacks(samplingTask);
			soundMeter.stop();
		} else {
			vibrationMeter.stop();
		}

		ToolUtils.detach();
	}

	// 采样时间设置
	Runnable samplingTask = new SamplingTask(this);
}
