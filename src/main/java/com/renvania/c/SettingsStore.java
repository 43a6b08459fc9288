/*
 * Static helpers around one SharedPreferences file named renvania_settings: each accessor opens it
 * on first use with the caller's context, caches it in a static field, then reads a key or commits
 * an edit. It stores a user name and icon number, a device id and a running transmission byte
 * total. getApConfig builds the hotspot SSID from the name and device id, so ensureDeviceId must
 * have run first or the id part is empty. Two standalone helpers convert a drawable to PNG bytes
 * and map a file extension to a numeric type code.
 */
package com.renvania.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public final class SettingsStore {

    /**
     * Characters stripped from the device model before it becomes the default user name, which the
     * hotspot SSID then embeds.
     */
    private static final String[] INVALID_NAME_CHARS = new String[] { "/", "'", "[", "]", "%", "&", "(", ")", "~", "!", "@", "#", "$", "^", "*", "+", "=", "|", ",", ".", ":", ";"};
    
    /**
     * Opened once with whichever context arrives first; contexts passed to later calls are not
     * used to reopen it.
     */
    private static SharedPreferences prefs;
    
    public static byte[] drawableToBytes(final Drawable drawable) {
        // Uses the drawable's intrinsic size, so a drawable that reports none (a negative width or
        // height) makes createBitmap throw IllegalArgumentException.
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        final ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so 100 changes nothing.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
        return bytearrayoutputstream.toByteArray();
    }
    
    public static String getUserName(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("renvania_settings", Context.MODE_PRIVATE);
        }
        // Default name: the model string with the characters above removed and cut to 14
        // characters, so "AB-100 (Plus)" becomes "AB-100 Plus".
        String default_name = android.os.Build.MODEL.trim().toString();
        for (int i = 0; i < INVALID_NAME_CHARS.length; i++) {
            if (default_name.contains(INVALID_NAME_CHARS[i])) {
                default_name = default_name.replace(INVALID_NAME_CHARS[i], "");
            }
        }
        if (default_name.length() > 14) {
            default_name = default_name.substring(0, 14);
        }
        // The cleaned model name is only the fallback; a name saved through saveUser is returned
        // as stored, neither filtered nor truncated.
        return prefs.getString("user_name", default_name);
    }
    
    public static int getUserIcon(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("renvania_settings", Context.MODE_PRIVATE);
        }
        // Icon number 0 is returned until one has been saved.
        return prefs.getInt("user_icon", 0);
    }
    
    /**
     * Returns the stored device id, or an empty string if none has been saved.
     */
    public static String getDeviceId(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("renvania_settings", Context.MODE_PRIVATE);
        }
        return prefs.getString("device_id", "");
    }
    
    public static void ensureDeviceId(Context context) {
        // Acts only when no id is stored, so a saved id is never replaced. It prefers the
        // telephony device id, falls back to 15 random decimal digits, and re-encodes the digits
        // in base 36, e.g. "1295" becomes "zz".
        String device_id2 = getDeviceId(context);
        if (TextUtils.isEmpty(device_id2)) {
            String _device_id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (TextUtils.isEmpty(_device_id)) {
                final StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < 15;i++) {
                    buffer.append((int)(Math.random() * 10));
                }
                _device_id = buffer.toString();
            }

            try {
                // A MEID contains hex letters, so parsing it as decimal throws
                // NumberFormatException, and a new random 15-digit number is used instead.
                final BigInteger t1 = new BigInteger(_device_id);
                device_id2 = t1.toString(36);
            } catch (Exception ex) {
                final StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < 15;i++) {
                    buffer.append((int)(Math.random() * 10));
                }
                final String _temp_device_id = buffer.toString();
                final BigInteger t1 = new BigInteger(_temp_device_id);
                device_id2 = t1.toString(36);
            }

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("device_id", device_id2);
            // commit writes synchronously, so the id is on disk before this method returns, ready
            // for getApConfig.
            editor.commit();
        }
    }

    public static void saveUser(Context context, final String user_name, final int user_icon) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("renvania_settings", Context.MODE_PRIVATE);
        }
        final SharedPreferences.Editor editor = prefs.edit();
        // A null name keeps the stored name, but the icon number is overwritten on every call.
        if (user_name != null) {
            editor.putString("user_name", user_name);
        }
        editor.putInt("user_icon", user_icon);
        editor.commit();
    }
    
    /**
     * Stores the given value as is and adds nothing to it; the caller must add the new bytes to
     * getTotalTransmission itself.
     */
    public static void saveTotalTransmission(Context context, final long totalBytes) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("renvania_settings", Context.MODE_PRIVATE);
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("total_transmission", totalBytes);
        editor.commit();
    }
    
    public static long getTotalTransmission(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("renvania_settings", Context.MODE_PRIVATE);
        }
        // Zero until a total is first saved.
        return prefs.getLong("total_transmission", 0);
    }
    
    /**
     * The open hotspot this device hosts: "renvania_" + user name + "_" + device id, which is how
     * friends find it and read who it is.
     */
    public static WifiConfiguration getApConfig(Context context) {
        final WifiConfiguration config = new WifiConfiguration();
        // With no device id stored yet, the SSID ends in a bare underscore, as in
        // "renvania_<name>_".
        config.SSID = "renvania_" + getUserName(context) + "_" + getDeviceId(context);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    public static int fileTypeOf(String fileName) {
        // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
        // whole name is tested, so a file named just "png" counts as an image, while "a.tar.gz"
        // tests only "gz" and gets 7.
        int point = fileName.lastIndexOf(".");
        // Codes returned: 0 apk, 1 image, 2 audio, 3 video, 4 text, 5 archive, 7 anything else; 6
        // is never returned, and matching ignores case.
        String ext = fileName.substring(point + 1);
        
        // 图片
        if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") ||
                ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("bmp")) {
            return 1;
        }
        
        // 视频
        if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("avi") ||
                ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("asf") ||
                ext.equalsIgnoreCase("f4v") || ext.equalsIgnoreCase("flv") ||
                ext.equalsIgnoreCase("wmv")) {
            return 3;
        }
        
        // 音频
        if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("aac") ||
                ext.equalsIgnoreCase("amr") || ext.equalsIgnoreCase("ogg") ||
                ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("mid") ||
                ext.equalsIgnoreCase("m4a") || ext.equalsIgnoreCase("ape") ||
                ext.equalsIgnoreCase("flac")) {
            return 2;
        }
        
        // 压缩包
        if (ext.equalsIgnoreCase("rar") || ext.equalsIgnoreCase("zip")) {
            return 5;
        }
        
        // 字符文件
        if (ext.equalsIgnoreCase("txt") || ext.equalsIgnoreCase("html") ||
                ext.equalsIgnoreCase("xml") || ext.equalsIgnoreCase("ini") ||
                ext.equalsIgnoreCase("log")) {
            return 4;
        }
        
        // Apk
        if (ext.equalsIgnoreCase("apk")) {
            return 0;
        }
        
        return 7;
    }
    
}
