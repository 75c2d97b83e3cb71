package kr.dradavan.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known location, read through the context that ToolUtils.attach keeps.
 */
public final class LocationHelper {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationHelper() {
	}

	/** The newest last-known fix of the GPS and network providers, or null. */
	public static Location getLastLocation() {
		if (ToolUtils.appContext == null)
			return null;
		LocationManager manager = (LocationManager) ToolUtils.appContext.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : PROVIDERS) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime()))
					newest = location;
			} catch (SecurityException | IllegalArgumentException e) {
				// not permitted, or no such provider
			}
		}
		return newest;
	}
}
