/*
 * Shows the preference screen from R.xml.prefs and ticks the "leveltop" box when
 * SmartRuler.levelTop is set, but never unticks it. If the launch count is over 25 or the expiry
 * time has passed, and Main.isLicensed is false, it shows the expired toast and closes itself.
 */
package kr.dradavan.ruler;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import kr.dradavan.tools.Main;

public class PrefActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs);

		CheckBoxPreference levelTop = (CheckBoxPreference) findPreference("leveltop");

		if (SmartRuler.levelTop)
			levelTop.setChecked(true);

		// disable app after days
		if((Main.launchCount > 25) || (System.currentTimeMillis() > Main.expiryDate.getTimeInMillis()))
			if(!Main.isLicensed)
			{
				Toast msgToast = Toast.makeText(this, getString(R.string.expired), Toast.LENGTH_LONG);
				msgToast.show();
				finish();
			}
  	}
}
