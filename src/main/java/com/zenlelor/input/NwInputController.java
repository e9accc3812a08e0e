/*
 * Base class holding the delegate, the pause flag and the element-to-key-code map that controller
 * back ends share. Subclasses fill the map and override the polling and lifecycle methods, whose
 * defaults report nothing supported and do nothing.
 */
package com.zenlelor.input;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class NwInputController
{	
	protected NwInputControllerDelegate nwInputControllerDelegate=null;
	/**
	 * Checked by subclasses before button and axis callbacks; pause toggles are sent without
	 * checking it.
	 */
	protected boolean isInputCallbacksExecutionPaused;
	protected NWIC_Type nwControllerType;
	
	//key value pair for platform hardware button id and NWIC_Element Id
	protected HashMap <NWIC_Element,Integer> hardwareToNwicMapping=null;
	
	public NwInputController(NWIC_Type controllerType, NwInputControllerDelegate delegate)
	{
		nwInputControllerDelegate =delegate;
		nwControllerType = controllerType;
	}
	
	public void setNwInputControllerDelegate(NwInputControllerDelegate delegate)
	{
		nwInputControllerDelegate = delegate;
	}
	
	public NwInputControllerDelegate getDelegate()
	{
		return nwInputControllerDelegate;
	}

	public HashMap<NWIC_Element,?> getHardwareToNwicMapping()
	{
		return hardwareToNwicMapping;
	}
	
	/**
	 * Linear search by value, so if two elements share a key code, the first match in map
	 * iteration order wins; codes that are not mapped return NWIC_ILLEGAL.
	 */
	public NWIC_Element getNwicMappingForHardwareButton(int hardwareId)
	{
		Iterator<Map.Entry<NWIC_Element, Integer>> entries = hardwareToNwicMapping.entrySet().iterator();
		while (entries.hasNext()) 
		{
		    Map.Entry<NWIC_Element, Integer> entry = entries.next();
		    if(hardwareId == entry.getValue())
		    	return entry.getKey();
		}
		return NWIC_Element.NWIC_ILLEGAL;
	}
	

	public boolean isElementSupported(NWIC_Element element)
	{
		return false;
	}
	
	/**
	 * The default returns a fresh ElementState with no element set.
	 */
	public ElementState getElementState(NWIC_Element element)
	{
		ElementState state = new ElementState();
		return state;
	}
	
	public void onResume()
	{}
	
	public void onPause()
	{}
	
	public void onDestroy()
	{}
	
	public String getInputControllerName()
	{
		return null;
	}
	
	int getIdOfHwButtonName(String name)
	{
		return -1;
	}
}
