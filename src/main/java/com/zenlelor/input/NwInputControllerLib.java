package com.zenlelor.input;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;

/**
 * <b>Main controller library class.</b><br>
 * NwInputControllerLib should be the only access point between the application and
 * all other android controller library classes.<br>
 * <p>
 * NwInputControllerLib Static Methods:<br>
 * <code>getLibVersion()</code><p>
 * <code>public static int getMogaControllerConnected(int mogaControllerType)</code><p>
 * <code>public static int getMogaControllerType()</code><p>
 * <code>public static boolean isHidControllerConnected()</code><p>
 * <code>public static String getInputControllerName(NWIC_Type controllerType)</code><p>
 * <code>public static ElementState getStateOfController(NWIC_Type controllerType,NWIC_Element element)</code><p>
 * <code>public static boolean addInputController(NWIC_Type controllerType, View view, NwInputControllerDelegate listener)</code><p>
 * <code>public static boolean removeInputController(NWIC_Type controllerType)</code><p>
 * <code>public static NwInputController getInstalledInputController(NWIC_Type controllerType)</code><p>
 * <code>public static boolean isSupportedInputController(NWIC_Type inputControllerType,NWIC_Element ElementType)</code><p>
 * <code>public static void setPause(boolean pauseParam)</code><p>
 *
 */
public class NwInputControllerLib {
	

	public 	boolean 			isDebugLogEnabled  		= Boolean.FALSE;
    public 	int 				debugLogLevel;

    private static Activity     mainActivity;
    public static boolean       dpadGeneratesKeyEventOnMotionEvent = false;


    /**
     * This is the shared registry of installed controllers. The private add keeps it to at most
     * one instance per class and never null.
     */
    static ArrayList<NwInputController> nwInputControllers      = new ArrayList<NwInputController>(0);
    /**
     * NwInputControllerLib Constructor.<br>
     * 
     */
    public NwInputControllerLib() {

    }

    /**
     * By adding NwInputController to the NwController array,
     * input controllers events will be handled by NwInputCotnrollerLib.<br>
     * <p>
     * <code>NWIC_Type.NWIC_TYPE_MOGA</code> - Will support Moga ctrl controllers.<p>
     * <code>NWIC_Type.NWIC_TYPE_HID</code> - Will support HID controllers.<p>
     * 
     * @param controllerType Input controller type enum.
     * @param view Activity main view.
     * @param listener delegate callbacks holder class.
     * @return false if the controller type is not supported.
     */
    public static boolean addInputController(NWIC_Type controllerType,View view,NwInputControllerDelegate listener) {

    	boolean result = Boolean.FALSE;
    	switch(controllerType){
    	case NWIC_TYPE_MOGA:{
    		// The MOGA controller gets the activity stored by onCreate, not the view argument, so
    		// onCreate must run first or it receives null.
    		addInputController(new MogaNwInputController (controllerType,mainActivity,listener));
    		result = Boolean.TRUE;
     		break;
    	}
    	case NWIC_TYPE_HID:{
    		// api > 11
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
    			// HID needs SDK_INT 12 or higher; on older platforms no controller is created and
    			// false is returned.
    			addInputController(new HIDNwInputController (controllerType,mainActivity,view,listener));
    			// This reports true even when an instance of the same class is already installed
    			// and this new one is dropped by the private add.
    			result = Boolean.TRUE;
    		}
    		else{
    			result = Boolean.FALSE;
    		}
     		break;
    	}
    	default:{
    		result = Boolean.FALSE;
    		break;
    	}
    	}
    	
    	return result;
    }

/**
 * Removes controller from the available dynamic controller array.<p> 
 * 
 * @param controllerType Input controller type enum.
 * @return true if a controller was removed.
 */
    public static boolean removeInputController (NWIC_Type controllerType){
    	// With nothing installed the lookup yields null, and since the list never holds null,
    	// remove returns false and the error is logged.
    	NwInputController controller = getInstalledInputController(controllerType);
    	boolean result = nwInputControllers.remove(controller);
    	
    	if(result){
    		controller.onDestroy();
    		NwicLog.d("Nwic", String.format("addInputController: removed controller with  NWIC_Type: %s",controllerType));
    	}else{
    		NwicLog.e("Nwic", String.format("removeInputController: Error removing controller with  NWIC_Type: %s",controllerType));
    	}
    	
    	return result;
    }

    /**
     * Returns the installed controller NwInputController class instance or null.
     * 
     * @param controllerType controller type enum.
     * @return installed controller instance.
     */
    public static NwInputController getInstalledInputController(NWIC_Type controllerType){
    	NwInputController result = null;
    	// The first match wins. At most one controller per class is installed, but two classes
    	// sharing an NWIC_Type would hide the later one.
    	for(NwInputController element : nwInputControllers) {
    		if(element.nwControllerType == controllerType){
    			result = element;
    			break;
    		}
    	}
    	return result;
    }

/**
 * Returns the connection state of the MOGA controller,<br>
 * this function only works for a common MOGA controllers e.g. pro_a / light_a.
 * 
 * @param mogaControllerType
 * @return -1 if controller not connected or the controller type otherwise.
 */
    public static int getMogaControllerConnected(int mogaControllerType){
        int result =-1;
    	NwInputController controller 	= getInstalledInputController(NWIC_Type.NWIC_TYPE_MOGA);
        // This returns -1 unless a MogaNwInputController is installed under the MOGA type.
        if((controller!=null) && (controller instanceof MogaNwInputController)){
        	boolean connectedMoga = ((MogaNwInputController) controller).isMogaControllerConnected(mogaControllerType);
            // The requested type is echoed back when connected; for example, asking with 2 gives
            // 2, otherwise -1.
            result = (connectedMoga) ? mogaControllerType : -1;
        }
        return result;
    }
/**
 * 
 * @return returns connected MOGA controllers type.
 */
    public static int getMogaControllerType(){
        int result =-1;
    	NwInputController controller = getInstalledInputController(NWIC_Type.NWIC_TYPE_MOGA);
        // This stays -1 when no MOGA controller is installed, so -1 cannot be told apart from a
        // controller that itself reports -1.
        if((controller!=null) && (controller instanceof MogaNwInputController)){
        	result = ((MogaNwInputController) controller).getMogaControllerType();
        }
        return result;
    }

/**
 * 
 * @return true if a HID input controller is connected.
 */
    public static boolean isHidControllerConnected(){
    	boolean result =Boolean.FALSE;
    	NwInputController controller = getInstalledInputController(NWIC_Type.NWIC_TYPE_HID);     
        // This is false when no HID controller is installed, without querying any device.
        if((controller!=null) && (controller instanceof HIDNwInputController)){
        	result = ((HIDNwInputController) controller).isControllerConnected();
        }
        return result;
    }
/**
 * Returns the state of the given element from the installed controller.
 * @param controllerType NWIC controller type.
 * @param element NWIC input element.
 * @return the input controller element state, or an empty state if no controller is installed.
 */
    public static ElementState getStateOfController(NWIC_Type controllerType, NWIC_Element element)
    {
    	ElementState state;
    	NwInputController controller 	= getInstalledInputController (controllerType);
    	// This never returns null: without an installed controller a fresh default ElementState is
    	// returned.
    	if(controller!=null) state		= controller.getElementState(element);
    	else state						= new ElementState();
    	return state;
    }

    /**
     * Sets the pause variable in the NwController array.
     * Input callbacks will not be called as long as pause is set to true.<br>
     *
     * @param pauseParam true to pause the input callbacks and false to resume.
     */
    public static void setPause(boolean pauseParam) {
        NwicLog.d("Nwic",String.format("NwInputControllerLib: setPause: %b",pauseParam));
        // Only controllers installed at the time of the call are flagged; one added later is not
        // paused by this call.
        for(NwInputController element : nwInputControllers){
        	if(element!=null) element.isInputCallbacksExecutionPaused = pauseParam;
        }
    }

/**
 * Returns boolean value, if the given input element is supported from the given input controller .
 * @param inputControllerType NWIC controller type.
 * @param ElementType NWIC input element.
 * @return acknowledgment to the request.
 */
    public static boolean isSupportedInputController(NWIC_Type inputControllerType,NWIC_Element ElementType){
    	boolean  result = false;
    	NwInputController controller = getInstalledInputController (inputControllerType);
     	// An element is reported unsupported when no controller of that type is installed.
     	if(controller!=null){
    		result =controller.isElementSupported(ElementType);
    	}
    	return result;
    }

    /**
     * Gets the version of the controller library.<p>
     * 
     * @return Libs version.
     */
    public static String getLibVersion()
    {
        return "1.1.6";
    }

    /**
     * Gets the name of the controller from the installed NwInputController instance.
     * 
     *@param controllerType NWIC controller type.
     * @return the controller name, or null if no controller is installed.
     */
    public static  String getInputControllerName(NWIC_Type controllerType)
    {
    	String result = null;
    	NwInputController controller = getInstalledInputController (controllerType);
     	// This is null when no controller of that type is installed.
     	if(controller!=null){
    		result = controller.getInputControllerName();
    	}
    	return result;
    }


    // Adds the controller only if no instance of the same class is installed yet.
    private static boolean addInputController (NwInputController controller){
    	
    	boolean result = Boolean.FALSE;
    	if(controller!=null){
        	
        	int counter = 0;
        	for(NwInputController element : nwInputControllers) {

        		// Duplicates are detected by runtime class name, not by NWIC_Type, so two
        		// instances of the same class can never coexist.
        		String className_element = element.getClass().getName();
        		String className_controller = controller.getClass().getName();
        		
        		if(className_element.equals(className_controller)){
        			counter++;
        		}
        	}
        	// The controller is appended only when no same-class instance was found; null
        	// controllers are never stored.
        	if(counter==0){
        		nwInputControllers.add(controller);
            	result = Boolean.TRUE;
        	}
    	}
    	
    	return result;
    }

/**
 * Search for wireless gamepads. Currently does nothing.
 * @param controllerType NWIC controller type.
 */
public void startWirelessControllersDiscovery(NWIC_Type controllerType){

}

/**
 * Stops the controllers discovery proccess. Currently does nothing.
 * @param controllerType NWIC controller type.
 */
public static void abortWirelessControllersDiscovery(NWIC_Type controllerType){

}

    /***
     * Code executed for every Activity during Activity life cycle onCreate method,
     * stores the activity used when creating controllers.
     */
    public static void onCreate(Activity activity) {
    	
    	// Only the reference is kept. A later call affects only controllers added afterwards,
    	// because existing ones were handed the old activity at construction.
    	mainActivity=activity;
    }

    /***
     * Code executed for every Activity during Activity life cycle onResume method.
     */
    public static void  onResume(){
    	
    	// Controllers are forwarded in install order. No null check is needed since the list never
    	// holds null.
    	for(NwInputController element : nwInputControllers) {
    		element.onResume();
    	}
    }
    /***
     * Code executed for every Activity during Activity life cycle onPause method.
     */
    public static void  onPause(){
    	
    	for(NwInputController element : nwInputControllers) {
    		element.onPause();
    	}
    }
    /***
     * Code executed for every Activity during Activity life cycle onDestroy method.
     */
    public static void  onDestroy(){
    	
    	for(NwInputController element : nwInputControllers) {
    		element.onDestroy();
    	}
    	// The destroyed controllers are dropped, so a recreated activity installs its own.
    	nwInputControllers.clear();
    }

    /**
     * Sets whether dpad MotionEvents should generate key events.
     * @param value enable/disable event generation.
     */
    public static void setDpadGeneratesKeyEventOnMotionEvent(boolean value) {

        dpadGeneratesKeyEventOnMotionEvent = value;
    }
}
