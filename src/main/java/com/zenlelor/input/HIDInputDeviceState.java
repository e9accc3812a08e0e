package com.zenlelor.input;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** The keys held and the latest axis values of one input device. */
class HIDInputDeviceState {
	private final InputDevice mDevice;
	private final SparseBooleanArray mPressedKeys = new SparseBooleanArray();
	private final SparseArray<Float> mAxisValues = new SparseArray<Float>();

	public HIDInputDeviceState(InputDevice device) {
		mDevice = device;
	}

	public boolean onKeyDown(KeyEvent event) {
		mPressedKeys.put(event.getKeyCode(), true);
		return true;
	}

	public boolean onKeyUp(KeyEvent event) {
		mPressedKeys.delete(event.getKeyCode());
		return true;
	}

	/** Stores the event's current value of each axis the device has. */
	public boolean onJoystickMotion(MotionEvent event) {
		for (InputDevice.MotionRange range : mDevice.getMotionRanges()) {
			int axis = range.getAxis();
			mAxisValues.put(axis, event.getAxisValue(axis));
		}
		return true;
	}

	/** Takes a MotionEvent axis id; 0 for an axis the device lacks or has not reported. */
	public float getAxisValue(int axis) {
		return mAxisValues.get(axis, 0f);
	}

	public boolean isKeyCodePressed(int keyCode) {
		return mPressedKeys.get(keyCode);
	}
}
