/*
 * Covers three pieces of the camera layer: loading stored cameras into device objects, encrypting
 * and decrypting an ioctrl packet with a 16-byte session key, and the frame FIFO. The first test
 * writes two rows through DatabaseHelper and reads them back through P2PDevHelper's static
 * lookups. The second builds a raw stream packet by hand, encrypts it with one device and decrypts
 * it with others to check each return code. The third checks that the FIFO copies what it is given
 * and keeps insertion order.
 */
package com.velvalia;

import static org.junit.Assert.*;

import android.content.Context;

import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cameras are kept in SQLite and come back as devices of the right kind; the rules their sessions rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class P2PDevHelperTest {

	@Test
	public void storedCamerasLoadAsDevices() {
		Context context = RuntimeEnvironment.getApplication();
		P2PDev.setNetworkAvailable(false);
		// The first camera is added with model and authorization; the second uses the shorter
		// overload with only name, DID and password.
		DatabaseHelper.addCamera(context, "Front door", "ABCD-123456-VWXYZ", "secret", "WAPP-CS", 1);
		DatabaseHelper.addCamera(context, "Garden", "CHXX-000599-VRWNR", "pass2");
		P2PDevHelper helper = P2PDevHelper.getInstance();
		// Loads every stored row into P2PDevHelper's shared static list, which the lookups below
		// read.
		helper.loadCamerasFromDb(context, null, true);

		assertEquals(2, P2PDevHelper.getCount());
		P2PDev front = P2PDevHelper.getP2PDev("ABCD-123456-VWXYZ");
		assertEquals("Front door", front.getCam_name());
		assertEquals("secret", front.getView_pwd());
		assertEquals("WAPP-CS", front.strModelOfDevInfo);
		assertEquals(1, front.getAuthorization());
		assertEquals("ABCD-123456-VWXYZ", front.m_devID);
		// The two rows load as different device classes: only the second comes back as a
		// P2PDevSDK.
		assertFalse(front instanceof P2PDevSDK);
		assertTrue(P2PDevHelper.getP2PDev("CHXX-000599-VRWNR") instanceof P2PDevSDK);
		// The camera added second is found at index 1.
		assertEquals(1, helper.getDatabaseIndex("CHXX-000599-VRWNR"));
	}

	/**
	 * Builds a packet with a 4-byte stream head, a 16-byte ioctrl head and the payload. For type
	 * 189 and a 12-byte payload: length 32, p[0] = 28, p[3] = 4, p[4] = (byte) 189, p[5] = 0, p[6]
	 * = 12. Only the low byte of each size is written.
	 */
	private static byte[] ioctrlPacket(int type, byte[] payload) {
		byte[] p = new byte[20 + payload.length];
		p[0] = (byte) (payload.length + 16);
		p[3] = 4;
		p[4] = (byte) type;
		p[5] = (byte) (type >> 8);
		p[6] = (byte) payload.length;
		System.arraycopy(payload, 0, p, 20, payload.length);
		return p;
	}

	@Test
	public void encryptedIoctrlDecryptsWithTheSessionKeyOnly() {
		P2PDev sender = new P2PDev(RuntimeEnvironment.getApplication());
		P2PDev receiver = new P2PDev(RuntimeEnvironment.getApplication());
		byte[] key = "0123456789abcdef".getBytes();
		System.arraycopy(key, 0, sender.m_bytSessionKey, 0, 16);
		System.arraycopy(key, 0, receiver.m_bytSessionKey, 0, 16);
		byte[] payload = "hello camera".getBytes();
		byte[] packet = ioctrlPacket(189, payload);
		// Encrypts the packet in place; the asserts below read the same array.
		sender.EncryptPacket(packet, packet.length);

		AVStreamIOHead stream = new AVStreamIOHead();
		stream.setData(packet);
		assertEquals(4, stream.getStreamIOType());
		assertEquals(payload.length + 16, stream.getDataSize());
		// Drops the 4-byte stream head so the ioctrl head sits at offset 0 and the payload at 16.
		byte[] body = Arrays.copyOfRange(packet, 4, packet.length);
		// After encryption the payload bytes no longer match the plain text.
		assertFalse(Arrays.equals(payload, Arrays.copyOfRange(body, 16, body.length)));

		byte[] wrong = body.clone();
		// A device whose session key was never filled in returns -2; a clone is used so body stays
		// untouched for the real receiver.
		assertEquals(-2, new P2PDev(RuntimeEnvironment.getApplication()).DecryptPacket(4, wrong, wrong.length));
		// With the matching key the body decrypts in place and returns 0, so the head and payload
		// can then be read back from the same array.
		assertEquals(0, receiver.DecryptPacket(4, body, body.length));
		AVIOCtrlHead head = new AVIOCtrlHead();
		head.setData(body, 0);
		assertEquals(189, head.getIOCtrlType());
		assertArrayEquals(payload, Arrays.copyOfRange(body, 16, body.length));
		// Asking for stream type 1 instead of 4 returns -1.
		assertEquals(-1, receiver.DecryptPacket(1, body, body.length));
	}

	@Test
	public void fifoKeepsOrderAndCopies() {
		// Three frames are offered but only two are counted, showing that the FIFO keeps insertion
		// order and stores its own copy of each frame's bytes.
		AVFifo fifo = new AVFifo();
		byte[] frame = { 1, 2, 3, 4 };
		// Only the first 3 bytes are stored, and changing frame[0] afterwards leaves the stored
		// copy at 1, 2, 3.
		fifo.addLast(2, frame, 3);
		frame[0] = 9;
		fifo.addLast(2, frame, 4);
		// A length of 5 is more than the 4-byte array holds, and the count below shows this frame
		// is not kept.
		fifo.addLast(2, frame, 5);
		assertEquals(2, fifo.getNum());
		assertArrayEquals(new byte[] { 1, 2, 3 }, fifo.removeHead());
		assertArrayEquals(new byte[] { 9, 2, 3, 4 }, fifo.removeHead());
		assertTrue(fifo.isEmpty());
		// Taking from an empty FIFO returns null.
		assertNull(fifo.removeHead());
	}
}
