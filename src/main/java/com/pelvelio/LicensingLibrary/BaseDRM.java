/*
 * Holds the licensing activity set in onCreate and turns results into calls on it; subclasses
 * override onCreate and the empty handleNoLicense, forceExit and displayResult hooks.
 */
package com.pelvelio.LicensingLibrary;

import android.util.Log;

public class BaseDRM 
{
	DRMLicensing licAct = null;
	
	public void onCreate(DRMLicensing act)
	{
		licAct = act;
	}
	
    public void sendAllow(int res) 
    {
    	// Results 0 and 1 allow and -1 denies; any other value only logs an analytics event,
    	// neither allowing nor denying.
    	if (res == 0 || res == 1)
    	{
    		licAct.allowApp();
    	}
    	else if (res == -1)
    	{
            licAct.dontAllowApp();
    	}
    	else
    	{
    		DRMLicensing.flurryHelper(String.valueOf(DRMLicensing.DRM_VALIDATION_EVENT) + DRMLicensing.DRM_MM, 
    										DRMLicensing.DRM_STR, DRMLicensing.DRM_RES_MM);
    	}    		
    }
    
    public void sendDontAllow() 
    {
    	licAct.dontAllowApp();    	
    }
    
    public void sendError(String error)
    {
    	licAct.error(error);
    }
    
    public void sendNoConnection() 
    {
    	licAct.noConnection();
    }

	public void displayResult(String reason)
	{
		
	}
	
	public void handleNoLicense()
	{
	
	}

    public void forceExit()
    {
        
    }

	public static void DPRINT(String str) {Log.d("DEBUG", str);}
}
