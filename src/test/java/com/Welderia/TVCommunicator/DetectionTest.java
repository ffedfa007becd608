/*
 * Covers TV discovery over UDP and building a TV from discovery replies of both forms. Also covers
 * what the communicator does when Wi-Fi is down. All of it runs against the StandInTV process,
 * with callbacks recorded in heard.
 */
package com.Welderia.TVCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Find TVs, read a discovery reply, check the network. */
public class DetectionTest extends StandInTestBase {

	@Test
	public void findsTheStandInTVOnce() throws Exception {
		tvc.startDetectTVs(20, 200);
		await(heard, "onTvDetectionStarted");
		// README's namespace gives eth0 the address 10.77.0.1, which the stand-in answers from.
		await(heard, "updateTVList Stand-in Smart TV 10.77.0.1");
		// The wait lets more discovery rounds come in. The count below then shows that repeated
		// replies from the same TV raise updateTVList only once.
		Thread.sleep(1000);
		tvc.stopDetectTvs(true);
		await(heard, "onTvDetectionStopped true");
		ArrayList<TV> found = tvc.getFoundTVList();
		assertEquals(1, found.size());
		assertEquals(4660, found.get(0).getPort());
		assertEquals(4662, found.get(0).getStatusPort());
		assertEquals(1, heard.stream().filter(h -> h.startsWith("updateTVList")).count());
	}

	@Test
	public void newStyleReplyGivesTheTV() throws Exception {
		// The fields are read by position: key port, version, MAC, status port, two flags, name
		// and software word. Living_Room becomes Living Room Smart TV, and 336g becomes 336 * 1000
		// + 'g' (103) = 336103.
		TV tv = tvc.createTVFromResponse("vr_tv_query_rsp 4660 1.0 00:11:22:33:44:55 4662 1 1 Living_Room 336g", "10.0.0.7");
		assertEquals(4660, tv.getPort());
		assertEquals(4662, tv.getStatusPort());
		assertEquals(1, tv.getBrowserType());
		assertEquals("Living Room Smart TV", tv.getName());
		assertEquals(336103, tv.getSoftwareVersionCode());
		assertEquals("10.0.0.7", tv.getIpAddress());
		assertTrue(tv.isOnline());
	}

	@Test
	public void olderReplyAsksTheTVAgain() throws Exception {
		TV tv = tvc.createTVFromResponse("vr_query_tv_version_782", HOST);
		await(printed, "[4950] vr_query_tv");
		assertEquals("Smart TV", tv.getName());
		assertEquals(4660, tv.getPort());
		// An older TV that never sends the second reply (none is at 10.77.0.2 in README's namespace):
		// the wait ends instead of blocking detection.
		try {
			// The call runs on its own thread under a 10-second cap, so a call that blocks fails
			// the test instead of hanging it. The wait must end with SocketTimeoutException.
			Executors.newSingleThreadExecutor().submit(() -> tvc.createTVFromResponse("vr_query_tv_version_782",
					"10.77.0.2")).get(10, TimeUnit.SECONDS);
			fail("a TV came from an older TV that never answered again");
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof SocketTimeoutException);
		}
	}

	@Test
	public void wifiDownStopsSearchAndConnection() throws Exception {
		setWifi(activity, false);
		// Without the message flag the check stays silent; with the flag it raises
		// wificonnectionProblem 0.
		assertFalse(tvc.checkReachability(false));
		assertTrue(heard.isEmpty());
		assertFalse(tvc.checkReachability(true));
		assertEquals("wificonnectionProblem 0", heard.get(0));
		// Neither detection nor the status thread gets through: no TV is found, the TV is marked
		// offline and connectionProblemOccured 0 is raised.
		tvc.startDetectTVs();
		assertTrue(tvc.getFoundTVList().isEmpty());
		TV tv = tvc.createTVFromResponse(REPLY, HOST);
		tvc.setTV(tv);
		tvc.startStatusThread();
		assertFalse(tv.isOnline());
		assertTrue(heard.contains("connectionProblemOccured 0"));
	}
}
