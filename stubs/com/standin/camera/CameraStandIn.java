// A stand-in for the P2P network camera (and its P2P relay): one program serving the cameras it is given, for runs and tests.
package com.standin.camera;

import com.sun.net.httpserver.HttpServer;
import com.velvalia.P2PDevSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start: {@code java -cp target/classes:$(cat target/cp.txt) com.standin.camera.CameraStandIn DID:name:password[:model] ...}
 * Ports from system properties: {@code pppp.port} (32100, P2P sessions), {@code searchdid.port} (7200, LAN search,
 * UDP), {@code camera.http.port} (80, setup HTTP request). {@code camera.wifi}: the networks the cameras see, as
 * comma-separated {@code SSID} or {@code SSID:signal} (none by default). {@code camera.firmware}: a firmware version
 * (a.b.c.d) the cameras' server offers (none by default); a camera whose own (1.0.0.0) is older reports the upgrade.
 */
public class CameraStandIn {

	/** One camera: what it was started with, what the app set on it, and the events it recorded. */
	public static class Camera {
		public final String did;
		public final String name;
		public volatile String password;
		/** The factory admin password, as the app's setup code writes the default device password. */
		public volatile String adminPassword = "123456";
		/** The model the camera reports, as the app's com.velvalia.model classes name it (e.g. "WAPP-NS"). */
		public final String model;
		/** Values set by the app, keyed by the setting's name in the protocol (e.g. "MOTION_SENSITIVITY"). */
		public final Map<String, byte[]> settings = new HashMap<String, byte[]>();
		/** Recorded events, each its UTC start time in ms; the clip of each is the camera's own video. */
		public final List<long[]> events = new ArrayList<long[]>();
		public volatile String staSsid, staPassword;
		public volatile long intercomBytes;
		/** Whether the app takes it for a sensor camera; a plain one holds RF sensors, 28 bytes each in 15 slots. */
		public final boolean sensorCamera;
		public final byte[] sensors = new byte[15 * 28];
		/** Its firmware version (as the app prints it, "a.b.c.d"); an upgrade the app sends replaces it. */
		public volatile String firmware = "1.0.0.0";
		/** The sessions watching its live video. */
		public volatile int viewers;
		/** While it records manually: the end of the recording (ms), else 0. */
		public volatile long recordUntil;
		/** Its log: what it was asked and what was set, a line each, the last 200. */
		public final List<String> log = new ArrayList<String>();
		/** A hub's cameras by channel, one on each channel its model has (none for another model). */
		public final Map<Integer, Remote> remotes = new LinkedHashMap<Integer, Remote>();

		public Camera(String did, String name, String password) {
			this(did, name, password, null);
		}

		/** A null model: GMAPP2. */
		public Camera(String did, String name, String password, String model) {
			this.did = did;
			this.name = name;
			this.password = password;
			this.sensorCamera = sensorCamera(did);
			this.model = model != null ? model : "GMAPP2";
			long now = System.currentTimeMillis() / 1000 * 1000;
			for (int i = 1; i <= 3; i++)
				events.add(new long[] { now - i * 3600000L, 1 }); // one an hour: motion; a sensor camera's photos
			for (byte ch : hubChannels(this.model)) // a doorbell camera, then battery cameras, their charge going down
				remotes.put((int) ch, new Remote(ch, "Camera " + (ch + 1), ch == 0 ? "RVDP-TAS" : "SAPP-TAS", 90 - 30 * ch));
		}

		/** Adds a line to its log (and prints it). */
		public void log(String line) {
			synchronized (log) {
				log.add(String.format("%tF %<tT %s", System.currentTimeMillis(), line));
				System.out.println(did + ": " + line);
				if (log.size() > 200)
					log.remove(0);
			}
		}

		/**
		 * The newer firmware its server offers (property camera.firmware, "a.b.c.d"), or null when there is none newer than
		 * its own.
		 */
		public String firmwareOffered() {
			String v = System.getProperty("camera.firmware");
			return v != null && compareVersions(v, firmware) > 0 ? v : null;
		}
	}

	/**
	 * A camera a hub holds on a channel: its model, firmware and MCU versions, battery (%) and the 256-byte parameter
	 * block the app sets (40963) and reads (40964): channel, result (1), resolution, environment, PIR mode, PIR
	 * sensitivity (15-100), doorbell switch, LED level, name (32 bytes at 8).
	 */
	public static class Remote {
		public final int channel;
		public final String model, firmware = "1.2.0.3", mcu = "0.1.0.0";
		public final int battery;
		public final byte[] params = new byte[256];

		Remote(int channel, String name, String model, int battery) {
			this.channel = channel;
			this.model = model;
			this.battery = battery;
			params[0] = (byte) channel;
			params[1] = 1;
			params[2] = 1; // 1280x720
			params[4] = 1; // PIR on
			params[5] = 50;
			params[7] = 50;
			byte[] b = name.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(b, 0, params, 8, Math.min(b.length, 31));
		}
	}

	/** The channels of a hub model (SMH-…, two cameras); none for another model. */
	static byte[] hubChannels(String model) {
		return model.startsWith("SMH-") ? new byte[] { 0, 1 } : new byte[0];
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i].trim()) : 0) - (i < y.length ? Integer.parseInt(y[i].trim()) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	/**
	 * The app's own rule (P2PDevSDK.checkZenreLin); run on its own, outside Android, that class can't load, and its
	 * rule by DID prefix is used without the list of single DIDs.
	 */
	static boolean sensorCamera(String did) {
		try {
			return P2PDevSDK.checkZenreLin(did);
		} catch (LinkageError e) {
			return did.startsWith("CO") || did.startsWith("DO");
		}
	}

	final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
	private ServerSocket pppp;
	private DatagramSocket search;
	private HttpServer http;

	public CameraStandIn(String... args) {
		for (String a : args) {
			String[] p = a.split(":", 4);
			if (p.length < 3)
				throw new IllegalArgumentException("camera must be DID:name:password[:model], got " + a);
			cameras.put(p[0], new Camera(p[0], p[1], p[2], p.length > 3 ? p[3] : null));
		}
	}

	public Camera camera(String did) {
		return cameras.get(did);
	}

	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.err.println("usage: CameraStandIn DID:name:password[:model] ...");
			System.exit(2);
		}
		CameraStandIn s = new CameraStandIn(args);
		s.start(Integer.getInteger("pppp.port", 32100), Integer.getInteger("searchdid.port", 7200),
				Integer.getInteger("camera.http.port", 80));
		System.out.println("camera stand-in serving " + s.cameras.keySet());
	}

	/** Starts the servers; a port of -1 leaves that server off, 0 takes a free port. */
	public void start(int ppppPort, int searchPort, int httpPort) throws IOException {
		pppp = new ServerSocket(ppppPort);
		daemon(new Runnable() {
			public void run() {
				acceptLoop();
			}
		});
		if (searchPort >= 0) {
			search = new DatagramSocket(searchPort);
			daemon(new Runnable() {
				public void run() {
					searchLoop();
				}
			});
		}
		if (httpPort >= 0) {
			http = HttpServer.create(new InetSocketAddress(httpPort), 0);
			http.createContext("/setsta", exchange -> {
				String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				String reply = setStation(body);
				byte[] out = reply.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, out.length);
				exchange.getResponseBody().write(out);
				exchange.close();
			});
			http.start();
		}
	}

	public int ppppPort() {
		return pppp.getLocalPort();
	}

	public int searchPort() {
		return search.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public void stop() throws IOException {
		pppp.close();
		if (search != null)
			search.close();
		if (http != null)
			http.stop(0);
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	private void acceptLoop() {
		while (!pppp.isClosed()) {
			try {
				final Socket s = pppp.accept();
				daemon(new Runnable() {
					public void run() {
						new CameraSession(CameraStandIn.this, s).run();
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * LAN search: a "WAI0" query is answered with "WAI1", a "WAI8" query with "WAI9" whose DID and model bytes are
	 * XORed with the key at byte 6; DID at 16, model at 48, the words of the packet XOR to all ones.
	 */
	private void searchLoop() {
		byte[] buf = new byte[64];
		while (!search.isClosed()) {
			try {
				DatagramPacket q = new DatagramPacket(buf, buf.length);
				search.receive(q);
				String head = new String(buf, 0, 4, StandardCharsets.US_ASCII);
				if (!head.equals("WAI0") && !head.equals("WAI8"))
					continue;
				boolean encrypt = head.equals("WAI8");
				for (Camera c : cameras.values()) {
					byte[] r = new byte[124];
					System.arraycopy((encrypt ? "WAI9" : "WAI1").getBytes(StandardCharsets.US_ASCII), 0, r, 0, 4);
					r[4] = 0;
					r[5] = (byte) r.length;
					byte key = (byte) (System.nanoTime() | 1);
					r[6] = key;
					byte[] did = c.did.getBytes(StandardCharsets.US_ASCII);
					System.arraycopy(did, 0, r, 16, Math.min(did.length, 18));
					byte[] model = c.model.getBytes(StandardCharsets.US_ASCII);
					System.arraycopy(model, 0, r, 48, Math.min(model.length, 16));
					if (encrypt)
						for (int i = 16; i < 48; i++)
							r[i] ^= key;
					int x = 0;
					for (int i = 0; i < r.length; i += 4)
						x ^= ((r[i] & 0xff) << 24) | ((r[i + 1] & 0xff) << 16) | ((r[i + 2] & 0xff) << 8) | (r[i + 3] & 0xff);
					int sum = ~x;
					r[8] = (byte) (sum >>> 24);
					r[9] = (byte) (sum >>> 16);
					r[10] = (byte) (sum >>> 8);
					r[11] = (byte) sum;
					search.send(new DatagramPacket(r, r.length, q.getSocketAddress()));
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * The setup request of a camera in access-point mode: the network it is to join, as
	 * {@code name="ssid_name"\r\n\r\nSSID\r\n name="password"\r\n\r\nPASSWORD\r\n}; kept on the first camera.
	 */
	String setStation(String body) {
		String ssid = field(body, "ssid_name"), pwd = field(body, "password");
		if (ssid == null || pwd == null || cameras.isEmpty())
			return "FAIL";
		Camera c = cameras.values().iterator().next();
		c.staSsid = ssid;
		c.staPassword = pwd;
		System.out.println("camera " + c.did + " set to join network " + ssid);
		return "SUCCESS";
	}

	private static String field(String body, String name) {
		String tag = "name=\"" + name + "\"\r\n\r\n";
		int i = body.indexOf(tag);
		if (i < 0)
			return null;
		int from = i + tag.length(), to = body.indexOf("\r\n", from);
		return to < 0 ? body.substring(from) : body.substring(from, to);
	}
}
