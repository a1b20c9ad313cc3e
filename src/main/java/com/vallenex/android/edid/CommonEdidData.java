package com.vallenex.android.edid;

import com.vallenex.android.utils.ItvLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Holds display identity. It either wraps raw EDID bytes or is built from name, manufacturer and
 * port, in which case the bytes are synthesised lazily.
 */
public class CommonEdidData {

    private String productName;
    private String manufacturerName;
    private int portNumber;
    private byte[] edidDataBytes;

    public CommonEdidData(String pName, String mfrName, int portNum) {
        productName = pName;
        manufacturerName = mfrName;
        portNumber = portNum;
        edidDataBytes = null;
    }

    public CommonEdidData(byte[] data) {
        edidDataBytes = data;
    }

    public String getProductName() {
        return productName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public String getStringForReporting() {
        StringBuilder sb = new StringBuilder();
        sb.append("Product name: ").append(productName)
            .append("\nManufacturer name: ").append(manufacturerName)
            .append("\nPort number: ").append(portNumber)
            .append("\n");
        if (edidDataBytes != null) {
            sb.append("edidDataBytes: \n").append(byteArrayToString(edidDataBytes)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Raw bytes, when present, are returned unchanged. Otherwise a 128-byte block is built once
     * and cached. On failure the result is logged and null is returned.
     */
    public byte[] getBytesForReporting() {

        if (edidDataBytes != null) {
            return edidDataBytes;
        }

        try {
            // Create the EDID data array
            final int edidLength = 128;
            ByteBuffer buf = ByteBuffer.allocate(edidLength);

            // Header: bytes 0-7
            final byte[] edidHeaderBytes = { 0x00, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, 0x00 };
            buf.put(edidHeaderBytes);

            // ID manufacturer name (3 letters): bytes 8-9
            buf.put(getManufacturerIdBytes(manufacturerName));

            // ID product code: bytes 10-11
            buf.put(new byte[] { 0x00, 0x00 });

            // Week of manufacture: byte 16
            buf.put(16, (byte)0xFF);  // unknown

            // EDID version: byte 18
            buf.put(18, (byte)0x01);
            // EDID revision: byte 19
            buf.put(19, (byte)0x03);  // Revision 3

            // Basic display parameters: byte 20
            buf.put(20, (byte)0x80);
            // Horizontal screen size in cm: byte 21
            buf.put(21, (byte)0x4F);

            // Monitor descriptor header: bytes 72-75, byte 76 zero, descriptor data (monitor name) from byte 77
            ((Buffer) buf).position(72);
            // Descriptor tag 0xFC marks the display-name descriptor that follows at byte 77.
            buf.put(new byte[] { 0x00, 0x00, 0x00, (byte) 0xfc });
            ((Buffer) buf).position(77);
            buf.put(getMonitorNameBytes(productName));

            final byte[] edidBytes = buf.array();
            int sum = 0;
            for (int i = 0; i < edidLength - 1; i++) {
                sum += edidBytes[i];
            }
            edidBytes[edidLength - 1] = (byte) -sum;
            edidDataBytes = edidBytes;
        } catch (Exception e) {
            ItvLog.w("CommonEdidData", "getBytesForReading() failed", e);
        }
        return edidDataBytes;
    }

    /**
     * Packs three letters into 5 bits each (A=1 to Z=26). For example, "ABC" gives
     * (1<<10)|(2<<5)|3 = 0x0443, written big-endian. A name shorter than three characters gives
     * two zero bytes. Non-letter characters are not range-checked.
     */
    private static byte[] getManufacturerIdBytes(final String mfrName) {
        if (mfrName == null || mfrName.length() < 3) {
            return ByteBuffer.allocate(2).array(); // This will return bytes of zero
        }

        final String mfrName3chars = mfrName.substring(0, 3).toUpperCase(Locale.ROOT);

        // Read ASCII values, converting letters to: 1=A, 2=B, ... 26=Z
        final int iMfr[] = new int[] { mfrName3chars.charAt(0) - 64, mfrName3chars.charAt(1) - 64, mfrName3chars.charAt(2) - 64 };
        // Pack into three 5-bit fields
        int iVal = ((iMfr[0] << 10) | (iMfr[1] << 5) | iMfr[2]);
        return ByteBuffer.allocate(2).putShort((short)iVal).array();
    }

    /**
     * Always 13 bytes. For example, "TV" becomes "TV" followed by 11 spaces. Non-ASCII characters
     * become '?' through the US_ASCII encoder.
     */
    private static byte[] getMonitorNameBytes(final String monitorName) {
        if (monitorName == null) {
            return ByteBuffer.allocate(13).array();  // will be all zero bytes
        }
        final int maxLength = 13;

        // Truncate the name to maxLength and left-justify it, padded with spaces to maxLength
        String monitorNameStr = "";
        if (monitorName.length() > maxLength) {
            monitorNameStr = monitorName.substring(0, maxLength);
        } else {
            monitorNameStr = monitorName;
        }
        monitorNameStr = String.format("%-" + maxLength + "s", monitorNameStr);

        final String asciiHex = monitorNameStr;

        byte ret[] = asciiHex.getBytes(StandardCharsets.US_ASCII);
        return ret;
    }

    /**
     * Prints each byte as "0xNN, " and breaks the line after every 16 bytes.
     */
    public static String byteArrayToString(byte[] byteArray) {
        StringBuilder builder = new StringBuilder();
        int ii = 0;
        for (byte b : byteArray) {
            builder.append( String.format("0x%02X, ", b) );
            ii++;
            if (ii % 16 == 0) {
                builder.append("\r\n");
            }
        }
        return builder.toString();
    }

}
