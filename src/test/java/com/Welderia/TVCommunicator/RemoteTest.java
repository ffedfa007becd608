package com.Welderia.TVCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.stream.Collectors;

import org.junit.Test;

/** Remote keys, channel change, volume, touchpad. */
public class RemoteTest extends StandInTestBase {

	@Test
	public void keysReachTheTV() throws Exception {
		connect();
		int volume = tvc.getVolume();
		tvc.sendTCPMsgToTv(Mapper.getInstance().getValueForMessage("BUTTON_VOL_UP"), true);
		// The key has reached 4660 before the volume is read again.
		await(printed, "[4660] 1016");
		assertEquals(volume + 1, tvc.getVolume());
		// stopTimeShift goes out as key 1024.
		tvc.stopTimeShift();
		await(printed, "[4660] 1024");
		TVMessenger.getInstance().sendTCPMsgToTvNotReturn("1017", 4660, 2000);
		await(printed, "[4660] 1017");
	}

	@Test
	public void refusedKeyPortIsReported() throws Exception {
		// Nothing listens on 4669, so the key connection is refused.
		tvc.setTV(tvc.createTVFromResponse(REPLY.replace("4660", "4669"), HOST));
		// With false the failure raises nothing; with true it raises connectionProblemOccured 1.
		tvc.sendTCPMsgToTv("1016", false);
		assertTrue(heard.isEmpty());
		tvc.sendTCPMsgToTv("1016", true);
		assertEquals("connectionProblemOccured 1", heard.get(0));
	}

	@Test
	public void channelChangesBySetChannelOrDigitKeys() throws Exception {
		connect();
		tvc.setChannel("3");
		await(printed, "[4662] SETCHANNEL 3");
		VSChannelFromTV program = tvc.getProgram();
		assertEquals(3, program.getServiceRSN());
		assertEquals("News & Weather", program.getName());
		type("tv_state:20");
		type("keyboard_open_status:1");
		// Events arrive in order on one connection, so once the keyboard status arrives,
		// tv_state:20 has been read before it.
		await(heard, "statusKeyboard 1");
		printed.clear();
		// With tv_state 20, the channel goes out as one key per digit: 1, 0 and 5 become 1001,
		// 1000 and 1005.
		tvc.setChannel("105");
		await(printed, "[4660] 1005");
		assertEquals("[4660] 1001,[4660] 1000,[4660] 1005", printed.stream()
				.filter(p -> p.startsWith("[4660]")).collect(Collectors.joining(",")));
		// A TV whose MAC address equals its IP address gets no status thread, so it takes digit keys.
		tvc.setTV(tvc.createTVFromResponse(REPLY.replace("00:11:22:33:44:55", HOST), HOST));
		tvc.startStatusThread();
		tvc.setChannel("3");
		await(printed, "[4660] 1003");
	}

	@Test
	public void volumeIsReadAndTheStatusConnectionComesBack() throws Exception {
		connect();
		assertEquals(20, tvc.getVolume());
		type("keyboard_open_status:2");
		await(heard, "statusKeyboard 2");
	}

	@Test
	public void touchpadLinesReachTheTV() throws Exception {
		connect();
		TVMessenger messenger = TVMessenger.getInstance();
		messenger.createSocketConn(tvc.TOUCHPAD_PORT);
		assertTrue(heard.contains("onTouchpadSocketConnectionEstablished"));
		messenger.sendTCPMsgToTouchpadSocket("touch 3 4", tvc.TOUCHPAD_PORT);
		await(printed, "[4661] touch 3 4");
		messenger.destroySocketConn();
		// A TV that drops the touchpad connection: the first line goes into the closed connection,
		// the second fails and the connection is rebuilt, and the third reaches the TV.
		try (ServerSocket touchpad = new ServerSocket(4671)) {
			// The accept timeout fails the test instead of hanging it if no connection comes.
			touchpad.setSoTimeout(5000);
			messenger.createSocketConn(4671);
			touchpad.accept().close();
			for (String line : new String[] { "touch 5 6", "touch 7 8", "touch 9 9" }) {
				messenger.sendTCPMsgToTouchpadSocket(line, 4671);
				Thread.sleep(200);
			}
			Socket rebuilt = touchpad.accept();
			// Only the third line travels on the rebuilt connection.
			assertEquals("touch 9 9", new BufferedReader(new InputStreamReader(rebuilt.getInputStream())).readLine());
			rebuilt.close();
		}
	}
}
