package com.zenlelor.input;

/**
 * The state of one controller element as the controllers report it to their delegate. A state
 * that no producer filled names NWIC_ILLEGAL, so a switch on its element stays safe.
 */
public class ElementState {
	public NWIC_Element element = NWIC_Element.NWIC_ILLEGAL;
	public long timestamp;
	public boolean isValid;
	public int value;
	public boolean isPressed;
	public boolean isAxisElement;
	public float axisX;
	public float axisY;

	public ElementState() {
	}
}
