/*
 * Turns bytes into upper-case hex text, two digits per byte, with the digit table CodecUtils
 * holds; an empty array gives "".
 */
package com.bribeza.base.codec;

public final class HexUtils {
    /**
     * Two upper-case hex digits per byte, like CodecUtils.md5Hex: {0x0f, (byte) 0xa0} gives "0FA0".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask undoes sign extension: (byte) 0xa0 >> 4 is -6, and -6 & 0x0F is 10, which
            // picks "A".
            sb.append(CodecUtils.HEX_DIGITS[(b >> 4) & 0x0F]).append(CodecUtils.HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
