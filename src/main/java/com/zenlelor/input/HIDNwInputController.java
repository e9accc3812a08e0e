/*
 * Turns Android key and generic-motion events from joystick or gamepad sources into NWIC element
 * callbacks on the delegate, and answers polling queries for those elements. The constructor
 * registers both view listeners. Each listener latches onto the event's device as the current
 * controller, feeds the event into a per-device HIDInputDeviceState kept in a static SparseArray,
 * and then builds an ElementState. Key events become buttonChanged calls through the
 * hardware-to-NWIC map. Motion events become axisChanged calls only when a stick pair differs from
 * the last values cached in the instance fields; depending on a library flag, hat axes are also
 * reported as dpad presses. getElementState reads the same per-device state object rather than the
 * cached fields.
 */
package com.zenlelor.input;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * Implements both listener interfaces so one instance can be registered on the parent view for key
 * and for motion events.
 */
class HIDNwInputController extends NwInputController implements View.OnGenericMotionListener, View.OnKeyListener 
{
	/**
	 * Keyed by InputDevice id and static, so every instance of this class shares the same states;
	 * entries are created lazily by getInputDeviceState.
	 */
	private static SparseArray<HIDInputDeviceState> mInputDeviceStates = new SparseArray<HIDInputDeviceState>();
	private HIDNwInputListener connectionListener;
	/**
	 * The device of the most recent accepted event. It is replaced whenever an event arrives from
	 * a different device id, so getElementState polls the pad that was used last.
	 */
	private InputDevice controller;
	/**
	 * Last reported stick values, used only to detect changes. X/Y is the left stick, while Z/RZ
	 * and RX/RY are two alternative right-stick pairs; all start at 0, so the first non-zero
	 * reading is reported.
	 */
	private float  axisX = 0;
	private float  axisY = 0;	
	private float  axisZ = 0;
	private float  axisRZ = 0;
	private float  axisRX = 0;
	private float  axisRY = 0;
	/**
	 * Dpad directions currently held according to the hat axes, kept so that a release can be sent
	 * for the pressed direction once the hat returns to zero.
	 */
	private boolean dpad_up_pressed = false;
	private boolean dpad_down_pressed = false;
	private boolean dpad_left_pressed = false;
	private boolean dpad_right_pressed = false;

	public HIDNwInputController(NWIC_Type controllerType, Activity mainActivity, View parentView, NwInputControllerDelegate delegate) {
		super(controllerType, delegate);
		// Listeners and the button mapping are only set up when a view is given; the connection
		// listener below is created either way.
		if (parentView != null)
		{
			parentView.setOnGenericMotionListener(this);
			parentView.setOnKeyListener(this);
			// Each NWIC element maps to one Android key code; getNwicMappingForHardwareButton
			// searches this map in reverse for incoming key codes.
			hardwareToNwicMapping = new HashMap<NWIC_Element,Integer>(0);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_0, KeyEvent.KEYCODE_BUTTON_A);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_1, KeyEvent.KEYCODE_BUTTON_B);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_2, KeyEvent.KEYCODE_BUTTON_X);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_3, KeyEvent.KEYCODE_BUTTON_Y);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_4, KeyEvent.KEYCODE_BUTTON_L1);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_5, KeyEvent.KEYCODE_BUTTON_R1);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_6, KeyEvent.KEYCODE_BUTTON_L2);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_7, KeyEvent.KEYCODE_BUTTON_R2);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_PAUSE, KeyEvent.KEYCODE_BUTTON_START);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_SELECT, KeyEvent.KEYCODE_BUTTON_SELECT);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_LEFT_THUMBSTICK_BUTTON, KeyEvent.KEYCODE_BUTTON_THUMBL);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_RIGHT_THUMBSTICK_BUTTON, KeyEvent.KEYCODE_BUTTON_THUMBR);
			hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
		}
		// Chooses the listener implementation by API level and starts watching device connections;
		// onDestroy unregisters it.
		connectionListener = getInputListener(mainActivity);
		connectionListener.registerInputDeviceListener();
	}
	
	 /**
	  * Returns the cached state for the device's id, creating and storing one the first time that
	  * id is seen; returns null only for a null device.
	  */
	 private static HIDInputDeviceState getInputDeviceState(InputDevice device) {
	        if (device == null) {
	            return null;
	        }
	        int id = device.getId();
	        HIDInputDeviceState inputState = mInputDeviceStates.get(id);
	        if (inputState == null) {
	        	inputState = new HIDInputDeviceState(device);
	            mInputDeviceStates.put(id, inputState);
	        }
	        return inputState;
	    }
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		// Accepts events whose source has the joystick class bit or the gamepad bit, and skips
		// negative device ids such as the virtual keyboard's.
		final boolean isGamepad = (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0;
	    if ((isGamepad | ((event.getSource() & InputDevice.SOURCE_GAMEPAD) != 0))&& (event.getDeviceId() >= 0)) 
	    {
	            // Switches the tracked controller when an event comes from another device; if that
	            // device cannot be resolved, the event is dropped without a callback.
	            if (controller == null || controller.getId() != event.getDeviceId() )
	            {
	            	controller = event.getDevice();
	            	if (controller == null)
	            		return false;
	            }
	            ElementState elementState =new ElementState ();    	
		    	// Key codes absent from the mapping give NWIC_ILLEGAL, which is still passed to
		    	// buttonChanged.
		    	elementState.element=getNwicMappingForHardwareButton(event.getKeyCode());
	    		elementState.timestamp = System.currentTimeMillis();
	            elementState.isValid = true;
	            HIDInputDeviceState inputstate = getInputDeviceState(controller);
            	if(inputstate != null)
            	{
		        	// inputstate is fed before the callback below, and getElementState reads
		        	// pressed keys from that same object.
		        	switch (event.getAction()) 
		        	{
		        		case KeyEvent.ACTION_DOWN:
		        			inputstate.onKeyDown(event);
		        			elementState.value = 1;
		        			elementState.isPressed = true;
		            	break;
		        		case KeyEvent.ACTION_UP:
		        			inputstate.onKeyUp(event);
		        			elementState.value = 0;
		        			elementState.isPressed = false;
		        			//special handling for pause button on gamepad
		        			if(event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START)
		        			{
		        				// A Start release toggles pause and returns early, so no
		        				// buttonChanged is sent for it. The paused flag is not checked
		        				// here, so the toggle still arrives while callbacks are paused.
		        				if (nwInputControllerDelegate != null)
		        					nwInputControllerDelegate.togglePauseResume(elementState);
		        				return false;
		        			}
		        		break;             
		        		// Other actions skip the state update but are still reported below, as is
		        		// any event whose inputstate is null.
		        		default:
		        			break;			
		        	}
            	}
	        	// Reported only when a delegate is set and callbacks are not paused.
	        	if (nwInputControllerDelegate != null && !isInputCallbacksExecutionPaused)
	        		nwInputControllerDelegate.buttonChanged(elementState);	        	
	    }
	    // Returns false in every case, so the key event is never marked as consumed.
	    return false;
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event)
	{
	    // Only ACTION_MOVE events from joystick or gamepad sources with a non-negative device id
	    // are processed.
	    final boolean isGamepad = (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0;
		if ((isGamepad | ((event.getSource() & InputDevice.SOURCE_GAMEPAD) !=0)) && 
				(event.getAction() == MotionEvent.ACTION_MOVE) && (event.getDeviceId() >= 0))
	    {
	        if (controller == null || controller.getId() != event.getDeviceId())
	        {
	        	controller = event.getDevice();
	        	if (controller == null)
	        		return false;
	        }
	        // The event updates the per-device axis state, and all six axes are then read back
	        // from that state rather than from the event.
	        HIDInputDeviceState mInputDeviceState = getInputDeviceState(controller);
	        if (mInputDeviceState != null)
	            mInputDeviceState.onJoystickMotion(event);
		    float newAxisX = mInputDeviceState.getAxisValue(MotionEvent.AXIS_X);
		    float newAxisY = mInputDeviceState.getAxisValue(MotionEvent.AXIS_Y);
		    float newAxisZ = mInputDeviceState.getAxisValue(MotionEvent.AXIS_Z);
		    float newAxisRZ = mInputDeviceState.getAxisValue(MotionEvent.AXIS_RZ);	
		    float newAxisRX = mInputDeviceState.getAxisValue(MotionEvent.AXIS_RX);	
		    float newAxisRY = mInputDeviceState.getAxisValue(MotionEvent.AXIS_RY);
		    //ignore the event while the tool axes report a value
		    if(!NwInputControllerLib.dpadGeneratesKeyEventOnMotionEvent)
		    {
		    	// When the flag is false, hat axes are never turned into dpad presses, and a
		    	// non-zero tool axis ends handling before any stick is reported.
		    	if(mInputDeviceState.getAxisValue(MotionEvent.AXIS_TOOL_MAJOR) != 0 || 
		    			mInputDeviceState.getAxisValue(MotionEvent.AXIS_TOOL_MINOR) != 0)
		    	return false;
		    }
		    else 
		    {    
			    //report hat axis presses and releases as dpad button changes
			    if(mInputDeviceState.getAxisValue(MotionEvent.AXIS_HAT_X) != 0)
	    	    {
	    	    	ElementState elementState =new ElementState ();        	
	    	    	elementState.timestamp = System.currentTimeMillis();
	    	        elementState.isValid = true;
	    	        elementState.value = 1;
	    	        elementState.isPressed = true;
	    	    	// Negative hat X means left and positive means right; for example, -1.0 sends
	    	    	// DPAD_LEFT pressed and sets dpad_left_pressed. A press is sent on every move
	    	    	// event while the hat is off centre, not just the first one.
	    	    	if(mInputDeviceState.getAxisValue(MotionEvent.AXIS_HAT_X) < 0)
	    	    	{	
	    	    		elementState.element  = NWIC_Element.NWIC_DPAD_LEFT;
	    	    		dpad_left_pressed	=true;
	    	    	}
	    	    	else
	    	    	{
	    	    		elementState.element  = NWIC_Element.NWIC_DPAD_RIGHT;
	    	    		dpad_right_pressed  =true;
	    	    	}
	    	    	if (nwInputControllerDelegate != null && !isInputCallbacksExecutionPaused)
	    	    		nwInputControllerDelegate.buttonChanged(elementState);	        	
	    	    }
	    	    else if(dpad_left_pressed ||dpad_right_pressed)
	    	    {
	    	    	ElementState elementState =new ElementState ();        	
	    	    	elementState.timestamp = System.currentTimeMillis();
	    	        elementState.isValid = true;
	    	        elementState.value = 0;
	    	        elementState.isPressed = false;
	    	        if(dpad_left_pressed)
	    	        {
	    	    		elementState.element  = NWIC_Element.NWIC_DPAD_LEFT;
	    	    		dpad_left_pressed	=false;
	    	    	}
	    	    	else if(dpad_right_pressed)
	    	    	{
	    	    		elementState.element  = NWIC_Element.NWIC_DPAD_RIGHT;
	    	    		dpad_right_pressed	=false;
	    	    	}
	    	    	
	    	    	if (nwInputControllerDelegate != null && !isInputCallbacksExecutionPaused)
	    	    		nwInputControllerDelegate.buttonChanged(elementState);	        	
	    	    	
	    	    }
	    	    // The vertical hat uses the same scheme, with negative meaning up and positive
	    	    // meaning down.
	    	    if(mInputDeviceState.getAxisValue(MotionEvent.AXIS_HAT_Y) != 0)
	    	    {
	    	    	ElementState elementState =new ElementState ();        	
	    	    	elementState.timestamp = System.currentTimeMillis();
	    	        elementState.isValid = true;
	    	        elementState.value = 1;
	    	        elementState.isPressed = true;
	    	    	if(mInputDeviceState.getAxisValue(MotionEvent.AXIS_HAT_Y) < 0)
	    	    	{	
	    	    		elementState.element  = NWIC_Element.NWIC_DPAD_UP;
	    	    		dpad_up_pressed	=true;
	    	    	}
	    	    	else
	    	    	{
	    	    		elementState.element  = NWIC_Element.NWIC_DPAD_DOWN;
	    	    		dpad_down_pressed  =true;
	    	    	}
	    	    	if (nwInputControllerDelegate != null && !isInputCallbacksExecutionPaused)
	    	        	nwInputControllerDelegate.buttonChanged(elementState);	        	
	    	    }
	    	    else if(dpad_up_pressed ||dpad_down_pressed)
	    	    {
	    	    	ElementState elementState =new ElementState ();        	
	    	    	elementState.timestamp = System.currentTimeMillis();
	    	        elementState.isValid = true;
	    	        elementState.value = 0;
	    	        elementState.isPressed = false;
	    	        if(dpad_up_pressed)
	    	        {
	    	    		elementState.element  = NWIC_Element.NWIC_DPAD_UP;
	    	    		dpad_up_pressed	=false;
	    	    	}
	    	    	else if(dpad_down_pressed)
	    	    	{
	    	    		elementState.element  = NWIC_Element.NWIC_DPAD_DOWN;
	    	    		dpad_down_pressed	=false;
	    	    	}
	    	    	if (nwInputControllerDelegate != null && !isInputCallbacksExecutionPaused)
	    	    		nwInputControllerDelegate.buttonChanged(elementState);	        	
	    	    }
		    }
		    
		    // Without a delegate, the stick cache below is not updated either.
		    if (nwInputControllerDelegate != null)
		    {
			    // The left stick is reported as one X/Y pair whenever either coordinate differs;
			    // for example, moving from (0,0) to (0.5,0) sends (0.5,0). The cache advances even
			    // while callbacks are paused, so that movement is not resent after resuming.
			    if(newAxisX!= axisX || newAxisY != axisY)
			    {
			    	ElementState elementState =new ElementState ();        	
			        elementState.element = NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS;
			        elementState.isAxisElement = true;
			    	elementState.axisX = newAxisX;
			    	elementState.axisY = newAxisY;
			    	elementState.timestamp = System.currentTimeMillis();
			        elementState.isValid = true;
			        if (!isInputCallbacksExecutionPaused)
			        	nwInputControllerDelegate.axisChanged(elementState);
			        
			        axisX = newAxisX;
			    	axisY = newAxisY;
			    }
			    // Z/RZ is checked first as the right stick. RX/RY is compared only when Z/RZ is
			    // unchanged, so if both pairs change in one event, only Z/RZ is reported and RX/RY
			    // is picked up on a later event.
			    if(newAxisZ!= axisZ || newAxisRZ != axisRZ)
			    {
			    	ElementState elementState =new ElementState ();        	
			        elementState.element = NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS;
			        elementState.isAxisElement = true;
			    	elementState.axisX = newAxisZ;
			    	elementState.axisY = newAxisRZ;
			    	elementState.timestamp = System.currentTimeMillis();
			        elementState.isValid = true;
			        if (!isInputCallbacksExecutionPaused)
			        	nwInputControllerDelegate.axisChanged(elementState);
			        
			        axisZ = newAxisZ;
			    	axisRZ = newAxisRZ;
			    }
			    else if(newAxisRX!= axisRX || newAxisRY != axisRY)
			    {
			    	ElementState elementState =new ElementState ();        	
			        elementState.element = NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS;
			        elementState.isAxisElement = true;
			    	elementState.axisX = newAxisRX;
			    	elementState.axisY = newAxisRY;
			    	elementState.timestamp = System.currentTimeMillis();
			        elementState.isValid = true;
			        if (!isInputCallbacksExecutionPaused)
			        	nwInputControllerDelegate.axisChanged(elementState);
			        
			        axisRX = newAxisRX;
			    	axisRY = newAxisRY;
			    }
		    }       
	    }
	    return false;
	}

	@Override
	public boolean isElementSupported(NWIC_Element element) {
		// Only mapped buttons count; thumbstick axes are not in the map, so they are reported
		// unsupported here even though getElementState fills them in.
		return (hardwareToNwicMapping.get(element) != null);
	}

	@Override
	public ElementState getElementState(NWIC_Element element) 
	{
		// Polls the last controller that sent an event. Before any event, controller is null and
		// so is inputstate, which leaves the axis values unset and buttons unpressed.
		HIDInputDeviceState inputstate = getInputDeviceState(controller);
		ElementState state = new ElementState();
		state.element = element;
		if (element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS || element == NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS)
		{
			state.isAxisElement = true;
			if (inputstate != null)
			{	
				// right stick uses Z/RZ when they report a value, RX/RY otherwise
				int rxaxis, ryaxis;
				// Each axis is chosen on its own; for example, with Z=0.3 and RZ=0 the right stick
				// reads X from Z and Y from RY.
				ryaxis=(inputstate.getAxisValue(MotionEvent.AXIS_RZ)==0)?MotionEvent.AXIS_RY:MotionEvent.AXIS_RZ;
				rxaxis=(inputstate.getAxisValue(MotionEvent.AXIS_Z)==0)?MotionEvent.AXIS_RX:MotionEvent.AXIS_Z;
				state.axisX = inputstate.getAxisValue(element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS ? MotionEvent.AXIS_X : rxaxis);
				state.axisY = inputstate.getAxisValue(element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS ? MotionEvent.AXIS_Y : ryaxis);
			}	
			state.timestamp = System.currentTimeMillis();
			state.isValid = true;
		}
		else 
		{
			// Non-axis elements absent from the mapping come back with only element filled in and
			// isValid not set.
			Object keyIndex = hardwareToNwicMapping.get(element);
			if (keyIndex != null) 
			{
				boolean isKeyPressed = inputstate != null ? inputstate.isKeyCodePressed(((Integer)keyIndex).intValue()) : false;
				state.isPressed = isKeyPressed;
				state.value = isKeyPressed ? 1 : 0;
				state.timestamp = System.currentTimeMillis();
				state.isValid = true;
			}
		}
		return state;
	}
	
	@Override
	public void onDestroy() {
		connectionListener.unregisterInputDeviceListener();
	}
	
	 /**
	  * API 16 and later get NwInputListenerV16, which takes the context; older versions get
	  * NwInputListenerV9.
	  */
	 static public HIDNwInputListener getInputListener(Context context) {
	        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
	               ? new NwInputListenerV16(context) : new NwInputListenerV9();
	 }
	
	 /**
	  * The answer comes from the connection listener, independent of whether this class has seen
	  * any event.
	  */
	 public boolean isControllerConnected()
	 {
		 return connectionListener.isControllerConnected();
	 }
}
