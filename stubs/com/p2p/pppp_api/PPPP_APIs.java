/*
 * Sessions live in a shared map under integer handles taken from a counter that starts at 0, so a
 * handle of 0 or more means success and a negative result is an error code. Each session runs a
 * daemon thread that appends incoming frames to its channel's buffer, drops frames for channels
 * past 7 and wakes waiting readers. PPPP_Read waits on the session's lock until enough bytes
 * arrive. PPPP_Close and PPPP_DeInitialize take sessions out of the map and close their sockets.
 * Sockets still connecting are kept in a set so PPPP_Connect_Break can close them.
 */
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A stand-in for the vendor's PPPP P2P library (native in the product), carrying a session's
 * channels over one TCP connection:
 * - the address is the system property pppp.host (default 127.0.0.1) and pppp.port (default 32100);
 * - PPPP_Connect sends the DID in UTF-8 and '\n', then reads one signed byte: 0 = connected,
 *   a negative byte is the PPPP error code (the camera answers -6 for a DID it does not serve);
 * - then frames go both ways: 1 byte channel (0..7), 4-byte big-endian length, payload. Each
 *   channel is a byte stream; PPPP_Read takes bytes from the channel's receive buffer.
 */
public class PPPP_APIs {

	public static final int ERROR_PPPP_SUCCESSFUL = 0;
	public static final int ERROR_PPPP_NOT_INITIALIZED = -1;
	public static final int ERROR_PPPP_TIME_OUT = -3;
	public static final int ERROR_PPPP_INVALID_PARAMETER = -5;
	public static final int ERROR_PPPP_DEVICE_NOT_ONLINE = -6;
	public static final int ERROR_PPPP_INVALID_SESSION_HANDLE = -11;
	public static final int ERROR_PPPP_SESSION_CLOSED_REMOTE = -12;
	public static final int ERROR_PPPP_SESSION_CLOSED_TIMEOUT = -13;
	public static final int ERROR_PPPP_SESSION_CLOSED_CALLED = -14;

	/** Version of this stand-in, read as four bytes a.b.c.d. */
	public static int ms_verAPI = 0x01000000;

	private static final int CHANNELS = 8;
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static final Set<Socket> connecting = new HashSet<Socket>();
	private static int nextHandle = 0;

	static class Session extends Thread {
		final Socket socket;
		final DataOutputStream out;
		final byte[][] bufs = new byte[CHANNELS][];
		final int[] lens = new int[CHANNELS];
		boolean closedRemote = false;
		boolean closedCalled = false;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
			for (int i = 0; i < CHANNELS; i++)
				bufs[i] = new byte[4096];
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int ch = in.readUnsignedByte();
					int len = in.readInt();
					byte[] data = new byte[len];
					in.readFully(data);
					if (ch >= CHANNELS)
						continue;
					synchronized (this) {
						if (lens[ch] + len > bufs[ch].length) {
							byte[] b = new byte[Math.max(bufs[ch].length * 2, lens[ch] + len)];
							System.arraycopy(bufs[ch], 0, b, 0, lens[ch]);
							bufs[ch] = b;
						}
						System.arraycopy(data, 0, bufs[ch], lens[ch], len);
						lens[ch] += len;
						notifyAll();
					}
				}
			} catch (IOException e) {
				synchronized (this) {
					closedRemote = true;
					notifyAll();
				}
			}
		}

		/** Takes up to size[0] bytes, waiting until they are all there, the time is up or the session ends. */
		synchronized int read(int ch, byte[] buf, int[] size, int timeoutMs) {
			int want = size[0];
			int got = 0;
			long end = System.currentTimeMillis() + timeoutMs;
			while (true) {
				int n = Math.min(want - got, lens[ch]);
				if (n > 0) {
					System.arraycopy(bufs[ch], 0, buf, got, n);
					System.arraycopy(bufs[ch], n, bufs[ch], 0, lens[ch] - n);
					lens[ch] -= n;
					got += n;
				}
				size[0] = got;
				if (got >= want)
					return ERROR_PPPP_SUCCESSFUL;
				if (closedCalled)
					return ERROR_PPPP_SESSION_CLOSED_CALLED;
				if (closedRemote)
					return ERROR_PPPP_SESSION_CLOSED_REMOTE;
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return ERROR_PPPP_TIME_OUT;
				try {
					wait(left);
				} catch (InterruptedException e) {
					return ERROR_PPPP_TIME_OUT;
				}
			}
		}

		void close() {
			synchronized (this) {
				closedCalled = true;
				notifyAll();
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static Session get(int handle) {
		synchronized (sessions) {
			return sessions.get(handle);
		}
	}

	public static int PPPP_Initialize(byte[] parameter) {
		return ERROR_PPPP_SUCCESSFUL;
	}

	public static int PPPP_DeInitialize() {
		Session[] all;
		synchronized (sessions) {
			all = sessions.values().toArray(new Session[0]);
			sessions.clear();
		}
		for (Session s : all)
			s.close();
		return ERROR_PPPP_SUCCESSFUL;
	}

	public static int PPPP_Connect(String did, byte bEnableLanSearch, int udpPort) {
		if (did == null)
			return ERROR_PPPP_INVALID_PARAMETER;
		String host = System.getProperty("pppp.host", "127.0.0.1");
		int port = Integer.getInteger("pppp.port", 32100);
		Socket socket = new Socket();
		synchronized (connecting) {
			connecting.add(socket);
		}
		try {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
			socket.setTcpNoDelay(true);
			socket.getOutputStream().write((did + "\n").getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().flush();
			InputStream in = socket.getInputStream();
			int answer = in.read();
			if (answer < 0) {
				socket.close();
				return ERROR_PPPP_TIME_OUT;
			}
			if ((byte) answer != 0) {
				socket.close();
				return (byte) answer;
			}
			Session s = new Session(socket);
			int handle;
			synchronized (sessions) {
				handle = nextHandle++;
				sessions.put(handle, s);
			}
			s.start();
			return handle;
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e1) {
			}
			return ERROR_PPPP_TIME_OUT;
		} finally {
			synchronized (connecting) {
				connecting.remove(socket);
			}
		}
	}

	/** Breaks the connects under way. */
	public static int PPPP_Connect_Break() {
		synchronized (connecting) {
			for (Socket s : connecting) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
		return ERROR_PPPP_SUCCESSFUL;
	}

	public static int PPPP_Check(int handle, st_PPPP_Session sInfo) {
		Session s = get(handle);
		if (s == null)
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		synchronized (s) {
			if (s.closedRemote)
				return ERROR_PPPP_SESSION_CLOSED_REMOTE;
		}
		if (sInfo != null)
			sInfo.bMode = 0;
		return ERROR_PPPP_SUCCESSFUL;
	}

	public static int PPPP_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
		Session s = get(handle);
		if (s == null) {
			size[0] = 0;
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		if (channel < 0 || channel >= CHANNELS || size[0] > buf.length) {
			size[0] = 0;
			return ERROR_PPPP_INVALID_PARAMETER;
		}
		return s.read(channel, buf, size, timeoutMs);
	}

	public static int PPPP_Write(int handle, byte channel, byte[] data, int len) {
		Session s = get(handle);
		if (s == null)
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		if (channel < 0 || channel >= CHANNELS || len < 0 || len > data.length)
			return ERROR_PPPP_INVALID_PARAMETER;
		try {
			synchronized (s.out) {
				s.out.writeByte(channel);
				s.out.writeInt(len);
				s.out.write(data, 0, len);
				s.out.flush();
			}
			return len;
		} catch (IOException e) {
			return s.closedCalled ? ERROR_PPPP_SESSION_CLOSED_CALLED : ERROR_PPPP_SESSION_CLOSED_REMOTE;
		}
	}

	/** Writes go out at once, so nothing waits to be sent; readSize gets the bytes not read yet. */
	public static int PPPP_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
		Session s = get(handle);
		if (s == null)
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		if (channel < 0 || channel >= CHANNELS)
			return ERROR_PPPP_INVALID_PARAMETER;
		synchronized (s) {
			if (writeSize != null)
				writeSize[0] = 0;
			if (readSize != null)
				readSize[0] = s.lens[channel];
			return s.closedRemote ? ERROR_PPPP_SESSION_CLOSED_REMOTE : ERROR_PPPP_SUCCESSFUL;
		}
	}

	public static int PPPP_Close(int handle) {
		Session s;
		synchronized (sessions) {
			s = sessions.remove(handle);
		}
		if (s == null)
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		s.close();
		return ERROR_PPPP_SUCCESSFUL;
	}

	public static int PPPP_ForceClose(int handle) {
		return PPPP_Close(handle);
	}
}
