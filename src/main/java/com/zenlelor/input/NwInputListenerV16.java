/*
 * Tracks which attached Android input devices are game controllers, for HID controller support on
 * API 16 and later. A device counts as a controller only when its sources include both the gamepad
 * and joystick bits. The constructor and isControllerConnected scan the current device ids into
 * m_controllerDevicesIds. After registerInputDeviceListener is called, the InputManager callbacks
 * add or drop ids and notify the delegate of the installed HID controller, which they look up
 * through NwInputControllerLib on every event.
 */
package com.zenlelor.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.view.InputDevice;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NwInputListenerV16 implements HIDNwInputListener,InputManager.InputDeviceListener{


    /**
     * Ids of devices seen as controllers; removal callbacks only notify for ids found here.
     */
    ArrayList<Integer>      m_controllerDevicesIds	    = new ArrayList<Integer>(0);
    Context                 m_context                   = null;
    int[]                   m_devices;

    public NwInputListenerV16(Context context){
		m_context = context;
		
		InputManager im = (InputManager) m_context.getSystemService(Context.INPUT_SERVICE);
		m_devices = im.getInputDeviceIds();
    	// Records the controllers already attached, without duplicates, so a later removal of one
    	// of them is still reported.
    	for(int i=0;i<m_devices.length;i++){
    		int deviceId = m_devices[i];
    		if(isController(deviceId)){
    			if(!m_controllerDevicesIds.contains(deviceId)){
        			m_controllerDevicesIds.add(deviceId);
    			}
    		}
    	}
	}

	/* (non-Javadoc)
	 * @see android.hardware.input.InputManager.InputDeviceListener#onInputDeviceAdded(int)
	 */
	@Override
	public void onInputDeviceAdded(int deviceId) {
        	NwInputController contoroller = NwInputControllerLib.getInstalledInputController(NWIC_Type.NWIC_TYPE_HID);
        	// Events are ignored while no HID controller is installed or it has no delegate, so
        	// such devices are not tracked.
        	if(contoroller!=null){
        		NwInputControllerDelegate delegate = contoroller.getDelegate();
        		if((delegate!=null)&&(isController(deviceId))){
        			m_controllerDevicesIds.add(deviceId);
        			delegate.controllerConnected(3);
        		}

			}

	}

	/* (non-Javadoc)
	 * @see android.hardware.input.InputManager.InputDeviceListener#onInputDeviceChanged(int)
	 */
	@Override
	public void onInputDeviceChanged(int deviceId) {

	}
	/* (non-Javadoc)
	 * @see android.hardware.input.InputManager.InputDeviceListener#onInputDeviceRemoved(int)
	 */
	@Override
	public void onInputDeviceRemoved(int deviceId) {
        	NwInputController contoroller = NwInputControllerLib.getInstalledInputController(NWIC_Type.NWIC_TYPE_HID);
			if(contoroller!=null){
			 	NwInputControllerDelegate delegate = contoroller.getDelegate();
			 	// Only ids recorded earlier trigger a disconnect, so removing a keyboard or mouse
			 	// is silent.
			 	if((delegate!=null)&&(m_controllerDevicesIds.contains(deviceId))){
					// The cast picks remove(Object); an int would pick remove(index) and drop the
					// wrong entry.
					m_controllerDevicesIds.remove((Integer)deviceId);
	    			delegate.controllerDisconnected(3);
	    			}

				}

	}
	@Override
	public void registerInputDeviceListener() {
		if(m_context!=null) {
			InputManager im = (InputManager) m_context.getSystemService(Context.INPUT_SERVICE);
			// A null handler makes callbacks arrive on the calling thread's looper.
			im.registerInputDeviceListener(this,null);
		}
	}
	@Override
	public void unregisterInputDeviceListener() {

		if(m_context!=null){
			InputManager im = (InputManager) m_context.getSystemService(Context.INPUT_SERVICE);
			im.unregisterInputDeviceListener(this);
		}

	}

	@Override
	public boolean isControllerConnected ()
	{
        boolean isControllerConnected = Boolean.FALSE;

		InputManager im = (InputManager) m_context.getSystemService(Context.INPUT_SERVICE);
		// Rescans live devices and records new controllers, but leaves ids already in the list
		// untouched.
		m_devices = im.getInputDeviceIds();
            for(int i=0;i<m_devices.length;i++){
                int deviceId = m_devices[i];
                if(isController(deviceId)){
                    isControllerConnected =Boolean.TRUE;
                    if(!m_controllerDevicesIds.contains(deviceId)){
                        m_controllerDevicesIds.add(deviceId);
                    }
                }

            }
        return isControllerConnected;
	}


	
	public boolean isController(int deviceId) {
		// Verify that the device has both gamepad buttons and control sticks.

		InputManager im = (InputManager) m_context.getSystemService(Context.INPUT_SERVICE);
		// Returns null for an id that no longer exists.
		InputDevice inputDevice = im.getInputDevice(deviceId);
		// A device detached before this check has no InputDevice left.
		if (inputDevice == null)
			return false;
    	int sources = inputDevice.getSources();


		// Both bits must be set: a device reporting SOURCE_GAMEPAD but not SOURCE_JOYSTICK gives
		// false.
		return ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) && ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK);
	}

}
