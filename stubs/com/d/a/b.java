// Stand-in (stubs/) for the UTDID device-id SDK, outside code that can't be had.
package com.d.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Stand-in for the UTDID device-id SDK (can't be had): a random 24-byte id, Base64 coded, made
 * once and kept in the app's preferences.
 */
public final class b {

    public static synchronized String a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("utdid_stub", Context.MODE_PRIVATE);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("utdid", id).commit();
        }
        return id;
    }
}
