package com.Welderia.TVCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;

/** Current channel, channel list and demo mode, URL fetch, file write. */
public class ChannelTest extends StandInTestBase {

	/** The demo channel service: stubs/demo_channels.xml on the port that demo_channels_url names. */
	static HttpServer serveDemoChannels() throws Exception {
		// Backlog 0 lets the JDK pick its default. Port 8080 is fixed, so each test stops its
		// server in finally and the next test can bind it again.
		HttpServer server = HttpServer.create(new InetSocketAddress(8080), 0);
		server.createContext("/demo_channels.xml", exchange -> {
			// The file is read on each request, relative to the working directory, which must be
			// the project root.
			byte[] body = Files.readAllBytes(Paths.get("stubs/demo_channels.xml"));
			// The exact length is sent, so the response has a fixed length and is not chunked.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void currentChannelComesFromTheSampleWithoutTheTV() throws Exception {
		TV tv = tvc.createTVFromResponse(REPLY, HOST);
		// With the TV offline, and then with a bare TV, getProgram still returns a channel. Its
		// fields are joined into one string so they can be compared at once.
		tv.setOnline(false);
		tvc.setTV(tv);
		VSChannelFromTV program = tvc.getProgram();
		assertEquals("1 TRT 1 268435457 42 61 1", program.getServiceRSN() + " " + program.getName() + " "
				+ program.getServiceHandle() + " " + program.getOnID() + " " + program.getTsID() + " " + program.getsID());
		tvc.setTV(new TV());
		assertEquals("TRT 1", tvc.getProgram().getName());
	}

	@Test
	public void channelListComesFromTheTV() throws Exception {
		connect();
		ArrayList<VSChannelFromTV> channels = tvc.getActiveChannelList();
		assertEquals(6, channels.size());
		assertEquals("ATV", channels.get(1).getName());
		assertEquals("News & Weather", channels.get(2).getName());
		assertEquals(6, channels.get(5).getServiceRSN());
		assertEquals("Satellite", channels.get(5).getNetworkName());
	}

	@Test
	public void tvWithNoStoredChannelsGivesAnEmptyList() throws Exception {
		stopStandIn();
		startStandIn("/dev/null");
		try {
			connect();
			assertTrue(tvc.getActiveChannelList().isEmpty());
		} finally {
			tvc.closeTvListener();
			stopStandIn();
			startStandIn();
		}
	}

	@Test
	public void demoTVListComesFromTheDemoService() throws Exception {
		HttpServer server = serveDemoChannels();
		try {
			TV demo = new TV();
			demo.setName("demoTV");
			tvc.setTV(demo);
			// The name demoTV alone switches demo mode on, with no status connection made.
			assertTrue(tvc.isInDemoMode());
			ArrayList<VSChannelFromTV> channels = tvc.getActiveChannelList();
			assertEquals(6, channels.size());
			assertEquals("News & Weather", channels.get(2).getName());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void utilitiesFetchURLsAndWriteTheChannelFile() throws Exception {
		HttpServer server = serveDemoChannels();
		try {
			String served = TVUtil.getStringFromURL("http://localhost:8080/demo_channels.xml");
			// The ampersand arrives escaped as XML.
			assertTrue(served.contains("name='News &amp; Weather'"));
		} finally {
			server.stop(0);
		}
		// With the server stopped, the fetch fails and gives null instead of throwing.
		assertNull(TVUtil.getStringFromURL("http://localhost:8080/demo_channels.xml"));
		// The shorter second text leaves no tail of the first, so writeToFile replaces the file's
		// content.
		TVUtil.writeToFile("a longer first text");
		TVUtil.writeToFile("second");
		assertEquals("second", new String(Files.readAllBytes(Paths.get("/sdcard/channel_list.txt"))));
	}
}
