package kr.dradavan.tools;

import android.app.Activity;

/**
 * Created as a tool's field and initialised at the end of its set-up. No service of this app
 * needs more of it, so it only keeps the activity and init does nothing.
 */
public class ActivityHelper {
	final Activity activity;

	public ActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void init() {
	}
}
