/*
 * Switches the flashlight through the system "hardware" service, which it reaches by reflection.
 * The constructor resolves the binder, wraps it with IHardwareService$Stub.asInterface and looks
 * up the flashlight methods on the resulting class. turnOn and turnOff then invoke
 * setFlashlightEnabled with true or false. A failure in the constructor throws; failures after
 * that are swallowed.
 */
package kr.dradavan.light;

import android.os.IBinder;

import java.lang.reflect.Method;

/** Toggles the LED through the hardware service via reflection. */
public class LedFlash {

	private Object hardwareService = null;

	private Method getFlashMethod = null;
	private Method setFlashMethod = null;

	public LedFlash() throws Exception {
		// A failure at any step is rethrown as one Exception with a fixed message, and the cause
		// is dropped. SmartLight prints it, so its ledFlash field keeps its previous value.
		try {
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getMethod("getService", new Class[] {String.class});

			Object hardwareServiceObject = getServiceMethod.invoke(null, new Object[] {"hardware"});

			Class<?> stubClass = Class.forName("android.os.IHardwareService$Stub");
			Method asInterfaceMethod = stubClass.getMethod("asInterface", new Class[] {IBinder.class});

			// Methods are looked up on the runtime class of the proxy returned by asInterface.
			hardwareService = asInterfaceMethod.invoke(null, new Object[] {hardwareServiceObject});
			Class<?> serviceClass = hardwareService.getClass();
			getFlashMethod = serviceClass.getMethod("getFlashlightEnabled", new Class[0]);
			setFlashMethod = serviceClass.getMethod("setFlashlightEnabled", new Class[] {boolean.class});
		} catch (Exception e) {
			throw new Exception("LED could not be initialized.");
		}
	}

	/** Turn on the LED. */
	protected void turnOn() {
		try {
			// Exceptions are swallowed, so the call gives no sign of whether the LED changed.
			setFlashMethod.invoke(hardwareService, new Object[] {true});
		} catch (Exception e) {
		}
	}

	/** Turn off the LED. */
	protected void turnOff() {
		try {
			setFlashMethod.invoke(hardwareService, new Object[] {false});
		} catch (Exception e) {
		}
	}
}
