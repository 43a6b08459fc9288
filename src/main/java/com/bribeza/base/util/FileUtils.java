/*
 * File helpers for the app: text and byte reads and writes, copies, recursive deletion, storage
 * size queries, size formatting, MD5, path parsing and file-name sanitising. Most writers start
 * from recreateFile, which deletes any existing file and creates missing parent directories.
 * safeWriteFile writes through writeBytesToFile into a timestamped temp file and moves it into
 * place with renameFile, falling back to a .bak backup of the old target. deleteAndNotify deletes
 * through deleteStatus and removes the MediaStoreQuery song entry only after a full success. Most
 * failures come back as false, null or "" rather than exceptions. The line readers and writers,
 * copyFile, saveBytes and saveBitmap let IOException through instead.
 */
package com.bribeza.base.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.bribeza.base.MediaFolders;
import com.bribeza.base.codec.HexUtils;
import com.bribeza.music.database.MediaStoreQuery;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;

/**
 * 文件操作的相关方法
 */

public final class FileUtils {

    /**
     * Each entry is replaced by a space in sanitizeFileName. Multi-character entries such as "||"
     * and a doubled quote go first, but a single "|" and a single quote are also listed, so every
     * occurrence ends up replaced. Full-width brackets are included.
     */
    public static final String[] unsafeFileChars = {"'", "<", ">", "%", "\"\"", ",", ";", "||", "[", "]", "&", "*", "/", "|",
            "\"", ":", "\\", "?", "【", "】"};
    /**
     * Any of these makes isValidFileName fail, and removeReservedChars deletes them outright
     * instead of replacing them.
     */
    private static final String[] reservedFileChars = {"/", "\\", "?", "*", ":", "<", ">", "|", "\""};

    /**
     * 读取指定路径的文件，并返回每行的内容
     */
    public static String[] readLines(String filePath) throws IOException {
        return readLines(new File(filePath));
    }

    /**
     * readLine strips line terminators, so an empty file gives an empty array. FileReader decodes
     * with the platform default charset.
     */
    public static String[] readLines(File file) throws IOException {
        ArrayList<String> lines = new ArrayList<String>();
        BufferedReader input = null;

        input = new BufferedReader(new FileReader(file));

        String line = null;
        while ((line = input.readLine()) != null) {
            lines.add(line);
        }
        input.close();
        return lines.toArray(new String[lines.size()]);
    }

    public static void writeLines(File file, Collection<String> lines) throws IOException {
        // Always overwrites the file (append is false).
        writeLines(file, (String[]) lines.toArray(new String[lines.size()]), false);
    }

    public static void writeLines(File file, String[] lines, boolean append) throws IOException {
        // Create parent directories if needed
        File parent = file.getParentFile();
        if (parent != null) {
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }

        // PrintWriter swallows write errors. checkError flushes and reports whether any write
        // failed, so it is read before close and turned into an IOException.
        PrintWriter out = new PrintWriter(new FileWriter(file, append));
        for (int i = 0; i < lines.length; i++) {
            out.println(lines[i]);
        }
        boolean failed = out.checkError();
        out.close();
        if (failed) {
            throw new IOException("Error writing " + file);
        }
    }

    /**
     * 将文件从一个路径拷贝到另一个路径
     * @param dst 已经存在的文件夹，或者目标文件名
     * @throws IOException
     */
    @SneakyThrows
    public static void copyFile(File src, File dst) {
        byte[] buffer = new byte[24576];
        InputStream in = new FileInputStream(src);
        // Parent directories of dst are created before the isDirectory test. If dst is an existing
        // directory, the copy goes into it under src's name.
        File dstdir = dst.getParentFile();
        if (!dstdir.exists()) {
            dstdir.mkdirs();
        }
        if (dst.isDirectory()) {
            dst = new File(dst, src.getName());
        }
        // Replaces any existing content. @SneakyThrows lets the checked IOException from opening,
        // reading or writing reach the caller without a throws clause.
        OutputStream out = new FileOutputStream(dst, false);
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        /* Rethrow with no exception handling */
        catch (IOException e) {
            throw e;
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Depth first. The first child that cannot be deleted stops the walk and returns false,
     * leaving the remaining entries in place. If list() returns null, deletion of the directory
     * itself is still attempted.
     */
    public static boolean deleteRecursively(File path) {
        if (path.isDirectory()) {
            String[] children = path.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean ok = deleteRecursively(new File(path, children[i]));
                    if (!ok) {
                        return false;
                    }
                }
            }
        }
        return path.delete();
    }

    public static String backupName(String namePath) {
        return namePath + ".bak";
    }

    /**
     * Writes the data to a temp file and renames it to the target name; if the rename fails,
     * the existing target is moved to a backup name first.
     * @param crcCheck whether to sync the file descriptor after writing
     */
    public static boolean safeWriteFile(String basePath, String fileName, byte[] header, byte[] content, int size, boolean crcCheck) {
        if (StringUtils.isEmpty(basePath) || StringUtils.isEmpty(fileName)) {
            return false;
        }
        if (content == null) {
            return false;
        }
        // The temp file sits in the same basePath, so the later rename stays within one directory.
        // basePath is concatenated directly and must end with a separator. Example: "/d/" and
        // "a.dat" give a temp file "/d/<millis>a.dat" and the target "/d/a.dat".
        String tempName = System.currentTimeMillis() + fileName;
        String tempFullName = basePath + tempName;

        File tempFile = recreateFile(tempFullName);
        // Writes the header first, then the first size bytes of content.
        if (!writeBytesToFile(tempFile, header, content, 0, size, crcCheck)) {
            return false;
        }

        // Rename the temp file.
        String finallyPath = basePath + fileName;
        // If the temp file cannot be renamed onto the target, the old target is moved to
        // "<target>.bak" after any earlier backup is deleted, and the rename is tried again. On
        // success the backup is deleted. On failure the method returns false and the backup holds
        // the old data.
        if (!renameFile(tempFile, finallyPath)) {
            String fileBackup = backupName(finallyPath);
            deleteFile(fileBackup);
            renameFile(new File(finallyPath), fileBackup);
            if (renameFile(tempFile, finallyPath)) {
                deleteFile(fileBackup);
            } else {
                return false;
            }
        }

        return true;
    }

    public static boolean safeWriteFile(String basePath, String fileName, byte[] content, int size) {
        return safeWriteFile(basePath, fileName, null, content, size, false);
    }

    /**
     * Any exception, including a start or size outside content, yields false. The stream is closed
     * quietly in every case.
     */
    private static boolean writeBytesToFile(File file, byte[] header, byte[] content, int start, int size,
            boolean crcCheck) {
        FileOutputStream foutput = null;
        try {
            foutput = new FileOutputStream(file);
            if (header != null) {
                foutput.write(header);
            }
            foutput.write(content, start, size);
            foutput.flush();
            // When the flag is set, sync forces the written bytes to the storage device before
            // returning. No checksum is computed.
            if (crcCheck) {
                FileDescriptor fd = foutput.getFD();
                if (fd != null) {
                    fd.sync();
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly((Closeable) foutput);
        }
        return true;
    }

    public static boolean writeBytesToFile(File file, byte[] content, int start, int size) {
        return writeBytesToFile(file, null, content, start, size, false);
    }

    /**
     * Deletes anything already at the path and creates an empty file.
     */
    public static File createFile(String fullPath) {
        return recreateFile(fullPath);
    }

    /**
     * Returns File.renameTo's result directly, without a copy fallback.
     */
    public static boolean renameFile(File file, String newPath) {
        File newFile = new File(newPath);
        return file.renameTo(newFile);
    }

    /**
     * Directories are deleted together with their contents.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return deleteRecursively(file);
    }

    /**
     * create new file
     */
    private static File recreateFile(String filePath) {
        // An existing file is deleted first, so callers always start from an empty file. Errors
        // while creating it are logged, and the File object is returned either way.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                //create new dir and create new file in it
                final File parentDir = file.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                file.createNewFile();
            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }
        }
        return file;

    }

    /**
     * 读取指定文件的内容，返回byte数组
     */
    public static byte[] readBytes(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }
        return readBytes(new File(filePath));
    }

    /**
     * 读取指定文件的内容，返回byte数组
     */
    private static byte[] readBytes(File file) {
        // Returns null when the file is missing or reading throws. The stream is closed in every
        // case.
        byte[] result = null;
        FileInputStream fin = null;
        try {
            if (!file.exists()) {
                return null;
            }
            fin = new FileInputStream(file);
            result = IoUtils.readFully(fin);
        } catch (Exception e) {

        } finally {
            IoUtils.closeQuietly((Closeable) fin);
        }
        return result;
    }

    /**
     * get the external SDcard's total size
     */
    @SuppressWarnings("deprecation") public final static long getExternalTotalSize() {
        // Size comes from block size times block count, computed in long. Example: 4096 ×
        // 1,000,000 = 4,096,000,000 bytes, which is beyond int range. Returns 0 when storage is
        // not mounted or the directory is missing.
        long blockSize = 0;
        long blockCount = 0;
        // check the SDcard stage
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            if (path != null && path.exists()) {
                StatFs statFs = new StatFs(path.getPath());
                blockSize = statFs.getBlockSize();
                blockCount = statFs.getBlockCount();
            }
        }
        return blockSize * blockCount;
    }

    /**
     * get the external SDcard's available size
     */
    @SuppressWarnings("deprecation") public final static long getExternalAvailableSize() {
        long blockSize = 0;
        long availableBlocks = 0;
        // check the SDcard stage
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            if (path != null && path.exists()) {
                StatFs statFs = new StatFs(path.getPath());
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            }
        }
        return blockSize * availableBlocks;
    }

    /**
     * get the system total size
     */
    @SuppressWarnings("deprecation") public final static long getSystemTotalSize() {
        // Measures the partition that holds Environment.getRootDirectory(), with no mount check.
        // Returns 0 if that path is missing.
        long blockSize = 0;
        long blockCount = 0;
        // get path of system root memory
        File path = Environment.getRootDirectory();
        if (path != null && path.exists()) {
            StatFs statFs = new StatFs(path.getPath());
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
        }
        return blockSize * blockCount;
    }

    /**
     * get the system available size
     */
    @SuppressWarnings("deprecation") public final static long getSystemAvailableSize() {
        long blockSize = 0;
        long availableBlocks = 0;
        File path = Environment.getRootDirectory();
        if (path != null && path.exists()) {
            StatFs statFs = new StatFs(path.getPath());
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        }
        return blockSize * availableBlocks;
    }

    /**
     * format byte length to 'MB'、'KB'
     */
    public final static String formatFileSize(float lenth) {
        // Inputs of 1 byte or less return "0KB". Inputs of 1024 TB or more match no branch and
        // also return "0KB".
        String fileLength = "0KB";
        if (lenth - 1 <= 0) {
            return fileLength;
        }
        // The KB branch keeps only the integer part: 1536 gives "1.5KB", the text before the dot
        // is "1" and the last two characters are "KB", so the result is "1KB". 512 gives "0KB".
        if ((lenth / 1024.0) < 1024) {
            fileLength = String.valueOf(lenth / 1024.0) + "KB";
            int index = fileLength.indexOf(".");
            if (index != -1) {
                String frontStr = fileLength.substring(0, index);
                String lastStr = fileLength.substring(fileLength.length() - 2);
                fileLength = StringUtils.concat(frontStr, lastStr);
            }
        } else if ((lenth / 1024.0 / 1024.0) < 1024) {
            // The MB, GB and TB branches keep up to two decimals through trimDecimal. For example,
            // 1,572,864 bytes gives "1.5MB".
            fileLength = String.valueOf((lenth / 1024.0 / 1024.0)) + "MB";
            fileLength = trimDecimal(fileLength);
        } else if ((lenth / 1024.0 / 1024.0 / 1024.0) < 1024) {
            fileLength = String.valueOf((lenth / 1024.0 / 1024.0 / 1024.0)) + "GB";
            fileLength = trimDecimal(fileLength);
        } else if ((lenth / 1024.0 / 1024.0 / 1024.0 / 1024.0) < 1024) {
            fileLength = String.valueOf((lenth / 1024.0 / 1024.0 / 1024.0 / 1024.0)) + "TB";
            fileLength = trimDecimal(fileLength);
        }
        return fileLength;
    }

    //小数点后超过两位的一律舍弃
    private final static String trimDecimal(String fileLength) {
        String str = fileLength;
        int index = str.indexOf(".");
        int gIndex = str.indexOf('B');
        // Expects "<number><two-letter unit>" and finds the unit by its 'B'. A gap of more than 4
        // between dot and 'B' means three or more decimals. Example: "1.23456MB" is cut to "1.23"
        // plus "MB", giving "1.23MB". Digits are truncated, not rounded.
        if (index != -1 && gIndex - index > 4) {
            String frontStr = str.substring(0, index + 3);
            String lastStr = str.substring(str.length() - 2);
            str = StringUtils.concat(frontStr, lastStr);
        }
        return str;
    }

    /**
     * is external SDcard mount-on
     */
    public final static boolean isExternalStorageMounted() {
        // An exception from the state query is treated as not mounted.
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * compute the md5 of the file, using default block size and timeout
     */
    public static String computeMd5(File file) throws IOException {
        MessageDigest md5 = null;
        long startTime = System.currentTimeMillis();
        // A hash that takes longer than 5000 ms is abandoned. The time is checked after each 16 KB
        // read, before the block is hashed, and the result is "", the same as when MD5 is
        // unavailable.
        long timeout = 5000;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            ExceptionUtils.logException(e);
            return "";
        }
        
        BufferedInputStream bufferinstream = new BufferedInputStream(new FileInputStream(file));

        byte[] blockdata = new byte[16 * 1024];
        int nread = 0;
        while ((nread = bufferinstream.read(blockdata)) > 0) {
            long now = System.currentTimeMillis();
            if (timeout > 0 && ((now - startTime) > timeout)) {
                bufferinstream.close();
                md5.reset();
                return "";
            }
            md5.update(blockdata, 0, nread);
        }
        bufferinstream.close();
        // The hex text comes from HexUtils.toHexString applied to the 16-byte digest.
        return HexUtils.toHexString(md5.digest());
    }

    /**
     * Returns 0 when the file and every descendant were deleted, and 6 when the file exists but it
     * or any descendant was left behind. It returns 7 only when the file is null or does not
     * exist. children stays 0 only while every child returned 0; any other child status turns it
     * into 6. Since del is 0 or 7, del == children holds only when both are 0.
     */
    private static byte deleteStatus(File file) {
        byte result = 7;
        if (file != null && file.exists()) {
            byte children = 0;
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File childFile : files) {
                        byte status = deleteStatus(childFile);
                        if (children != status) {
                            children = 6;
                        }
                    }
                }
            }
            int del = file.delete() ? 0 : 7;
            result = (byte) (del == children ? del : 6);
        }
        return result;
    }

    /**
     * 删除指定文件，并通知mediastore删除相应的数据
     */
    public static byte deleteAndNotify(File file) {
        // The MediaStore entry is removed only on full success (status 0).
        byte status = deleteStatus(file);
        if (status == 0) {
            MediaStoreQuery.deleteSongFile(file.getAbsolutePath());
        }
        return status;
    }

    /**
     * get the extension of the file
     */
    public static String getFileExtension(final String fileName) {
        // Uses the last dot: "a.tar.gz" gives "gz". Returns null when there is no dot, the dot is
        // the first character (".mp3") or the dot is the last character ("song.").
        String suffix = null;
        if (fileName != null) {
            final int index = fileName.lastIndexOf('.');
            if (index > 0 && index != fileName.length() - 1) {
                suffix = fileName.substring(index + 1);
            }
        }
        return suffix;
    }

    /**
     * split path into three parts: folder path, folder name and file name
     * @param filePath : This is a full path to the target file, format: /dir/parentDir/filename.ext 
     */
    public static String[] splitPathParts(String filePath) {
        // Example: "/sdcard/Music/a.mp3" gives ["/sdcard/Music", "Music", "a.mp3"]. Returns null
        // for "/a.mp3" (separator at index 0), for a path ending in a separator, and for
        // "dir/a.mp3", whose directory part holds no separator.
        String[] splits = null;
        if (filePath != null) {
            int index = filePath.lastIndexOf(File.separator);
            if (index > 0 && index != filePath.length() - 1) {
                String fileName = filePath.substring(index + 1);
                String dirPath = filePath.substring(0, index);
                index = dirPath.lastIndexOf(File.separator);
                if (index >= 0) {
                    splits = new String[3];
                    splits[0] = dirPath; // /dir/parentDir
                    splits[1] = dirPath.substring(index + 1); // parentDir
                    splits[2] = fileName; // filename.ext
                }
            }
        }
        return splits;
    }

    /**
     * get the filename without extension
     */
    public static String getFileNameWithoutExtension(final String fileName) {
        // Only paths that contain a separator are changed; "song.mp3" comes back unchanged.
        // Examples: "/x/song.mp3" gives "song", "/x/README" gives "README", and "/x/.nomedia" or
        // "/x/song." give null.
        String pureFileName = fileName;
        if (fileName != null) {
            final int start = fileName.lastIndexOf(File.separator);
            if (start >= 0 && start < fileName.length()) {
                pureFileName = fileName.substring(start + 1);
                int index = pureFileName.lastIndexOf('.');
                if (index == 0 || index == pureFileName.length() - 1) {
                    pureFileName = null;
                } else if (index != -1) {
                    pureFileName = pureFileName.substring(0, index);
                }
            }
        }

        return pureFileName;
    }

    /**
     * 判断指定文件是否存在
     */
    public static boolean fileExists(String path) {
        // A null or empty path gives false. Exceptions are logged and also give false.
        boolean ret = false;
        if (!StringUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                ret = file.exists();

            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }
        }
        return ret;
    }

    public static boolean isEmptyFile(String fileName) {
        // A missing file is reported as empty.
        boolean ret = true;
        if (fileExists(fileName)) {
            try {
                File file = new File(fileName);
                ret = (file.length() == 0);

            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }
        }
        return ret;
    }

    /**
     * 将byte数组的内容写入到指定文件中
     */
    public static void saveBytes(byte[] content, String filePath) throws IOException {
        // recreateFile first drops any old file, so the content is not appended.
        File file = recreateFile(filePath);

        FileOutputStream outStream = new FileOutputStream(file);
        outStream.write(content);
        outStream.flush();
        outStream.close();
    }

    /**
     * 去除目录结尾的"/"
     */
    public static String stripTrailingSeparator(String path) {
        String newPath = path;
        // A lone "/" is kept, and only one trailing separator is removed: "a//" becomes "a/".
        if (path != null && path.length() > 1 && path.lastIndexOf(File.separator) == path.length() - 1) {
            newPath = path.substring(0, path.length() - 1);
        }
        return newPath;
    }

    /**
     * 判断指定路径是否以列表中的某一项结尾(忽略大小写和结尾的"/")
     */
    public static boolean hasAudioSuffix(String path) {
        boolean audioSuffix = false;

        if (!TextUtils.isEmpty(path)) {
            for (String format : MediaFolders.FOLDERS) {
                // Plain endsWith with both sides lowercased and trailing separators ignored.
                // "/sdcard/Music/" matches an entry "music", and so does "/sdcard/mymusic". The
                // first match returns true.
                if (stripTrailingSeparator(path.toLowerCase()).endsWith(stripTrailingSeparator(format.toLowerCase()))) {
                    return true;
                }
            }
        }

        return audioSuffix;
    }

    /**
     * Removes illegal characters given the context. Illegal characters are either reserved for other use by
     * the OS (e.g., '/' or '?') or can potentially disallow a file from being used / shared (e.g.,
     * whitespace at the beginning / end of a filename).
     */
    public static String sanitizeFileName(String name) {
        boolean ok = true;
        // Order matters. Reserved characters and surrogates are removed first, then the name is
        // shortened, then unsafe substrings become spaces, and only then is it trimmed and checked
        // for a leading dot. Null or empty names are returned as they are.
        if (!TextUtils.isEmpty(name)) {
            if (!isValidFileName(name)) {
                name = removeReservedChars(name);
                ok = false;
            }

            // Names of 246 or more characters are cut to 246 while keeping the extension. Example:
            // a 300-character name ending ".mp3" keeps its first 242 characters and gets ".mp3"
            // back, 246 in total.
            if (name.length() >= 246) {
                int length = 246;
                if (name != null && name.length() >= length) {
                    String ext = getFileExtension(name);
                    if (ext == null) {
                        name = name.substring(0, length);
                    } else {
                        int left = length - ext.length() - 1;
                        // avoid a negative end index
                        if (left < 0) {
                            left = 0;
                        }

                        String output = TextUtils.substring(name, 0, left);
                        output += "." + ext;
                        name = output;
                    }
                }
                ok = false;
            }

            // replace unsafe characters with spaces
            {
                for (int i = 0; i < FileUtils.unsafeFileChars.length; i++) {
                    if (ok) {
                        if (name.indexOf(FileUtils.unsafeFileChars[i]) >= 0) {
                            ok = false;
                        }
                    }
                    name = name.replace(FileUtils.unsafeFileChars[i], " ");
                }
            }

            // Trimming after the replacement also removes spaces that stood in for unsafe
            // characters at either end.
            name = name.trim();
            // A name starting with a dot gets a fixed prefix, so it no longer begins with a dot.
            if (name.startsWith(".")) {
                name = "YoloDownload_temp" + name;
            }
        }
        return name;
    }

    // valid names are non-blank and contain neither reserved characters nor surrogates
    private static boolean isValidFileName(String name) {
        // Null or blank names are invalid. So are names containing any reserved character, or
        // names for which StringUtils.containsSurrogates reports a match.
        if (name == null) {
            return false;
        }
        final String trimmed = name.trim();
        if (trimmed.length() == 0) {
            return false;
        }
        for (String reserved : reservedFileChars) {
            if (trimmed.contains(reserved)) {
                return false;
            }
        }
        return !StringUtils.containsSurrogates(trimmed);
    }

    // removes reserved characters and, if present, all surrogate chars
    private static String removeReservedChars(String name) {
        if (name == null) {
            return null;
        }
        String result = name;
        for (String reserved : reservedFileChars) {
            result = result.replace(reserved, "");
        }
        // Every char in U+D800 to U+DFFF is dropped, so a character outside the Basic Multilingual
        // Plane disappears completely rather than leaving half a pair.
        if (StringUtils.containsSurrogates(result) && !StringUtils.isEmpty(result)) {
            final int length = result.length();
            StringBuilder builder = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                final char c = result.charAt(i);
                if (c < '\ud800' || c > '\udfff') {
                    builder.append(c);
                }
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Returns the path unchanged if no file exists there; otherwise the first path with a "[n]" suffix
     * (before the extension) that does not exist yet.
     */
    public static String uniqueFileName(String originalName) {

        String name = originalName;

        if (new File(originalName).exists()) {
            boolean exist = true;
            int uniqueSequence = 1;
            while (exist) {
                // Each attempt starts again from originalName, so suffixes do not pile up.
                // Example: if "/x/a.mp3" exists, "/x/a[1].mp3" is tried, then "/x/a[2].mp3", and
                // so on until a free name is found. A name without a dot gets the suffix at the
                // end.
                StringBuffer fileName = new StringBuffer(originalName);
                int dot = fileName.lastIndexOf(".");
                if (dot != -1) {
                    fileName.insert(dot, "[" + uniqueSequence++ + "]");
                } else {
                    fileName.append("[").append(uniqueSequence++).append("]");
                }
                exist = (new File(fileName.toString())).exists();
                if (!exist) {
                    name = fileName.toString();
                }
            }
        }
        return name;
    }

    /**
     * 将bitmap对象存储为文件
     */
    public static boolean saveBitmap(final Bitmap bitmap, final String file, final Bitmap.CompressFormat format, final int quality)
            throws IOException {
        // Returns Bitmap.compress's result. An IOException from opening the stream is logged and
        // rethrown, and the stream is closed in finally whether or not compression succeeds.
        FileOutputStream out = null;
        try {

            try {
                final File f = recreateFile(file);
                out = new FileOutputStream(f);
                return bitmap.compress(format, quality, out);
            } catch (IOException e) {
                ExceptionUtils.logError(e);
                throw e;
            }
        } finally {
            if (null != out) {
                out.close();
            }
        }
    }

    public static boolean saveBitmap(final Bitmap bitmap, final String file) throws IOException {

        // PNG at quality 100. PNG is lossless, so quality has no effect there.
        return saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * 判断一个文件(dir)是否是另一个文件的一个子文件夹中的文件<br>
     * 比如判断是否"/sdcard/a/b/sdcard/c"是"/sdcard"的子文件夹,可以用这个方法
     * 
     * @param dir 要判断是另一个文件夹的子文件夹中的文件的那个文件
     * @param parentDir 判断该文件是否被dir文件所包含的文件
     * @return 如果parentDir是dir的父目录(或直接父目录,或父父父目录，...)返回为true，否则为false。
     */
    public static boolean isSubPathOf(File dir, File parentDir) {
        boolean result = false;
        if (null != dir && null != parentDir) {
            try {
                // Canonical paths resolve ".." segments and symbolic links before comparing. An
                // IOException leaves the result false.
                final String dirPath = dir.getCanonicalPath();
                String parentPath = parentDir.getCanonicalPath();
                // The trailing "/" keeps "/sdcard2/x" from counting as inside "/sdcard". It also
                // means a directory is not a sub-path of itself.
                if (!parentPath.endsWith("/")) {
                    parentPath += "/";
                }
                result = dirPath.startsWith(parentPath);
            } catch (IOException ioex) {
                ExceptionUtils.checkRuntimeCause(ioex);
            }
        }
        return result;
    }
    
    /**
     * Returns only the names of the direct children, not full paths. The list is empty when the
     * path is missing, is a regular file or cannot be listed. The order is whatever listFiles
     * returns.
     */
    public static List<String> listFileNames(String filePath) {
        List<String> result = new ArrayList<String>();
        File file = new File(filePath);

        List<File> files = new ArrayList<File>();
        if (file.exists()) {
            if (!file.isFile()) {
                // The cast picks the FileFilter overload, and a null filter accepts every entry.
                File[] filelist = file.listFiles((FileFilter) null);
                if (filelist != null) {
                    files = Arrays.asList(filelist);
                }
            }
        }

        if (files != null && files.size() > 0) {
            for (File f : files) {
                result.add(f.getName());
            }
        }
        return result;
    }
}
