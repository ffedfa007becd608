/*
 * Keeps a TCP connection open to the selected TV's status port and reads it line by line on its
 * own thread, turning each line into calls on the activity delegates and status listeners it was
 * given. run() connects, reusing a local port saved in shared preferences when one is stored. It
 * announces a new connection or a reconnect through the communicator's single-thread executor,
 * then loops on readLine(): a null line drops the socket so the next pass reconnects, and any
 * exception ends the loop. closeStatusThread() stops the loop from outside, and run() also calls
 * it on exit unless it already ran. setTimeOutToMessage() arms a timeout that only a "status"
 * reply cancels.
 */
package com.Welderia.TVCommunicator;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashSet;

/**    
 * TVStatusThread implements a thread thats constantly reading the socket that is connected to tv  
 */

public class TVStatusThread extends Thread {

	final static String TAG = "TVStatusThread";

	private HashSet<TVCommunicatorActivityDelegate> activityDelegateList;
	private BufferedReader in;
	private TV selectedTV;
	private int localPort;
	private Handler handler;
	private String serverIP;
	private InetAddress serverAddress;
	private SocketAddress socketAddress;
	private String receivedMessage = null;
	private boolean isNetworkErrorOccured = false;		//if the socket connection is gone , this variable set to true
	/**
	 * Set by closeStatusThread() when it closes a live socket, so run() does not call
	 * closeStatusThread() a second time on its way out.
	 */
	private boolean closeStatusThreadCalled = false;
	/**
	 * Key under which the local port of the last connection is stored; 0 means no port is stored.
	 */
	private final String LOCAL_PORT_PREFERENCE_KEY = "localPort";
	/**
	 * Must be set true before start(): with the default false, run() skips the loop and goes
	 * straight to closeStatusThread().
	 */
	public Boolean isThreadRunning = false;
	/**
	 * True only while run() is blocked in readLine() waiting for the TV.
	 */
	public volatile boolean onStatusSocketReceived = false;
	public Socket statusSocket = null;
	public HashSet<TVStatusListener> statusListenerList = null;
	//If a message doesnt return, this Runnable is called after delay
	private Runnable timeOut = new Runnable() {
		
		public void run() {
			if (statusListenerList != null){
				for (TVStatusListener statusListener : statusListenerList) {
					statusListener.statusTimeout();
				}
			}
			Log.d(TAG, "Status Thread time out while receiving message");
		}
	};	

	/**
	 * Constructor
	 * @param selectedTV TV to communicate
	 * @param activityDelegateList Delegate set for this activity
	 * @param statusListenerList Listeners to listen message from TV
	 */
	public TVStatusThread(TV selectedTV, HashSet<TVCommunicatorActivityDelegate> activityDelegateList,
			HashSet<TVStatusListener> statusListenerList) {
		this.selectedTV = selectedTV;
		this.activityDelegateList = activityDelegateList;
		this.statusListenerList = statusListenerList;
		Log.d(TAG, "Created a new task to listen tv status");
	}

	public void addActivityDelegateToList(TVCommunicatorActivityDelegate activityDelegate) {
		if (activityDelegateList == null) {
			activityDelegateList = new HashSet<TVCommunicatorActivityDelegate>();
		}
		activityDelegateList.add(activityDelegate);
		
	}

	@Override
	public void run() {
		// Each pass either reads one line and continues, or reaches the break after the catch
		// blocks, so any exception stops the thread.
		while (isThreadRunning){
		Log.d(TAG, "TV status thread is running");
		serverIP =  selectedTV.getIpAddress();
		int statusPort = selectedTV.getStatusPort();

		try {
			serverAddress = InetAddress.getByName(serverIP);
			// A socket exists only between a successful connect and a null read or a close, so
			// this block runs on the first pass and after each end of stream.
			if(statusSocket == null){
				statusSocket = new Socket();
				// SO_REUSEADDR lets the bind below take a local port that an earlier connection
				// may have left in TIME_WAIT.
				statusSocket.setReuseAddress(true);
				final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(TVCommunicator.getInstance().getContext());

				localPort = preference.getInt(LOCAL_PORT_PREFERENCE_KEY, 0);
				// A stored port of 0 leaves binding to connect(), which picks an ephemeral port.
				if(localPort != 0){
					SocketAddress localAddress = new InetSocketAddress(localPort);
					statusSocket.bind(localAddress);
				}
				socketAddress = new InetSocketAddress(serverAddress, statusPort);
				// Waits at most 5000 ms; a timeout raises SocketTimeoutException, which the
				// handler below reports as a status-socket problem.
				statusSocket.connect(socketAddress, 5000);
				// Stores the port actually used, so later connections bind to it again until
				// closeStatusThread() resets it to 0 after a run without a network error.
				preference.edit().putInt(LOCAL_PORT_PREFERENCE_KEY, statusSocket.getLocalPort()).commit();
				in = new BufferedReader(new InputStreamReader(statusSocket.getInputStream()));
				Log.d(TAG, "connectionEstablished is " + TVCommunicator.getInstance().isConnectionEstablished());   //debug
				if (activityDelegateList != null) {
					// The communicator's flag keeps connectionEstablished() from firing on every
					// reconnect pass; delegates are notified on the executor, not on this thread.
					if (!TVCommunicator.getInstance().isConnectionEstablished()) {
						TVCommunicator.getInstance().setConnectionEstablished(true);
						TVCommunicator.getInstance().getSingleThreadExecutor().execute(new Runnable() {

							public void run() {
								for (TVCommunicatorActivityDelegate activityDelegate : activityDelegateList) {
									activityDelegate.connectionEstablished();//tells about alive connection
								}
							}
						});
					}
				}
				// The reconnected flag is cleared before onReconnect() is queued, so each
				// reconnect is announced once.
				if (TVCommunicator.getInstance().isReconnected()) {
					Log.d(TAG, "Reconnected to TV");
					TVCommunicator.getInstance().setReconnected(false);
					TVCommunicator.getInstance().getSingleThreadExecutor().execute(new Runnable() {

						public void run() {
							for (TVCommunicatorActivityDelegate activityDelegate : activityDelegateList) {
								activityDelegate.onReconnect();
							}
						}
					});
				}
			}
				onStatusSocketReceived = true;
				// readLine() blocks until a full line arrives; null means the TV closed the
				// stream.
				receivedMessage = in.readLine();
				onStatusSocketReceived = false;
				if (receivedMessage != null) {
					try {
							// Exceptions from parsing, such as a line shorter than eight
							// characters reaching substring(0, 8), are dropped here so one bad
							// line does not stop the loop.
							handleReceivedMessage(receivedMessage);
					} catch (Exception e) {

					}
				} else {
					// Dropping the socket makes the next pass of the loop open a new connection.
					statusSocket.close();
					statusSocket = null;
				}
			Log.d(TAG, "receieved message from TV : " + receivedMessage); 	//debug 			
			continue;
		} catch (SocketTimeoutException e) {
			if (activityDelegateList != null) {
				for (TVCommunicatorActivityDelegate activityDelegate : activityDelegateList) {
					activityDelegate.connectionProblemOccured(TVUtil.PROBLEM_TYPE_STATUS_SOCKET);
				}
			}
			isNetworkErrorOccured = true;
			TVCommunicator.getInstance().getTV().setOnline(false);
			e.printStackTrace();
		} catch (SocketException e) {
			// A "Socket closed" message comes from closeStatusThread() closing the socket under
			// readLine(), so delegates are not told of a problem in that case.
			if (!e.getMessage().equalsIgnoreCase("Socket closed")){
				if (activityDelegateList != null) {
					for (TVCommunicatorActivityDelegate activityDelegate : activityDelegateList) {
						activityDelegate.connectionProblemOccured(TVUtil.PROBLEM_TYPE_STATUS_SOCKET);
					}
				}
				TVCommunicator.getInstance().getTV().setOnline(false);
			}
			isNetworkErrorOccured = true;
			e.printStackTrace();
		} catch (Exception e) {
			isNetworkErrorOccured = true;
			e.printStackTrace();
		}
		// any error ends the status loop
		break;
		}
		onStatusSocketReceived = false;
		if (!closeStatusThreadCalled) {
			closeStatusThread();
		}
	Log.d(TAG, "end of tv status thread");
}

	/**
	 * closes the status thread
	 */
	public void closeStatusThread() {
		try {
			Log.d(TAG, "trying to close status thread.");
			if (statusSocket != null) {
				closeStatusThreadCalled = true;
				statusSocket.close();
				Log.d(TAG, "status socket is not null, and closed.");
			}
			// Closing the socket first is what unblocks a pending readLine(); interrupt() and the
			// cleared flag then keep the loop from starting again.
			interrupt();
			isThreadRunning = false;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// After a clean close the stored local port is cleared, so the next connection gets a
		// fresh port; after a network error it is kept and reused.
		if (!isNetworkErrorOccured){
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(TVCommunicator.getInstance().getContext());
			preference.edit().putInt(LOCAL_PORT_PREFERENCE_KEY, 0).commit();
		}
		statusSocket = null;
	Log.d(TAG, "status thread closed succesfully.");
	}

/**
 * Handles messages that came from TV
 * If there is a listener, sends message to listener
 * @param receivedMessage Message to handle
 */
	private void handleReceivedMessage(String receivedMessage) {

		//Take action according to receieved message
		if (receivedMessage.equalsIgnoreCase("is_follow_tv_device_connected")) {

			// Answers the TV over the status socket through the communicator.
			TVCommunicator.getInstance().sendTCPMsgViaStatusSocket("SETFOLLOWTVDEVICESTATUS 1\n", true);
		} else if (receivedMessage.substring(0, 8).equalsIgnoreCase("tv_state")) {

			// Skips the 8-character prefix plus one separator character: "tv_state:ON" gives "ON".
			String tvState = receivedMessage.substring(9);
			// None of the exact messages further down passes the two prefix tests first:
			// "tv_status:0" starts with "tv_statu", not "tv_state", and its characters 1 to 6 are
			// "v_stat".
			selectedTV.TV_STATE = tvState;
		} else if (receivedMessage.substring(1, 7).equalsIgnoreCase("status")) {

			String status = receivedMessage.substring(12, 19);
			String receivedUrl = null;
			if (receivedMessage.length() > 39)
				receivedUrl = receivedMessage.substring(26, 40);
			if (receivedUrl != null && receivedUrl.equalsIgnoreCase("browser://open")) {
				if (statusListenerList != null){
					for (TVStatusListener statusListener : statusListenerList) {
						statusListener.openBrowserStatusHandle(1);
					}
				// OPEN_BROWSER_STATUS is updated only when a listener set exists, here and in the
				// browser branches below.
				selectedTV.OPEN_BROWSER_STATUS = 1;
				}
			} else { 
				if (statusListenerList != null){
					for (TVStatusListener statusListener : statusListenerList) {
						statusListener.openBrowserStatusHandle(0);
					}
				selectedTV.OPEN_BROWSER_STATUS = 0;
				}
			}
			// Cancels the timeout posted with the handler given to setTimeOutToMessage(), if any.
			if (handler != null) handler.removeCallbacks(timeOut);
			if (statusListenerList != null){
				for (TVStatusListener statusListener : statusListenerList) {
					statusListener.statusSuccessReceived(status.trim());//returns the status code fromreceived string
				}
			}
		} else if (receivedMessage.compareTo("keyboard_open_status:1") == 0) {
			if (statusListenerList != null){
				for (TVStatusListener statusListener : statusListenerList) {
					statusListener.statusKeyboard(1);
				}
			}
		} else if (receivedMessage.compareTo("keyboard_open_status:2") == 0) {
			if (statusListenerList != null){
				for (TVStatusListener statusListener : statusListenerList) {
					statusListener.statusKeyboard(2);
				}
			}
		} else if (receivedMessage.compareTo("keyboard_open_status:0") == 0) {
			if (statusListenerList != null){
				for (TVStatusListener statusListener : statusListenerList) {
					// keyboard_open_status:0 is passed on as -1, not 0.
					statusListener.statusKeyboard(-1);
				}
			}
		} else if (receivedMessage.compareTo("tv_status:0") == 0) {
			if (activityDelegateList != null){
				for (TVCommunicatorActivityDelegate activityDelegate : activityDelegateList) {
					activityDelegate.connectionClosed();
				}
			}
			TVCommunicator.getInstance().getTV().setOnline(false);
		} else if (receivedMessage.compareTo("timeshift_started_status:0") == 0) {
			if (activityDelegateList != null){
				for (TVCommunicatorActivityDelegate activityDelegate : activityDelegateList) {
					activityDelegate.followTVStatusHandle(0);
				}
			}
		} else if (receivedMessage.compareTo("open_browser_status:0") == 0) {
			if (statusListenerList != null){
				for (TVStatusListener statusListener : statusListenerList) {
					statusListener.openBrowserStatusHandle(0);
				}
				selectedTV.OPEN_BROWSER_STATUS = 0;
			}

		} else if (receivedMessage.compareTo("open_browser_status:1") == 0) {
			if (statusListenerList != null){
				for (TVStatusListener statusListener : statusListenerList) {
					statusListener.openBrowserStatusHandle(1);
				}
				selectedTV.OPEN_BROWSER_STATUS = 1;
			}
		}
	}


	/**
	 * Sets a runnable , to make a timeout
	 * @param duration Timeout duration in ms
	 * @param handler Handler of the calling activity
	 */
	public void setTimeOutToMessage(int duration, Handler handler) {
		this.handler = handler;
		// Requires a non-null handler; unless a "status" message removes it first, statusTimeout()
		// reaches every listener after duration ms.
		this.handler.postDelayed(timeOut, duration);
	}
	}
