package kr.dradavan.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import kr.cyvevel.tools.R;

/**
 * The first-run and about dialogs the tools show.
 */
public class CommonDialogs {

	/** Shown until its button is pressed; the button stores visitcount as the String "1". */
	public AlertDialog createFirstRunDialog(final Activity activity) {
		return new AlertDialog.Builder(activity)
			.setTitle(R.string.first_run_title)
			.setMessage(R.string.first_run_message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("visitcount", "1").commit();
				}
			})
			.create();
	}

	/** The app's name and version. */
	public AlertDialog createAboutDialog(Activity activity) {
		String version;
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		return new AlertDialog.Builder(activity)
			.setTitle(R.string.app_name)
			.setMessage(activity.getString(R.string.app_version) + " " + version)
			.setPositiveButton(R.string.ok, null)
			.create();
	}
}
