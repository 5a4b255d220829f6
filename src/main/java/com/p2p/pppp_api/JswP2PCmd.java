/*
 * Wraps the PPPP native session calls to open, probe and close device sessions, and to exchange
 * framed packets over them. sendIOCtrl builds each outgoing command from a 4-byte length/type
 * word, a 16-byte sub-header and a payload. EncryptPacket protects that command by XOR-ing the
 * payload with a one-byte key and AES-encrypting the sub-header. readCamData reads incoming
 * packets in stages through readToBuffer into a caller-owned JswP2PReadResult: first the stream
 * head, then the type-specific head (AES-decrypted by DecryptPacket), then the payload
 * (XOR-decoded by DecryptData). Library setup is static state shared by all instances and is
 * triggered by connect on first use, while the rolling XOR keys belong to each instance.
 */
package com.p2p.pppp_api;

import android.util.Log;

import com.syrevio.util.AESCodec;
import com.p2p.extend.AVFrameHead;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Ex_AuthHead;
import com.p2p.extend.Packet;
import com.zenrelin.sdk.GeneralResultEnum;
import com.zenrelin.sdk.JswGeneralException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class JswP2PCmd {

    private static final String TAG = "JswP2PCm";
    /**
     * Passed as bytes to PPPP_Initialize whenever initialize actually runs the native setup.
     */
    private static final String INIT_P2P_PARAM = "ECGBFFBJKAIEGHJAEBHLFGEMHLNBHCNIGEFCBNCIBIJALMLFCFAPCHODHOLCJNKIBIMCLDCNOBMOAKDMJGNMIJBJML";
    /**
     * Shared by all instances; it makes the setup in initialize and the teardown in deInitialize
     * each run once per state change.
     */
    static boolean isInitialized = false;

    /**
     * Rolling one-byte XOR key for outgoing IOCTRL packets. EncryptPacket writes it into byte 8 of
     * a packet and then replaces it with a value derived from that packet, so consecutive packets
     * from this instance use different keys.
     */
    byte m_nextXorKeyForIO = 2;
    byte m_nextXorKeyForAudio = 3;

    /**
     * Idempotent: only the first call after startup, or after deInitialize, runs the native and
     * AES setup.
     */
    public static void initialize() {
        if (!isInitialized) {
            PPPP_APIs.PPPP_Initialize(INIT_P2P_PARAM.getBytes());
            AESCodec.AES_Init();
            isInitialized = true;
        }
    }

    public static void deInitialize() {
        if (isInitialized) {
            PPPP_APIs.PPPP_DeInitialize();
            AESCodec.AES_Deinit();
            isInitialized = false;
        }
    }

    /**
     * Returns a non-negative session handle, initializing the library first if needed. Negative
     * native codes become a JswGeneralException: -4 and -8 map to NO_SUCH_DEVICE, -6 maps to
     * DEVICE_NOT_ONLINE, and any other negative value maps to CONNECT_FAIL.
     */
    public int connect(String uid) throws JswGeneralException {
        GeneralResultEnum result;
        int nHandle;

        initialize();
        nHandle = PPPP_APIs.PPPP_Connect(uid, (byte) 1, 0);
        if (nHandle < 0) {
            if (nHandle == -4 || nHandle == -8)
                result = GeneralResultEnum.NO_SUCH_DEVICE;
            else {
                result = GeneralResultEnum.CONNECT_FAIL;
                //When Device is not online
                if (nHandle == -6)
                    result = GeneralResultEnum.DEVICE_NOT_ONLINE;
            }
            throw new JswGeneralException(result, "Connect fail");
        }
        return nHandle;
    }

    /**
     * Fills a new st_PPPP_Session from the native check and returns null on any nonzero result, so
     * callers must null-check it before use.
     */
    public st_PPPP_Session check(int nHandle){
        st_PPPP_Session sInfo = new st_PPPP_Session ();
        if ( PPPP_APIs.PPPP_Check(nHandle, sInfo) == 0 ){
            return sInfo;
        } else {
            return null;
        }
    }

    public void disconnect(int nHandle) {
        PPPP_APIs.PPPP_Close(nHandle);
    }

    /**
     * Reads up to nLenOfRead bytes into data, in chunks no larger than tmp. buf[0] carries the
     * requested chunk size into PPPP_Read and brings back the number of bytes actually received,
     * which is appended at offset size. Result 0 resets the timeout streak, -3 extends it, and any
     * other code ends the loop. After the loop, session-closed and invalid-handle codes become
     * exceptions; other codes return silently, possibly with data incomplete.
     */
    private void readToBuffer(int nHandle, byte byChannel, byte[] data, byte[] tmp, int nLenOfRead, int nTimeout) throws JswGeneralException {
        int size = 0;
        int[] buf = {-1};
        int result = -1, nMixDelay = 0;

        // E.g. reading 6000 bytes through a 5120-byte tmp asks for 5120 bytes first, then the
        // remaining 880.
        buf[0] = Math.min(nLenOfRead, tmp.length);
        while (size < nLenOfRead) {
            result = PPPP_APIs.PPPP_Read(nHandle, byChannel, tmp,  buf, nTimeout);
            try {
                // The copy runs even when result is nonzero, so bytes from a timed-out read are
                // kept. If the copy would overrun data, the loop stops instead of throwing.
                System.arraycopy(tmp, 0, data, size, buf[0]);
            } catch (Exception e) {
                Log.e("read AV data", "out of buffer size");
                break;
            }
            size += buf[0];
            buf[0] = Math.min(nLenOfRead - size, tmp.length);

            if (result == 0)
                nMixDelay = 0;
            else if (result == -3)
                nMixDelay++;
            else
                break;

            // give up after 10 consecutive read timeouts
            if (nMixDelay >= 10) {
                throw new JswGeneralException(GeneralResultEnum.TIMEOUT, "Read Timeout");
            }
        }
        // Only the last result is checked, which is the code that ended the loop.
        if (result == -13) {
            throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_TIMEOUT, "Read Timeout");
        } else if (result == -12) {
            throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_REMOTE, "Session closed remote");
        } else if (result == -14) {
            throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_CALLED, "Session closed called");
        } else if (result == -11) {
            throw new JswGeneralException(GeneralResultEnum.INVALID_SESSION_HANDLE, "Invalid session handle");
        }
    }

    /**
     * Fills stResult with one packet. dataSize stays 0 on every early return (unknown stream type,
     * failed head decryption or a length out of range), so callers can treat 0 as no payload.
     */
    public void readCamData(int nHandle, byte[] byKeyPass, byte byChannel, JswP2PReadResult stResult, int nTimeout, boolean bDecrypt) throws JswGeneralException {
        int nLength = 0;
        byte byKey = 0;

        if (stResult == null)
            return;

        stResult.setDataSize(0);

        // Each stage calls requestBuffer before reading, and that call may replace dataBuf. Each
        // head is therefore parsed from dataBuf right after its own read and before the next
        // request.
        stResult.requestBuffer(AVStreamIOHead.LEN_HEAD);
        readToBuffer(nHandle, byChannel, stResult.getDataBuf(), stResult.getTempBuf(), AVStreamIOHead.LEN_HEAD, nTimeout);
        stResult.getpStreamIOHead().setData(stResult.getDataBuf());

        Log.d(TAG,"StreamT Type="+stResult.getpStreamIOHead().getStreamIOType()+" Size="+stResult.getpStreamIOHead().getDataSize());

        int nStreamIOType = stResult.getpStreamIOHead().getStreamIOType();

        // AUTH heads are never AES-decrypted and their payload is never XOR-decoded. Their payload
        // length is the stream size minus the auth head length.
        if (VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUTH.getType() == nStreamIOType) {
            stResult.requestBuffer(Ex_AuthHead.LEN_HEAD);
            readToBuffer(nHandle, byChannel, stResult.getDataBuf(), stResult.getTempBuf(), Ex_AuthHead.LEN_HEAD, nTimeout);
            stResult.getStAuthHead().setData(stResult.getDataBuf());
            nLength = stResult.getpStreamIOHead().getDataSize() - Ex_AuthHead.LEN_HEAD;
        } else if (VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType() == nStreamIOType) {
            stResult.requestBuffer(AVIOCtrlHead.LEN_HEAD);
            readToBuffer(nHandle, byChannel, stResult.getDataBuf(), stResult.getTempBuf(), AVIOCtrlHead.LEN_HEAD, nTimeout);

            // Only the sub-header is AES-decrypted; the XOR key it carries is then used to decode
            // the payload.
            if (bDecrypt) {
                if (DecryptPacket(stResult.getpStreamIOHead().getStreamIOType(), stResult.getDataBuf(), AVIOCtrlHead.LEN_HEAD, byKeyPass) < 0)
                    return;
            }

            stResult.getStIOCtrlHead().setData(stResult.getDataBuf(), 0);
            nLength = stResult.getStIOCtrlHead().getDataSize();
            byKey = stResult.getStIOCtrlHead().getXorKey();
        } else if (VelvaLiaSteamIOTypeEnum.SIO_TYPE_VIDEO.getType() == nStreamIOType ||
                VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUDIO.getType() == nStreamIOType) {
            stResult.requestBuffer(AVFrameHead.LEN_HEAD);
            readToBuffer(nHandle, byChannel, stResult.getDataBuf(), stResult.getTempBuf(), AVFrameHead.LEN_HEAD, nTimeout);

            if (bDecrypt) {
                if (DecryptPacket(stResult.getpStreamIOHead().getStreamIOType(), stResult.getDataBuf(), AVFrameHead.LEN_HEAD, byKeyPass) < 0)
                    return;
            }

            stResult.getStFrameHead().setData(stResult.getDataBuf(), 0);
            nLength = stResult.getStFrameHead().getDataSize();
            byKey = stResult.getStFrameHead().getXorKey();
        } else
            return;

        // The 16 bytes subtracted are the sub-header that follows the stream head. E.g. a stream
        // size of 116 gives 100, so a sub-header claiming 120 payload bytes is rejected and the
        // rest of the packet is left unread.
        int nStreamDataSize = stResult.getpStreamIOHead().getDataSize() - 16;
        if (nLength < 0 || nLength > nStreamDataSize)
            return;

        Log.d(TAG,"Read data ="+nLength);
        if (nLength > 0) {
            stResult.requestBuffer(nLength);
            readToBuffer(nHandle, byChannel, stResult.getDataBuf(), stResult.getTempBuf(), nLength, nTimeout);

            if (bDecrypt && nStreamIOType != VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUTH.getType()) {
                DecryptData(stResult.getDataBuf(), nLength, byKey);
            }
        }

        stResult.setDataSize(nLength);
    }

    /**
     * Reads one raw 32-bit value from a gateway channel in little-endian order; e.g. bytes 01 02
     * 00 00 give 513.
     */
    public int readGatewayIoCtrl(int nHandle, P2PGatewayChannelEnum channelEnum, int nTimeout) throws JswGeneralException {
        byte data[] = new byte[4];
        byte tmp[] = new byte[4];
        ByteBuffer bbuf = null;

        readToBuffer(nHandle, channelEnum.getType(), data, tmp, 4, nTimeout);
        bbuf = ByteBuffer.wrap(data);
        bbuf.order(ByteOrder.LITTLE_ENDIAN);
        return bbuf.getInt();
    }

    public static boolean sendGatewayAuthInfo(int nHandle, String strUsername, boolean bUsingEncyrpt) throws JswGeneralException {
        byte encryptKey[] = null;

        ByteBuffer bbuf = ByteBuffer.allocate(256);
        bbuf.order(ByteOrder.LITTLE_ENDIAN);
        byte byType = P2PGatewayCmdEnum.AUTH_INFO.getType();
        if (bUsingEncyrpt) {
            if (encryptKey.length % 16 == 0) {
                int nSendLen = encryptKey.length;

                bbuf.putInt((byType << 24) + nSendLen);
                bbuf.put(encryptKey, 0, nSendLen);
            }
        } else {
            // The header word puts the command type in the top byte and the length in the low 24
            // bits, the same layout that sendIOCtrl produces.
            bbuf.putInt((byType << 24) + 16);
            bbuf.put(strUsername.getBytes(), 0, strUsername.length());
        }

        return true;
    }

    /*
     * Encrypt packet
     * int nPacketSize - total length of packet(20 bytes head + data)
     */
    void EncryptPacket(byte byPacket[], int nPacketSize, byte[] byKeyPass) {

        // Shorter packets cannot hold the 4-byte word plus the 16-byte sub-header, so they are
        // left unchanged.
        if (nPacketSize < 20)
            return;

        AVStreamIOHead stStreamIoHead = new AVStreamIOHead();
        stStreamIoHead.setData(byPacket);

        switch (VelvaLiaSteamIOTypeEnum.getInstance(stStreamIoHead.getStreamIOType())) {
            case SIO_TYPE_IOCTRL:
                AVIOCtrlHead stIoCtrlHead = new AVIOCtrlHead();
                stIoCtrlHead.setData(byPacket, 4);
                if (stIoCtrlHead.getDataSize() > 0) {
                    // E.g. with key 2 and byPacket[0] = 0x74, this payload is XOR-ed with 2, and
                    // the next IOCTRL packet gets 0x74 ^ 2 = 0x76.
                    byPacket[8] = m_nextXorKeyForIO;
                    m_nextXorKeyForIO = (byte) (byPacket[0] ^ byPacket[8] & 0x00FF);

                    // The payload starts at offset 20, and its length comes from the sub-header
                    // rather than from nPacketSize.
                    for (int i = 20; i < stIoCtrlHead.getDataSize() + 20; i++) {
                        byPacket[i] = (byte) (byPacket[i] ^ (byPacket[8] & 0x00FF));
                    }
                }

                break;
            case SIO_TYPE_AUDIO:
                AVFrameHead stFrameHead = new AVFrameHead();
                stFrameHead.setData(byPacket, 4);
                if (stFrameHead.getDataSize() > 0) {
                    // Audio uses key 0, so the XOR loop below leaves audio payloads unchanged.
                    byPacket[8] = 0;
                    m_nextXorKeyForAudio = (byte) (byPacket[0] ^ byPacket[8] & 0x00FF);
                    for (int i = 20; i < stFrameHead.getDataSize() + 20; i++) {
                        byPacket[i] = (byte) (byPacket[i] ^ (byPacket[8] & 0x00FF));
                    }
                }
                break;
        }

        byte[] byOut = new byte[32];
        byte byDataResult[] = new byte[16];

        Arrays.fill(byOut, (byte) 0);
        // Only the 16-byte sub-header at offset 4 is AES-encrypted, after the XOR key has been
        // placed in it at byte 8. The receiver must therefore AES-decrypt before it can read the
        // key. If encryption reports no output, the sub-header stays unencrypted.
        System.arraycopy(byPacket, 4, byDataResult, 0, 16);
        if (AESCodec.AES_Encrypt(128, byDataResult, 16, byKeyPass, 16, byOut) > 0) {
            System.arraycopy(byOut, 0, byPacket, 4, 16);
        }
    }

    /*
     * Decrypt packet
     */
    int DecryptPacket(int nType, byte byPacket[], int nPacketSize, byte[] byKeyPass) {
        // Returns 0 on success, or -2 when AES decryption reports no output, in which case
        // byPacket is left untouched. Only 16 bytes of the copied head are passed to the decoder,
        // with a 16-byte key; nPacketSize bytes of the result are then copied back.
        byte[] byDataResult = new byte[nPacketSize];
        byte[] byOut = new byte[2 * nPacketSize];

        System.arraycopy(byPacket, 0, byDataResult, 0, nPacketSize);
        if (AESCodec.AES_Decrypt(128, byDataResult, 16, byKeyPass, 16, byOut) <= 0)
            return -2;

        System.arraycopy(byOut, 0, byPacket, 0, nPacketSize);
        return 0;
    }

    /**
     * Reverses the payload XOR from EncryptPacket, because XOR with the same byte is its own
     * inverse.
     */
    void DecryptData(byte byPacket[], int nPacketSize, byte byKey) {
        for (int i = 0; i < nPacketSize; i++) {
            byPacket[i] = (byte) (byPacket[i] ^ (byKey & 0x00FF));
        }
    }

    /**
     * Builds a packet of 20 + nDataLen bytes and writes it to the IOCTRL channel. Write errors
     * come back as a JswGeneralException through P2PErrorCodeToException. AUTH packets are always
     * sent unencrypted.
     */
    public void sendIOCtrl(int nHandle, byte[] nKey, int type, int nMsgType, byte[] nData, int nDataLen, boolean bUsingEncrypt) throws JswGeneralException {
        byte sendBuf[];
        int nSendCmdLen = 0;

        {
            nSendCmdLen = 20 + nDataLen;
            sendBuf = new byte[nSendCmdLen];
            Arrays.fill(sendBuf, (byte) 0);
            // Bytes 0-3 start as the little-endian value nDataLen + 16, then byte 3 is overwritten
            // with the type, leaving the length in the low 24 bits. E.g. nDataLen 100 gives 116
            // (0x74) in byte 0.
            System.arraycopy(Packet.intToByteArray_Little(nDataLen + 16), 0, sendBuf, 0, 4);
            sendBuf[3] = (byte) type;

            // Bytes 4-5 hold the message type and bytes 6-7 the payload length, both
            // little-endian. Bytes 8-19 stay zero unless EncryptPacket sets the key at byte 8.
            sendBuf[4] = (byte) nMsgType;
            sendBuf[5] = (byte) (nMsgType >>> 8);

            // With null data the length field stays 0 and no payload is copied, but the packet
            // still carries nDataLen zero bytes.
            if (nData != null) {
                sendBuf[6] = (byte) nDataLen;
                sendBuf[7] = (byte) (nDataLen >>> 8);

                System.arraycopy(nData, 0, sendBuf, 20, nDataLen);
            }

            if (bUsingEncrypt && type != VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUTH.getType())
                EncryptPacket(sendBuf, nSendCmdLen, nKey);

            GeneralResultEnum.P2PErrorCodeToException(PPPP_APIs.PPPP_Write(nHandle, P2PCamChannelEnum.IOCTRL.getType(), sendBuf, nSendCmdLen));

        }
    }

}
