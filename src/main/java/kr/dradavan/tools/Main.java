/*
 * Shows one launcher button per tool and maps each button to the activity it starts. On each
 * create it also counts launches and fixes the trial end in the default preferences. When either
 * trial limit is passed and no licence is set, it starts LicenseCheck. Other classes read
 * launchCount and expiryDate as public statics, so those values only match stored state once
 * Main's onCreate has run in this process.
 */
package kr.dradavan.tools;

import java.util.Calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import kr.cyvevel.tools.R;
import kr.dradavan.compass.SmartCompass;
import kr.dradavan.light.SmartLight;
import kr.dradavan.measure.SmartMeasure;
import kr.dradavan.ruler.SmartRuler;
import kr.dradavan.sound.SmartSound;

/**
 * Launcher: one button per tool. It also keeps the trial state that the tools read.
 */
public class Main extends Activity implements View.OnClickListener {
	static final int TRIAL_DAYS = 30;
	static final int TRIAL_LAUNCHES = 25;

	/** Main's launches, kept in the default preferences. */
	public static int launchCount;
	/** The first launch plus TRIAL_DAYS. Until Main has loaded it, it reads as an ended trial. */
	public static Calendar expiryDate = Calendar.getInstance();
	/** Nothing in the app grants a licence. */
	public static boolean isLicensed = false;

	static {
		expiryDate.setTimeInMillis(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);

		findViewById(R.id.compassButton).setOnClickListener(this);
		findViewById(R.id.lightButton).setOnClickListener(this);
		findViewById(R.id.measureButton).setOnClickListener(this);
		findViewById(R.id.rulerButton).setOnClickListener(this);
		findViewById(R.id.soundButton).setOnClickListener(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long now = System.currentTimeMillis();
		// getLong falls back to now only on the first run. Writing the value back in the same
		// commit pins the trial start, so later runs keep the first date.
		long firstLaunch = prefs.getLong("firstlaunch", now);
		launchCount = prefs.getInt("launchcount", 0) + 1;
		// commit writes synchronously, so the count is stored before any tool activity can start.
		prefs.edit().putInt("launchcount", launchCount).putLong("firstlaunch", firstLaunch).commit();

		Calendar expiry = Calendar.getInstance();
		expiry.setTimeInMillis(firstLaunch);
		// For example, a first launch at noon on January 10 gives an expiry at noon on February 9.
		expiry.add(Calendar.DAY_OF_MONTH, TRIAL_DAYS);
		expiryDate = expiry;

		// The count is tested after it is incremented, so the 26th launch is the first to open
		// LicenseCheck, and either limit alone is enough.
		if ((launchCount > TRIAL_LAUNCHES || now > expiryDate.getTimeInMillis()) && !isLicensed)
			startActivity(new Intent(this, LicenseCheck.class));
	}

	@Override
	public void onClick(View v) {
		Class<?> tool;
		switch (v.getId()) {
		case R.id.compassButton:
			tool = SmartCompass.class;
			break;
		case R.id.lightButton:
			tool = SmartLight.class;
			break;
		case R.id.measureButton:
			tool = SmartMeasure.class;
			break;
		case R.id.rulerButton:
			tool = SmartRuler.class;
			break;
		// Any id not listed above, soundButton included, opens SmartSound.
		default:
			tool = SmartSound.class;
			break;
		}
		startActivity(new Intent(this, tool));
	}
}
