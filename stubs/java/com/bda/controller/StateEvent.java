/* Stand-in for the Moga controller SDK's state event (com.bda.controller): which state changed (1 connection, 2 power, 4 version) and its new value. */
package com.bda.controller;

public final class StateEvent {
	private final int mState;
	private final int mAction;

	public StateEvent(int state, int action) {
		mState = state;
		mAction = action;
	}

	public int getState() {
		return mState;
	}

	public int getAction() {
		return mAction;
	}
}
