/*
 * Makes blocking HTTP GET requests through one shared instance and returns the response body as a
 * string, or null on a malformed URL or an I/O error. getInstance creates the instance lazily.
 * makeHttpRequest is synchronized, so callers run one request at a time, and the shared
 * m_connection field relies on that.
 */
package com.zenlelor.ads.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//URL.OPENCONNECTION HTTP Client
public class AdManagerHttpClient {
   static String API_CALL_GET_DATA;
   
   private static AdManagerHttpClient sharedInstance;
   
   /**
    * Milliseconds, used for both the connect and the read timeout.
    */
   final static int CONNECTION_TIMEOUT = 20000;
   
   HttpURLConnection m_connection = null; //url connection object
   
   public static synchronized AdManagerHttpClient getInstance() {
      if (sharedInstance == null) sharedInstance = new AdManagerHttpClient();
      return sharedInstance;
   }
   
   private AdManagerHttpClient() {}
   
   //make http call
   public synchronized String makeHttpRequest(String url) {
      BufferedReader bufferReader = null;
      try {
         //creating connection
         URL requestURL = new URL(url);
         m_connection   = (HttpURLConnection) requestURL.openConnection();
         
         //set url connetion properties
         m_connection.setUseCaches(false);
         m_connection.setConnectTimeout(CONNECTION_TIMEOUT);
         m_connection.setRequestProperty("connection", "close");
         m_connection.setReadTimeout(CONNECTION_TIMEOUT);
         m_connection.setRequestMethod("GET");
         m_connection.setDoOutput(false);
         
         //connectin server and get answer
         bufferReader = new BufferedReader(new InputStreamReader(m_connection.getInputStream()));
         
         //read response body
         StringBuilder builder = new StringBuilder();
         String aux;
         // readLine strips line endings and nothing is appended between lines, so a body "a\nb"
         // comes back as "ab".
         while ((aux = bufferReader.readLine()) != null) {
            builder.append(aux);
         }
         return builder.toString();
      } catch (MalformedURLException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         // The finally block also runs after the return in the try block, so the connection is
         // disconnected and the reader closed on success too.
         if(m_connection != null) {
            m_connection.disconnect();
         }         
         if (bufferReader != null) {
            try {
               bufferReader.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
      
      return null;
   }
}
