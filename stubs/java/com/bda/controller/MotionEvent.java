/*
 * Stand-in for the Moga controller SDK's motion event (com.bda.controller): the stick positions
 * the device reports with it, on the axes Controller.getAxisValue reads (0 and 1 the left stick,
 * 11 and 14 the right).
 */
package com.bda.controller;

import java.util.HashMap;
import java.util.Map;

public final class MotionEvent {
	private final Map<Integer, Float> mAxisValues = new HashMap<Integer, Float>();

	public MotionEvent(float x, float y, float z, float rz) {
		mAxisValues.put(android.view.MotionEvent.AXIS_X, x);
		mAxisValues.put(android.view.MotionEvent.AXIS_Y, y);
		mAxisValues.put(android.view.MotionEvent.AXIS_Z, z);
		mAxisValues.put(android.view.MotionEvent.AXIS_RZ, rz);
	}

	Map<Integer, Float> getAxisValues() {
		return mAxisValues;
	}
}
