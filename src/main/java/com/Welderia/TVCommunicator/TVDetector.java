/*
 * Finds TVs on the local network over UDP: the AsyncTask's background thread broadcasts a text
 * query to port 4950 on a Timer and listens on the same socket for replies. Each reply from a new
 * sender becomes a TV, which is published to the delegate on the UI thread. The timer thread and
 * the listener share clientSocket, counter and sendPacket. Closing the socket is what ends the
 * listening loop, whether the timer runs out of ticks or stopTVSearch is called. Cancellation then
 * stops the timer and reports the stop to the delegate.
 */
package com.Welderia.TVCommunicator;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TVDetector extends AsyncTask<Void, TV, Void> {

	static final String TAG = "TVDetector";
	static final int SERVICE_PORT = 4950;
	private int tickCount = 8;
	// Detection Intervals
	private int intervalDuration = 3000; // ms
	/**
	 * With the defaults this is (8 - 1) * 3000 = 21000 ms; the second constructor recomputes it
	 * from its own arguments.
	 */
	int TIME_OUT_LIMIT = (tickCount - 1) * intervalDuration; // ms

	private DatagramPacket sendPacket;
	private InetAddress broadcastAddress;
	private DatagramSocket clientSocket;
	private ArrayList<TV> tvList;
	private BroadcastTask broadcastTask;
	private Timer broadcastTaskTimer;

	/**
	 * Passed to the delegate on stop; stopTVSearch sets it before cancelling, so onCancelled sees
	 * the caller's choice.
	 */
	private boolean notifyUser = true;

	/**
	 * Counts timer ticks: zero marks the first broadcast, and the tick that finds it at tickCount
	 * ends detection.
	 */
	private int counter = 0;
	private Context context;
	/**
	 * Source of TV ids, so the first TV found gets id 1.
	 */
	private int numberOfTVs = 0;
	public TVCommunicatorSearchActivityDelegate searchActivityDelegate;

	public TVDetector(
			TVCommunicatorSearchActivityDelegate searchActivityDelegate,
			Context context) {
		clientSocket = null;
		this.searchActivityDelegate = searchActivityDelegate;
		this.context = context;
		Log.d(TAG, "Created a new task to tv detection.");
	}

	public TVDetector(
			TVCommunicatorSearchActivityDelegate searchActivityDelegate,
			Context context, int tickCount, int intervalDuration) {
		this(searchActivityDelegate, context);
		this.intervalDuration = intervalDuration;
		this.tickCount = tickCount;
		TIME_OUT_LIMIT = (tickCount - 1) * intervalDuration;
		Log.d(TAG, "TV detection time out : " + TIME_OUT_LIMIT);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		handleOnCancelled();
	}

	private synchronized void handleOnCancelled() {
		Log.d(TAG, "trying to stop tv detection");
		// Any of these may still be null if cancellation comes before doInBackground sets them up.
		// The NullPointerException is caught so the finally block still reports the stop. Closing
		// the socket first makes a blocked receive() throw and end startListening.
		try {
			clientSocket.close();
			broadcastTask.cancel();
			broadcastTaskTimer.cancel();
		} catch (NullPointerException e) {
			Log.d(TAG,
					"Either clientSocket, broadcastTask or broadcastTaskTimer could not be cancelled.\n"
							+ e);
		} finally {
			Log.d(TAG,
					"Stop action performed by "
							+ searchActivityDelegate.getClass().getName());
			searchActivityDelegate.onTvDetectionStopped(notifyUser);
		}
	}

	@Override
	protected void onProgressUpdate(TV... item) {
		super.onProgressUpdate(item);
		// publishProgress is called with one TV at a time, so only item[0] carries data.
		searchActivityDelegate.updateTVList(item[0]);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		tvList = new ArrayList<TV>();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		if (!isCancelled()) {
			Log.d(TAG, "Background operations start");
			try {
				clientSocket = new DatagramSocket();
			} catch (SocketException e2) {
				e2.printStackTrace();
			}
			// getIpAddress may return null, and getBroadcast then returns null; BroadcastTask
			// checks this before sending.
			broadcastAddress = getBroadcast(getIpAddress());
			System.out.println("IP = " + broadcastAddress);

			String sentence = "vr_query_tv_version_782";
			byte[] sendData = sentence.getBytes();
			sendPacket = new DatagramPacket(sendData, sendData.length,
					broadcastAddress, SERVICE_PORT);

			broadcastTaskTimer = new Timer();
			broadcastTask = new BroadcastTask();
			// The first send happens at once, then one every intervalDuration ms on the Timer's
			// own thread.
			broadcastTaskTimer.schedule(broadcastTask, 0, intervalDuration);

			// Blocks until the socket is closed or an error breaks the loop.
			startListening();

			// The timer or stopTVSearch may already have closed the socket; closing it again has
			// no effect.
			clientSocket.close();
		}

		return null;
	}

	private void startListening() {
		while (!isCancelled()) {
			try {
				byte[] receiveData = new byte[128];
				DatagramPacket receivePacket = new DatagramPacket(receiveData,
						receiveData.length);
				clientSocket.receive(receivePacket);
				String ipAddress = receivePacket.getAddress().toString()
						.substring(1);
				// Replies from an IP already in tvList are ignored, so repeated broadcast rounds
				// add no duplicates.
				if (findByIpAddress(ipAddress) == null) {
					// getData() returns the whole 128-byte buffer; trim() strips the unused
					// trailing zero bytes. A longer datagram is cut to 128 bytes.
					String response = new String(
							receivePacket.getData()).trim();
					TV tv = null;
					try {
						tv = createTVFromResponse(response, ipAddress);
					} catch (NumberFormatException e) {
						Log.d(TAG, "Unrecognized response from " + ipAddress);
					} catch (IndexOutOfBoundsException e) {
						Log.d(TAG, "Unrecognized response from " + ipAddress);
					} catch (IOException e) {
						// The second query to an older TV failed; listening goes on.
						Log.d(TAG, "No second reply from " + ipAddress);
					}
					if (tv != null) {
						tv.setTvId(++numberOfTVs);
						tvList.add(tv);
						publishProgress(tv);
					}
				}
			} catch (SocketException e) {
				// Socket might be closed by the broadcast timer task.
				break;
			} catch (SocketTimeoutException e1) {
				counter++;
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Returns null when the reply has neither known prefix, or has fewer than five space-separated
	 * words. Bad numbers or a too-short version word throw NumberFormatException or
	 * IndexOutOfBoundsException, and a failed second query throws IOException; startListening
	 * catches all three.
	 */
	public static TV createTVFromResponse(String response, String ipAddress)
			throws IOException {
		TV tv = null;
		System.out.println(response);
		if (response.startsWith("vr_tv_query_rsp")) {
			// For example, "vr_tv_query_rsp 5000 v1 m 5001 1 2 Living_Room 104b" gives port 5000,
			// status port 5001, 3D on, browser type 2, name "Living Room Smart TV", version number
			// 104 and char 'b'.
			String[] tvInfoString = response.split(" ");
			if (tvInfoString.length > 4) {
				tv = new TV();
				tv.setPort(Integer.parseInt(tvInfoString[1]));
				tv.setVersion(tvInfoString[2]);
				tv.setMacAddress(tvInfoString[3]);
				tv.setStatusPort(Integer.parseInt(tvInfoString[4]));
				tv.setIpAddress(ipAddress);
				tv.setOnline(true);
				tv.setRawStringResponse(response);

				if (tvInfoString.length > 5) {
					tv.setIs3DActive(tvInfoString[5].equals("1"));
				}

				if (tvInfoString.length > 6) {
					tv.setBrowserType(Integer.parseInt(tvInfoString[6]));
				}

				// With seven or eight words the default name is used; with eight, word 7 is read
				// as neither name nor version.
				if (tvInfoString.length > 8) {
					// tv name will begin from index 7, the last word holds
					// the software version.
					int lastWordIndex = tvInfoString.length - 1;
					System.out.println("last word = "
							+ tvInfoString[lastWordIndex]);
					char softwareVersionChar = 0;
					// The last word's first three characters must parse as an int; a fourth
					// character, if any, becomes the version letter, which otherwise stays 0.
					int softwareVersionNumber = Integer
							.parseInt(tvInfoString[lastWordIndex].substring(0,
									3));
					if (tvInfoString[lastWordIndex].length() > 3) {
						softwareVersionChar = tvInfoString[lastWordIndex]
								.charAt(3);
					}

					tv.setSoftwareVersionCode(TV.getTVSoftwareVersion(
							softwareVersionNumber, softwareVersionChar));

					String tvName = "";
					for (int i = 7; i < lastWordIndex; i++) {
						tvName += tvInfoString[i];
						tvName += " ";
					}
					if (!tvName.equals("")) {
						tvName = tvName.replace("_", " ");
						tvName += "Smart TV";
					} else {
						tvName = "Smart TV";
					}
					tv.setName(tvName);
				} else {
					tv.setName("Smart TV");
				}
				System.out.println("ver code = " + tv.getSoftwareVersionCode());
			}
		} else if (response.startsWith("vr_query_tv_version_782")) {
			// A reply that starts with the query text itself is handled as an older TV. A plain
			// "vr_query_tv" is sent straight to that IP on a new socket, and only the port is read
			// from its reply.
			DatagramSocket old_clientSocket = new DatagramSocket();
			InetAddress old_ipAdress = InetAddress.getByName(ipAddress);
			byte[] old_receiveData = new byte[1024];

			String old_sentence = "vr_query_tv";
			byte[] old_sendData = old_sentence.getBytes();
			DatagramPacket old_sendPacket = new DatagramPacket(old_sendData,
					old_sendData.length, old_ipAdress, SERVICE_PORT);

			DatagramPacket old_receivePacket = new DatagramPacket(
					old_receiveData, old_receiveData.length);
			// An older TV that never sends the second reply ends the wait after 2000 ms.
			old_clientSocket.setSoTimeout(2000);
			try {
				old_clientSocket.send(old_sendPacket);
				old_clientSocket.receive(old_receivePacket);
			} catch (IOException e) {
				old_clientSocket.close();
				throw e;
			}

			tv = new TV();
			tv.setName("Smart TV");
			tv.setIpAddress(ipAddress);
			tv.setOnline(true);
			String old_response = new String(
					old_receivePacket.getData());

			try {
				// The port is the four characters at offsets 16 to 19. If they are missing or not
				// a number, this is only logged, and the TV is still returned without setPort
				// being called.
				tv.setPort(Integer.parseInt(old_response.substring(16,
						20)));
			} catch (Exception e) {
				Log.d(TAG, "Exception Not Suitable TV");
			}

			old_clientSocket.close();

		}
		return tv;
	}

	/**
	 * Linear scan that matches by string equality on the IP text.
	 */
	private TV findByIpAddress(String ip) {
		for (TV tv : tvList) {
			if (ip.compareTo(tv.getIpAddress()) == 0) {
				return tv;
			}
		}
		return null;
	}

	public ArrayList<TV> getTVList() {
		// Returns the same list the background thread appends to, not a copy.
		return tvList;
	}

	/**
	 * Closing the socket first ends a blocked receive() promptly; cancel(true) then leads to
	 * onCancelled and handleOnCancelled.
	 */
	public synchronized void stopTVSearch(boolean notifyUser) {
		if (clientSocket != null)
			clientSocket.close();
		this.notifyUser = notifyUser;
		cancel(true);
	}

	/**
	 * Keeps the last non-loopback address found on an interface whose display name contains wlan0,
	 * eth0 or ap0, which may be IPv6. Returns null when none matches or the interfaces can't be
	 * listed.
	 */
	public static InetAddress getIpAddress() {
		InetAddress myAddr = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (intf.getDisplayName().contains("wlan0")
								|| intf.getDisplayName().contains("eth0")
								|| intf.getDisplayName().contains("ap0")) {
							myAddr = inetAddress;
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return myAddr;
	}

	/**
	 * A null address, or one that belongs to no interface, gives null.
	 */
	public static InetAddress getBroadcast(InetAddress inetAddr) {

		NetworkInterface networkInterface;
		InetAddress broadcast = null;
		if (inetAddr == null)
			return null;
		try {
			networkInterface = NetworkInterface.getByInetAddress(inetAddr);
			if (networkInterface == null)
				return null;
			List<InterfaceAddress> addresses = networkInterface.getInterfaceAddresses();

			// The broadcast of the interface's last IPv4 address is kept; IPv6 addresses have none.
			for (InterfaceAddress interfaceAddress : addresses)
				if (interfaceAddress.getBroadcast() != null)
					broadcast = interfaceAddress.getBroadcast();
			return broadcast;
		} catch (SocketException e) {
			e.printStackTrace();
		}

		return null;
	}

	/* inner classes */

	private class BroadcastTask extends TimerTask {

		@Override
		public void run() {
			// This runs on the Timer thread, so the start callback is posted to the UI thread;
			// context must be an Activity for this cast.
			if (counter == 0) {
				// this is first broadcast.
				// inform delegate that tv search has started
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						searchActivityDelegate.onTvDetectionStarted();
					}
				});
			}

			try {
				// A null broadcast address (no matching interface, or one without IPv4) means
				// nothing is ever sent, though ticks still count toward the time-out.
				if (!clientSocket.isClosed() && broadcastAddress != null)
					clientSocket.send(sendPacket);
			} catch (SocketException e) {
				// Socket is closed, stop broadcasting
				Log.d("Socket", "Socket Closed");
				e.printStackTrace();
				// Once the socket is closed, both this task and its Timer are stopped, so the
				// timer schedules no more ticks.
				this.cancel();
				broadcastTaskTimer.cancel();
			} catch (IOException e) {
				Log.d("Socket", e.getLocalizedMessage());
			}

			// Post-increment: with tickCount 8 and 3000 ms, the runs see counter 0 through 8. The
			// ninth run, at 24000 ms, closes the socket, which ends startListening, and cancels
			// the task.
			if (counter++ >= tickCount) {
				clientSocket.close();
				TVDetector.this.cancel(true);
			}
		}

	}

}
