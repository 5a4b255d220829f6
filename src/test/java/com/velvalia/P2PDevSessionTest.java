package com.velvalia;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.syrevio.util.AESCodec;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.DataInputStream;
import java.io.File;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A plain camera connects over PPPP, passes the auth challenge and keeps what the camera reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class P2PDevSessionTest implements IAVListener, IRecvIOCtrlListener {

	private static final String DID = "ABCD-123456-VWXYZ";
	private final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<Integer>();
	private P2PDev dev;

	public void updateAVInfo(int type, Object code, int value, int delay) {
		events.add(type);
	}

	public void updateAVInfo2(int type, Object code, int value, int delay) {
	}

	public void updateVFrame(Bitmap bitmap, Object code) {
		events.add(100000 + bitmap.getWidth());
	}

	public void onRecvIOCtrlData(int type, Object code, byte[] data) {
		events.add(-type);
	}

	/** Plays the camera: challenge, check the answer, send the session key (or refuse), answer 17. */
	private ServerSocket camera(final String password, final byte[] sessionKey) throws Exception {
		final ServerSocket server = new ServerSocket(0);
		System.setProperty("pppp.port", String.valueOf(server.getLocalPort()));
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = server.accept();
					DataInputStream in = new DataInputStream(s.getInputStream());
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					while (in.read() != '\n') {
					}
					out.write(0);
					byte[] challenge = "challenge-bytes!".getBytes();
					send(out, 1, 1, challenge);
					byte[] body = read(in);
					byte[] expect = new byte[16];
					AESCodec.AES_Encrypt(128, challenge, 16, password.getBytes(), password.length(), expect);
					boolean ok = body[0] == 2 && Arrays.equals(expect, Arrays.copyOfRange(body, 16, 32));
					byte[] key = new byte[16];
					AESCodec.AES_Encrypt(128, sessionKey, 16, password.getBytes(), password.length(), key);
					send(out, 1, ok ? 3 : 4, key);
					P2PDev peer = new P2PDev(null);
					System.arraycopy(sessionKey, 0, peer.m_bytSessionKey, 0, 16);
					while (true) {
						body = read(in);
						peer.DecryptPacket(4, body, body.length);
						if (body[0] == 17) {
							byte[] packet = new byte[28];
							packet[0] = 24;
							packet[3] = 4;
							packet[4] = 18;
							packet[6] = 8;
							packet[20] = 1;
							peer.EncryptPacket(packet, packet.length);
							out.writeByte(0);
							out.writeInt(packet.length);
							out.write(packet);
						} else if (body[0] == 1) {
							sendVideo(out, sessionKey);
						} else if (body[0] == 7) {
							sendFrame(out, sessionKey, 4, 5, "hello ".getBytes());
							sendFrame(out, sessionKey, 4, 5, "world".getBytes());
							byte[] packet = new byte[32];
							packet[0] = 28;
							packet[3] = 4;
							packet[4] = 8;
							packet[6] = 12;
							packet[20] = 20;
							peer.EncryptPacket(packet, packet.length);
							out.writeByte(0);
							out.writeInt(packet.length);
							out.write(packet);
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
		return server;
	}

	/** One key frame of 160x120 H.264 on channel 1. */
	private static void sendVideo(DataOutputStream out, byte[] sessionKey) throws Exception {
		Picture pic = Picture.create(160, 120, ColorSpace.YUV420J);
		ByteBuffer h264 = H264Encoder.createH264Encoder().encodeFrame(pic, ByteBuffer.allocate(160 * 120 * 3)).getData();
		byte[] frame = new byte[h264.remaining()];
		h264.get(frame);
		sendFrame(out, sessionKey, 1, 2, frame);
	}

	/** A frame (codec 3, key frame) encrypted as DecryptPacket expects. */
	private static void sendFrame(DataOutputStream out, byte[] sessionKey, int channel, int streamType, byte[] data)
			throws Exception {
		byte[] p = new byte[20 + data.length];
		System.arraycopy(data, 0, p, 20, data.length);
		p[0] = (byte) (p.length - 4);
		p[1] = (byte) ((p.length - 4) >> 8);
		p[3] = (byte) streamType;
		p[4] = 3;
		p[8] = 0x5A;
		p[12] = (byte) data.length;
		p[13] = (byte) (data.length >> 8);
		for (int i = 20; i < p.length; i++)
			p[i] ^= 0x5A;
		byte[] head = new byte[16];
		AESCodec.AES_Encrypt(128, Arrays.copyOfRange(p, 4, 20), 16, sessionKey, 16, head);
		System.arraycopy(head, 0, p, 4, 16);
		out.writeByte(channel);
		out.writeInt(p.length);
		out.write(p);
	}

	private static void send(DataOutputStream out, int streamType, int authType, byte[] data) throws Exception {
		byte[] p = new byte[20 + data.length];
		p[0] = (byte) (16 + data.length);
		p[3] = (byte) streamType;
		p[4] = (byte) authType;
		p[6] = (byte) data.length;
		System.arraycopy(data, 0, p, 20, data.length);
		out.writeByte(0);
		out.writeInt(p.length);
		out.write(p);
	}

	private static byte[] read(DataInputStream in) throws Exception {
		in.readUnsignedByte();
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		return Arrays.copyOfRange(frame, 4, frame.length);
	}

	private P2PDev connect(String password) {
		dev = new P2PDev(RuntimeEnvironment.getApplication());
		dev.setDev_id1(DID);
		dev.setView_pwd(password);
		dev.assembleUID();
		dev.regAVListener(this);
		dev.regRecvIOCtrlListener(this);
		assertTrue(dev.startConn(0));
		return dev;
	}

	private boolean await(int event) throws InterruptedException {
		Integer e;
		while ((e = events.poll(5, TimeUnit.SECONDS)) != null)
			if (e == event)
				return true;
		return false;
	}

	@After
	public void tearDown() {
		if (dev != null)
			dev.stopConn(true);
	}

	@Test
	public void connectsAuthenticatesAndKeepsFunctionStatus() throws Exception {
		ServerSocket server = camera("secret", "the session key!".getBytes());
		connect("secret");
		assertTrue(await(5099));
		assertEquals(0, dev.isViewPwdOK());
		assertTrue(await(-18));
		assertTrue(dev.isEmailAlert());
		assertFalse(dev.isEventNotify());
		server.close();
	}

	@Test
	public void liveViewDecodesTheCameraVideo() throws Exception {
		ServerSocket server = camera("secret", "the session key!".getBytes());
		connect("secret");
		assertTrue(await(5099));
		dev.startAV(1, 0, 0, 0L, false, false);
		assertTrue(await(100160));
		assertEquals(1, dev.getVideoFrameCount());
		server.close();
	}

	@Test
	public void downloadKeepsTheRecordingUnderItsName() throws Exception {
		ServerSocket server = camera("secret", "the session key!".getBytes());
		connect("secret");
		assertTrue(await(5099));
		long utc = 1700000000000L;
		dev.startAV(3, 0, 0, utc, false, false);
		assertTrue(await(-8));
		File file = new File(dev.getStoragePath() + P2PDev.getVideoFileName(utc) + ".avi");
		assertEquals("hello world", new String(Files.readAllBytes(file.toPath())));
		assertFalse(new File(dev.getStoragePath() + dev.getDownloadVideoTempName()).exists());
		server.close();
	}

	@Test
	public void wrongViewPasswordIsRefused() throws Exception {
		ServerSocket server = camera("secret", "the session key!".getBytes());
		connect("guess");
		assertTrue(await(5004));
		assertEquals(1, dev.isViewPwdOK());
		server.close();
	}

	@Test
	public void unknownCameraEndsTheConnecting() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		System.setProperty("pppp.port", String.valueOf(server.getLocalPort()));
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = server.accept();
					s.getOutputStream().write(-6);
				} catch (Exception e) {
				}
			}
		}).start();
		connect("secret");
		assertTrue(await(5005));
		assertFalse(dev.isConnected());
		server.close();
	}
}
