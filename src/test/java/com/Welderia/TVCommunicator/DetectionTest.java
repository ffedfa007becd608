package com.Welderia.TVCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1 to 3: find TVs, read a discovery reply, check the network. */
public class DetectionTest extends StandInTestBase {

	@Test
	public void newStyleReplyGivesTheTV() throws Exception {
		TV tv = tvc.createTVFromResponse("vr_tv_query_rsp 4660 1.0 00:11:22:33:44:55 4662 1 1 Living_Room 336g", "10.0.0.7");
		assertEquals(4660, tv.getPort());
		assertEquals(4662, tv.getStatusPort());
		assertEquals(1, tv.getBrowserType());
		assertEquals("Living Room Smart TV", tv.getName());
		assertEquals(336103, tv.getSoftwareVersionCode());
		assertEquals("10.0.0.7", tv.getIpAddress());
		assertTrue(tv.isOnline());
	}
}
