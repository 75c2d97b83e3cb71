/*
 * Answers device-specific checks by comparing Build.MODEL, Build.MANUFACTURER, Build.DEVICE, the
 * SDK level or the release string with fixed values. Each method is static and stands alone.
 * SmartLight calls isOldMotorola to choose the LED path, and calls isSamsungShw and isHtcOneX to
 * turn the LED off in the magnifier.
 */
package kr.dradavan.light;

import android.os.Build;

public class DeviceQuirks {

	/**
	 * Read once when the class loads, so every check here sees the same value; isHtcOneX reads
	 * Build.MODEL directly instead.
	 */
	private static String model = Build.MODEL;
	
	public static boolean isSghT679() {
		return model.equals("SGH-T679");
	}
	
	/**
	 * True for the listed models, and for Samsung devices whose flash modes lack "torch", except
	 * the listed Samsung models. supportedModes must not be null.
	 */
	protected static boolean needsTorchWorkaround(String supportedModes) {
		if (model.equals("LG-MS910")) return true;
		if (model.equals("VS910 4G")) return true;
		// This model matches only when the release string is exactly "2.3.6".
		if (model.equals("GT-S5830") && Build.VERSION.RELEASE.equals("2.3.6")) return true;
		// The manufacturer check ignores case, unlike the Motorola and Pantech checks. "torch" is
		// searched as a substring: for "off,on,auto,torch" this test fails and the method returns
		// false.
		if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && !supportedModes.contains("torch")) {
			// Listed Samsung models are excluded. For example, "GT-I9103" without torch gives
			// false, while any other Samsung model without torch gives true.
			return !(
					model.equals("SCH-I500") || model.equals("SPH-D700") || model.equals("SGH-T759") || model.equals("SAMSUNG-SGH-I997")
					|| model.equals("GT-S5830M") || model.equals("GT-S5830i") || model.equals("GT-S5830C") || model.equals("GT-S5839i") || model.equals("GT-I9103")
			);
		}
		return false;
	}

	protected static boolean isOldMotorola() {
		// Requires SDK_INT below 9 and an exact lowercase manufacturer. Olympus devices are left
		// to isMotorolaOlympus.
		return Build.MANUFACTURER.equals("motorola") && Build.VERSION.SDK_INT < 9 && !Build.DEVICE.equals("olympus");
	}
	
	protected static boolean isMotorolaOlympus() {
		// LG-P880 matches no matter what the manufacturer is.
		return (Build.MANUFACTURER.equals("motorola") && Build.DEVICE.equals("olympus")) || model.equals("LG-P880");
	}
	
	protected static boolean isPantechPhone() {
		// && binds tighter than ||, so the PANTECH check applies only to the three ef devices.
		// Each listed model name matches on its own, whatever the manufacturer.
		return Build.MANUFACTURER.equals("PANTECH") && (
				Build.DEVICE.equals("ef12s") || Build.DEVICE.equals("ef10s") || Build.DEVICE.equals("ef13s"))
				|| model.equals("IS12SH") || model.equals("SBM006SH") || model.equals("SH-12C") || model.equals("SBM003SH")
				|| model.equals("SBM005SH") || model.equals("SH8128U") || model.equals("T-01C") || model.equals("IS04")
				|| model.equals("IS05") || model.equals("IS11T") || model.equals("IS11CA") || model.equals("C771")
				|| model.equals("N-04C") || model.equals("N-05D") || model.equals("N-06C");
	}	
	
	protected static boolean isSamsungShw() {
		return model.equals("SHW-M100S") || model.equals("GT-S5690");
	}	

	protected static boolean needsFlashWorkaround() {
		if (model.equals("SCH-I500")) return true;
		if (model.equals("SPH-D700")) return true;
		if (model.equals("SGH-T759")) return true;
		if (model.equals("YP-G70")) return true;
		if (model.equals("YP-GB70")) return true;
		if (model.equals("GT-P6200")) return true;
		if (model.equals("GT-P6200L")) return true;
		if (model.equals("GT-P6201")) return true;
		if (model.equals("GT-P6210")) return true;
		if (model.equals("GT-P6211")) return true;
		if (model.equals("SC-02D")) return true;
		if (model.equals("GT-I8150")) return true;
		if (model.equals("GT-I8150B")) return true;
		if (model.equals("GT-I8150T")) return true;
		return false;
	}
	
	protected static boolean isHtcOneX() {
		// Only SDK 16 qualifies; any model containing "HTC One X" matches, and that includes "HTC
		// One X+".
		return Build.VERSION.SDK_INT == 16 && (Build.MODEL.contains("HTC One X") || Build.MODEL.contains("HTC One X+"));
	}
}
