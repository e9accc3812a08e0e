/* Stand-in for the Moga controller SDK's motion event (com.bda.controller); its values are polled from Controller. */
package com.bda.controller;

public final class MotionEvent {
	public MotionEvent() {
	}
}
