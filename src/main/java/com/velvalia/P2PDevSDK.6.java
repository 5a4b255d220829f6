package com.velvalia;

import android.annotation.SuppressLint;
import android.util.Log;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.extend.Ex_IOCTRLZenreLinDeviceInfoResp;
import com.p2p.extend.Packet;
import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class P2PDevSDK extends P2PDev {

    private ThreadDownload m_threadDownload = null;

    private String deviceType = null;
    private int fwVersionInt = 0;

    private boolean videoStartResp = false;
    private boolean videoStopResp = false;
    private boolean audioStartResp = false;
    private boolean audioStopResp = false;

    private byte[] eventlistData = new byte[0];

    private long eventlistStartTime;
    private long eventlistStopTime;

    /**
     * Posted as a timeout. If neither response 1 nor 173 arrives first, listeners get type 5215
     * with an empty payload.
     */
    private Runnable downloadTimeout = new Runnable() {
        @Override
        public void run() {
            byte[] data = new byte[0];
            updateRecvIOCtrl(5215, data);
        }
    };

    /**
     * Dispatches incoming IOCtrl messages by type. Each handled type checks its own minimum
     * payload size and forwards a copy of the payload without the header.
     */
    class ThreadRecvIOCtrl extends Thread {

        // The payload follows a 16-byte IOCtrl header.
        void myDoIOCtrl(int avChannel, byte[] data) {
            // The header is parsed from offset 0, and the payload always starts at offset 16.
            AVIOCtrlHead head = new AVIOCtrlHead();
            head.setData(data, 0);
            Log.d("JswPac", "RecvIOCtrl myDoIOCtrl(..) IOCtrlType=" + head.getIOCtrlType());
            // Drops the whole message if the declared size is negative or runs past the bytes
            // after the 16-byte header, so every copy below can trust getDataSize(). For example,
            // a 40-byte packet declaring 30 bytes is dropped because only 24 remain.
            if (head.getDataSize() < 0 || data.length - 16 < head.getDataSize()) {
                Log.d("JswPac", "RecvIOCtrl myDoIOCtrl(..) DataSize=" + head.getDataSize() + " exceeds length=" + data.length);
                return;
            }
            switch (head.getIOCtrlType()) {
                case 0:
                    if (head.getDataSize() >= 4) {
                        // The camera index is read as a little-endian int from the first payload
                        // bytes.
                        int ncamindex = Packet.byteArrayToInt_Little(data, 16);
                        System.out.println("AUTH_AV_IO_Proto.IOCTRL_TYPE_PUSH_CamIndex, nCamIndex=" + ncamindex);

                        updateAVListenerInfo(5113, 0, ncamindex);
                    }
                    break;

                case 1: {
                    // A response arrived, so the pending timeout must not fire afterwards.
                    handler.removeCallbacks(downloadTimeout);
                    // No minimum size is checked here, so a zero-size payload is forwarded as an
                    // empty array.
                    byte[] userinfo = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, userinfo, 0, head.getDataSize());
                    updateRecvIOCtrl(1, userinfo);
                    break;
                }

                case 6:
                    // Shorter device-info payloads are ignored entirely: no fields are updated and
                    // nothing is forwarded.
                    if (head.getDataSize() >= 56) {
                        byte[] one = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, one, 0, head.getDataSize());

                        Log.d("JswTest", "DeviceInfo size=" + head.getDataSize());

                        // Sensor cameras use a different device-info layout, which also carries
                        // battery mode, device type and firmware version.
                        if (isZenreLin()) {
                            Ex_IOCTRLZenreLinDeviceInfoResp devinfo = new Ex_IOCTRLZenreLinDeviceInfoResp();
                            devinfo.setData(one, 0);
                            strModelOfDevInfo = devinfo.getModel();

                            // Listeners are notified with 5217 before the model is parsed into
                            // mParam.
                            updateAVListenerInfo(5217, 0, 0);

                            mParam.parseModel(strModelOfDevInfo);
                            // A nonzero total marks manual recording as available.
                            m_bManuRecStatus = (devinfo.getTotal() > 0);

                            setBatteryMode(devinfo.getBatteryMode());
                            deviceType = devinfo.getDeviceType();
                            fwVersionInt = devinfo.getFWVersionInt();

                        } else {
                            Ex_IOCTRLDeviceInfoResp devInfo = new Ex_IOCTRLDeviceInfoResp();
                            devInfo.setData(one, 0);
                            strModelOfDevInfo = devInfo.getModel();
                            m_bManuRecStatus = (devInfo.getTotal() > 0);

                            System.out.println("IOCTRL_TYPE_DEVINFO_RESP, strModelOfDevInfo="
                                    + strModelOfDevInfo
                                    + " dev_id="
                                    + m_devID);
                        }

                        updateRecvIOCtrl(6, one);
                    }
                    break;

                case 8:
                    System.out.println("P2PDev, IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP");
                    // Payloads under 12 bytes are ignored without any notification.
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 12) {
                            Ex_IOCTRLPlayRecordResp one = new Ex_IOCTRLPlayRecordResp(data, 16);
                            int cmd = one.getCmd();
                            // 16 starts a download and records the expected file size, but only if
                            // a download thread exists.
                            if (cmd == 16) {
                                m_bDownloadEnd = false;
                                if (m_threadDownload != null)
                                    m_threadDownload.TOTAL_SIZE = one.getFileSize();
                                System.out.println("RecvIOCtrl PLAYCONTROL_RESP DOWNLOAD_START");
                            }

                            // 20 is a normal end. The end flag is set before stopping so the stop
                            // sees a completed download.
                            if (cmd == 20) {
                                m_bDownloadEnd = true;
                                manual_stopDownload(false);
                                System.out.println("RecvIOCtrl PLAYCONTROL_RESP DOWNLOAD_END stopDownload()");
                            }

                            // 19 is a cancel. The download is stopped without setting the end
                            // flag.
                            if (cmd == 19) {
                                manual_stopDownload(false);
                                System.out.println("RecvIOCtrl PLAYCONTROL_RESP DOWNLOAD_CANCEL stopDownload() Download CANCEL stopThread()");
                            }

                            // The status is forwarded for every command value, including the three
                            // handled above.
                            byte[] downloadstatus = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, downloadstatus, 0, head.getDataSize());

                            updateRecvIOCtrl(8, downloadstatus);
                        }
                    }
                    break;

                case 11: {
                    Log.d("JswTest", "IOCTRL_TYPE_LISTEVENT_RESP");

                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 12) {
                            byte[] listEvent = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, listEvent, 0, head.getDataSize());

                            if (getCommandType(getDev_id1()) == 1) {
                                // Only the first response of a query contributes its 12-byte
                                // header. The count at byte 10 is zeroed so it can be rebuilt from
                                // only the records kept below.
                                if (eventlistData.length == 0) {
                                    byte[] ios = new byte[12];
                                    System.arraycopy(listEvent, 0, ios, 0, ios.length);
                                    eventlistData = combinedByteArrays(eventlistData, ios);
                                    eventlistData[10] = 0;
                                }

                                // The record count is one signed byte, so the loop below runs only
                                // for counts of 1 to 127.
                                int listSize = listEvent[10];
                                if (listSize != 0) {
                                    byte[] pListEvent = new byte[listEvent.length - 12];
                                    System.arraycopy(listEvent, 12, pListEvent, 0, pListEvent.length);

                                    // Stops at whichever is smaller: the declared count or the
                                    // number of whole 12-byte records actually present.
                                    for (int i = 0; i < listSize && (i + 1) * 12 <= pListEvent.length; i++) {
                                        byte[] listtime = new byte[8];
                                        System.arraycopy(pListEvent, i * 12, listtime, 0, 8);
                                        Ex_DayTime_t time = new Ex_DayTime_t(listtime);
                                        // The device month is 1-based, while Calendar months are
                                        // 0-based.
                                        time.month--;

                                        // getInstance starts from the current time, and set() does
                                        // not clear milliseconds. The bounds check therefore
                                        // compares whole seconds so the leftover milliseconds
                                        // cannot push an event out of range.
                                        Calendar cal1 = Calendar.getInstance(TimeZone.getDefault());
                                        cal1.set(time.year, time.month, time.day);
                                        cal1.set(Calendar.HOUR_OF_DAY, time.hour);
                                        cal1.set(Calendar.MINUTE, time.minute);
                                        cal1.set(Calendar.SECOND, time.second);

                                        // Keeps only events inside [start, stop], inclusive, at
                                        // one-second resolution. Events outside the window are
                                        // dropped and not counted.
                                        if ((((eventlistStartTime / 1000) <= (cal1.getTimeInMillis() / 1000)) && ((cal1.getTimeInMillis() / 1000) <= (eventlistStopTime / 1000)))) {
                                            byte[] listevent = new byte[12];
                                            System.arraycopy(pListEvent, i * 12, listevent, 0, 12);
                                            eventlistData = combinedByteArrays(eventlistData, listevent);

                                            // Counts each accepted record into the header's count
                                            // byte, which was zeroed when the header was taken.
                                            eventlistData[10] += 1;
                                        }

                                    }
                                }

                                // The request is finished once start and stop fall in the same
                                // hour since the epoch. Byte 9 is set to 1 to mark the final
                                // batch, and the buffer is reset for the next query.
                                if ((eventlistStartTime / (1000 * 60 * 60)) == (eventlistStopTime / (1000 * 60 * 60))) {
                                    eventlistData[9] = 1;
                                    updateRecvIOCtrl(11, eventlistData);
                                    eventlistData = new byte[0];
                                } else if (eventlistData.length > 1200) {
                                    eventlistData[9] = 0;
                                    updateRecvIOCtrl(11, eventlistData);
                                    eventlistData = new byte[0];
                                } else {
                                    // Moves the stop time to 1 ms before the start of its hour and
                                    // asks again, so each round covers the next earlier hour. For
                                    // example, if stop % 3600000 is 1800000, the new stop is the
                                    // hour boundary minus 1 ms. Hours are counted on epoch
                                    // milliseconds, not local time.
                                    eventlistStopTime = eventlistStopTime - (eventlistStopTime % (1000 * 60 * 60) + 1);
                                    requestListEvent(eventlistStartTime, eventlistStopTime, 0, 0);
                                }
                            } else {
                                updateRecvIOCtrl(11, listEvent);
                                System.out.println("LISTEVENT RESP DataSize=" + listEvent.length);
                            }
                        }
                    }
                    break;
                }

                case 12:
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 24) {
                            byte[] conf = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, conf, 0, head.getDataSize());

                            // Counted as a reported event before listeners are told, as for
                            // snapshot alerts.
                            mEventReportedCount++;

                            updateRecvIOCtrl(12, conf);
                        }
                    }
                    break;

                case 18:
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 8) {
                            // Flags come from payload bytes 0, 1, 3 and 4, and byte 2 is not read.
                            // Any nonzero value means on.
                            m_bEmailAlert = (data[16] != 0);
                            m_bEventNotify = (data[16 + 1] != 0);
                            m_bAutoDelRec = (data[16 + 3] != 0);
                            m_bSoftAP = (data[16 + 4] != 0);

                            System.out.println(" IOCTRL_TYPE_GET_ON_OFF_VALUE_RESP,email=" + m_bEmailAlert
                                    + ", event=" + m_bEventNotify
                                    + ", Recable=" + m_bManuRecStatus
                                    + ", m_bAutoDelRec=" + m_bAutoDelRec
                                    + ", m_bSoftAP=" + m_bSoftAP);

                            // No payload is passed, so listeners must read the flag fields that
                            // were just set.
                            updateRecvIOCtrl(18, null);
                        }
                    }
                    break;

                case 22:
                    if (head.getDataSize() >= 8) {
                        byte[] resp22 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp22, 0, head.getDataSize());
                        updateRecvIOCtrl(22, resp22);
                    }
                    break;

                case 26:
                    if (head.getDataSize() >= 8) {
                        byte[] resp26 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp26, 0, head.getDataSize());
                        updateRecvIOCtrl(26, resp26);
                    }
                    break;

                case 28:
                    if (head.getDataSize() >= 4) {
                        byte[] resp28 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp28, 0, head.getDataSize());
                        updateRecvIOCtrl(28, resp28);
                    }
                    break;

                case 30:
                    if (head.getDataSize() >= 4) {
                        byte[] resp30 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp30, 0, head.getDataSize());
                        updateRecvIOCtrl(30, resp30);
                    }
                    break;

                case 34:
                    if (head.getDataSize() >= 8) {
                        byte[] resp34 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp34, 0, head.getDataSize());
                        updateRecvIOCtrl(34, resp34);
                    }
                    break;

                case 40:
                    if (head.getDataSize() >= 8) {
                        byte[] resp40 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp40, 0, head.getDataSize());
                        updateRecvIOCtrl(40, resp40);
                    }
                    break;

                case 46:
                    // Payloads under 264 bytes are ignored for this type.
                    if (head.getDataSize() >= 264) {
                        byte[] md = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, md, 0, head.getDataSize());
                        updateRecvIOCtrl(46, md);
                    }
                    break;

                case 48:
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 8) {
                            byte[] snapshotAlert = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, snapshotAlert, 0, head.getDataSize());

                            // Counted as a reported event, the same way as type 12.
                            mEventReportedCount++;

                            updateRecvIOCtrl(48, snapshotAlert);
                        }
                    }
                    break;

                case 50:
                    if (head.getDataSize() >= 8) {
                        byte[] resp50 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp50, 0, head.getDataSize());
                        updateRecvIOCtrl(50, resp50);
                    }
                    break;

                case 57:
                    if (head.getDataSize() >= 16) {
                        byte[] resp57 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp57, 0, head.getDataSize());
                        updateRecvIOCtrl(57, resp57);
                    }
                    break;

                case 68:
                    if (head.getDataSize() >= 8) {
                        byte[] resp68 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp68, 0, head.getDataSize());
                        updateRecvIOCtrl(68, resp68);
                    }
                    break;

                case 72:
                    if (head.getDataSize() >= 1) {
                        byte[] resp72 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp72, 0, head.getDataSize());
                        updateRecvIOCtrl(72, resp72);
                    }
                    break;

                case 78:
                    if (head.getDataSize() >= 2) {
                        byte[] resp78 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp78, 0, head.getDataSize());
                        updateRecvIOCtrl(78, resp78);
                    }
                    break;

                case 84:
                    if (head.getDataSize() >= 8) {
                        byte[] resp84 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp84, 0, head.getDataSize());
                        updateRecvIOCtrl(84, resp84);
                    }
                    break;

                case 86:
                    if (head.getDataSize() >= 40) {
                        byte[] resp86 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp86, 0, head.getDataSize());
                        updateRecvIOCtrl(86, resp86);
                    }
                    break;

                case 101:
                    System.out.println("P2PDev IOCTRL_TYPE_GET_ONET_DEVINFO_RESP updateRecvIOCtrl datasize=" + head.getDataSize());
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 32) {
                            byte[] one = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, one, 0, head.getDataSize());

                            // The raw payload is forwarded before it is parsed for logging, so
                            // listeners see it even if parsing fails.
                            updateRecvIOCtrl(101, one);

                            Ex_IOCTRLGetOnetDevInfoResp resp = new Ex_IOCTRLGetOnetDevInfoResp(one, 0);

                            System.out.println("P2PDev.IOCTRL_TYPE_GET_ONET_DEVINFO_RESP, dev_id:"
                                    + getDev_id1() + "\nUser Login:"
                                    + resp.getUser_login() + "\nUser Active:"
                                    + resp.getUser_active() + "\nSD file count:"
                                    + resp.getSD_file_count()
                                    + "\nSD overwrite count:"
                                    + resp.getSD_overwrite_count()
                                    + "\nNet Lan IP:" + resp.getNetLanIP()
                                    + "\nNet Wan IP:" + resp.getNetWanIP());
                        }
                    }
                    break;

                case 107:
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 12) {
                            byte[] resp107 = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, resp107, 0, head.getDataSize());
                            updateRecvIOCtrl(107, resp107);
                        }
                    }
                    break;

                case 109:
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 12) {
                            byte[] resp109 = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, resp109, 0, head.getDataSize());
                            updateRecvIOCtrl(109, resp109);
                        }
                    }
                    break;

                case 111:
                    System.out.println("IOCTRL_TYPE_UPGRADE_FIRMWARE_RESP, datasize=" + head.getDataSize());
                    if (head.getDataSize() >= 8) {
                        byte[] upfw = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, upfw, 0, head.getDataSize());
                        updateRecvIOCtrl(111, upfw);
                    }
                    break;

                case 129:
                    if (head.getDataSize() >= 8) {
                        byte[] resp129 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp129, 0, head.getDataSize());
                        updateRecvIOCtrl(129, resp129);
                    }
                    break;

                case 173: {
                    // Same cancellation as for type 1: this response also ends the wait guarded by
                    // downloadTimeout.
                    handler.removeCallbacks(downloadTimeout);
                    byte[] resp173 = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, resp173, 0, head.getDataSize());
                    updateRecvIOCtrl(173, resp173);
                    break;
                }

                case 192: {
                    // The response flag is set before the retry-aware handler runs, so the handler
                    // can see it already received.
                    videoStartResp = true;

                    receiveVideoStartResponse(isAvCommandRetrySupported());

                    byte[] conf = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, conf, 0, head.getDataSize());
                    updateRecvIOCtrl(192, conf);
                    break;
                }

                case 193: {
                    // As with video start, the flag is set before the stop handler runs.
                    videoStopResp = true;

                    receiveVideoStopResponse(isAvCommandRetrySupported());

                    byte[] cof = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, cof, 0, head.getDataSize());
                    updateRecvIOCtrl(193, cof);
                    break;
                }

                case 194: {
                    // Set before the audio start handler, in the same order as for video.
                    audioStartResp = true;

                    receiveAudioStartResponse(isAvCommandRetrySupported());

                    byte[] audiostart = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, audiostart, 0, head.getDataSize());
                    updateRecvIOCtrl(194, audiostart);
                    break;
                }

                case 195: {
                    // Set before the audio stop handler, in the same order as for video.
                    audioStopResp = true;

                    receiveAudioStopResponse(isAvCommandRetrySupported());

                    byte[] auidostop = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, auidostop, 0, head.getDataSize());
                    updateRecvIOCtrl(195, auidostop);
                    break;
                }

                case 196: {
                    byte[] resp196 = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, resp196, 0, head.getDataSize());
                    updateRecvIOCtrl(196, resp196);
                    break;
                }

                // These types share one path and are forwarded under their own type number. None
                // checks a minimum size.
                case 197:
                case 239:
                case 241:
                case 245: {
                    byte[] payload = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, payload, 0, head.getDataSize());
                    updateRecvIOCtrl(head.getIOCtrlType(), payload);
                    break;
                }

                case 204: {
                    byte[] resp204 = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, resp204, 0, head.getDataSize());
                    updateRecvIOCtrl(204, resp204);
                    break;
                }

                case 225: {
                    byte[] resp225 = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, resp225, 0, head.getDataSize());
                    updateRecvIOCtrl(225, resp225);
                    break;
                }

                // Unknown types are ignored silently.
                default:
                    break;
            }
        }
    }
}
