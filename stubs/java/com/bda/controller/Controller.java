/*
 * Stand-in for the Moga controller SDK's Controller (com.bda.controller), which no registry
 * serves. It stands in for a device with nothing attached: it reports disconnected (state 0), axes
 * at 0 and every key up. The host side makes the event classes, as the device would send them,
 * and hands them to the listener given to setListener.
 */
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public final class Controller {
	private static Controller sInstance;
	private ControllerListener mListener;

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

	/** 0 for every state: disconnected, Moga (not Pro), power normal. */
	public int getState(int state) {
		return 0;
	}

	public float getAxisValue(int axis) {
		return 0f;
	}

	/** The key's action: 1 (up), as nothing is attached. */
	public int getKeyCode(int keyCode) {
		return KeyEvent.ACTION_UP;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void exit() {
		mListener = null;
	}
}
