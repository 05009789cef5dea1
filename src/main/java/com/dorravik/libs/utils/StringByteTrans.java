package com.dorravik.libs.utils;

/**
 * 十六进制字符串与字节数组相互转换
 */
public class StringByteTrans {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * "001122" -> {0x00,0x11,0x22}; null for null, an odd length or a character that is not hex.
     */
    public static byte[] hexStringToByteArray(String s) {
        if (s == null || s.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit takes either case and gives -1 for anything that is not a hex digit.
            int high = Character.digit(s.charAt(2 * i), 16);
            int low = Character.digit(s.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // High nibble first: "1a" gives 0x1A.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * {0x00,0x1a} -> "00 1A": upper-case hex, one space between bytes.
     */
    public static String byte2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking after the shift drops the sign bits: (byte) 0x9C gives index 9, not a
            // negative one.
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]).append(' ');
        }
        // trim removes the space left after the last byte.
        return sb.toString().trim();
    }
}
