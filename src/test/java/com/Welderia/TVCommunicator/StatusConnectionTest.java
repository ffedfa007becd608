/*
 * Follows the status connection that connect opens. It checks that events typed on the StandInTV
 * process reach the listeners and update the TV. It also covers closing and reconnecting, and the
 * reset done by closeAllThreads.
 */
package com.Welderia.TVCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The status connection and the TV's events on it. */
public class StatusConnectionTest extends StandInTestBase {

	@Test
	public void selectedTVHoldsAndClosesItsStatusConnection() throws Exception {
		TV tv = connect();
		assertTrue(tvc.isTVOnline());
		assertFalse(tvc.isInDemoMode());
		tvc.reconnectToTV();
		await(heard, "onReconnect");
		// After closing, a typed event must go unheard; the sleep gives it time to arrive if it
		// would.
		tvc.closeTvListener();
		type("keyboard_open_status:1");
		Thread.sleep(500);
		assertFalse(heard.contains("statusKeyboard 1"));
		// closeAllThreads replaces the singleton. The new one still holds the same TV, and demo
		// mode follows that TV's current name whenever it is asked.
		tvc.closeAllThreads(activity);
		assertNotSame(tvc, TVCommunicator.getInstance());
		assertSame(tv, TVCommunicator.getInstance().getTV());
		tv.setName("demoTV");
		assertTrue(TVCommunicator.getInstance().isInDemoMode());
	}

	@Test
	public void tvEventsReachTheListeners() throws Exception {
		TV tv = connect();
		type("tv_state:20");
		type("keyboard_open_status:1");
		await(heard, "statusKeyboard 1");
		// tv_state is stored on the TV; awaiting the later keyboard event shows it has been read.
		assertEquals("20", tv.TV_STATE);
		type("keyboard_open_status:2");
		await(heard, "statusKeyboard 2");
		type("keyboard_open_status:0");
		// Keyboard status 0 is reported as -1.
		await(heard, "statusKeyboard -1");
		type("timeshift_started_status:0");
		await(heard, "followTVStatusHandle 0");
		type("open_browser_status:1");
		await(heard, "openBrowserStatusHandle 1");
		assertEquals(1, tv.OPEN_BROWSER_STATUS);
		type("open_browser_status:0");
		await(heard, "openBrowserStatusHandle 0");
		// The communicator answers this query with SETFOLLOWTVDEVICESTATUS 1 on the status port.
		type("is_follow_tv_device_connected");
		await(printed, "[4662] SETFOLLOWTVDEVICESTATUS 1");
		// tv_status:0 closes the connection and marks the TV offline.
		type("tv_status:0");
		await(heard, "connectionClosed");
		assertFalse(tv.isOnline());
	}
}
