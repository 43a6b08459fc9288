// Stand-in (stubs/) for the AID device-id SDK, outside code that can't be had.
package com.c.a.a;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Stand-in for the AID device-id SDK (can't be had; the real one asks its server): the id is a
 * SHA-1 of the app key, secret and UTDID, answered through the callback with code 1001, or 1002
 * when there is no UTDID.
 */
public final class a {

    public static a a(Context context) {
        return new a();
    }

    public void a(String key, String secret, String utdid, com.d.a.a callback) {
        if (utdid == null || utdid.length() == 0) {
            callback.a(1002, null);
            return;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((key + secret + utdid).getBytes("UTF-8"));
            callback.a(1001, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            callback.a(1002, null);
        }
    }
}
