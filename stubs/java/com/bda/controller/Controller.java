/*
 * Stand-in for the Moga controller SDK's Controller (com.bda.controller), which no registry
 * serves. It stands in for the device: until the host attaches one it reports disconnected
 * (state 0), axes at 0 and every key up. The host reports the device's events with report(...);
 * the controller keeps what each one tells (a state's value, a key's action, axis values) and
 * answers getState, getKeyCode and getAxisValue from it, then hands the event to the listener
 * given to setListener.
 */
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public final class Controller {
	private static Controller sInstance;
	private ControllerListener mListener;
	private final Map<Integer, Integer> mStates = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> mKeyActions = new HashMap<Integer, Integer>();
	private final Map<Integer, Float> mAxes = new HashMap<Integer, Float>();

	private Controller() {
	}

	public static Controller getInstance(Context context) {
		if (sInstance == null)
			sInstance = new Controller();
		return sInstance;
	}

	/** No Moga service to bind here. */
	public boolean init() {
		return false;
	}

	public void setListener(ControllerListener listener, Handler handler) {
		mListener = listener;
	}

	/** The state's last reported value; 0 (disconnected, Moga not Pro, power normal) before. */
	public int getState(int state) {
		return mStates.getOrDefault(state, 0);
	}

	public float getAxisValue(int axis) {
		return mAxes.getOrDefault(axis, 0f);
	}

	/** The key's last reported action; 1 (up) before. */
	public int getKeyCode(int keyCode) {
		return mKeyActions.getOrDefault(keyCode, KeyEvent.ACTION_UP);
	}

	/** The device reports a state change. */
	public void report(StateEvent event) {
		mStates.put(event.getState(), event.getAction());
		if (mListener != null)
			mListener.onStateEvent(event);
	}

	/** The device reports a key action. */
	public void report(KeyEvent event) {
		mKeyActions.put(event.getKeyCode(), event.getAction());
		if (mListener != null)
			mListener.onKeyEvent(event);
	}

	/** The device reports new axis values. */
	public void report(MotionEvent event) {
		mAxes.putAll(event.getAxisValues());
		if (mListener != null)
			mListener.onMotionEvent(event);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void exit() {
		mListener = null;
	}
}
