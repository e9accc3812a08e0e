package com.zenlelor.ads;

import java.util.Date;

/**
 * Ad placement with a cooldown in milliseconds and a last launch time in epoch milliseconds; a
 * last launch time of 0 means never launched.
 */
public class Placement {
	//name tag of placement
	private String m_sPlacementName;
	
	//time of the last launch
	private long m_iLastLaunchTime;
	
	//time until next availiable
	private long m_iCooldownTime;
    
    //ad provider name
    private String m_sProvider;
    
    //whether this placement is active
    private boolean m_bActive;
	
	@SuppressWarnings("unused")
	private Placement() {}
	
	public Placement(String placementName, String adProvider, int cooldownTime) {
		// New placements start active and never launched.
		m_bActive = true;
		m_sPlacementName = placementName;
		m_iLastLaunchTime = 0;
		// The int argument is widened to long, so this constructor caps the cooldown at
		// Integer.MAX_VALUE ms, about 24.8 days.
		m_iCooldownTime = (long)cooldownTime;
        m_sProvider = adProvider;
	}
	
	/** Returns the ammount of time to wait before the ad can be shown again.
	 * 
	 * @return long value representing that time in MS
	 */
	public long getCoolDownTimeInMS(){
		return m_iCooldownTime;
	}

	public void setCoolDownTimeMS(long cooldown) {
		m_iCooldownTime = cooldown;
	}

	/** Returns the last time that this ad was launched. 
	 * 
	 * @return The last time this ad was launched.
	 */
	public long getLastLaunchTime(){
		return m_iLastLaunchTime;
	}
	
	/* Called when an interstitial is launched to set the last launch time.
	 * 
	 */
	void onInterstitialLaunch(){
		// Package-private; records the wall-clock launch time in epoch milliseconds.
		m_iLastLaunchTime = new Date().getTime();
	}

	/**
	 * Package-private; lets the library restore a previously stored launch time.
	 */
	void setLastLaunchedTime(long nLastLaunchedTime){
		m_iLastLaunchTime = nLastLaunchedTime;
	}
	
	/* gets the name of this placement
	 * 
	 */
	public String getPlacementName() {
		return m_sPlacementName;
	}
    
	/* gets the connected provider
	 * 
	 */
	public String getProvider() {
		return m_sProvider;
	}
	
	/* sets the connected provider
	 * 
	 */
	public void setProvider(String provider) {
		m_sProvider = provider;
	}
	
	/* gets if this placement is active
	 * 
	 */
	public boolean isActive() {
		return m_bActive;
	}
	
	/* sets if this placement is active
	 * 
	 */
	public void setActive(boolean isActive) {
		m_bActive = isActive;
	}
	
}
