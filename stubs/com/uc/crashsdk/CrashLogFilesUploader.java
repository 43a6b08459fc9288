// Stand-in (stubs/) for the crash SDK's log uploader, outside code that can't be had.
package com.uc.crashsdk;

import android.content.Context;

import com.uc.crashsdk.util.Logger;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Stand-in for the crash SDK's log uploader (the SDK can't be had): on a background thread it
 * posts each crash log left in the crash folder to the upload URL and deletes the ones the
 * server took (answer 200).
 */
public final class CrashLogFilesUploader {
    private static String uploadUrl;

    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    public static void checkUcebuFiles(Context context) {
        if (!CrashConfig.isUploadEnabled() || uploadUrl == null) {
            return;
        }
        final File[] logs = CrashLogWriter.logs(CrashLogWriter.crashDir());
        if (logs.length == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File log : logs) {
                    if (upload(log)) {
                        log.delete();
                    }
                }
            }
        }, "CrashLogUpload").start();
    }

    private static boolean upload(File log) {
        try {
            byte[] data = Files.readAllBytes(log.toPath());
            HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl + "?file=" + log.getName()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            return status == 200;
        } catch (Exception e) {
            Logger.log("crash log upload failed: " + e);
            return false;
        }
    }
}
