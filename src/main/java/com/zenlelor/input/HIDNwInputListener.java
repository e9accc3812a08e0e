package com.zenlelor.input;

/** Tells the HID controller when game controllers come and go. */
interface HIDNwInputListener {
	void registerInputDeviceListener();

	void unregisterInputDeviceListener();

	boolean isControllerConnected();
}
