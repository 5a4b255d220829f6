/*
 * Decodes a fixed 32-byte device status reply, read from a given offset, into login and activity
 * flags, CPU and IO usage bytes, 16-bit memory and SD counters, a 32-bit reserve and two 4-byte
 * IPv4 addresses. Both constructors fill the state at once, the default one through reset and the
 * other through setData. setData falls back to reset when the array is null or shorter than
 * LEN_HEAD. The getters return the counters as decoded and render the two addresses as dotted
 * decimal text through ipToString.
 */
package com.p2p.extend;

public class Ex_IOCTRLGetOnetDevInfoResp{ 
    int user_login = 0;
    int user_active = 0;
    byte[] user_reserve = new byte[6];
    // for device CPU statistics
    int  device_CPU_used            =   0;
    // for device IO statistics
    int  device_IO_used             =   0;
    // for device mem statistics
    int  device_mem_used            =   0;
    int  device_mem_free            =   0;
    byte[] device_reserve           =   new byte[2];
    int  SD_file_count           =   0;
    int  SD_overwrite_count           =   0;

	int  SD_reserve           =   0;
    byte[] net_lanIP                =   new byte[4];
    byte[] net_wanIP                =   new byte[4];

	/**
	 * The decoded layout adds up to 32: 2 flag bytes, 6 reserved, 2 usage bytes, five 2-byte slots
	 * (two memory counters, a reserve, two SD counters), a 4-byte reserve and two 4-byte
	 * addresses.
	 */
	public final static int LEN_HEAD = 32;
	
    public Ex_IOCTRLGetOnetDevInfoResp() {
        reset();
    }

    public Ex_IOCTRLGetOnetDevInfoResp( byte[] data, int offset ) {
        setData(data, offset);
    }

    public void setData( byte[] data, int offset ) {
        if ((data == null) ||
            (data.length < LEN_HEAD)) {
            reset();
        } else {
            // These single bytes are not masked, so a raw 0xFF reads as -1 rather than 255, unlike
            // the multi-byte counters below.
            user_login           =   data[offset];
            user_active           =   data[offset + 1];
            offset = offset + 2;
            System.arraycopy(data, offset, user_reserve, 0, user_reserve.length);

            offset = offset + 6;
            device_CPU_used           =   data[offset];
            device_IO_used           =   data[offset + 1];
            offset = offset + 2;
            // Two-byte counters are little-endian, with the byte at offset as the low half, so
            // bytes 0x34, 0x12 give 0x1234 = 4660.
            device_mem_used           =   ((int)data[offset + 1] & 0xFF) << 8
                                        | ((int)data[offset] & 0xFF) ;
            offset = offset + 2;
            device_mem_free           =   ((int)data[offset + 1] & 0xFF) << 8
                                        | ((int)data[offset] & 0xFF) ;
            offset = offset + 2;

            System.arraycopy(data, offset, device_reserve, 0, device_reserve.length);
            offset = offset + 2;
            SD_file_count           =   ((int)data[offset + 1] & 0xFF) << 8
                                        | ((int)data[offset] & 0xFF) ;
            offset = offset + 2;
            SD_overwrite_count           =   ((int)data[offset + 1] & 0xFF) << 8
                                        | ((int)data[offset] & 0xFF) ;
            offset = offset + 2;
            // Same low-byte-first order over four bytes, so bytes 1, 0, 0, 0 give 1.
            SD_reserve           =   ((int)data[offset + 3] & 0xFF) << 24
									| ((int)data[offset + 2] & 0xFF) << 16
									| ((int)data[offset + 1] & 0xFF) << 8
                                    | ((int)data[offset] & 0xFF) ;
            offset = offset + 4;

            // Offset is now 24 bytes past the start, so the LAN address is bytes 24-27 and the WAN
            // address 28-31, the last bytes of the 32.
            System.arraycopy(data, offset, net_lanIP, 0, 4);
            System.arraycopy(data, offset+4, net_wanIP, 0, 4);
        }
    }


    /**
     * Returns the text before the first zero byte, or the whole array if there is none, decoded
     * with the platform default charset; an empty array or a leading zero gives an empty string.
     */
    public static String bytesToString(byte[] data)
    {
        int i=0;
        for(i=0;i<data.length; i++)
        {
            if (data[i] == 0)
                break;
        }
        if (i==0 ) return "";
        return new String(data, 0, i);
    }
    public static String ipToString(byte[] data)
    {
        String str = "";

        for (int i = 0;i < data.length;i++)
        {
            int n = data[i] & 0xFF;
            if (i < data.length - 1)
                str += "" + n + ".";
            else
                str += "" + n;
       }

        return str;
    }
    private void reset() {
        user_login           =   0;
        user_active           =   0;
        java.util.Arrays.fill(user_reserve, (byte)0);

        java.util.Arrays.fill(device_reserve, (byte)0);

        SD_file_count           =   0;
        SD_overwrite_count      =   0;

		SD_reserve           =    0;
        java.util.Arrays.fill(net_lanIP, (byte)0);
        java.util.Arrays.fill(net_wanIP, (byte)0);
    }

    public int getUser_login()
    {
        return user_login;
    }

    public int getUser_active()
    {
        return user_active;
    }
	
    public int getSD_file_count()
    {
		return SD_file_count;
	}
    public int getSD_overwrite_count()
    {
		return SD_overwrite_count;
	}

    public String getNetLanIP()
    {
		return ipToString(net_lanIP);
	}
    
    public String getNetWanIP()
    {
		return ipToString(net_wanIP);
	}
}
