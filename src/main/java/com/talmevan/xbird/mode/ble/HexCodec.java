/*
 * Converts between text, raw bytes and uppercase hexadecimal with two digits per byte;
 * FrameProtocol chains stringToHex and hexToBytes to get a string's bytes.
 */
package com.talmevan.xbird.mode.ble;

public class HexCodec {

    public static String stringToHex(String s) {
        String str = "0123456789ABCDEF";
        char[] hexs = str.toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = s.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            // The 0xF0 mask keeps the high nibble without sign extension, so a byte of 0xC3 gives
            // index 12, the character 'C'.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(hexs[bit]);
            bit = bs[i] & 0x0f;
            sb.append(hexs[bit]);
        }
        return sb.toString().trim();
    }

    public static final String bytesToHex(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            // Values below 0x10 get a leading zero, so 0x0A becomes "0A" and every byte takes two
            // characters.
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String s) {
        // Input of odd length loses its last character, and only uppercase hex digits map, since
        // indexOf returns -1 for any other character.
        int len = s.length() / 2;
        byte[] b = new byte[len];
        char[] chars = s.toCharArray();
        for (int i = 0; i < b.length; i++) {
            int pos = 2 * i;
            b[i] = (byte) (charToByte(chars[pos]) << 4 | charToByte(chars[pos + 1]));
        }
        return b;
    }

    private static int charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}
