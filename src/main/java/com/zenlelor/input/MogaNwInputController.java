/*
 * Adapts a controller library's Controller object to the NWIC interface. As the library's
 * listener, it receives key, motion and state callbacks and forwards them as delegate calls, and
 * it answers polls by reading key and axis values from the Controller. The mapping starts with a
 * base button set and adds triggers and stick buttons once the hardware-version state reads 1,
 * either at construction or later in onStateEvent. Connection and version fields are refreshed
 * from state events and in onResume, and cached axis values let onMotionEvent report a stick only
 * when it moved. onResume, onPause and onDestroy pass through to the Controller's matching calls.
 */
package com.zenlelor.input;

import android.app.Activity;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import java.util.HashMap;

class MogaNwInputController extends NwInputController implements ControllerListener {
	private Controller controller = null;
	private float axisX = 0;
	private float axisY = 0;
	private float axisZ = 0;
	private float axisRZ = 0;
	/**
	 * Connection state from state id 1, where 1 is treated as connected. controllerVersion holds
	 * the hardware-version state and is reset to 0 on disconnect.
	 */
	private int connection = 0;
	private int controllerVersion = 0;
	
	public MogaNwInputController(NWIC_Type controllerType, Activity mainActivity, NwInputControllerDelegate delegate) {
		super(controllerType, delegate);
		// The listener is set right after init, and the callbacks below are the only place this
		// class turns Controller events into delegate calls.
		controller = Controller.getInstance(mainActivity);
		controller.init();
		controller.setListener(this, null);
		hardwareToNwicMapping = new HashMap<NWIC_Element,Integer>(0);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_UP, android.view.KeyEvent.KEYCODE_DPAD_UP);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_LEFT, android.view.KeyEvent.KEYCODE_DPAD_LEFT);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_RIGHT, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_0, android.view.KeyEvent.KEYCODE_BUTTON_A);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_1, android.view.KeyEvent.KEYCODE_BUTTON_B);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_2, android.view.KeyEvent.KEYCODE_BUTTON_X);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_3, android.view.KeyEvent.KEYCODE_BUTTON_Y);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_4, android.view.KeyEvent.KEYCODE_BUTTON_L1);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_5, android.view.KeyEvent.KEYCODE_BUTTON_R1);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_PAUSE, android.view.KeyEvent.KEYCODE_BUTTON_START);
		hardwareToNwicMapping.put(NWIC_Element.NWIC_SELECT, android.view.KeyEvent.KEYCODE_BUTTON_SELECT);
		// state 4 is the hardware version, 1 means MOGA Pro
		if(controller.getState(4) == 1)		
		{    
				// A Pro that reports its version only after construction gets these in
				// onStateEvent.
				hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_6, android.view.KeyEvent.KEYCODE_BUTTON_L2);
				hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_7, android.view.KeyEvent.KEYCODE_BUTTON_R2);
				hardwareToNwicMapping.put(NWIC_Element.NWIC_LEFT_THUMBSTICK_BUTTON, android.view.KeyEvent.KEYCODE_BUTTON_THUMBL);
				hardwareToNwicMapping.put(NWIC_Element.NWIC_RIGHT_THUMBSTICK_BUTTON, android.view.KeyEvent.KEYCODE_BUTTON_THUMBR);
		}
	}

	@Override
	public boolean isElementSupported(NWIC_Element element) {
		boolean isSupported = hardwareToNwicMapping.get(element) != null;
		if (!isSupported) {
			// thumbstick axes are not in the mapping
			if (element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS) {
				// The left stick counts only when the live version is 1, while the right stick is
				// always reported supported.
				isSupported = controller.getState(4) == 1;				
			} else if (element == NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS) {
				isSupported = true;
			}
		}
		return isSupported;
	}

	@Override
	public ElementState getElementState(NWIC_Element element) {
		ElementState state = new ElementState();
		state.element = element;

		// Axes are read only when the cached controllerVersion is 1. Otherwise a stick element
		// falls through to the mapping, finds no entry, and is returned with just element set.
		if ((element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS || element == NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS)
				&& controllerVersion == 1) {
			state.isAxisElement = true;
			state.axisX = controller.getAxisValue(element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS ? android.view.MotionEvent.AXIS_X
					: android.view.MotionEvent.AXIS_Z);
			state.axisY = controller.getAxisValue(element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS ? android.view.MotionEvent.AXIS_Y
					: android.view.MotionEvent.AXIS_RZ);

			state.timestamp = System.currentTimeMillis();
			state.isValid = true;
		} else {
			Object keyIndex = hardwareToNwicMapping.get(element);
			if (keyIndex != null) {
				int keyAction = controller.getKeyCode((Integer)keyIndex);

				// The value from getKeyCode is compared with 0, which is treated as pressed,
				// matching Android's ACTION_DOWN value of 0.
				state.isPressed = keyAction == 0;
				state.value = keyAction == 0 ? 1 : 0;

				state.timestamp = System.currentTimeMillis();
				state.isValid = true;
			}
		}
		return state;
	}
	
	/**
	 * True only when connected and the live hardware-version state equals the requested type.
	 */
	public boolean isMogaControllerConnected(int mogaControllerType) {
		return controller != null && connection == 1
				             && controller.getState(4) == mogaControllerType;
	}

	/**
	 * Returns -1 without a controller; otherwise every switch branch yields the hardware-version
	 * state unchanged.
	 */
	public int getMogaControllerType() {
		int mogaType = -1;
		if (controller == null) {
			mogaType = -1;
		} else {
			switch (controller.getState(4)) {
			case 0:
				mogaType = 0;
				break;
			case 1:
				mogaType = 1;
				break;
			default:
				mogaType = controller.getState(4);
				break;
			}
		}
		return mogaType;
	}

	@Override
	public void onKeyEvent(KeyEvent event) {
		if (nwInputControllerDelegate != null) {
			// special handling for pause button on key up
			if(event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_START && event.getAction() == KeyEvent.ACTION_UP)
			{
				// A Start release goes to togglePauseResume regardless of the pause flag, while a
				// Start press is reported through buttonChanged like any other key.
				ElementState eventState =new ElementState ();                   
				eventState.element = getNwicMappingForHardwareButton(android.view.KeyEvent.KEYCODE_BUTTON_START);
				eventState.timestamp = System.currentTimeMillis();
				eventState.isValid = true;
				nwInputControllerDelegate.togglePauseResume(eventState);
			}
			else
			{
				ElementState eventState =new ElementState ();	       
				// Unmapped key codes become NWIC_ILLEGAL, and any action other than down is
				// reported as a release.
				eventState.element = getNwicMappingForHardwareButton(event.getKeyCode());
				eventState.value = event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0;
				eventState.isPressed = event.getAction() == KeyEvent.ACTION_DOWN;
				eventState.timestamp = System.currentTimeMillis();
				eventState.isValid = true;
				if (!isInputCallbacksExecutionPaused)
					nwInputControllerDelegate.buttonChanged(eventState);
			}
		}
	}

	@Override
	public void onMotionEvent(MotionEvent event) {
		if (nwInputControllerDelegate != null) {
			// Values come from the Controller rather than from the event; the right stick is the
			// Z/RZ pair only, with no RX/RY alternative.
			float newAxisX = controller.getAxisValue(android.view.MotionEvent.AXIS_X);
			float newAxisY = controller.getAxisValue(android.view.MotionEvent.AXIS_Y);
			float newAxisZ = controller.getAxisValue(android.view.MotionEvent.AXIS_Z);
			float newAxisRZ = controller.getAxisValue(android.view.MotionEvent.AXIS_RZ);

			// As with the left stick below and the HID path, the cached values advance even while
			// callbacks are paused.
			if (newAxisX != axisX || newAxisY != axisY) {
				ElementState eventState =new ElementState ();                   
				eventState.element = NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS;
				eventState.isAxisElement = true;
				eventState.axisX = newAxisX;
				eventState.axisY = newAxisY;
				eventState.timestamp = System.currentTimeMillis();
				eventState.isValid = true;
				if (!isInputCallbacksExecutionPaused)
					nwInputControllerDelegate.axisChanged(eventState);

				axisX = newAxisX;
				axisY = newAxisY;
			}
			if (newAxisZ != axisZ || newAxisRZ != axisRZ) {
				ElementState eventState =new ElementState ();                   
				eventState.element = NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS;
				eventState.isAxisElement = true;
				eventState.axisX = newAxisZ;
				eventState.axisY = newAxisRZ;
				eventState.timestamp = System.currentTimeMillis();
				eventState.isValid = true;
				if (!isInputCallbacksExecutionPaused)
					nwInputControllerDelegate.axisChanged(eventState);

				axisZ = newAxisZ;
				axisRZ = newAxisRZ;
			}
		}
	}

	@Override
	public void onStateEvent(StateEvent state) {
		if (nwInputControllerDelegate != null) {
			switch (state.getState()) {
				// hardware version
				case 4:
					// Version 1 adds the extra buttons; other versions leave entries added earlier
					// in place.
					controllerVersion = state.getAction();
					if (controllerVersion == 1)
					{
						hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_6, android.view.KeyEvent.KEYCODE_BUTTON_L2);
						hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_7, android.view.KeyEvent.KEYCODE_BUTTON_R2);
						hardwareToNwicMapping.put(NWIC_Element.NWIC_LEFT_THUMBSTICK_BUTTON, android.view.KeyEvent.KEYCODE_BUTTON_THUMBL);
						hardwareToNwicMapping.put(NWIC_Element.NWIC_RIGHT_THUMBSTICK_BUTTON, android.view.KeyEvent.KEYCODE_BUTTON_THUMBR);
					}
					break;
	
				// connection
				case 1:
					// Stored before the delegate is notified, so isMogaControllerConnected already
					// returns the new value inside controllerConnected.
					connection = state.getAction();
	
					switch (state.getAction()) {
						// connected
						case 1:
							// The axis cache is seeded from the current stick position on connect,
							// so a stick already off centre is not reported as a move on the first
							// motion event.
							axisX = controller.getAxisValue(android.view.MotionEvent.AXIS_X);
							axisY = controller.getAxisValue(android.view.MotionEvent.AXIS_Y);
							axisZ = controller.getAxisValue(android.view.MotionEvent.AXIS_Z);
							axisRZ = controller.getAxisValue(android.view.MotionEvent.AXIS_RZ);
	
							nwInputControllerDelegate.controllerConnected(getMogaControllerType());
							break;
	
						// disconnected
						case 0:
							// Resetting the version stops getElementState from reading axes while
							// disconnected; getMogaControllerType still reads the live state.
							controllerVersion = 0;
							nwInputControllerDelegate.controllerDisconnected(getMogaControllerType());
							break;
							
						default:
							break;
					}
	
				break;
					
				// low power
				case 2:
					nwInputControllerDelegate.controllerLowPower(getMogaControllerType());
					break;
					
				default:
					break;
			}
		}
	}

	@Override
	public void onResume() {
		controller.onResume();
		// Re-reads connection and version from the Controller and, when connected, reseeds the
		// axis cache, so later motion events are not compared with values from before the pause;
		// no delegate call is made here.
		connection = controller.getState(1);
		controllerVersion = controller.getState(4);
		if (connection == 1) {
			axisX = controller.getAxisValue(android.view.MotionEvent.AXIS_X);
			axisY = controller.getAxisValue(android.view.MotionEvent.AXIS_Y);
			axisZ = controller.getAxisValue(android.view.MotionEvent.AXIS_Z);
			axisRZ = controller.getAxisValue(android.view.MotionEvent.AXIS_RZ);
		}
	}

	@Override
	public void onPause() {
		controller.onPause();
	}

	@Override
	public void onDestroy() {
		controller.exit();
	}
}
