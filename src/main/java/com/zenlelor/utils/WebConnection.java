/*
 * Runs HTTP requests one at a time on its own daemon thread, as a small state machine. A caller
 * picks a mode with sendRequest, downloadFile, uploadFile or uploadData. Each of these stores the
 * URL, form pairs and mode flags, then moves the status from idle to starting. run then polls
 * every 100 ms and calls one step per status: build the entity, set up a GET or POST, execute and
 * read, check the HTTP status, then reset to idle. Results stay in fields read through
 * getResponseBody, getResponseHeaders, getError and getLastCRC, and the listener receives download
 * chunks and errors. The listener and the parsed response headers are static, so every instance
 * shares them.
 */
package com.zenlelor.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class WebConnection extends Thread {
	/**
	 * run advances a successful step with (status + 1) % _KILLED_CONNECTION, so these values must
	 * stay in step order: from _CHECK_SERVER_ERROR, (4 + 1) % 6 gives 5, the reset, which returns
	 * to _IDLE_CONNECTION, 0.
	 */
	public static final int _IDLE_CONNECTION			= 0;
	/**
	 * Only the initial field value; init sets idle before the constructor returns.
	 */
	public static final int _NOT_STARTED				= -1;
	public static final int _STARTING					= 1;
	public static final int _OPENING_CONNECTION			= 2;
	public static final int _RECEIVING_RESPONSE			= 3;
	public static final int _CHECK_SERVER_ERROR			= 4;
	public static final int _RESET_CONNECTION			= 5;
	public static final int _KILLED_CONNECTION			= 6;
	
	private static final int CONNECTION_TIMEOUT			= 60 * 1000; 	// 60 seconds timeout
	
	/**
	 * Static, so thread names count up across all instances: WebConnection-0, WebConnection-1, and
	 * so on.
	 */
	private static int nConnectionThreadCounter			= 0;
	/**
	 * Static: setting it on one instance, or clearing it through stopConnection, affects every
	 * instance.
	 */
	private static WebConnectionListener connectionListener	= null;
	/**
	 * Volatile because cancelConnection is called from another thread; it is checked at the top of
	 * each run pass and after each download read.
	 */
	private volatile boolean bCancelConnection		= false;
	
	/**
	 * Mode flags. The download and upload methods set at most one of them, and with none set the
	 * request is a plain GET or form POST. resetConnection clears them, so each request must
	 * choose its mode again.
	 */
	private boolean bUploadFile						= false;
	private boolean bDownloadFile					= false;
	private boolean bDownloadStream                 = false;
	private String strServerURL						= "";
	private String strResponseBody					= "";
	/**
	 * Static, and replaced only by plain requests whose response has an entity, so it can hold
	 * headers from another instance's request.
	 */
	private static HashMap<String, List<String>> responseHeaders;
	
	private HttpParams httpParams					= null;
	private DefaultHttpClient httpClient			= null;
	private HttpResponse httpResponse				= null;
	private HttpPost httpPost						= null;
	private HttpGet httpGet							= null;
	private List<NameValuePair> nameValuePairs		= null;
	private UrlEncodedFormEntity httpEntity			= null;
	private InputStreamBody uploadStreamBody		= null;
	private MultipartEntity mpUploadEntity			= null;
	private OutputStream downloadStream				= null;
	/**
	 * Passed unchanged to onDownloadedData; it is -1 when the two-argument downloadFile is used.
	 */
	private int nTotalDownloadSize					= 0;
	
	/**
	 * Volatile because the caller's thread reads it in sendRequest and waitForServerResponse while
	 * run changes it.
	 */
	private volatile int nStatus					= _NOT_STARTED;
	/**
	 * Reset to NO_ERROR only when the next request starts, so after a request ends it still tells
	 * whether that request failed.
	 */
	private int nError								= WebError.NO_ERROR;
	private String strError							= WebError.NO_ERROR_TEXT;
	private boolean isEncryptionEnable           	= false;
	/**
	 * Extra headers applied to every later request until removed; resetConnection does not clear
	 * them.
	 */
	private List<Header>	httpHeaderList			= null;
	private CRC32  lastDownloadCRC					= null;
	
	/**
	 * Form keys and values of the pending request, turned into name-value pairs when the request
	 * starts.
	 */
	private String[] m_keys;
	private String[] m_values;
	
	public WebConnection() {
		init();
	}

	public static Cookie createBasicClientCookie(
			final String domain,
			final String name,
			final String value,
			final String path,
			final Date   expiration
	) {
		BasicClientCookie	cookie;

		cookie = new BasicClientCookie(name, value);
		cookie.setPath(path);
		cookie.setDomain(domain);
		if ( expiration != null ) {
			cookie.setExpiryDate(expiration);
		}

		return cookie;
	}
	
	/**
	 * Matches the name case-insensitively and returns the first match, or null.
	 */
	public Cookie getCookie(String cookiename) {
		List<Cookie> cookies = getCookies();
		for(Cookie cookie : cookies) {
			if ( cookie.getName().equalsIgnoreCase(cookiename) ) {
				return cookie;
			}
		}
		return null;
	}

	/**
	 * startingConnection clears this store before each non-upload request, so the cookies come
	 * from the latest such response.
	 */
	public List<Cookie> getCookies() {
		return httpClient.getCookieStore().getCookies();
	}
	
	/**
	 * Replaces the first header with the same name, compared case-sensitively, and appends the new
	 * one; when none matches, remove(null) leaves the list as it is.
	 */
	public void addHeader(String header, String value) {
		Header headerToDelete = null;
		for(Header h : httpHeaderList) {
			if (h.getName().equals(header)) {
				headerToDelete = h;
				break;
			}
		}
		httpHeaderList.remove(headerToDelete);
		httpHeaderList.add(new BasicHeader(header, value));
	}

	/**
	 * Appends without replacing, so the same name can be sent more than once.
	 */
	public void addHeader(Header header) {
		httpHeaderList.add(header);
	}

	public void removeAllHeaders() {
		httpHeaderList.clear();
	}
	
	/**
	 * CRC-32 of all bytes read in the latest file or stream download; reset when such a download
	 * is started.
	 */
	public long getLastCRC() {
		return lastDownloadCRC.getValue();
	}

    /**
     * Only sets a flag: the run loop resets the connection on its next pass, and a download loop
     * stops after its current read.
     */
    public void cancelConnection() {
		bCancelConnection = true;
	}
    
	public boolean sendRequest(String serverURL) {
        Log.d("web_conn", "[GET] sending url=" + serverURL);
        return sendRequest(serverURL, null, null);
	}
	
	/**
	 * Returns false unless the status is idle. The status is set to starting before returning, so
	 * a waitForServerResponse right after it cannot see idle too early. Keys and values become a
	 * form body only when keys are non-empty and both arrays have the same length.
	 */
	public boolean sendRequest(String serverURL, String[] keys, String[] values) {
		boolean bStarted = false;
		
		if (nStatus != _IDLE_CONNECTION) {
			Log.i("web_conn", "A connection is already in use. Please instantiate another WebConnection or wait until it finishes.");
		} else {
			bCancelConnection = false;
			strServerURL = serverURL;
			Log.d("web_conn", "Connecting to: "+strServerURL);
            m_keys = keys;
            m_values = values;
			setStatus(_STARTING);
			
			// The thread is started on the first request only and then serves later ones from its
			// loop.
			if (!isAlive()) {
				setName("WebConnection-" + nConnectionThreadCounter++);
				setDaemon(true);
				start();
			}
			
			bStarted = true;
		}
		
		return bStarted;
	}
	
    public boolean downloadFile(String urlToDownload, OutputStream destinationStream) {
    	return downloadFile(urlToDownload, destinationStream, -1);
    }
    
    /**
     * Bytes go to destinationStream, which is closed when the request ends; totalDownloadsize is
     * only passed on to the listener.
     */
    public boolean downloadFile(String urlToDownload, OutputStream destinationStream, int totalDownloadsize) {
    	boolean bStarted = false;
		
		// A running request keeps its settings; sendRequest would refuse this one anyway.
		if (destinationStream != null && nStatus == _IDLE_CONNECTION) {
			if (nameValuePairs != null) {
				nameValuePairs.clear();
			}
	    	
			bCancelConnection = false;
			
			bUploadFile = false;
			bDownloadFile = true;
            bDownloadStream = false;
			
			downloadStream = destinationStream;
			nTotalDownloadSize = totalDownloadsize;
			lastDownloadCRC.reset();
			bStarted = sendRequest(urlToDownload);
		}
    	
    	return bStarted;
    }
    
    /**
     * Stream mode: the bytes reach only the listener's onDownloadedData and the CRC, and nothing
     * is written.
     */
    public boolean downloadFile(String urlToDownload, int totalDownloadsize) {
        boolean bStarted = false;

        if (nStatus != _IDLE_CONNECTION) {
            return bStarted;
        }

        if (nameValuePairs != null) {
            nameValuePairs.clear();
        }

        bCancelConnection = false;

        bUploadFile = false;
        bDownloadFile = false;
        bDownloadStream = true;

        nTotalDownloadSize = totalDownloadsize;
        lastDownloadCRC.reset();
        bStarted = sendRequest(urlToDownload);

        return bStarted;
    }
    
    /**
     * Shared by both upload methods; the body is sent as a multipart POST under the part name
     * file.
     */
    private boolean uploadCommon(String urlDestination, InputStreamBody sourceStreamBody) {
    	boolean bStarted = false;
		
		if (nStatus != _IDLE_CONNECTION) {
			return bStarted;
		}

		if (nameValuePairs != null) {
			nameValuePairs.clear();
		}
    	
		bCancelConnection = false;
		
		bUploadFile = true;
		bDownloadFile = false;
        bDownloadStream = false;

		uploadStreamBody = sourceStreamBody;
		bStarted = sendRequest(urlDestination);
		
    	return bStarted;
    }

    public boolean uploadData(String urlDestination, byte[] sourceData, String saveFile) {
    	boolean bStarted = false;
		
		if (sourceData != null && saveFile != null) {
			// The byte array is wrapped in a stream, and saveFile becomes the file name of the
			// part.
			bStarted = uploadCommon(urlDestination, new InputStreamBody(new ByteArrayInputStream(sourceData), saveFile));
		}
    	
    	return bStarted;
    }
    
    public boolean uploadFile(String urlDestination, InputStream sourceStream, String saveFile) {
    	boolean bStarted = false;
		
		if (sourceStream != null && saveFile != null) {
			bStarted = uploadCommon(urlDestination, new InputStreamBody(sourceStream, saveFile));
		}
    	
    	return bStarted;
    }
    
	public int getStatus() {
		return nStatus;
	}
	
	protected void setStatus(int newStatus) {
		nStatus = newStatus;
	}
	
	public int getError() {
		return nError;
	}

	/**
	 * Combines the step's fixed text with the stored detail, for example the SERVER_RESPONSE text,
	 * then " Message: ", then the response status line. UNDEFINED_ERROR, 0, falls to the default
	 * branch.
	 */
	public String getErrorMessage() {
		String strErrorMessage = WebError.NO_ERROR_TEXT;
		
		switch(nError) {
			case WebError.NO_ERROR:
				strErrorMessage = WebError.NO_ERROR_TEXT;
				break;
				
			case WebError.STARTING_CONNECTION:
				strErrorMessage = WebError.STARTING_CONNECTION_TEXT + " Message: " + strError;
				break;			
			case WebError.OPENING_CONNECTION:
				strErrorMessage = WebError.OPENING_CONNECTION_TEXT + " Message: " + strError;
				break;
				
			case WebError.RECEIVING_RESPONSE:
				strErrorMessage = WebError.RECEIVING_RESPONSE_TEXT + " Message: " + strError;
				break;
				
			case WebError.SERVER_RESPONSE:
				strErrorMessage = WebError.SERVER_RESPONSE_TEXT + " Message: " + strError;
				break;
				
			default:
				strErrorMessage = WebError.UNDEFINED_ERROR_TEXT + " Message: " + strError;
				break;
		}
		
		return strErrorMessage;
	}

	public String getResponseBody() {
		return strResponseBody;
	}
	
	/**
	 * Clears only the body; headers, cookies and the error stay.
	 */
	public void clearData() {
		strResponseBody = "";
	}
	
	public Map<String, List<String>> getResponseHeaders() {
		return responseHeaders;
	}
	
	@Override
	public void run() {
		// Each pass honours a cancel, sleeps 100 ms and runs the step for the current status, then
		// either advances or reports and resets.
		while (nStatus != _KILLED_CONNECTION) {
			if (bCancelConnection) {
				resetConnection();
			}
			
			try { sleep(100); } catch (Exception ex) { }
			
			switch(nStatus) {
				case _IDLE_CONNECTION:
					continue;
					
				case _STARTING:
					startingConnection();
					break;
							
				case _OPENING_CONNECTION:
					openingConnection();
					break;
					
				case _RECEIVING_RESPONSE:
					receiveResponse();
					break;
					
				case _CHECK_SERVER_ERROR:
					checkServerErrors();
					break;
				
				case _RESET_CONNECTION:
					resetConnection();
					continue;
					
				case _KILLED_CONNECTION:
					continue;
			}
			
			if (nError == WebError.NO_ERROR && nStatus != _KILLED_CONNECTION) {
				// Example: a plain GET goes 1 starting, 2 opening, 3 receiving, 4 checking, then
				// (4 + 1) % 6 = 5, whose reset sets idle.
				setStatus((nStatus + 1) % _KILLED_CONNECTION);
			} else if (nStatus != _KILLED_CONNECTION) {
				// onError receives the status in which the step failed, before the reset to idle.
				// A step that ends after stopConnection leaves the status killed.
				if (connectionListener != null) {
					connectionListener.onError(nStatus);
				}
				
				resetConnection();
			}
		}
		
		// Releases the pooled connections once the loop ends after stopConnection.
		httpClient.getConnectionManager().shutdown();
	}
	
	/**
	 * Called from another thread; the loop finishes any step in progress, then exits and shuts the
	 * client down. It also clears the static listener for every instance.
	 */
	public void stopConnection() {
		resetConnection();
		
		connectionListener	= null;
		
		setStatus(_KILLED_CONNECTION);
	}
	
	public boolean isEncrypted() {
		return isEncryptionEnable;
	}
	
	/**
	 * Blocks the caller, polling every 250 ms until the worker returns to idle; interruptions are
	 * printed and ignored.
	 */
	public void waitForServerResponse() {
		while (getStatus()!= _IDLE_CONNECTION) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private void init() {
		downloadStream		= null;
		bCancelConnection	= false;
		bUploadFile			= false;
		bDownloadFile		= false;
        bDownloadStream     = false;
		strServerURL		= "";
		
		// Set HTTP parameters
	    httpParams = new BasicHttpParams();
	    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(httpParams, "utf-8");
	    // Sends a request body without first waiting for a 100-continue reply.
	    httpParams.setBooleanParameter("http.protocol.expect-continue", false);
	    // 60 s applies both to connecting and to each socket read.
	    HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setTcpNoDelay(httpParams, true);

	    // Registers schemes for both HTTP and HTTPS
	    SchemeRegistry registry = new SchemeRegistry();
	    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();        
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        registry.register(new Scheme("https", sslSocketFactory, 443));
        
	    // A pooled manager built from the same parameters and schemes; run shuts it down when its
	    // loop ends.
	    ThreadSafeClientConnManager threadSafeConnectionManager = new ThreadSafeClientConnManager(httpParams, registry);
	    httpClient = new DefaultHttpClient(threadSafeConnectionManager, httpParams);
	    lastDownloadCRC		= new CRC32();
	    httpPost			= new HttpPost();
	    httpGet				= new HttpGet();
		nameValuePairs		= new ArrayList<NameValuePair>();
		httpHeaderList		= new ArrayList<Header>();
		httpEntity			= null;
	    
		// Makes the instance ready for sendRequest, which accepts only the idle status.
		setStatus(_IDLE_CONNECTION);
	}
	
	private void resetConnection() {
		// Closed here too, so a download that failed or was stopped does not leave it open.
		if (downloadStream != null) {
			try {
				downloadStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		downloadStream		= null;
		bCancelConnection	= false;
		bUploadFile			= false;
		bDownloadFile		= false;
        bDownloadStream     = false;

        strServerURL		= "";
		
		// Fresh request objects are needed because openingConnection adds headers to them, and
		// reusing them would repeat each header on every request.
		httpPost			= new HttpPost();
		httpGet				= new HttpGet();
		// Cleared so this request's pairs are not sent with the next one.
		nameValuePairs.clear();
        httpEntity          = null;
        m_keys              = null;
        m_values            = null;

        setStatus(_IDLE_CONNECTION);
	}

    private void constructServerURL() {
        // Builds the form pairs, not the URL. Example: keys {a, b} with values {1, 2} give two
        // pairs and a form POST, while null or empty keys, or arrays of lengths 2 and 1, give none
        // and a GET.
        if (m_keys == null || m_keys.length == 0 || (m_keys.length != m_values.length)) {
            return;
        }
        for (int i = 0; i < m_keys.length; i++) {
            nameValuePairs.add(new BasicNameValuePair(m_keys[i], m_values[i]));
        }
    }

    private void startingConnection() {
		// Cleared here so a previous request's error cannot stop this one.
		nError = WebError.NO_ERROR;
		strResponseBody = "";

        constructServerURL();
										
		try {
			if (bUploadFile) {
				mpUploadEntity = new MultipartEntity();
				mpUploadEntity.addPart("file", uploadStreamBody);
			} else {
                // Cookies are dropped before each non-upload request.
                httpClient.getCookieStore().clear();
				if (nameValuePairs != null && nameValuePairs.size() != 0) {
					// This can throw UnsupportedEncodingException, which sets the
					// STARTING_CONNECTION error and makes run report and reset.
					httpEntity = new UrlEncodedFormEntity(nameValuePairs);
				}
			}
		} catch (UnsupportedEncodingException ex) {
			nError = WebError.STARTING_CONNECTION;
			strError = ex.getMessage();
			
			ex.printStackTrace();
		}
	}
	
	/**
	 * Chooses the method: uploads are a multipart POST, requests with form pairs a form POST, and
	 * everything else, downloads included, a GET. A malformed URL sets the OPENING_CONNECTION
	 * error.
	 */
	private void openingConnection() {
		try {
			if (bUploadFile) {
				httpPost.setURI(new URI(strServerURL));
				httpPost.setEntity(mpUploadEntity);
				for(Header h : httpHeaderList) {
					httpPost.addHeader(h);
				}
			} else {
				if (nameValuePairs.size() == 0) {
					httpGet.setURI(new URI(strServerURL));
					for(Header h : httpHeaderList) {
						httpGet.addHeader(h);
					}
				} else {
					httpPost.setURI(new URI(strServerURL));
					httpPost.setEntity(httpEntity);
					for(Header h : httpHeaderList) {
						httpPost.addHeader(h);
					}
				}
			}
		} catch (URISyntaxException ex) {
			nError = WebError.OPENING_CONNECTION;
			strError = ex.getMessage();
			
			ex.printStackTrace();
		}
	}
	
	/**
	 * Executes the request prepared earlier and reads the result by mode. Any exception becomes
	 * RECEIVING_RESPONSE with the exception text, after which run reports and resets.
	 */
	private void receiveResponse() {
		try {
			if (bUploadFile) {
				httpResponse = httpClient.execute(httpPost);
				HttpEntity he = httpResponse.getEntity();
				
				// Upload replies are printed, not kept in strResponseBody.
				System.out.println("Upload status line: " + httpResponse.getStatusLine());
				if (he != null) {
					System.out.println("HttpEntity msg: " + EntityUtils.toString(he));
					he.consumeContent();
				}
			} else if (bDownloadFile) {
				httpResponse = httpClient.execute(httpGet);
				HttpEntity he = httpResponse.getEntity();
				
				if (he != null) {			
					InputStream is = he.getContent();
					byte[] buffer = new byte[1024];
					int byteCount;

					// Reads up to 1024 bytes at a time. The cancel flag is tested after each read,
					// so a cancel drops the chunk just read and ends the copy.
					while ((byteCount = is.read(buffer)) != -1 && !bCancelConnection) {
						lastDownloadCRC.update(buffer, 0, byteCount);
						downloadStream.write(buffer, 0, byteCount);
						
						if (connectionListener != null) {
							connectionListener.onDownloadedData(this, buffer, byteCount, nTotalDownloadSize);
						}
					}
					
					// Closes the caller's stream on success; resetConnection closes it after a
					// failure or cancel.
					downloadStream.close();
					he.consumeContent();
				}
			}
            else if (bDownloadStream) {
                httpResponse = httpClient.execute(httpGet);
                HttpEntity he = httpResponse.getEntity();

                if (he != null) {
                    InputStream is = he.getContent();
                    byte[] buffer = new byte[1024];
                    int byteCount;

                    while ((byteCount = is.read(buffer)) != -1 && !bCancelConnection) {
                        lastDownloadCRC.update(buffer, 0, byteCount);

                        if (connectionListener != null) {
                            connectionListener.onDownloadedData(this, buffer, byteCount, nTotalDownloadSize);
                        }
                    }

                    he.consumeContent();
                }
            }
            else {
				if (nameValuePairs.size() == 0) {
					httpResponse = httpClient.execute(httpGet);
				} else {
					httpResponse = httpClient.execute(httpPost);
				}

				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					// The body is read fully into memory. The headers are grouped by lower-cased
					// name: for example, two Set-Cookie headers give the key set-cookie with both
					// values in order.
					strResponseBody = EntityUtils.toString(httpEntity);
					Header[] headers =  httpResponse.getAllHeaders();
					responseHeaders = new HashMap<String, List<String>>();
					for(int i = 0; i < headers.length; i++) {
						if(responseHeaders.containsKey(headers[i].getName().toLowerCase())){
							responseHeaders.get(headers[i].getName().toLowerCase()).add(headers[i].getValue());
						} else {
							List<String> l = new ArrayList<String>();
							l.add(headers[i].getValue());
							responseHeaders.put(headers[i].getName().toLowerCase(), l);
						}
					}
					
					httpEntity.consumeContent();
				}
			}
			Log.d("web_conn", "Received response body:\n"+strResponseBody);
			Log.d("web_conn", "Received headers:\n"+responseHeaders);
		} catch (ClientProtocolException ex) {
			nError = WebError.RECEIVING_RESPONSE;
			strError = ex.toString();
			
			ex.printStackTrace();
		} catch (IOException ex) {
			nError = WebError.RECEIVING_RESPONSE;
			strError = ex.toString();
			
			ex.printStackTrace();
		} catch (Exception ex) {
			nError = WebError.RECEIVING_RESPONSE;
			strError = ex.toString();
			
			ex.printStackTrace();
		}
	}
	
	private void checkServerErrors() {
		// A status of 400 or more counts as an error. Downloads have already been written by this
		// point, so an error page's bytes are in the destination stream and the CRC.
		if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
			nError = WebError.SERVER_RESPONSE;
			strError = httpResponse.getStatusLine().toString();
		}
	}
	
	/**
	 * Stored in a static field, so the listener is shared by every instance.
	 */
	public void setWebConnectionListener(WebConnectionListener listener) {
		connectionListener = listener;
	}
	
	/**
	 * True from the stream download call until the reset that ends it.
	 */
	public boolean isStreamDownload() {
        return bDownloadStream;
    }
}
