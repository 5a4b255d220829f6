package com.velvalia.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a Bluetooth LE advertisement: a run of fields, each a length byte, a type byte and
 * (length - 1) data bytes, ended by a zero length or the end of the record.
 */
public class ScanRecordUtil {
    /** AD type of "Service Data - 16-bit UUID": the UUID (little-endian) followed by its data. */
    private static final byte TYPE_SERVICE_DATA = 0x16;

    /**
     * @return each field's data keyed by its one-byte type, in record order; null for no record
     */
    public static Map<byte[], byte[]> ParseRecord(byte[] scanRecord) {
        // A missing record gives null, not an empty map.
        if (scanRecord == null) {
            return null;
        }
        Map<byte[], byte[]> fields = new LinkedHashMap<>();
        int pos = 0;
        while (pos < scanRecord.length) {
            // Masked so that lengths 128 to 255 are not read as negative.
            int length = scanRecord[pos] & 0xFF;
            // Stops at zero padding or at a field running past the end. The fields read before it
            // are kept.
            if (length == 0 || pos + 1 + length > scanRecord.length) {
                break;
            }
            // Keys are arrays, which compare by identity: get() with a new array never finds a
            // field, so callers scan the entries. Repeated types are all kept.
            byte[] type = {scanRecord[pos + 1]};
            byte[] data = new byte[length - 1];
            System.arraycopy(scanRecord, pos + 2, data, 0, length - 1);
            fields.put(type, data);
            // E.g. length 3 at pos 0: type at 1, data at 2 and 3, next field at 4.
            pos += length + 1;
        }
        return fields;
    }

    /**
     * @return the service-data field (UUID bytes then data), or null when the record has none
     */
    public static byte[] getServiceUUID(Map<byte[], byte[]> fields) {
        for (Map.Entry<byte[], byte[]> entry : fields.entrySet()) {
            // The first service-data field wins.
            if (entry.getKey()[0] == TYPE_SERVICE_DATA) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** Upper-case hex of the bytes, e.g. {0x0C, 0x11} gives "0C11"; null for null. */
    public static String getHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
