/*
 * Test classes extend this base to run TVCommunicator under Robolectric against a real StandInTV
 * process. The process starts once per class, and every line it prints goes into printed. Each
 * test gets a fresh Activity with Wi-Fi on and fresh singletons, with this object registered as
 * search, activity and status delegate, so every callback lands in heard. Tests then act, type TV
 * events with type, and wait on either list with await, which polls while running the main looper.
 * After each test, the touchpad and status connections are closed so the next test starts with
 * none.
 */
package com.Welderia.TVCommunicator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs stubs/StandInTV.java for a test class, and stands for the app: it implements the three
 * callback interfaces and records each call that it hears as text, e.g. "statusKeyboard 1".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase implements TVCommunicatorActivityDelegate,
		TVCommunicatorSearchActivityDelegate, TVStatusListener {

	/** The stand-in's discovery reply; its TV is reached on this machine's loopback address. */
	static final String REPLY = "vr_tv_query_rsp 4660 1.0 00:11:22:33:44:55 4662 1 1 Stand-in 336g";
	static final String HOST = "127.0.0.1";

	static Process standIn;
	static Writer standInInput;
	/**
	 * Static, like the process whose output fills it. It is a CopyOnWriteArrayList because the
	 * reader thread adds lines while tests read them.
	 */
	static final List<String> printed = new CopyOnWriteArrayList<String>();
	/**
	 * One list per test instance, since callbacks may arrive on threads other than the test's own.
	 */
	final List<String> heard = new CopyOnWriteArrayList<String>();
	Activity activity;
	TVCommunicator tvc;

	@BeforeClass
	public static void startStandIn() throws Exception {
		startStandIn("stubs/demo_channels.xml");
	}

	static void startStandIn(String channels) throws Exception {
		// Cleared so a ready line from an earlier process cannot end the wait below.
		printed.clear();
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandInTV.java", channels)
				.redirectErrorStream(true).start();
		standInInput = new OutputStreamWriter(standIn.getOutputStream());
		final BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		// Reads until the process ends; a read error ends the thread quietly.
		new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) printed.add(line);
			} catch (Exception e) {
			}
		}).start();
		// The ready line is printed only after every port is bound.
		await(printed, "Stand-in TV ready");
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		standIn.destroy();
		// Waiting for the exit frees the ports before a restart binds them again.
		standIn.waitFor();
	}

	/** Types a line on the stand-in's standard input, as a TV event. */
	static void type(String event) throws Exception {
		standInInput.write(event + "\n");
		standInInput.flush();
	}

	/** Waits until the list holds a line that starts with the given one, idling the main looper meanwhile. */
	static void await(List<String> list, String line) throws Exception {
		// Runs up to 200 rounds of 50 ms, about 10 seconds. Matching is by prefix, so a line can
		// be awaited by its start alone. Idling runs the tasks posted to the main looper, which is
		// where main-thread callbacks run.
		for (int i = 0; i < 200 && list.stream().noneMatch(l -> l.startsWith(line)); i++) {
			if (Looper.getMainLooper() != null) shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Fails with the list's content when the line never came.
		assertTrue("waited for " + line + " in " + list, list.stream().anyMatch(l -> l.startsWith(line)));
	}

	static void setWifi(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the Wi-Fi network info with a connected or disconnected state, marked available
		// either way. checkReachability then follows that state.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Before
	public void setUpCommunicator() {
		// Cleared so output from an earlier test cannot satisfy await.
		printed.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		setWifi(activity, true);
		// Both singletons start anew for each test, as after the app's closeAllThreads.
		TVMessenger.getInstance().clearTVMessenger();
		// A fresh instance is bound to the new Activity, and this object is then added to each
		// delegate list.
		tvc = new TVCommunicator();
		tvc.init(activity);
		tvc.setSearchActivityDelegate(this);
		tvc.addActivityDeletageToList(this);
		tvc.addStatusListenertoList(this);
	}

	@After
	public void closeConnections() {
		// getInstance is used here because closeAllThreads can replace the singleton during a
		// test.
		TVMessenger.getInstance().destroySocketConn();
		TVCommunicator.getInstance().closeTvListener();
	}

	/** Selects the stand-in's TV and holds its status connection. */
	TV connect() throws Exception {
		// Selects the TV and starts the status thread; the wait returns once the status connection
		// is up.
		TV tv = tvc.createTVFromResponse(REPLY, HOST);
		tvc.setTV(tv);
		tvc.startStatusThread();
		await(heard, "connectionEstablished");
		return tv;
	}

	public void connectionEstablished() { heard.add("connectionEstablished"); }
	public void connectionClosed() { heard.add("connectionClosed"); }
	public void connectionProblemOccured(int problemType) { heard.add("connectionProblemOccured " + problemType); }
	public void onTouchpadSocketConnectionEstablished() { heard.add("onTouchpadSocketConnectionEstablished"); }
	public void onReconnect() { heard.add("onReconnect"); }
	public void followTVStatusHandle(int status) { heard.add("followTVStatusHandle " + status); }
	public void wificonnectionProblem(int resID) { heard.add("wificonnectionProblem " + resID); }
	/**
	 * Returns 0 for every TV.
	 */
	public int updateTVList(TV tv) { heard.add("updateTVList " + tv.getName() + " " + tv.getIpAddress()); return 0; }
	public void onTvDetectionStarted() { heard.add("onTvDetectionStarted"); }
	public void onTvDetectionStopped(boolean dismissable) { heard.add("onTvDetectionStopped " + dismissable); }
	public void openBrowserStatusHandle(int response) { heard.add("openBrowserStatusHandle " + response); }
	public void statusTimeout() { heard.add("statusTimeout"); }
	public void statusSuccessReceived(String response) { heard.add("statusSuccessReceived " + response); }
	public void statusErrorReceived(String response) { heard.add("statusErrorReceived " + response); }
	public void statusKeyboard(int response) { heard.add("statusKeyboard " + response); }
	public void recordAndRemindSuccessReceived(String response, boolean isAdd) { heard.add("success " + response + " " + isAdd); }
	public void recordAndRemindErrorReceived(String response, boolean isAdd) { heard.add("error " + response + " " + isAdd); }
}
