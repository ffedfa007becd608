package com.Welderia.TVCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Browser URL, media URL, follow TV, portal apps. */
public class BrowserTest extends StandInTestBase {

	@Test
	public void browserURLIsLoaded() throws Exception {
		connect();
		tvc.setBrowserURL("http://localhost/page");
		await(heard, "statusSuccessReceived 9876549");
		await(printed, "[4662] SETURL <load url='http://localhost/page'/>");
		assertTrue(heard.contains("openBrowserStatusHandle 0"));
		tvc.setBrowserURL("browser://open");
		await(heard, "openBrowserStatusHandle 1");
		// The status reply has already come, so idling the main looper even a second past
		// TIMER_STATUS_LIMIT must raise no statusTimeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tvc.TIMER_STATUS_LIMIT + 1000));
		assertFalse(heard.contains("statusTimeout"));
	}

	@Test
	public void silentStatusConnectionTimesOut() throws Exception {
		// Port 4670 takes connections, but nothing reads from or answers on them, so a status
		// request sent there gets no reply.
		try (ServerSocket silent = new ServerSocket(4670)) {
			// The spaces around 4662 change only the status-port field of the reply and leave key
			// port 4660 as it was.
			tvc.setTV(tvc.createTVFromResponse(REPLY.replace(" 4662 ", " 4670 "), HOST));
			tvc.startStatusThread();
			await(heard, "connectionEstablished");
			tvc.setBrowserURL("http://localhost/page");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tvc.TIMER_STATUS_LIMIT));
			assertTrue(heard.contains("statusTimeout"));
		}
	}

	@Test
	public void mediaURLIsPlayedOnAFreshStatusConnection() throws Exception {
		connect();
		tvc.setMediaURL("http://localhost/movie.mp4");
		await(heard, "statusSuccessReceived 1876549");
		await(printed, "[4662] GETINFO PLAYMEDIA http://localhost/movie.mp4");
		// A status line with a URL shorter than 14 characters is read too.
		type("<status id='1876542' url='tv://'/>");
		await(heard, "statusSuccessReceived 1876542");
		// A TV whose MAC address equals its IP address has no status thread: nothing is sent.
		tvc.setTV(tvc.createTVFromResponse(REPLY.replace("00:11:22:33:44:55", HOST), HOST));
		tvc.startStatusThread();
		// Both setters still return true here.
		assertTrue(tvc.setMediaURL("http://localhost/other.mp4"));
		assertTrue(tvc.setBrowserURL("http://localhost/page"));
	}

	@Test
	public void followTVGivesTheStreamURL() throws Exception {
		connect();
		assertEquals("http://localhost:4662/stand-in-stream", tvc.startFollowTV());
	}

	@Test
	public void portalAppFlagsAreStoredOnTheTV() throws Exception {
		final HashMap<String, Boolean> apps = new HashMap<String, Boolean>();
		TV tv = new TV() {
			@Override
			public void setAppValue(String appName, boolean value) {
				apps.put(appName, value);
			}
		};
		tv.setIpAddress(HOST);
		tv.setMacAddress("00:11:22:33:44:55");
		tv.setStatusPort(4662);
		tv.setOnline(true);
		tvc.setTV(tv);
		tvc.setProfileInfo();
		assertEquals(Map.of("youtube", true, "netflix", false), apps);
	}
}
