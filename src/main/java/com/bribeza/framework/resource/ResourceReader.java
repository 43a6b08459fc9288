/*
 * Turns a path string into bytes from one of three sources: app assets, the /data/ filesystem, or
 * external storage. The constructor classifies the path once into a kind and may rewrite an
 * external path onto the mount prefix. open, readBytes and exists then act on that kind. Facts
 * about the external storage directory are first worked out by the class initializer and cached in
 * static fields that every instance shares.
 */
package com.bribeza.framework.resource;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 资源读者
 * <p>
 */
public final class ResourceReader {

    private static String storageRoot;
    private static String mountPrefix;
    private static String mountPath;

    static {
        // An empty path only fills storageRoot, mountPrefix and mountPath before any constructor
        // runs.
        isExternalPath("");
    }

    private String path = null;
    private int kind = R.ASSETS;

    public ResourceReader(String path) {
        this.path = path;

        // A null or blank path becomes UNKNOWN, which open turns into a null stream.
        if (this.path == null || this.path.trim().length() == 0) {
            kind = R.UNKNOWN;
            return;
        }

        if (this.path.startsWith("/data/")) {
            kind = R.FILESYSTEM;
            return;
        }

        if (isExternalPath(this.path)) {
            kind = R.SDCARD_OR_EXTERNAL;
            boolean needNewPath = true;
            // A /sdcard/ path is kept as written unless the derived mount path is itself
            // "/sdcard/".
            if (this.path.startsWith("/sdcard/")) {
                needNewPath = "/sdcard/".equals(mountPath);
            }

            if (!needNewPath || this.path.startsWith(mountPrefix)) {
                return;
            }

            // Example: with mountPrefix "/storage/", "/emulated/0/a.mp3" becomes
            // "/storage/emulated/0/a.mp3". One separator is dropped so it is not doubled.
            if (!this.path.startsWith(File.separator)) {
                this.path = mountPrefix + this.path;
            } else {
                this.path = mountPrefix.substring(0, mountPrefix.length() - 1)
                        + this.path;
            }
        } else {
            // Any other path is treated as a path inside the app's assets.
            kind = R.ASSETS;
        }
    }

    private InputStream open() {
        InputStream is = null;
        // An UNKNOWN kind, or a file that cannot be found, yields null.
        if (kind == R.UNKNOWN) {
        } else {
            if (kind == R.ASSETS) {
                AssetAccess.ensureAssets();
                is = AssetAccess.openAsset(this.path);
            } else {
                if (kind == R.FILESYSTEM || kind == R.SDCARD_OR_EXTERNAL) {
                    try {
                        is = new FileInputStream(path);
                    } catch (FileNotFoundException e) {
                        if (ResourceUtils.isLoggingEnabled()) {
                        }
                    }
                }
            }
        }
        return is;
    }

    public final byte[] readBytes() {
        byte[] bytes = null;
        InputStream is = open();
        if (is != null) {
            bytes = ResourceUtils.readStream(is);
        }
        return bytes;
    }

    private static boolean isExternalPath(String path) {
        boolean b = false;
        if (path != null) {
            path = path.trim();
            // A /sdcard/ prefix counts as external at once, without touching the cached values.
            if (path.startsWith("/sdcard/")) {
                b = true;
            } else {
                // The directory is looked up only while storageRoot is unset or blank, so later
                // calls reuse the cached values.
                if (storageRoot == null
                        || storageRoot.trim().length() == 0) {
                    File file = Environment.getExternalStorageDirectory();
                    if (file != null) {
                        storageRoot = file.getAbsolutePath();
                        if (storageRoot != null
                                && !storageRoot.endsWith(File.separator)) {
                            storageRoot = storageRoot + File.separator;
                            if (storageRoot.trim().length() < 2) {
                                return b;
                            }

                            // Example: a directory of /storage/emulated/0 gives storageRoot
                            // "/storage/emulated/0/". n is 7, the first separator after the
                            // leading one, so mountPrefix is "/storage/" and mountPath is
                            // "/emulated/0/".
                            int n = storageRoot.substring(1).indexOf(
                                    File.separator);
                            if (n >= 0 && n < storageRoot.length()) {
                                mountPrefix = storageRoot.substring(0, n + 2);
                                mountPath = storageRoot.substring(n + 1);
                            }
                        }
                    }
                }
                // A path counts as external when it starts with the full storage root or with the
                // mount path alone.
                b = path.startsWith(storageRoot) || path.startsWith(mountPath);
            }
        }
        return b;
    }

    @SuppressWarnings("unused")
    private static final class R {
        public static final int UNKNOWN = 0x1003;
        public static final int ASSETS = 0x1001;
        public static final int FILESYSTEM = 0x1000;
        public static final int SDCARD_OR_EXTERNAL = 0x1002;
    }

    public final boolean exists() {
        boolean b = false;
        if (kind == R.ASSETS) {
            AssetAccess.ensureAssets();
            b = AssetAccess.existsAsset(path);
        } else {
            b = new File(path).exists();
        }
        return b;
    }
}
