/*
 * Stand-in TV: a plain replacement for the smart TV that TVCommunicator talks to, for tries and tests.
 * Start it from the project's root with: java stubs/StandInTV.java [channels file]
 * It answers discovery on UDP 4950, takes key codes on TCP 4660, touchpad lines on 4661, and status
 * connections and one-shot requests on 4662. It prints each line it receives, tagged with its port.
 * Each line typed on its standard input goes out unchanged to every open status connection; that is
 * how the TV's own events (tv_state:20, tv_status:0, ...) are raised.
 * The channels file (default stubs/demo_channels.xml) holds an active_list of service elements; a file
 * with no service stands for a TV with no stored channels.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInTV {

	static final int DISCOVERY_PORT = 4950;
	static final int KEY_PORT = 4660;
	static final int TOUCHPAD_PORT = 4661;
	static final int STATUS_PORT = 4662;
	static final String DISCOVERY_REPLY = "vr_tv_query_rsp " + KEY_PORT + " 1.0 00:11:22:33:44:55 " + STATUS_PORT
			+ " 1 1 Stand-in 336g";

	static final Object lock = new Object();
	static final List<PrintWriter> statusConnections = new ArrayList<PrintWriter>();
	static String channelList;
	static List<String> services = new ArrayList<String>();
	static String currentService;
	static int volume = 20;
	static int nextId = 1;
	static final Map<Integer, String> records = new LinkedHashMap<Integer, String>();
	static final Map<Integer, String> timers = new LinkedHashMap<Integer, String>();

	public static void main(String[] args) throws Exception {
		channelList = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "stubs/demo_channels.xml")),
				"UTF-8").replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
		Matcher m = Pattern.compile("<service\\b[^>]*/>").matcher(channelList);
		while (m.find()) {
			services.add(m.group());
		}
		currentService = services.isEmpty() ? null : services.get(0);

		startDiscovery();
		serve(KEY_PORT, (line, out) -> {
			synchronized (lock) {
				if (line.equals("1016")) volume++;
				if (line.equals("1017")) volume--;
			}
		});
		serve(TOUCHPAD_PORT, (line, out) -> { });
		serve(STATUS_PORT, StandInTV::status);
		System.out.println("Stand-in TV ready");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String event;
		while ((event = in.readLine()) != null) {
			synchronized (lock) {
				for (PrintWriter out : statusConnections) {
					out.println(event);
				}
			}
		}
		Thread.currentThread().join();
	}

	static void startDiscovery() throws IOException {
		final DatagramSocket socket = new DatagramSocket(DISCOVERY_PORT);
		new Thread(() -> {
			byte[] buffer = new byte[1024];
			while (true) {
				try {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(packet);
					String query = new String(packet.getData(), 0, packet.getLength()).trim();
					System.out.println("[" + DISCOVERY_PORT + "] " + query);
					if (query.startsWith("vr_query_tv")) {
						byte[] reply = DISCOVERY_REPLY.getBytes();
						socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
					}
				} catch (IOException e) {
					System.out.println("[" + DISCOVERY_PORT + "] " + e);
				}
			}
		}).start();
	}

	/** Accepts connections on a port and hands each received line, with the connection's writer, on. */
	static void serve(final int port, final BiConsumer<String, PrintWriter> handler) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(port));
		new Thread(() -> {
			while (true) {
				try {
					final Socket socket = server.accept();
					new Thread(() -> connection(port, socket, handler)).start();
				} catch (IOException e) {
					System.out.println("[" + port + "] " + e);
				}
			}
		}).start();
	}

	static void connection(int port, Socket socket, BiConsumer<String, PrintWriter> handler) {
		PrintWriter out = null;
		try {
			out = new PrintWriter(socket.getOutputStream(), true);
			if (port == STATUS_PORT) {
				synchronized (lock) {
					statusConnections.add(out);
				}
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) continue;
				handler.accept(line, out);
				System.out.println("[" + port + "] " + line);
			}
		} catch (IOException e) {
			// the other side went away
		} finally {
			synchronized (lock) {
				statusConnections.remove(out);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	static void status(String line, PrintWriter out) {
		String[] words = line.split("\\s+", 2);
		String command = words[0].toUpperCase();
		String rest = words.length > 1 ? words[1].trim() : "";
		String reply = null;
		synchronized (lock) {
			if (command.equals("GETINFO")) {
				String what = rest.split("\\s+", 2)[0].toUpperCase();
				if (what.equals("GETVOLUME")) {
					reply = "volume=" + volume;
				} else if (what.equals("PROGRAM")) {
					reply = currentService;
				} else if (what.equals("ACTIVECHANNELLIST")) {
					reply = services.isEmpty() ? "channel_list_size = 0" : channelList;
				} else if (what.equals("RECORD_LIST")) {
					reply = "<record_list>" + String.join("", records.values()) + "</record_list>";
				} else if (what.equals("TIMER_LIST")) {
					reply = "<timer_list>" + String.join("", timers.values()) + "</timer_list>";
				} else if (what.equals("PLAYMEDIA")) {
					reply = statusLine("1876549", rest.substring(what.length()).trim());
				}
			} else if (command.equals("SETCHANNEL")) {
				for (String service : services) {
					if (rest.equals(attribute(service, "rsn"))) currentService = service;
				}
			} else if (command.equals("ADD_RECORD")) {
				reply = add(records, "record", rest, "80003009");
			} else if (command.equals("ADD_TIMER")) {
				reply = add(timers, "timer", rest, "80044009");
			} else if (command.equals("DELETE_RECORD")) {
				reply = delete(records, rest, "80003009", "80003001");
			} else if (command.equals("DELETE_TIMER")) {
				reply = delete(timers, rest, "80044009", "80044001");
			} else if (command.equals("SETURL")) {
				reply = statusLine("9876549", attribute(rest, "url"));
			} else if (command.equals("STARTFOLLOWTV")) {
				reply = "timeshift_url:http://localhost:" + STATUS_PORT + "/stand-in-stream";
			} else if (command.equals("GETSPECIALPORTALAPPS")) {
				reply = "youtube:1|netflix:0";
			}
			if (reply != null) out.println(reply);
		}
	}

	/** A status line is read by position: the code at 12-18, the URL at 26-39, so it is padded. */
	static String statusLine(String code, String url) {
		return "<status id='" + code + "' url='" + String.format("%-14s", url) + "'/>";
	}

	static String add(Map<Integer, String> items, String tag, String sent, String success) {
		int id = nextId++;
		items.put(id, "<" + tag + " id='" + id + "' event_name='" + attribute(sent, "event_name") + "' start='"
				+ time(element(sent, "start")) + "' end='" + time(element(sent, "end")) + "' repeat='"
				+ attribute(sent, "repeat") + "'/>");
		return "<r code='" + success + "'/>";
	}

	static String delete(Map<Integer, String> items, String sent, String success, String error) {
		String id = attribute(sent, "id");
		boolean removed = id != null && id.matches("\\d+") && items.remove(Integer.valueOf(id)) != null;
		return "<r code='" + (removed ? success : error) + "'/>";
	}

	/** yyyy/MM/dd-HH:mm from the y, m, d, h and min attributes of a start or end element. */
	static String time(String element) {
		return String.format("%s/%s/%s-%02d:%s", attribute(element, "y"), attribute(element, "m"),
				attribute(element, "d"), Integer.parseInt(attribute(element, "h")), attribute(element, "min"));
	}

	static String element(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>").matcher(xml);
		return m.find() ? m.group() : "";
	}

	static String attribute(String xml, String name) {
		Matcher m = Pattern.compile("(?<![\\w])" + name + "='([^']*)'").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
