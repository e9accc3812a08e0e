package com.zenlelor.input;

import android.view.InputDevice;

/**
 * The form for API levels below 16, which have no InputManager.InputDeviceListener: no connect or
 * disconnect callbacks, and a controller counts as connected while an input device with gamepad
 * and joystick sources is present, as NwInputListenerV16 decides.
 */
public class NwInputListenerV9 implements HIDNwInputListener {

	public NwInputListenerV9() {
	}

	@Override
	public void registerInputDeviceListener() {
	}

	@Override
	public void unregisterInputDeviceListener() {
	}

	@Override
	public boolean isControllerConnected() {
		for (int deviceId : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(deviceId);
			if (device == null)
				continue;
			int sources = device.getSources();
			if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
					&& (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
				return true;
		}
		return false;
	}
}
