/*
 * Discovers devices on the local network by UDP broadcast and collects each one's device ID, model
 * name and source IP. geInstance returns one shared instance and re-reads the broadcast target and
 * local bind address on every call. searchLAN then runs a number of rounds. Each round sends a
 * plain query, a key-masked query or both from a socket bound to port 7200, and after each query
 * reads replies until the socket times out. Replies that pass the XOR checksum are deduplicated by
 * device ID into a shared list, which goes to the callback once the rounds end. cancel ends a
 * search early by zeroing the round counter and closing the socket.
 */
package com.p2p.pppp_api;

import android.content.Context;
import android.util.Log;

import com.p2p.extend.Packet;
import com.velvalia.NetworkHelper;
import com.velvalia.P2PDev;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * 
 * <p>SearchDID.geInstance(getApplicationContext()): Init connect device address.</p>
 * <p>searchLAN(): Start send datagram packet and get device info.</p>
 */
public class SearchDID {

	private static String TAG = "SearchDID";
	private static boolean DEBUG;
	
	private static final int UDP_SERVER_PORT = 7200; /* fixed */
	private static final int MAX_RECEIVE_DEVICES = 100;
	/**
	 * Receive buffer size; 124 is a multiple of 4, which calcCheckSum needs, and it covers every
	 * field read, up to offset 63.
	 */
	private static final int MAX_RECEIVE_DATA_LENGTH = 124;
	/**
	 * Receive timeout in milliseconds; each read loop ends at the first receive that waits this
	 * long without data.
	 */
	private static final int SOCKET_TIMEOUT = 800;
	
	private static SearchDID mSearchDID = null;
	private DatagramSocket datagramSocket = null;
	private DatagramPacket datagramPacket = null;
	/**
	 * Destination of queries; the next field is the local address the socket binds to, and when
	 * that is null the socket binds to port 7200 on any local address.
	 */
	private InetAddress packetInetAddress = null;
	private InetAddress socketInetAddress = null;
	/**
	 * Results of the current search; cleared at the start of each searchLAN and passed to the
	 * callback as is, so a later search clears the list an earlier callback received.
	 */
	private LinkedList<SearchLAN_Result> resultList = new LinkedList<SearchLAN_Result>();
	private int iTimeout = SOCKET_TIMEOUT;
	/**
	 * Rounds left; cancel sets it to 0 so the loop in searchLAN stops after the current round.
	 */
	private int iRepetition;
	
	public interface searchLANCallback{
		public void onFetchDeviceListCompleted(LinkedList<SearchLAN_Result> resultList);
	}

	/**
	 * Creates the shared instance on first use; every call re-reads the target and local
	 * addresses, so a network change is picked up by calling it again.
	 */
	public static SearchDID geInstance(Context context){
		if (mSearchDID==null) {
			mSearchDID = new SearchDID();
		}
		
		mSearchDID.initInterAddress(context);
		return mSearchDID;
	}
	
	// ---------------------------------------------
	
	private void initInterAddress(Context context){
		try {
			// The target host comes from system property searchdid.host and defaults to the
			// limited broadcast address; a lookup failure keeps the previous values, which are
			// null on first use.
			packetInetAddress = InetAddress.getByName(System.getProperty("searchdid.host", "255.255.255.255")); //OR broadcast and walk all segment address.
			socketInetAddress = NetworkHelper.getInstance(context).getIpAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only affects sockets opened after the call, because setSoTimeout is applied when
	 * sendQueryPacket opens a socket.
	 */
	public SearchDID setTimeout(int timeout) {
		iTimeout = timeout;
		return this;
	}
	
	/**
	 * Closing the socket makes a blocked receive throw, which ends the current read loop; zeroing
	 * iRepetition keeps searchLAN from starting another round.
	 */
	public void cancel() {
		iRepetition = 0;
		if (datagramSocket != null) {
			datagramSocket.close();
			datagramSocket = null;
		}
	}
	
	// ---------------------------------------------
	
	public void searchLAN(int repetition, searchLANCallback callback, boolean query, boolean encryptQuery) {//Broadcast repeat
		// Delegates with getOnce false, so every requested round runs.
		searchLAN(repetition, query, encryptQuery, callback, false);
	}
	
	/**
	 * Blocks the calling thread and calls back on it. Example: repetition 3 with both query flags
	 * set sends an encrypted and then a plain query in each round, six sends in all, and each send
	 * waits for at least one timeout, unless getOnce stops the search early.
	 */
	public void searchLAN(int repetition, boolean query, boolean encryptQuery, searchLANCallback callback, boolean getOnce) {
		//Send packet for search device info.
		if (DEBUG) {
			Log.d(TAG, "searchLAN(): repeat=" + repetition + " get once=" + getOnce);
		}

		resultList.clear();
		if (DEBUG) {
			Log.v(TAG, "Open socket UDP " + UDP_SERVER_PORT 
					+ " ip:" + (socketInetAddress == null ? "null" : socketInetAddress.getHostAddress()));
		}

		iRepetition = repetition;
		// Post-decrement: repetition 2 runs the body twice; zero or a negative value runs none,
		// and the callback gets an empty list.
		while (iRepetition-- >0) {
			if (encryptQuery) {
				sendQueryPacket(true);
				receiveBoardCastPackage();
			}
			
			if (query) {
				sendQueryPacket(false);
				receiveBoardCastPackage();
			}
			
			// getOnce ends the search after the first round that found any device.
			if (getOnce && resultList.size()>0) {
				break;
			}
		}
		
		if(datagramSocket != null){
			datagramSocket.close();
			datagramSocket = null;
		}
		
		callback.onFetchDeviceListCompleted(resultList);
		
		if (DEBUG) {
			Log.d(TAG, "searchLAN(): done! list size=" + resultList.size());
		}
	}

	/**
	 * A query is sent only from a socket opened here. Each read loop closes and nulls the socket,
	 * so every call opens a new one. The socket is bound locally to 7200, while the query goes to
	 * searchdid.port, which defaults to 7200.
	 */
	private void sendQueryPacket(boolean encrypt) {
		byte[] query = getQuery(encrypt);
		
		datagramPacket = new DatagramPacket(query,query.length, packetInetAddress, Integer.getInteger("searchdid.port", UDP_SERVER_PORT));
		if (datagramSocket == null) {
			try {
				// If binding fails, for example because port 7200 is in use, the error is logged
				// and datagramSocket stays null, so the following read loop does nothing.
				datagramSocket = socketInetAddress == null ? new DatagramSocket(UDP_SERVER_PORT) 
						: new DatagramSocket(UDP_SERVER_PORT, socketInetAddress); //And reuse it.
				datagramSocket.setSoTimeout(iTimeout);
				datagramSocket.setBroadcast(true);
				datagramSocket.send(datagramPacket);
			} catch (SocketException e) {
				Log.e(TAG, "SocketException: Broadcast fail! " + e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, "IOException: Sends a datagram packet from this socket fail! " + e.getMessage());
			}
		}

		if (DEBUG) {
			Log.d(TAG, "sendQueryPacket encrypt=" + encrypt);
		}
	}
	
	/**
	 * Reads replies until a receive throws, which includes the socket timeout and a close by
	 * cancel, then closes the socket. Each reply that yields a new valid device ID with a model
	 * name is appended to resultList.
	 */
	private void receiveBoardCastPackage() {
		// DID and model name keep the last parsed values across packets.
		String ModelName = null;
		String DID = null;
		int count = 0;
		//Infinite loop for retry and receive.
		while (datagramSocket != null) {
			String IPAddress = "unknow";
			
			byte[] buffer = new byte[MAX_RECEIVE_DATA_LENGTH];
			datagramPacket = new DatagramPacket(buffer, buffer.length);
			datagramPacket.setLength(buffer.length);

			try {
				datagramSocket.receive(datagramPacket);
			
				InetAddress inetAddr = datagramPacket.getAddress();
				if (inetAddr != null) {
					IPAddress = inetAddr.toString().substring(1);
				}

				if (DEBUG) {
					Log.v(TAG, "Try:" + count + "/" + MAX_RECEIVE_DEVICES + " IPAddress: " + IPAddress + ":" + datagramPacket.getPort());
				}
				
				byte[] bytes = datagramPacket.getData();
				// Bytes 0-3 hold the header and bytes 4-5 a big-endian size, the same layout
				// getQuery writes.
				String head = Packet.byteArrayToString(bytes, 0, 4);
				short pkt_size = Packet.byteArrayToShort_Big(bytes, 4);
				
				if (DEBUG) {
					Log.v(TAG, "Receive package size: " + bytes.length + " head:" + head + " pkt size:" + pkt_size);
					if (bytes.length < 64) {
						Log.d(TAG, " Data overflow, raw:" + Arrays.toString(bytes));
					}
				}

				if (head.equals("WAI1")) 
				{// not encrypted
					// The checksum folds the whole 124-byte buffer, including the zero fill after
					// a short reply, and a reply is accepted only when the fold gives 0.
					final int checksum = calc_checksum(bytes);
					if (checksum == 0) {
						DID = getDeviceId(bytes);
						ModelName = getModelName(bytes);
						if (DEBUG) {
							Log.d(TAG, "Found resp, head:" + head + " DID:" + DID + " ModelName:" + ModelName);
						}
					} else {
						Log.w(TAG, "Found resp, checksum error");
					}
				} else if (head.equals("WAI9")) {
					final int checksum = calc_checksum(bytes);
					if (checksum == 0) { // packet encrypted
						// Masked replies carry a one-byte key at offset 6; XOR-ing bytes 16-47
						// with it restores the 18-byte device ID at 16, while the model name at 48
						// lies outside that range and is read as received.
						final byte key = bytes[6]; 
						for (int i = 16; i < 16+32; i++) {
							bytes[i] ^= key;
						}
						DID = getDeviceId(bytes);
						ModelName = getModelName(bytes);
						if (DEBUG) {
							Log.d(TAG, "Found encrypt resp, head:" + head + " DID:" + DID + " ModelName:" + ModelName);
						}
					} else {
						Log.w(TAG, "Found encrypt resp, checksum error");
					}
				}
				
				// A reply is kept only when its ID passes P2PDev.checkDidPattern, is not already
				// in resultList and came with a model name.
				if (!P2PDev.checkDidPattern(DID) || checkDidInContainer(DID) || ModelName==null) {
					Log.w(TAG, "Check pattern or in container or model name error.");
				} else {
					resultList.add(new SearchLAN_Result(DID.getBytes(), ModelName, IPAddress));
					if (DEBUG) { 
						Log.v(TAG, "Saved! DID:" + DID + " ModelName:" + ModelName);
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "IOException: Receive packet fail! " + e.getMessage());
				break;
			} catch (NullPointerException e) {
				Log.e(TAG, "NullPointerException: ds is null?" + (datagramSocket==null) + " err=" + e.getMessage());
			}

			++count;
		}
		
		if(datagramSocket != null){
			datagramSocket.close();
			datagramSocket = null;
		}
	}

	/**
	 * Returns 0 for a buffer whose 32-bit words XOR to all ones, which is what a buffer carrying a
	 * correct checksum field gives.
	 */
	private int calc_checksum(byte[] bs) {
		
		final byte[] result = calcCheckSum(bs);
		return Packet.byteArrayToInt_Big(result);
	}

	private boolean checkDidInContainer(String DID) {
		boolean ret = false;
		// Compares with each stored result's getDevId, which cuts the stored bytes at their first
		// zero byte.
		for (int i = 0; i < resultList.size(); i++) {
			String existDID = resultList.get(i).getDevId();
			if (DID.equals(existDID)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * The model name is 16 bytes from offset 48; getDeviceId reads 18 bytes from offset 16.
	 */
	private String getModelName(byte[] buffer) {
		return Packet.byteArrayToString(buffer, 48, 16);
	}

	private String getDeviceId(byte[] buffer) {
		return Packet.byteArrayToString(buffer, 16, 18);
	}

	/**
	 * Builds a 32-byte query with the header at bytes 0-3, the big-endian length 32 at bytes 4-5
	 * (0x00 0x20), the checksum at bytes 24-27 and zeros elsewhere. The checksum is taken while
	 * bytes 24-27 are still zero, so it equals NOT(header XOR length word). Once it is inserted
	 * the eight words XOR to all ones, the same test applied to replies.
	 */
	private byte[] getQuery(boolean encrypt) {
		String header = encrypt ? "WAI8" : "WAI0";
		
		byte[] buffer = new byte[32]; //checksum + data(28bytes)
		
		byte[] headData = header.getBytes(); 
		byte[] lenData = Packet.shortToByteArray_Big((short) buffer.length);

		System.arraycopy(headData, 0, buffer, 0, headData.length);
		System.arraycopy(lenData, 0, buffer, 4, lenData.length);

		byte[] checksum = calcCheckSum(buffer);
		System.arraycopy(checksum, 0, buffer, 24, checksum.length);
		return buffer;
	}
	
	/**
	 * XORs the buffer as big-endian 32-bit words and inverts the result; the length must be a
	 * multiple of 4, or the arraycopy for a partial last word throws.
	 */
	private byte[] calcCheckSum(byte[] msg) {
		int out = 0;
		for (int i=0; i<msg.length; i+=4) {
			final byte[] in = new byte[4];
			System.arraycopy(msg, i, in, 0, in.length);
			final int in0 = Packet.byteArrayToInt_Big(in);
			out = out ^ in0;
		}
		out = ~out;
		return Packet.intToByteArray_Big(out);
	}
}
