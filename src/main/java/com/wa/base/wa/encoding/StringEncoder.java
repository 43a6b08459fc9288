/*
 * Returns the string as is, or Base64 of its bytes without line breaks (flag 2 is NO_WRAP) when
 * the check finds a match; null returns null.
 */
package com.wa.base.wa.encoding;

import android.util.Base64;

public final class StringEncoder {
    // Base64-encodes the string if it contains control characters, a backtick or DEL
    public static String encodeIfNeeded(String str) {
        if (str != null) {
            byte[] utf8Data = str.getBytes();
            boolean isBinary = false;

            for (Byte b : utf8Data) {
                // Bytes are signed, so the bytes of multi-byte characters are negative and never
                // trigger encoding.
                if ((b >= 0 && b <= 31) || b == 96 || b == 127) {
                    isBinary = true;
                    break;
                }
            }

            if (isBinary) {
                str = Base64.encodeToString(utf8Data, 2);
            }
        } else {
            return null;
        }

        return str;
    }
}
