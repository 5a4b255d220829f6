// A stand-in for the camera: one P2P session, the camera side of the protocol the app's P2PDevSDK speaks.
package com.standin.camera;

import com.p2p.extend.AUTH_AV_IO_Proto;
import com.syrevio.util.AESCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Wire: the client sends the DID and '\n', the camera answers one byte (0, or -6 for a DID it doesn't serve); then
 * frames both ways of channel (1 byte), length (4 bytes, big-endian), payload. On a channel the app's packets follow
 * each other: a 4-byte stream head (little-endian size of the body in bytes 0-2, stream type in byte 3), then the body.
 * Channel 0 carries the auth exchange (type 1) and IOCTRL packets (type 4: 16-byte head of type, size and xor key,
 * then the payload); channel 1 live video (type 2) and audio (type 3) and a sensor camera's download (type 5), 3
 * playback, 4 file download (type 5); the app sends intercom audio on channels 1 and 2 and firmware pieces (type 5)
 * on channel 1. Once the app encrypts its IOCTRL packets (AES of the 16-byte head with the
 * session key, payload XORed with the key byte of the head), the camera encrypts what it sends the same way.
 */
class CameraSession implements Runnable {
	private static final SecureRandom RANDOM = new SecureRandom();
	/** IOCTRL request names by type, and each name's type, from the app's protocol constants. */
	private static final Map<Integer, List<String>> NAMES = new HashMap<Integer, List<String>>();
	private static final Map<String, Integer> TYPES = new HashMap<String, Integer>();

	static {
		for (Field f : AUTH_AV_IO_Proto.class.getDeclaredFields()) {
			if (!f.getName().startsWith("IOCTRL_TYPE_") || f.getType() != int.class || !Modifier.isStatic(f.getModifiers()))
				continue;
			try {
				f.setAccessible(true);
				String name = f.getName().substring("IOCTRL_TYPE_".length());
				int type = f.getInt(null);
				TYPES.put(name, type);
				if (!name.endsWith("_RESP")) {
					if (!NAMES.containsKey(type))
						NAMES.put(type, new ArrayList<String>());
					NAMES.get(type).add(name);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private final CameraStandIn host;
	private final Socket sock;
	private DataOutputStream out;
	private CameraStandIn.Camera cam;
	private final byte[] challenge = random(16);
	private final byte[] sessionKey = random(16);
	private volatile boolean authed, encrypt, video, audio, playPaused, downloading;
	private volatile long playing = -1;
	private volatile int playFrames;
	private final byte[][] chan = new byte[8][];

	CameraSession(CameraStandIn host, Socket sock) {
		this.host = host;
		this.sock = sock;
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			out = new DataOutputStream(sock.getOutputStream());
			StringBuilder did = new StringBuilder();
			for (int c; (c = in.read()) != '\n';) {
				if (c < 0)
					return;
				did.append((char) c);
			}
			cam = host.camera(did.toString().trim());
			synchronized (out) {
				out.write(cam == null ? -6 : 0);
				out.flush();
			}
			if (cam == null)
				return;
			sendAuth(AUTH_AV_IO_Proto.AUTH_TYPE_REQ, challenge);
			CameraStandIn.daemon(new Runnable() {
				public void run() {
					stream();
				}
			});
			while (true) {
				int ch = in.read();
				if (ch < 0)
					break;
				int len = in.readInt();
				if (len < 0)
					break;
				byte[] data = new byte[len];
				in.readFully(data);
				if (ch < chan.length)
					received(ch, data);
			}
		} catch (IOException e) {
			// the app closed the session
		} finally {
			watch(false);
			audio = false;
			playing = -1;
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
	}

	/** Appends a frame to its channel's bytes and handles every whole packet there. */
	private void received(int ch, byte[] data) throws IOException {
		byte[] b = chan[ch] == null ? data : concat(chan[ch], data);
		int pos = 0;
		while (b.length - pos >= 4) {
			int size = le(b, pos, 3), type = b[pos + 3];
			if (b.length - pos - 4 < size)
				break;
			byte[] body = Arrays.copyOfRange(b, pos + 4, pos + 4 + size);
			pos += 4 + size;
			int auth = le(body, 0, Math.min(2, body.length)); // answered as RESP (P2PDevSDK) or OK (JswP2PStreamDevice)
			if (ch == 0 && type == 1 && body.length >= 32 && (auth == AUTH_AV_IO_Proto.AUTH_TYPE_RESP || auth == AUTH_AV_IO_Proto.AUTH_TYPE_OK))
				auth(Arrays.copyOfRange(body, 16, 32));
			else if (ch == 0 && type == 4 && authed && body.length >= 16)
				ioctrl(body);
			else if (ch != 0 && type == 3 && body.length >= 16)
				cam.intercomBytes += body.length - 16;
			else if (ch == 1 && type == 5 && body.length >= 16 && authed) { // a firmware piece: size at 8, offset at 12
				byte[] head = aes(false, Arrays.copyOf(body, 16), sessionKey);
				putImage(le(head, 12, 4), body, 16, Math.min(le(head, 8, 4), body.length - 16));
			}
		}
		chan[ch] = pos == b.length ? null : Arrays.copyOfRange(b, pos, b.length);
	}

	/** The app answers the challenge encrypted with the view password; the session key goes back the same way. */
	private void auth(byte[] answer) throws IOException {
		byte[] pwd = cam.password.getBytes();
		if (Arrays.equals(answer, aes(true, challenge, pwd))) {
			authed = true;
			sendAuth(AUTH_AV_IO_Proto.AUTH_TYPE_OK, aes(true, sessionKey, pwd));
		} else {
			authed = false;
			sendAuth(AUTH_AV_IO_Proto.AUTH_TYPE_FAILED, new byte[0]);
		}
	}

	private void ioctrl(byte[] body) throws IOException {
		boolean plain = true;
		for (int i = 4; i < 16; i++)
			plain &= body[i] == 0;
		if (!plain) {
			encrypt = true;
			System.arraycopy(aes(false, Arrays.copyOf(body, 16), sessionKey), 0, body, 0, 16);
			for (int i = 16; i < body.length; i++)
				body[i] ^= body[4];
		}
		int type = le(body, 0, 2), size = Math.min(le(body, 2, 2), body.length - 16);
		handle(type, Arrays.copyOfRange(body, 16, 16 + size));
	}

	/** Answers one IOCTRL request. */
	private void handle(int type, byte[] p) throws IOException {
		boolean secret = type == 21 || type == 47 || type == 49 || type == 142 || type == 186; // passwords stay out
		if (type != 87) // the firmware image's pieces: logged once whole
			cam.log("asked " + (NAMES.containsKey(type) ? String.join("/", NAMES.get(type)) : "") + " (" + type + ")"
					+ (p.length == 0 || secret ? "" : p.length <= 64 ? ": " + hex(p) : ": " + p.length + " bytes"));
		switch (type) {
		case 1: // video start: the answer, then frames on the live channel from a key frame
			reply(192, new byte[8]);
			synchronized (this) {
				liveFrame = 0;
				watch(true);
			}
			return;
		case 2:
			watch(false);
			reply(193, new byte[8]);
			return;
		case 3:
			audio = true;
			reply(194, new byte[8]);
			return;
		case 4:
			audio = false;
			reply(195, new byte[8]);
			return;
		case 5:
			reply(6, devInfo());
			return;
		case 7:
			playControl(p);
			return;
		case 10:
			reply(11, listEvents(p));
			return;
		case 17: { // the switches set by 13, 15 and 64, the manual recording, SD card present, Wi-Fi on; one byte each
			byte[] r = new byte[8];
			r[0] = first("EMAIL_ON_OFF");
			r[1] = first("EVENT_NOTIFY_ON_OFF");
			r[2] = (byte) (cam.recordUntil > 0 ? 1 : 0);
			r[3] = first("AUTO_DEL_REC_ON_OFF");
			r[5] = 1;
			r[6] = 1;
			reply(18, r);
			return;
		}
		case 23: { // camera, which fields are given (1 quality at 2, 2 orientation at 3, 4 environment at 4): merged
			synchronized (cam.settings) {
				byte[] v = cam.settings.get("VIDEO_PARAMETER");
				v = v == null ? new byte[8] : v;
				for (int bit = 0; bit < 3 && p.length >= 5; bit++)
					if ((p[1] & (1 << bit)) != 0)
						v[2 + bit] = p[2 + bit];
				v[0] = p.length > 0 ? p[0] : 0;
				v[1] = 7;
				cam.settings.put("VIDEO_PARAMETER", v);
			}
			reply(24, new byte[8]);
			return;
		}
		case 192: { // the light: on at 0, mode at 7 (0 asks, 1 switches, 2 automatic); answered by 193 with the kept state
			byte[] r;
			synchronized (cam.settings) {
				if (p.length >= 8 && p[7] != 0)
					cam.settings.put("EXTERN_GPIO_CTRL", p.clone());
				r = cam.settings.containsKey("EXTERN_GPIO_CTRL") ? cam.settings.get("EXTERN_GPIO_CTRL").clone() : new byte[8];
			}
			reply(193, r);
			return;
		}
		case 212: { // the siren: byte 0 1 sounds it, 0 stops it, told by the event 12 (65 on, 66 off); its status (213) answers byte 0
			synchronized (cam.settings) {
				cam.settings.put("SIREN", new byte[] { p.length > 0 ? p[0] : 0 });
			}
			byte[] r = new byte[24];
			r[4] = p.length > 0 && p[0] == 1 ? AUTH_AV_IO_Proto.IOCTRL_EVENT_SIREN_START : AUTH_AV_IO_Proto.IOCTRL_EVENT_SIREN_STOP;
			reply(12, r);
			return;
		}
		case 213: {
			byte[] r = new byte[8];
			r[0] = first("SIREN");
			reply(214, r);
			return;
		}
		case 142: { // the gate door: door at 0, the admin password from 4; answered with the door and at 2 1 (opened) or 0
			boolean ok = p.length >= 36 && cstr(p, 4, 32).equals(cam.adminPassword);
			byte[] r = new byte[8];
			r[0] = p.length > 0 ? p[0] : 0;
			r[2] = (byte) (ok ? 1 : 0);
			cam.log("door " + r[0] + (ok ? " opened" : " refused: wrong password"));
			reply(143, r);
			return;
		}
		case 39: { // SD card format: its recorded events are gone; answered with the storage and the result (0)
			synchronized (cam.events) {
				cam.events.clear();
			}
			byte[] r = new byte[8];
			r[0] = p.length > 0 ? p[0] : 0;
			reply(40, r);
			return;
		}
		case 110: { // firmware upgrade: 111 with the result (0, 1 no newer version) and 1 (send the image) or 0
			byte[] r = new byte[8];
			boolean offered = cam.firmwareOffered() != null;
			r[0] = (byte) (offered ? 0 : 1);
			r[1] = (byte) (offered ? AUTH_AV_IO_Proto.FIRMWARE_IMAGE_SEND_START : AUTH_AV_IO_Proto.FIRMWARE_IMAGE_SEND_STOP);
			synchronized (this) {
				image = offered ? new byte[0] : null;
			}
			reply(111, r);
			return;
		}
		case 87: // a piece of the firmware image, after the ones before
			synchronized (this) {
				if (image != null)
					putImage(image.length, p, 0, p.length);
			}
			return;
		case 85: // the image is whole: 86 with the status (2 taken, 3 none came), its size (4-7) and MD5 (hex, 8-39)
			reply(86, takeImage());
			return;
		case 32769: { // the device log: its text
			StringBuilder t = new StringBuilder();
			synchronized (cam.log) {
				for (String line : cam.log)
					t.append(line).append('\n');
			}
			byte[] b = t.toString().getBytes(StandardCharsets.UTF_8);
			reply(32769, Arrays.copyOfRange(b, Math.max(0, b.length - 8000), b.length));
			return;
		}
		case 21: { // old password in bytes 0-31, new in 32-63; result in byte 0
			byte[] r = new byte[8];
			if (p.length >= 64 && cstr(p, 0, 32).equals(cam.password))
				cam.password = cstr(p, 32, 32);
			else
				r[0] = 1;
			reply(22, r);
			return;
		}
		case 47: { // admin login: result in byte 0 (byte 1: 0, not locked)
			byte[] r = new byte[8];
			r[0] = (byte) (cstr(p, 0, 32).equals(cam.adminPassword) ? 0 : 1);
			reply(48, r);
			return;
		}
		case 49: { // admin password change: old in bytes 0-31, new in 32-63
			byte[] r = new byte[8];
			if (p.length >= 64 && cstr(p, 0, 32).equals(cam.adminPassword))
				cam.adminPassword = cstr(p, 32, 32);
			else
				r[0] = 1;
			reply(50, r);
			return;
		}
		case 186: { // arm (byte 0) with the admin password at 12; answered with the arm setting, byte 12 0 if allowed
			boolean ok = p.length >= 44 && cstr(p, 12, 32).equals(cam.adminPassword);
			byte[] r;
			synchronized (cam.settings) {
				byte[] kept = cam.settings.get("ARM");
				r = kept == null ? new byte[44] : kept.clone();
				if (ok) {
					r[0] = p[0];
					cam.settings.put("ARM", r.clone());
				}
			}
			r[12] = (byte) (ok ? 0 : 1);
			reply(187, r);
			return;
		}
		case 27:
			reply(28, wifiList());
			return;
		case 29: { // the network to join: name in bytes 0-31, mode 32, encryption 33, password from 36
			byte[] r = new byte[8];
			if (p.length >= 68) {
				cam.staSsid = cstr(p, 0, 32);
				cam.staPassword = cstr(p, 36, 32);
			} else
				r[0] = 1;
			reply(30, r);
			return;
		}
		case 176:
		case 178:
			if (cam.sensorCamera)
				setting(type, p);
			else if (type == 178)
				addSensor(p);
			else
				pair(p);
			return;
		case 188: // a sensor camera: download an event (a plain one: the arm setting)
			if (!cam.sensorCamera)
				break;
			download(p);
			return;
		case 173: // a sensor camera: the app is ready for the download
			if (!cam.sensorCamera)
				break;
			final byte[] file = pending;
			pending = null;
			if (file != null)
				CameraStandIn.daemon(new Runnable() {
					public void run() {
						sendPackets(file);
					}
				});
			return;
		case 180:
			if (!cam.sensorCamera) {
				synchronized (cam.sensors) {
					reply(181, cam.sensors.clone());
				}
				return;
			} // a sensor camera: record start
		case 41:
			record();
			return;
		case 181:
			if (!cam.sensorCamera)
				return;
		case 42: // ends the recording before its time
			synchronized (cam) {
				if (cam.recordUntil > 0)
					cam.recordUntil = System.currentTimeMillis();
			}
			return;
		case 106: { // remove the events between the two times (GMT day-times at 8 and 16) of a type, 0 for all
			int n = 0;
			if (p.length >= 24) {
				long from = dayTime(p, 8, GMT), to = dayTime(p, 16, GMT);
				synchronized (cam.events) {
					for (Iterator<long[]> it = cam.events.iterator(); it.hasNext();) {
						long[] e = it.next();
						if (e[0] >= from && e[0] <= to && (p[4] == 0 || p[4] == e[1])) {
							it.remove();
							n++;
						}
					}
				}
			}
			reply(107, result12(p, n > 0 ? 0 : 1));
			return;
		}
		case 108: { // remove the event whose time is in the request
			boolean removed = false;
			synchronized (cam.events) {
				for (Iterator<long[]> it = cam.events.iterator(); it.hasNext() && !removed;)
					if (holdsTime(p, it.next()[0], cam.sensorCamera ? TimeZone.getDefault() : GMT)) {
						it.remove();
						removed = true;
					}
			}
			reply(109, result12(p, removed ? 0 : 1));
			return;
		}
		case 40962: // a hub's cameras: the count, then 60 bytes each (channel, name, model, firmware, MCU, 0 no upgrade)
			reply(40962, remoteList());
			return;
		case 40964: // a camera of the hub (channel at 0-3): its parameter block
		case 40963: // the block with what the app set (channel at 0): kept, its result byte stays 1
		case 40961: // the hub forgets the camera (channel at 0-3)
		case 40448: { // its battery: 16 bytes, channel, % and charging (0)
			int ch = p.length >= 4 ? le(p, 0, 4) : p.length > 0 ? p[0] & 0xff : -1;
			synchronized (cam.remotes) {
				CameraStandIn.Remote r = cam.remotes.get(type == 40963 ? (p.length > 0 ? p[0] & 0xff : -1) : ch);
				if (r == null)
					return;
				if (type == 40964)
					reply(40964, r.params.clone());
				else if (type == 40963 && p.length >= 256) {
					System.arraycopy(p, 2, r.params, 2, 254);
					cam.log("set camera " + r.channel + ": resolution " + p[2] + ", environment " + p[3] + ", PIR " + p[4] + " at " + p[5]
							+ ", LED " + p[7] + ", name " + cstr(p, 8, 32));
				} else if (type == 40961) {
					cam.remotes.remove(r.channel);
					cam.log("removed camera " + r.channel);
				} else if (type == 40448) {
					byte[] b = new byte[16];
					b[0] = (byte) r.channel;
					b[1] = (byte) r.battery;
					reply(40448, b);
				}
			}
			return;
		}
		case 20: // the speaker stops: how much intercom audio came so far
			cam.log("intercom audio heard: " + cam.intercomBytes + " bytes");
			break;
		default:
			break;
		}
		setting(type, p);
	}

	/** A hub's camera list (40962's answer): a 4-byte count, then 60 bytes a camera, at least 64 bytes. */
	private byte[] remoteList() {
		synchronized (cam.remotes) {
			byte[] r = new byte[Math.max(64, 4 + 60 * cam.remotes.size())];
			putLe(r, 0, cam.remotes.size(), 4);
			int off = 4;
			for (CameraStandIn.Remote c : cam.remotes.values()) {
				r[off] = (byte) c.channel;
				System.arraycopy(c.params, 8, r, off + 1, 32);
				putString(r, off + 33, c.model, 16);
				putVersion(r, off + 49, c.firmware);
				putVersion(r, off + 53, c.mcu);
				off += 60;
			}
			return r;
		}
	}

	/** The firmware image the app sends after 110 (null when none is awaited). */
	private byte[] image;

	private synchronized void putImage(int off, byte[] b, int from, int n) {
		if (image == null || off < 0 || n < 0 || from + n > b.length)
			return;
		if (off + n > image.length)
			image = Arrays.copyOf(image, off + n);
		System.arraycopy(b, from, image, off, n);
	}

	/** Takes the image sent: a whole one upgrades the camera to the offered version. */
	private synchronized byte[] takeImage() {
		byte[] r = new byte[40];
		String offered = cam.firmwareOffered();
		boolean taken = image != null && image.length > 0 && offered != null;
		r[0] = (byte) (taken ? AUTH_AV_IO_Proto.FIRMWARE_IMAGE_SEND_FINISH : AUTH_AV_IO_Proto.FIRMWARE_IMAGE_SEND_FAIL_FILEIO);
		if (image != null) {
			putLe(r, 4, image.length, 4);
			try {
				byte[] md5 = hex(java.security.MessageDigest.getInstance("MD5").digest(image)).getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(md5, 0, r, 8, 32);
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		if (taken) {
			cam.log("took a firmware image of " + image.length + " bytes (MD5 " + cstr(r, 8, 32) + "): firmware " + offered);
			cam.firmware = offered;
		} else
			cam.log("no firmware image came");
		image = null;
		return r;
	}

	/** A sensor camera's download waiting for the app's 173. */
	private volatile byte[] pending;

	/**
	 * A sensor camera's download (188): camera index at 0, local day-time at 12, event type at 20 (0 video, 1 photo),
	 * photo number at 22. Answered by 1 with the number of packets at 1-2 (16 bits), then, once the app sends 173,
	 * the file in 8 KB packets (stream type 5) on channel 1. An event it doesn't hold gets no answer.
	 */
	private void download(byte[] p) throws IOException {
		if (p.length < 24)
			return;
		long time = dayTime(p, 12, TimeZone.getDefault());
		long[] found = null;
		synchronized (cam.events) {
			for (long[] e : cam.events)
				if (e[0] / 1000 == time / 1000 && e[1] == p[20])
					found = e;
		}
		if (found == null)
			return;
		byte[] file = found[1] == 1 ? Media.photo() : Media.clipFile(frames(found));
		pending = file;
		int count = (file.length + 8191) / 8192;
		byte[] r = new byte[8];
		putLe(r, 1, count, 2);
		reply(AUTH_AV_IO_Proto.IOCTRL_TYPE_DOWNLOAD_EVENT_RESP, r);
	}

	private void sendPackets(byte[] file) {
		try {
			for (int off = 0; off < file.length; off += 8192)
				sendAV(1, 5, 0, 0, Arrays.copyOfRange(file, off, Math.min(file.length, off + 8192)), 0);
		} catch (IOException e) {
			// session closed
		}
	}

	/**
	 * RF pairing (176, the sensor type at 5): as when a new sensor's pair button is pressed a second later, answered by
	 * 177 with an id not in its list (0-3), the next node (4), the type asked for (5), misc (6) and the result 0 (7).
	 */
	private void pair(byte[] p) {
		final byte[] r = new byte[16];
		int node = 1;
		synchronized (cam.sensors) {
			for (boolean taken = true; taken;) {
				putLe(r, 0, RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1, 4);
				taken = false;
				for (int i = 0; i < 15; i++)
					taken |= le(cam.sensors, i * 28, 4) == le(r, 0, 4);
			}
			for (int i = 0; i < 15; i++)
				node = Math.max(node, (cam.sensors[i * 28 + 7] & 0xff) + 1);
		}
		r[4] = (byte) node;
		r[5] = p.length > 5 ? p[5] : 0;
		CameraStandIn.daemon(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
					reply(177, r);
				} catch (Exception e) {
					// session closed
				}
			}
		});
	}

	/** Starts or stops the live video, counting the camera's viewers. */
	private void watch(boolean on) {
		synchronized (cam) {
			if (on != video)
				cam.viewers += on ? 1 : -1;
			video = on;
		}
	}

	/** How long a manual recording lasts unless stopped (ms). */
	static final long RECORD_MS = 5000;
	private int liveFrame;

	/**
	 * Manual recording: for RECORD_MS (or until stopped) its live video carries the recording flag, then the clip of
	 * what it recorded is added to its events (event type 0; a sensor camera's video).
	 */
	private void record() {
		final long start = System.currentTimeMillis();
		synchronized (cam) {
			if (cam.recordUntil > 0)
				return;
			cam.recordUntil = start + RECORD_MS;
		}
		CameraStandIn.daemon(new Runnable() {
			public void run() {
				try {
					while (System.currentTimeMillis() < cam.recordUntil)
						Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				long end = System.currentTimeMillis();
				synchronized (cam.events) {
					cam.events.add(new long[] { start / 1000 * 1000, 0, Math.max(1, (end - start) / 100) });
				}
				cam.recordUntil = 0;
				cam.log("recorded a clip of " + (end - start) / 1000.0 + " s");
			}
		});
	}

	/** The frames of an event's clip: its own count, else one group of pictures. */
	static int frames(long[] event) {
		return event.length > 2 ? (int) event[2] : Media.CLIP_FRAMES;
	}

	/**
	 * Any other request, by its names in the protocol: a GET returns the value last set under that setting (zeros where
	 * nothing was set, up to 1 KB so that every layout the app reads finds its fields), a SET or other request keeps
	 * its payload; a request with a response name gets that response (result 0), a GET named without one its own type.
	 */
	private void setting(int type, byte[] p) throws IOException {
		List<String> names = NAMES.get(type);
		if (names == null)
			return;
		for (String n : names)
			if (n.matches("GET.*|.*_GET_.*")) {
				byte[] v;
				synchronized (cam.settings) {
					v = cam.settings.get(key(n));
				}
				v = v == null ? new byte[1024] : Arrays.copyOf(v, Math.max(v.length, 1024));
				Integer resp = TYPES.get(n.replaceAll("_REQ$", "") + "_RESP");
				reply(resp != null ? resp : type, v);
				return;
			}
		Integer resp = null;
		for (String n : names) {
			synchronized (cam.settings) {
				cam.settings.put(key(n), p);
			}
			cam.log("set " + key(n));
			if (resp == null)
				resp = TYPES.get(n.replaceAll("_REQ$", "") + "_RESP");
		}
		if (resp != null)
			reply(resp, new byte[8]);
	}

	/** The setting a request name is about: GETWIFI_REQ and SETWIFI_REQ are both about WIFI, MULTI_DEVICE_GET_LIST about MULTI_DEVICE_LIST. */
	static String key(String name) {
		return name.replaceAll("_REQ$", "").replaceFirst("^(GET|SET)_?|_(GET|SET)(?=_)", "");
	}

	/**
	 * The networks of the property camera.wifi (SSID or SSID:signal, comma-separated): a 4-byte count, then 36 bytes
	 * each: name (32), mode (managed), encryption (WPA2 AES), signal, status (1 for the one the camera joined).
	 */
	private byte[] wifiList() {
		List<byte[]> aps = new ArrayList<byte[]>();
		for (String w : System.getProperty("camera.wifi", "").split(",")) {
			String[] f = w.trim().split(":", 2);
			if (f[0].isEmpty())
				continue;
			byte[] ap = new byte[36];
			byte[] ssid = f[0].getBytes(StandardCharsets.UTF_8);
			System.arraycopy(ssid, 0, ap, 0, Math.min(ssid.length, 31));
			ap[32] = 1;
			ap[33] = 6;
			ap[34] = (byte) (f.length > 1 ? Integer.parseInt(f[1].trim()) : 0);
			ap[35] = (byte) (f[0].equals(cam.staSsid) ? 1 : 0);
			aps.add(ap);
		}
		byte[] r = new byte[4 + 36 * aps.size()];
		putLe(r, 0, aps.size(), 4);
		for (int i = 0; i < aps.size(); i++)
			System.arraycopy(aps.get(i), 0, r, 4 + 36 * i, 36);
		return r;
	}

	/**
	 * Adds or updates an RF sensor: slot (0-14) in bytes 0-3, then the 28 bytes the list holds (id, enable, type,
	 * alarm, node, misc, position, name). Answered with id, node, type, misc and the result (0) at 7, in 32 bytes.
	 */
	private void addSensor(byte[] p) throws IOException {
		byte[] r = new byte[32];
		int slot = p.length >= 32 ? le(p, 0, 4) : -1;
		if (slot >= 0 && slot < 15)
			synchronized (cam.sensors) {
				System.arraycopy(p, 4, cam.sensors, slot * 28, 28);
			}
		else
			r[7] = 1;
		if (p.length >= 32) {
			System.arraycopy(p, 4, r, 0, 4);
			r[4] = p[11];
			r[5] = p[9];
			r[6] = p[12];
		}
		reply(179, r);
	}

	private byte first(String key) {
		synchronized (cam.settings) {
			byte[] v = cam.settings.get(key);
			return v == null || v.length == 0 ? 0 : v[0];
		}
	}

	/**
	 * Model (16 bytes), vendor (16), firmware (4, the last part first), API version, SD total and free (MB), SD status,
	 * 1 at 49 when its server offers a newer firmware, whose version is at 51. A sensor camera answers in its own
	 * layout (sensorDevInfo).
	 */
	private byte[] devInfo() {
		if (cam.sensorCamera)
			return sensorDevInfo();
		byte[] r = new byte[56];
		byte[] model = cam.model.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(model, 0, r, 0, Math.min(model.length, 16));
		byte[] vendor = "standin".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(vendor, 0, r, 16, vendor.length);
		putVersion(r, 32, cam.firmware);
		putLe(r, 36, 1, 4);
		putLe(r, 40, 1024, 4);
		putLe(r, 44, 1024 - cam.events.size(), 4);
		String offered = cam.firmwareOffered();
		if (offered != null) {
			r[49] = 1;
			putVersion(r, 51, offered);
		}
		return r;
	}

	private static void putVersion(byte[] r, int off, String version) {
		String[] v = version.split("\\.");
		for (int i = 0; i < 4 && i < v.length; i++)
			r[off + 3 - i] = (byte) Integer.parseInt(v[i].trim());
	}

	/**
	 * A sensor camera's device info, 302 bytes: power (0 battery) at 0, PIR and LED at 3 and 5, firmware and MCU
	 * versions as ASCII digits at 68 and 96, SD volume, total and free (KB) at 140, 144, 148, saving time, width and
	 * height (16 bits) at 152, frame rate at 162, record cycle at 169, notify, SD overwrite and ring at 182-184, the
	 * network it joins at 185, its password at 217, the device type (the model given) at 281.
	 */
	private byte[] sensorDevInfo() {
		byte[] r = new byte[302];
		r[3] = 1;
		r[5] = 1;
		byte[] fw = String.format("%04d", Integer.parseInt(cam.firmware.replace(".", "")) % 10000).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(fw, 0, r, 68, 4);
		System.arraycopy("0100".getBytes(StandardCharsets.US_ASCII), 0, r, 96, 4);
		putLe(r, 140, 1024, 4);
		putLe(r, 144, 1024 * 1024, 4);
		putLe(r, 148, (1024 - cam.events.size()) * 1024, 4);
		putLe(r, 152, 90, 2);
		putLe(r, 154, Media.WIDTH, 2);
		putLe(r, 156, Media.HEIGHT, 2);
		r[162] = 10;
		r[169] = 5;
		r[182] = 1;
		r[183] = 1;
		r[184] = 1;
		putString(r, 185, cam.staSsid, 32);
		putString(r, 217, cam.staPassword, 64);
		putString(r, 281, cam.model, 10);
		return r;
	}

	private static void putString(byte[] r, int off, String s, int n) {
		if (s != null) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(b, 0, r, off, Math.min(b.length, n));
		}
	}

	/**
	 * Events from the GMT day-time at 8 to the one at 16, of the type at 4 (0 for all): a 12-byte head (channel, end
	 * flag at 9, count at 10, UTC flag at 11), then 12 bytes an event: its GMT day-time, type, status. A sensor
	 * camera is asked with one local day-time and lists the events of its hour up to it, in local day-times.
	 */
	private byte[] listEvents(byte[] p) {
		boolean sensor = p.length == 8;
		TimeZone zone = sensor ? TimeZone.getDefault() : GMT;
		long to = sensor ? dayTime(p, 0, zone) : p.length >= 24 ? dayTime(p, 16, GMT) : -1;
		long from = sensor ? to - (to + zone.getOffset(to)) % 3600000L : p.length >= 24 ? dayTime(p, 8, GMT) : 0;
		List<long[]> found = new ArrayList<long[]>();
		synchronized (cam.events) {
			for (long[] e : cam.events)
				if (e[0] >= from && e[0] <= to && (sensor || p[4] == 0 || p[4] == e[1]) && found.size() < 127)
					found.add(e);
		}
		byte[] r = new byte[12 + 12 * found.size()];
		if (!sensor)
			System.arraycopy(p, 0, r, 0, 4);
		r[9] = 1;
		r[10] = (byte) found.size();
		r[11] = (byte) (sensor ? 0 : 1);
		for (int i = 0; i < found.size(); i++) {
			System.arraycopy(dayTime(found.get(i)[0], zone), 0, r, 12 + 12 * i, 8);
			r[12 + 12 * i + 8] = (byte) found.get(i)[1];
			if (sensor && found.get(i)[1] == 1)
				r[12 + 12 * i + 10] = 1; // the photo's number
		}
		return r;
	}

	/**
	 * Play control (camera index 0-3, command 4-7, GMT day-time of the event at 12): start, pause, resume and stop
	 * play the event's clip on channel 3; download start sends the clip as a file on channel 4.
	 */
	private void playControl(byte[] p) throws IOException {
		if (p.length < 20)
			return;
		int cmd = le(p, 4, 4);
		long time = dayTime(p, 12, GMT);
		boolean held = false;
		int frames = Media.CLIP_FRAMES;
		synchronized (cam.events) {
			for (long[] e : cam.events)
				if (e[0] == time) {
					held = true;
					frames = frames(e);
				}
		}
		switch (cmd) {
		case AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_START:
			playPaused = false;
			playFrames = frames;
			playing = held ? 0 : -1;
			reply(8, playResp(held ? cmd : AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_VOID_FILE, 0));
			break;
		case AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_PAUSE:
		case AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_RESUME:
			playPaused = cmd == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_PAUSE;
			reply(8, playResp(cmd, 0));
			break;
		case AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_STOP:
			playing = -1;
			reply(8, playResp(cmd, 0));
			break;
		case AUTH_AV_IO_Proto.IOCTRL_RECORD_DOWNLOAD_START:
			if (!held) {
				reply(8, playResp(AUTH_AV_IO_Proto.IOCTRL_RECORD_DOWNLOAD_FAILURE, 0));
				break;
			}
			downloading = true;
			final int n = frames;
			CameraStandIn.daemon(new Runnable() {
				public void run() {
					sendFile(Media.clipFile(n));
				}
			});
			break;
		case AUTH_AV_IO_Proto.IOCTRL_RECORD_DOWNLOAD_CANCEL: // the app has stopped already: no answer
			downloading = false;
			break;
		default:
			reply(8, playResp(cmd, 0));
		}
	}

	/** A download: start (with the size), the file in 8 KB packets on channel 4, then the end once it is through. */
	private void sendFile(byte[] file) {
		try {
			reply(8, playResp(AUTH_AV_IO_Proto.IOCTRL_RECORD_DOWNLOAD_START, file.length));
			for (int off = 0; off < file.length; off += 8192) {
				if (!downloading)
					return;
				int n = Math.min(8192, file.length - off);
				int percent = (int) ((off + n) * 100L / file.length);
				sendAV(4, 5, 0, percent - 1, Arrays.copyOfRange(file, off, off + n), 0);
			}
			Thread.sleep(300);
			reply(8, playResp(AUTH_AV_IO_Proto.IOCTRL_RECORD_DOWNLOAD_END, file.length));
		} catch (IOException e) {
			// session closed
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static byte[] playResp(int cmd, int size) {
		byte[] r = new byte[12];
		putLe(r, 0, cmd, 2);
		putLe(r, 8, size, 4);
		return r;
	}

	private static byte[] result12(byte[] p, int result) {
		byte[] r = new byte[12];
		System.arraycopy(p, 0, r, 0, Math.min(4, p.length));
		r[4] = (byte) result;
		return r;
	}

	/** Sends live video every 100 ms (with 100 ms of audio if asked) and the clip being played back. */
	private void stream() {
		long t0 = System.currentTimeMillis();
		try {
			while (!sock.isClosed()) {
				long ts = System.currentTimeMillis() - t0;
				if (video) {
					int i;
					synchronized (this) {
						i = liveFrame++;
					}
					Media.Frame f = Media.live(i);
					sendAV(1, 2, AUTH_AV_IO_Proto.CODECID_V_H264, f.key ? 0 : 1, f.data, ts, cam.viewers, cam.recordUntil > 0);
				}
				if (audio)
					sendAV(1, 3, AUTH_AV_IO_Proto.CODECID_A_PCM, 0, Media.tone(ts), ts);
				long at = playing;
				if (at >= 0 && !playPaused) {
					if (at < playFrames) {
						Media.Frame f = Media.live((int) at);
						sendAV(3, 2, AUTH_AV_IO_Proto.CODECID_V_H264, f.key ? 0 : 1, f.data, at * 100);
						playing = at + 1;
					} else {
						playing = -1;
						reply(8, playResp(AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_END, 0));
					}
				}
				Thread.sleep(100);
			}
		} catch (IOException e) {
			// session closed
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void sendAuth(int authType, byte[] data) throws IOException {
		byte[] b = new byte[20 + data.length];
		putLe(b, 0, 16 + data.length, 3);
		b[3] = 1;
		putLe(b, 4, authType, 2);
		putLe(b, 6, data.length, 2);
		System.arraycopy(data, 0, b, 20, data.length);
		write(0, b);
	}

	/** An IOCTRL response on channel 0. */
	void reply(int type, byte[] data) throws IOException {
		byte[] b = new byte[20 + data.length];
		putLe(b, 0, 16 + data.length, 3);
		b[3] = 4;
		putLe(b, 4, type, 2);
		putLe(b, 6, data.length, 2);
		System.arraycopy(data, 0, b, 20, data.length);
		if (encrypt)
			seal(b);
		write(0, b);
	}

	private void sendAV(int ch, int streamType, int codec, int flag, byte[] data, long ts) throws IOException {
		sendAV(ch, streamType, codec, flag, data, ts, 0, false);
	}

	/**
	 * An AV frame: stream head, 16-byte frame head (codec, flag, viewers, xor key, recording flag at 7, size, timestamp),
	 * data.
	 */
	private void sendAV(int ch, int streamType, int codec, int flag, byte[] data, long ts, int viewers, boolean recording) throws IOException {
		byte[] b = new byte[20 + data.length];
		putLe(b, 0, 16 + data.length, 3);
		b[3] = (byte) streamType;
		putLe(b, 4, codec, 2);
		b[6] = (byte) flag;
		b[7] = (byte) viewers;
		b[11] = (byte) (recording ? 1 : 0);
		putLe(b, 12, data.length, 4);
		putLe(b, 16, (int) ts, 4);
		System.arraycopy(data, 0, b, 20, data.length);
		if (encrypt)
			seal(b);
		write(ch, b);
	}

	/**
	 * XORs the body with a key byte kept in the head (offset 4), then encrypts the head with the session key. File
	 * data (type 5) keeps key 0, so its bytes read the same whether the app decrypts that type or not.
	 */
	private void seal(byte[] b) {
		byte k = b[3] == 5 ? 0 : (byte) (RANDOM.nextInt(255) + 1);
		b[8] = k;
		for (int i = 20; i < b.length; i++)
			b[i] ^= k;
		System.arraycopy(aes(true, Arrays.copyOfRange(b, 4, 20), sessionKey), 0, b, 4, 16);
	}

	private void write(int ch, byte[] b) throws IOException {
		synchronized (out) {
			out.write(ch);
			out.writeInt(b.length);
			out.write(b);
			out.flush();
		}
	}

	private static byte[] aes(boolean enc, byte[] in16, byte[] key) {
		byte[] o = new byte[32];
		if (enc)
			AESCodec.AES_Encrypt(128, in16, 16, key, key.length, o);
		else
			AESCodec.AES_Decrypt(128, in16, 16, key, key.length, o);
		return Arrays.copyOf(o, 16);
	}

	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	/** An 8-byte day-time (year LE16, month 1-12, day, weekday, hour, minute, second) read in the zone. */
	static long dayTime(byte[] b, int off, TimeZone zone) {
		Calendar c = Calendar.getInstance(zone);
		c.clear();
		c.set(le(b, off, 2), b[off + 2] - 1, b[off + 3], b[off + 5], b[off + 6], b[off + 7]);
		return c.getTimeInMillis();
	}

	static byte[] dayTime(long utc, TimeZone zone) {
		Calendar c = Calendar.getInstance(zone);
		c.setTimeInMillis(utc);
		byte[] r = new byte[8];
		putLe(r, 0, c.get(Calendar.YEAR), 2);
		r[2] = (byte) (c.get(Calendar.MONTH) + 1);
		r[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
		r[4] = (byte) c.get(Calendar.DAY_OF_WEEK);
		r[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
		r[6] = (byte) c.get(Calendar.MINUTE);
		r[7] = (byte) c.get(Calendar.SECOND);
		return r;
	}

	/**
	 * Whether the request holds the event's time after its channel: in ms (8 bytes, to the second), or as a day-time
	 * in the zone (weekday aside).
	 */
	private static boolean holdsTime(byte[] p, long utc, TimeZone zone) {
		if (p.length >= 12 && ((long) le(p, 8, 4) << 32 | le(p, 4, 4) & 0xffffffffL) / 1000 == utc / 1000)
			return true;
		byte[] t = dayTime(utc, zone);
		for (int off = 4; off + 8 <= p.length; off++) {
			boolean same = true;
			for (int i = 0; i < 8 && same; i++)
				same = i == 4 || p[off + i] == t[i];
			if (same)
				return true;
		}
		return false;
	}

	static int le(byte[] b, int off, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = (v << 8) | (b[off + i] & 0xff);
		return v;
	}

	static void putLe(byte[] b, int off, int v, int n) {
		for (int i = 0; i < n; i++)
			b[off + i] = (byte) (v >>> (8 * i));
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	private static String cstr(byte[] b, int off, int n) {
		int end = off;
		while (end < off + n && b[end] != 0)
			end++;
		return new String(b, off, end - off, StandardCharsets.UTF_8);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}
}
