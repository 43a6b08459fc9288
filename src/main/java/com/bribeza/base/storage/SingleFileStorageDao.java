/*
 * Stores each section as one file under baseDir/level/, whose extension carries the version:
 * version 1 uses the plain extension and other versions append their number. open must run first,
 * since every path is built from baseDir. read and delete try the version 2 name, then the version
 * 1 name, and finally the bare section name. read also falls back to a bundled resource with the
 * same relative path and restores a leftover backup file before reading.
 */
package com.bribeza.base.storage;

import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.resource.ResourceReader;

import java.io.File;

/**
 * 存储接口实现.
 */
public final class SingleFileStorageDao implements StorageDao {
  private StorageRequest request;

  private String baseDir;

  @Override public final boolean write(String level, String section, byte version,
      byte[] fileHeaderBytes, byte[] content, boolean isInBuffer) {
    boolean ret = false;

    if (content != null) {
      // Header and content go to FileUtils.safeWriteFile together; null content writes nothing and
      // returns false.
      ret = FileUtils.safeWriteFile(StringUtils.concat(baseDir, "/", level, "/"),
          StringUtils.concat(section, ".ucmd" + (version == 1 ? "" : version)),
          fileHeaderBytes, content, content.length, false);
    }

    return ret;
  }

  @Override public final byte[] read(String level, String section) {
    // v counts down, so the lookup order is v2 file, v2 resource, v1 file, v1 resource.
    for (int v = 2; v > 0; v--) {
      String ext = ".ucmd" + (v == 1 ? "" : 2);
      String p = StringUtils.concat(baseDir, "/", level, "/", section, ext);
      if (FileUtils.fileExists(p)) {
        // 备份文件存在且无法恢复时，读取备份文件
        File backupFile = new File(FileUtils.backupName(p));
        // A backup beside the file is renamed over it; if that rename fails, the extension is
        // passed through backupName so the backup itself is read.
        if (backupFile.exists()) {
          if (!FileUtils.renameFile(backupFile, p)) {
            ext = FileUtils.backupName(ext);
          }
        }
        return FileUtils.readBytes(StringUtils.concat(baseDir, "/", level, "/", section, ext));
      }

      // Checked only when the local file is missing, so a local file wins over a bundled resource
      // of the same version.
      String resPath = StringUtils.concat(level, "/", section, ext);
      ResourceReader reader = new ResourceReader(resPath);
      if (reader.exists()) {
        return reader.readBytes();
      }
    }

    // Last resort is the bare section name with no extension.
    return FileUtils.readBytes(StringUtils.concat(baseDir, "/", level, "/", section));
  }

  @Override public final boolean delete(String level, String section) {
    for (int v = 2; v > 0; v--) {
      String ext = ".ucmd" + (v == 1 ? "" : 2);
      String p = StringUtils.concat(baseDir, "/", level, "/", section, ext);
      File f = new File(p);
      // Only the first existing versioned file is deleted; if none exists, the bare name is
      // deleted.
      if (f.exists()) {
        return FileUtils.deleteFile(
            StringUtils.concat(baseDir, "/", level, "/", section, ext));
      }
    }

    return FileUtils.deleteFile(StringUtils.concat(baseDir, "/", level, "/", section));
  }

  @Override
  public final void open(StorageRequest request) {
    this.request = request;
    // The request is stored, but only basePath is used by the methods here.
    this.baseDir = request.basePath;
  }
}
