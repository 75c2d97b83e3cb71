package kr.dradavan.light;

class SmartLightTimeout implements Runnable {
	
	final SmartLight light;
	
	SmartLightTimeout(SmartLight smartLight) {
		light = smartLight;
	}
	
	@Override
	public void run() {
		// Turns off whichever light lastScreen shows: 0 for the LED screen, 1 for the screen
		// light.
		if (light.lastScreen == 0 && light.flashOn) {
			light.powerButton.setImageResource(R.drawable.power_off);
			if (SmartLight.useLedFlash) light.ledFlash.turnOff();
			else light.cameraFlash.stopFlash();
			light.rootLayout.setBackgroundResource(R.drawable.led_off);
			light.flashOn = false;
		} else if (light.lastScreen == 1 && light.backlightOn) {
			light.powerButton.setImageResource(R.drawable.ic_power_off);
			light.backButton.setImageResource(R.drawable.arrow);
			light.rootLayout.setBackgroundResource(R.drawable.black);
			light.backlightOn = false;
		}

		// A timeout of 1800 seconds or more also closes the activity.
		if (light.flashTime >= 1800) light.finish();
	}

}
