package kr.dradavan.light;

class SmartLightTimeout implements Runnable {
	
	final SmartLight light;
	
	SmartLightTimeout(SmartLight smartLight) {
		light = smartLight;
	}
	
	@Override
	public void run() {
		// Turns off whichever light is on: the LED on the LED screen (lastScreen 0), or the screen
		// light, which is also shown with lastScreen 0 when the LED is off in Settings.
		if (light.lastScreen == 0 && light.flashOn) {
			light.powerButton.setImageResource(R.drawable.power_off);
			if (SmartLight.useLedFlash) light.ledFlash.turnOff();
			else light.cameraFlash.stopFlash();
			light.rootLayout.setBackgroundResource(R.drawable.led_off);
			light.flashOn = false;
		} else if (light.backlightOn) {
			light.powerButton.setImageResource(R.drawable.ic_power_off);
			light.backButton.setImageResource(R.drawable.arrow);
			light.rootLayout.setBackgroundResource(R.drawable.black);
			light.backlightOn = false;
		}

		// A timeout of 1800 seconds or more also closes the activity.
		if (light.flashTime >= 1800) light.finish();
	}

}
