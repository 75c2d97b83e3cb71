package kr.dradavan.tools;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Helpers every tool calls.
 */
public final class ToolUtils {
	/** The application context of the last tool attached; LocationHelper reads it. */
	static Context appContext;

	private ToolUtils() {
	}

	/** Rounds half up to one decimal. */
	public static float round(float value) {
		return Math.round(value * 10) / 10f;
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	// The session hooks. No tracking service is part of this app, so they keep only the
	// application context; it outlives the tools, so detach leaves it. Repeated or out-of-order
	// calls are harmless.
	public static void attach(Activity activity) {
		appContext = activity.getApplicationContext();
	}

	public static void detach() {
	}

	public static void onMenuAction(int action) {
	}
}
