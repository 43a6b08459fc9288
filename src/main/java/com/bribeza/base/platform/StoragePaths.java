/*
 * Finds the device's storage volumes once and builds the download, cache, lyrics and album-art
 * paths from the first writable one. On API 12 and up, the constructor reads the StorageManager
 * volume list by reflection. It falls back to parsing /proc/mounts and vold.fstab when that is
 * unavailable or fails. Both routes end in addRootPath, which puts the external storage root into
 * the lists. The chosen download directory is stored through FlagStore and reused while it stays
 * writable. Static StatFs helpers report free and total bytes, with -1 for a path that cannot be
 * read.
 */
package com.bribeza.base.platform;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.bribeza.base.FlagStore;
import com.bribeza.base.util.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class StoragePaths {
    private static StoragePaths instance = null;
    public static String downloadsDir = "YoloDownloads";
    public static final String albumArtDir = "albumart" + File.separator;
    public static final String albumArtImportDir = "albumart_import" + File.separator;
    public static final String imageLoaderDir = "image_loader" + File.separator;
    public static final String lyricsDir = "lyrics" + File.separator;
    public static final String lyricsPredownDir = "lyrics_predown" + File.separator;
    /**
     * Folder in the app's assets that may hold bundled copies of remote images.
     */
    public static final String assetImageDir = "images" + File.separator;
    private List allStorages = null;
    private List writableStorages = null;
    private List removableStorages = null;
    private List internalStorages = null;
    private String rootPath = null;
    private boolean externalMounted = false;
    private String basePath = "";

    /**
     * The lists start empty so the detection methods can append to them. basePath stays "" when
     * nothing writable is found.
     */
    private StoragePaths(Context context) {
        allStorages = new ArrayList();
        writableStorages = new ArrayList();
        removableStorages = new ArrayList();
        internalStorages = new ArrayList();
        rootPath = "";
        if (Build.VERSION.SDK_INT >= 12) {
            detectStorageVolumes(context);
        } else {
            scanMountPoints();
        }
        if (writableStorages != null && writableStorages.size() != 0) {
            String firstWritable = (String) writableStorages.get(0);
            // Example: "/storage/emulated/0" gives subPath "storage/emulated/0", whose first
            // separator is at index 7, so basePath is the first 8 characters, "/storage".
            // "/sdcard" has no further separator, so indexOf returns -1 and basePath becomes "".
            String subPath = firstWritable.substring(1, firstWritable.length());
            if (Build.VERSION.SDK_INT > 7) {
                // top-level directory of the first writable storage
                basePath = firstWritable.substring(0, subPath.indexOf(File.separator) + 1);
            } else {
                basePath = firstWritable.substring(0, firstWritable.length());
            }
        }
    }

    /**
     * Returns null, not an empty string, when no writable storage was found.
     */
    public final String getPrimaryPath() {
        if (writableStorages == null || writableStorages.size() <= 0) {
            return null;
        }
        return (String) writableStorages.get(0);
    }

    public final String getDownloadDir() {
        // A stored directory is used only while it is non-empty and still writable. Otherwise a
        // new one is derived and stored in its place.
        String downloadDir = FlagStore.readStringOrDefault("d629530c649873b5411d51caef3e67a2", "");
        if (!StringUtils.isEmpty(downloadDir) && new File(downloadDir).canWrite()) {
            return downloadDir;
        }
        String primaryPath = getPrimaryPath();
        String result = null;
        if (StringUtils.isNotEmpty(primaryPath)) {
            // Example: primary "/storage/emulated/0" gives "/storage/emulated/0/YoloDownloads/".
            // The trailing separator lets the subfolder getters append their names directly. With
            // no primary path the result is null and the stored value is left unchanged.
            String newDir = StringUtils.concat(new String[]{primaryPath, File.separator, downloadsDir, File.separator});
            FlagStore.writeString("d629530c649873b5411d51caef3e67a2", newDir);
            result = newDir;
        }
        return result;
    }

    /**
     * Each subfolder getter calls getDownloadDir again, so writability is rechecked and the stored
     * path may be rewritten on every call.
     */
    public final String getAlbumArtDir() {
        return getDownloadDir() + albumArtDir;
    }

    public final String getAlbumArtImportDir() {
        return getDownloadDir() + albumArtImportDir;
    }

    public final String getLyricsDir() {
        return getDownloadDir() + lyricsDir;
    }

    public final String getLyricsPredownDir() {
        return getDownloadDir() + lyricsPredownDir;
    }

    public final String getImageLoaderDir() {
        return getDownloadDir() + imageLoaderDir;
    }

    public final String getCacheDir() {
        // Returns null when no download directory can be derived.
        return StringUtils.isNotEmpty(getDownloadDir()) ? StringUtils.concat(new String[]{getDownloadDir(), "YoloCaches", File.separator}) : null;
    }

    public static long getAvailableBytes(String path) {
        long available = -1;
        try {
            StatFs statfs = new StatFs(path);
            // Multiplying by 1L makes the product a long: 1,000,000 blocks of 4096 bytes is
            // 4,096,000,000, beyond int range. Any failure, such as a missing path, leaves -1.
            long blockSize = 1L * statfs.getBlockSize();
            available = statfs.getAvailableBlocks() * blockSize;
        } catch (Throwable th) {
        }
        return available;
    }

    /**
     * Uses the same scheme as getAvailableBytes, with the total block count.
     */
    public static long getTotalBytes(String path) {
        long total = -1;
        try {
            StatFs statfs = new StatFs(path);
            long blockSize = 1L * statfs.getBlockSize();
            total = statfs.getBlockCount() * blockSize;
        } catch (Throwable th) {
        }
        return total;
    }

    /**
     * Created lazily. Only the first call's context is used; later calls return the same instance
     * whatever context they pass.
     */
    public static StoragePaths getInstance(Context context) {
        if (instance == null) {
            instance = new StoragePaths(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run.
     */
    public static StoragePaths peekInstance() {
        return instance;
    }

    public final int getWritableCount() {
        if (writableStorages == null) {
            return 0;
        }
        return writableStorages.size();
    }

    private void scanMountPoints() {
        // rootPath must be set first, because it seeds both candidate lists and is skipped when
        // parsed again.
        updateMountState();
        List deviceNodes = new ArrayList(10);
        List vfatNodes = new ArrayList(10);
        deviceNodes.add(rootPath);
        vfatNodes.add(rootPath);
        try {
            File mountFile = new File("/proc/mounts");
            if (mountFile.exists()) {
                Scanner scanner = new Scanner(mountFile);
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    // Only vold-managed block devices count. The second space-separated field is
                    // the mount point.
                    if (line.startsWith("/dev/block/vold/")) {
                        String mountPoint = line.split(" ")[1];
                        if (!mountPoint.equals(rootPath)) {
                            deviceNodes.add(mountPoint);
                        }
                    }
                }
                scanner.close();
            }
        } catch (Exception e) {
        }
        try {
            File fstabFile = new File("/system/etc/vold.fstab");
            if (fstabFile.exists()) {
                Scanner scanner2 = new Scanner(fstabFile);
                while (scanner2.hasNext()) {
                    String line2 = scanner2.nextLine();
                    if (line2.startsWith("dev_mount")) {
                        // In dev_mount lines the third field is the mount point, and any suffix
                        // after ':' is cut off.
                        String mountPoint2 = line2.split(" ")[2];
                        if (mountPoint2.contains(":")) {
                            mountPoint2 = mountPoint2.substring(0, mountPoint2.indexOf(":"));
                        }
                        if (!mountPoint2.equals(rootPath)) {
                            vfatNodes.add(mountPoint2);
                        }
                    }
                }
                scanner2.close();
            }
        } catch (Exception e2) {
        }
        // keep only mount points listed in both sources
        for (int i = 0; i < deviceNodes.size(); i++) {
            if (!vfatNodes.contains((String) deviceNodes.get(i))) {
                deviceNodes.remove(i);
                // Stepping i back re-examines the element that shifted into the removed slot. The
                // root survives because it was seeded into both lists.
                i--;
            }
        }
        vfatNodes.clear();
        for (String mp : (List<String>) deviceNodes) {
            File mount = new File(mp);
            if (mount.exists() && mount.isDirectory() && mount.canWrite()) {
                writableStorages.add(mp);
            }
        }
        deviceNodes.clear();
        addRootPath();
    }

    private void detectStorageVolumes(Context context) {
        try {
            // Any missing method or failed reflective call throws and sends control to
            // scanMountPoints.
            Object sm = context.getSystemService("storage");
            Class volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeListMethod = sm.getClass().getDeclaredMethod("getVolumeList", new Class[0]);
            getVolumeListMethod.setAccessible(true);
            Object[] volumes = (Object[]) getVolumeListMethod.invoke(sm, new Object[0]);
            Method getPath = volumeClass.getMethod("getPath", new Class[0]);
            getPath.setAccessible(true);
            Method isRemovable = volumeClass.getMethod("isRemovable", new Class[0]);
            isRemovable.setAccessible(true);
            Method isEmulated = volumeClass.getMethod("isEmulated", new Class[0]);
            isEmulated.setAccessible(true);
            for (int i = 0; i < volumes.length; i++) {
                String path = (String) getPath.invoke(volumes[i], new Object[0]);
                boolean isRemov = ((Boolean) isRemovable.invoke(volumes[i], new Object[0])).booleanValue();
                allStorages.add(path);
                if (isRemov) {
                    removableStorages.add(path);
                } else {
                    internalStorages.add(path);
                }
                File sdCardPath = new File(path);
                // Each volume goes into allStorages and into exactly one of the removable or
                // internal lists. Writable ones are also added to writableStorages.
                if (sdCardPath.canWrite()) {
                    writableStorages.add(path);
                }
            }
            updateMountState();
            addRootPath();
        } catch (Exception e) {
            scanMountPoints();
        }
    }

    public final List getRemovableStorages() {
        return removableStorages;
    }

    public final List getInternalStorages() {
        return internalStorages;
    }

    /**
     * Inserts the external root at index 0 of each list that lacks it, without a write check, then
     * drops it from removableStorages if the volume list called it internal. Example: an emulated
     * root reported non-removable ends up first in allStorages but absent from removableStorages.
     * On the mount-scan route internalStorages is empty, so the root stays removable.
     */
    private void addRootPath() {
        if (StringUtils.isNotEmpty(rootPath)) {
            if (!allStorages.contains(rootPath)) {
                allStorages.add(0, rootPath);
            }
            if (!writableStorages.contains(rootPath)) {
                writableStorages.add(0, rootPath);
            }
            if (!removableStorages.contains(rootPath)) {
                removableStorages.add(0, rootPath);
            }
            if (internalStorages.contains(rootPath)) {
                removableStorages.remove(rootPath);
            }
        }
    }

    private void updateMountState() {
        // externalMounted changes only for these three states; any other state keeps its earlier
        // value. rootPath is refreshed in every case.
        if ("mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
            externalMounted = true;
        } else if ("mounted_ro".equalsIgnoreCase(Environment.getExternalStorageState())) {
            externalMounted = false;
        } else if ("bad_removal".equalsIgnoreCase(Environment.getExternalStorageState())) {
            externalMounted = false;
        }
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Codes: -3 for a null or empty path, -1 when StatFs fails, -2 when no bytes are free, 0
     * otherwise.
     */
    public static int checkPathStatus(String dir) {
        if (dir != null && !dir.equals("")) {
            long availableSize = getAvailableBytes(dir);
            if (availableSize == -1) {
                return -1;
            }
            if (availableSize == 0) {
                return -2;
            }
            return 0;
        }
        return -3;
    }
}
