/*
 * Opens a new SmartLight. SmartLight posts this one second after finishing, so the new instance
 * reads the flipped "lightkind" preference.
 */
package kr.dradavan.light;

import android.content.Intent;

class RestartSmartLight implements Runnable {
	
	final SmartLight light;
	
	RestartSmartLight(SmartLight smartLight) {
		light = smartLight;
	}
	
	@Override
	public void run() {
		Intent smartLightIntent = new Intent(light.getApplicationContext(), SmartLight.class);
		light.startActivity(smartLightIntent);
	}

}
