/*
 * Holds the string codes the TV returns and the problem-type numbers passed to
 * connectionProblemOccured(). It also has static helpers: a reflective check of the Wi-Fi hotspot
 * state, a text write to a fixed file path, and an HTTP fetch that returns the response body as a
 * string.
 */
package com.Welderia.TVCommunicator;

import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Constants and utility functions used to communicate with the TV
 *
 */
public class TVUtil {

	private static final String WRITE_LOCATION = "/sdcard/channel_list.txt";
	public static final String GET_SERVICE_LIST_URL = "http://service.example/mobile/webservice.asmx/GetMobileServiceDetails";
	public static final String LOAD_STATUS_FLASH_APP_RUNNING = "9876543";
	public static final String LOAD_STATUS_SKYPE_RUNNING = "9876544";
	public static final String TV_RETURN_SETURL_OK = "9876549";
	public static final String TV_RETURN_PLAYMEDIA_SUCCESS = "1876549";
	public static final String TV_RETURN_PLAYMEDIA_STARTED = "1876542";
	public static final String TV_RETURN_PLAYMEDIA_FAIL = "1876540";
	public static final String TV_RETURN_SETURL_NOT_IN_PORTAL_MODE = "9876542";
	public static final String TV_RETURN_SETURL_LOAD_ERROR = "9876540";
	public static final String TV_RETURN_GENERIC_ERROR = "-10000";
	public static final String TV_RETURN_INTERNAL_ERROR = "-1000";
	
	public static final String TV_RETURN_RECORD_ERROR = "80003000";
	public static final String TV_RETURN_RECORD_INVALID_PARAMETER = "80003001";
	public static final String TV_RETURN_RECORD_TIME_ERROR = "80003002";
	public static final String TV_RETURN_RECORD_CHANNEL_NOT_EXIST = "80003003";
	public static final String TV_RETURN_ADD_OR_DELETE_RECORD_SUCCES = "80003009";
	public static final String TV_RETURN_RECORD_USB_NO_SPACE = "80003010";
	public static final String TV_RETURN_RECORD_USB_NEEDS_FORMAT = "80003011";
	public static final String TV_RETURN_RECORD_MAX_TIME_EXCEEDED = "80003012";
	public static final String TV_RETURN_RECORD_ALREADY_SET = "80003013";
	public static final String TV_RETURN_RECORD_CANNOT_ADDED = "80003014";
	
	public static final String TV_RETURN_REMINDER_ERROR = "80044000";
	public static final String TV_RETURN_REMINDER_INVALID_PARAMETER = "80044001";
	public static final String TV_RETURN_REMINDER_TIME_ERROR = "80044002";
	public static final String TV_RETURN_REMINDER_CHANNEL_NOT_EXIST = "80044003";
	public static final String TV_RETURN_ADD_OR_DELETE_REMINDER_SUCCES = "80044009";
	public static final String TV_RETURN_REMINDER_MAX_NUMBER_OF_TIMER_REACHED = "80044010";
	
	/**
	 * Passed by TVStatusThread to connectionProblemOccured() when the status socket fails or times
	 * out.
	 */
	public static final int PROBLEM_TYPE_STATUS_SOCKET = 0;
	public static final int PROBLEM_TYPE_TCP_SOCKET = 1;
	
	/**
	 * Check wheter tethering or not
	 * @param wifiManager Wifi manager
	 * @return true if so, false otherwise
	 */
	public static boolean isTetheringEnabled(WifiManager wifiManager){
		// getDeclaredMethods() lists only methods declared on the manager's own runtime class; if
		// invoking isWifiApEnabled fails, the loop goes on to any other method of that name, and
		// false is returned when none succeeds.
		Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
		   for(Method method: wmMethods){
		       if(method.getName().equals("isWifiApEnabled")){
		           try {
					return (Boolean) method.invoke(wifiManager);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
		       }
		   }
		   return false;
	}
	
	public static void writeToFile(String writeData) {
		FileOutputStream fOut = null;
		try 
		{
			File myFile = new File(WRITE_LOCATION);
			// createNewFile() does nothing if the file already exists; the stream then truncates
			// it, so each call replaces the whole content.
			myFile.createNewFile();
			fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter =
					new OutputStreamWriter(fOut);
			// OutputStreamWriter encodes with the platform default charset.
			myOutWriter.append(writeData);

			myOutWriter.close();
			fOut.close();
		} 
		catch (Exception e) 
		{
			// A failure is only printed; the caller is not told.
			System.out.println("Exception occured during write");
		}
		finally
		{
			// Closes the file when the write failed; after a successful close this does nothing.
			try {
				if (fOut != null) fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Retrieve string from URL
	 * @param url Address of the page 
	 * @return String in this address
	 */
	public static String getStringFromURL(String url) {
		try {
			// A malformed url throws here and ends in the null return.
			URL serverAddress = new URL(url);

			//set up out communications stuff
			HttpURLConnection connection = null;

			//Set up the initial connection
			connection = (HttpURLConnection)serverAddress.openConnection();
			connection.setDoOutput(true);
			// Only a read timeout is set; each blocking read gives up after 10000 ms.
			connection.setReadTimeout(10000);

			connection.connect();

			// getInputStream() throws for HTTP error statuses of 400 and above, which also ends in
			// the null return.
			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = rd.readLine()) != null)
			{
				// Every line, the last one included, gets a trailing '\n', whatever line ending
				// the server used.
				sb.append(line + '\n');
			}
			rd.close();
			// Escapes every '&', including existing entities: "&lt;" becomes "&amp;lt;".
			return sb.toString().replace("&", "&amp;");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception, so null means the fetch or the read failed.
		return null;
	}
}
