/*
 * Looks up the public IP address and details about it by fetching two pages over HTTP and cutting
 * values out of their HTML. execute starts a background thread that waits for an active network,
 * then requests the first page and takes the IP from it. It then requests the details page for
 * that IP with the same WebConnection and fills the static fields. Results are read through the
 * static getters, and the listener hears onComplete once both pages parse. clean sets every field
 * to N/A.
 */
package com.zenlelor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class WimiInfo {
	/**
	 * Kept statically so the background thread can check the network.
	 */
	private static Context parentContext;
	/**
	 * Null until clean or a lookup sets them.
	 */
	private static String strIp;
	private static String strHostname;
	private static String strIsp;
	private static String strOrganisation;
	private static String strAssignment;
	private static String strCountry;
	private static String strStateRegion;
	private static String strCity;
	private static String strLatitude;
	private static String strLongitude;
	private static WimiListener listener		= null;
	
	/**
	 * Each value is the text between a START marker and the first matching END marker after it; a
	 * marker missing from the page ends the lookup with an exception.
	 */
	private static final String START_CITY				= "City:</th><td>";
	private static final String START_HOSTNAME			= "Hostname:</th><td>";
	private static final String START_COUNTRY			= "Country:</th><td>";
	private static final String START_ASSIGNMENT		= "Assignment:</th><td><a href='/dynamic-static'>";
	private static final String START_ISP				= "ISP:</th><td>";
	private static final String START_ORGANISATION		= "Organization:</th><td>";
	private static final String START_LATITUDE			= "Latitude:</th><td>";
	private static final String START_LONGITUDE			= "Longitude:</th><td>";
	private static final String START_STATE_REGION		= "State/Region:</th><td>";
	private static final String START_IP				= "<input type=\"text\" name=\"LOOKUPADDRESS\" value=\"";
	private static final String END_CITY				= "</td>";
	private static final String END_HOSTNAME			= "</td>";
	private static final String END_COUNTRY				= "<img src=";
	private static final String END_ASSIGNMENT			= "</a></td>";
	private static final String END_ISP					= "</td>";
	private static final String END_ORGANISATION		= "</td>";
	private static final String END_LATITUDE			= "</td>";
	private static final String END_LONGITUDE			= "</td>";
	private static final String END_STATE_REGION		= "</td>";
	private static final String END_IP					= "\"";
	
	public static void clean() {
		strIp					= "N/A";
		strHostname				= "N/A";
		strIsp					= "N/A";
		strOrganisation			= "N/A";
		strAssignment			= "N/A";
		strCountry				= "N/A";
		strStateRegion			= "N/A";
		strCity					= "N/A";
		strLatitude				= "N/A";
		strLongitude			= "N/A";
	}
	
	public static void execute(Context cntx) {
		parentContext = cntx;
		
		new Thread("WIMIThread") {
			@Override
			public void run() {
				try {
					// Checks every 10 seconds, with no limit on the number of tries.
					while (!isNetworkAvailable(parentContext)) {
						try {
							sleep(10 * 1000);
						} catch (Exception ex) { }
					}
					
					WebConnection conn = new WebConnection();
					
					long l = System.currentTimeMillis();
					conn.sendRequest("http://whatismyipaddress.com");
					// Needed before the next sendRequest, which is refused while the connection is
					// busy, and before reading the body.
					conn.waitForServerResponse();
					Log.d("time_test", "time_ip: "+(System.currentTimeMillis()-l));
					strIp = getValueFromServerResponseToken(conn.getResponseBody(), START_IP, END_IP);
					
					l = System.currentTimeMillis();
					conn.sendRequest(String.format("http://whatismyipaddress.com/ip/%s", strIp));
					conn.waitForServerResponse();
					Log.d("time_test", "time_info: "+(System.currentTimeMillis()-l));
					getInfoFromServerResponse(conn.getResponseBody());
					
					// Not reached when parsing throws. The exception is caught and ignored, so
					// fields set before it keep their new values, the rest keep old ones, and the
					// listener is not called.
					if (listener != null) {
						listener.onComplete();
					}
				} catch (Exception ex) { }
			}
		}.start();
	}
	
	public static boolean isNetworkAvailable(Context cntx) {
		ConnectivityManager connMgr = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		
		// Only checks that an active network exists; its connected state is not tested.
		return (netInfo != null ? true : false);
	}
	
	public static void setListener(WimiListener l) {
		listener = l;
	}
	
	/**
	 * Example: for the body "ISP:</th><td>abc</td>" with START_ISP, the start is 0 + 13 = 13 and
	 * the end is 17, so substring(13, 17) is abc. If either marker is missing, an index is -1 and
	 * substring throws StringIndexOutOfBoundsException, which is also the result for an empty
	 * body.
	 */
	private static String getValueFromServerResponseToken(String body, String tokenStart, String tokenEnd) {
		int nStartIndex = body.indexOf(tokenStart);
		if ( nStartIndex != -1 ) {
			nStartIndex += tokenStart.length();
		}
		int nFinalIndex = body.indexOf(tokenEnd, nStartIndex);
		
		return body.substring(nStartIndex, nFinalIndex);
	}
	
	/**
	 * Each field takes the first occurrence of its marker in the page.
	 */
	private static void getInfoFromServerResponse(String body) {
		strHostname			= getValueFromServerResponseToken(body, START_HOSTNAME, END_HOSTNAME);
		strIsp				= getValueFromServerResponseToken(body, START_ISP, END_ISP);
		strOrganisation		= getValueFromServerResponseToken(body, START_ORGANISATION, END_ORGANISATION);
		strAssignment		= getValueFromServerResponseToken(body, START_ASSIGNMENT, END_ASSIGNMENT);
		strCountry			= getValueFromServerResponseToken(body, START_COUNTRY, END_COUNTRY);
		strStateRegion		= getValueFromServerResponseToken(body, START_STATE_REGION, END_STATE_REGION);
		strCity				= getValueFromServerResponseToken(body, START_CITY, END_CITY);
		strLatitude			= getValueFromServerResponseToken(body, START_LATITUDE, END_LATITUDE);
		strLongitude		= getValueFromServerResponseToken(body, START_LONGITUDE, END_LONGITUDE);
	}
	
	/**
	 * The getters return whatever the last lookup or clean left, or null before either.
	 */
	public static String getIp() {
		return strIp;
	}
	
	public static String getHostname() {
		return strHostname;
	}
	
	public static String getIsp() {
		return strIsp;
	}
	
	public static String getOrganization() {
		return strOrganisation;
	}
	
	public static String getAssignment() {
		return strAssignment;
	}
	
	public static String getCountry() {
		return strCountry;
	}

	public static String getStateRegion() {
		return strStateRegion;
	}
	
	public static String getCity() {
		return strCity;
	}
	
	public static String getLatitude() {
		return strLatitude;
	}
	
	public static String getLongitude() {
		return strLongitude;
	}
}
