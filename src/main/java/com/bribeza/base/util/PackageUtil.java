/*
 * Helpers over PackageManager. They give MD5 digests of an installed package's or an APK file's
 * signing certificates, read an APK's version name, and launch the system installer for an APK
 * file. An empty argument returns null or false at once. Exceptions are caught and either passed
 * to ExceptionUtils.checkRuntimeCause or logged. The method then returns null, an empty string or
 * false.
 */
package com.bribeza.base.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.bribeza.base.codec.CodecUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PackageUtil {
    /**
     * Flag 64 is PackageManager.GET_SIGNATURES. The MD5 hex of the first signature's base64 text,
     * which for one signer matches getArchiveSignatureMd5. Returns null for an empty name or on an
     * exception.
     */
    public static String getSignatureMd5(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageInfo packageInfo = PackageInfoCache.getInstance().getPackageInfo2(packageName, PackageManager.GET_SIGNATURES);
            byte[] signatureBytes = null;
            if (packageInfo != null) {
                signatureBytes = packageInfo.signatures[0].toByteArray();
            }
            return CodecUtils.md5Hex(CodecUtils.base64EncodeBytes(signatureBytes));
        } catch (Exception e) {
            ExceptionUtils.checkRuntimeCause(e);
            return null;
        }
    }

    public static String getArchiveSignatureMd5(String apkPath) {
        if (StringUtils.isEmpty(apkPath)) {
            return null;
        }
        try {
            // If getPackageArchiveInfo returns null, for instance for a file it cannot parse, the
            // dereference throws inside the try and the method returns null.
            Signature[] signatures = AppContext.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES).signatures;
            List<String> encodedSignatures = new ArrayList<>(signatures.length);
            for (Signature signature : signatures) {
                encodedSignatures.add(CodecUtils.base64Encode(signature.toByteArray()));
            }
            // Sorting the base64 strings before joining them makes the digest independent of the
            // order in which the certificates are listed.
            Collections.sort(encodedSignatures);
            StringBuilder stringBuilder = new StringBuilder();
            for (String encoded : encodedSignatures) {
                stringBuilder.append(encoded);
            }
            // The joined text is base64, so the default charset used by getBytes yields the same
            // ASCII bytes.
            return CodecUtils.md5Hex(stringBuilder.toString().getBytes());
        } catch (Exception e) {
            ExceptionUtils.checkRuntimeCause(e);
            return null;
        }
    }

    public static String getArchiveVersionName(String apkPath) {
        if (StringUtils.isEmpty(apkPath)) {
            return null;
        }
        String versionName = "";
        try {
            // Flag 1 is PackageManager.GET_ACTIVITIES; versionName itself needs no flag. A null
            // PackageInfo throws here, and the catch returns the empty string.
            return AppContext.getPackageManager().getPackageArchiveInfo(apkPath, 1).versionName;
        } catch (Exception e) {
            ExceptionUtils.checkRuntimeCause(e);
            return versionName;
        }
    }

    public static boolean installApk(String apkPath) {
        boolean started = false;
        if (!StringUtils.isEmpty(apkPath)) {
            try {
                File file = new File(apkPath);
                if (file.exists()) {
                    Intent intent = new Intent();
                    // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity
                    // from the application context. 134217728 is FLAG_ACTIVITY_MULTIPLE_TASK.
                    intent.setFlags(268435456);
                    intent.addFlags(134217728);
                    intent.setAction("android.intent.action.VIEW");
                    // From Android 7 a file URI may not leave the app, so the installer gets a
                    // content URI from the FileProvider with read access to it.
                    Uri uri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority is the package name plus ".fileprovider". If no provider
                        // matches it, getUriForFile throws and the method returns false.
                        uri = FileProvider.getUriForFile(AppContext.appContext, AppContext.appContext.getPackageName() + ".fileprovider", file);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    AppContext.appContext.startActivity(intent);
                    // true only means the intent was handed to startActivity, not that the install
                    // went ahead.
                    started = true;
                }
            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }
        }
        return started;
    }
}
