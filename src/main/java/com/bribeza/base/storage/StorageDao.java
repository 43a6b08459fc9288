/*
 * Storage backend addressed by directory and name; open configures it before write, read and
 * delete.
 */
package com.bribeza.base.storage;

public interface StorageDao {
  void open(StorageRequest request);

  boolean write(String dir, String name, byte version, byte[] fileHeader, byte[] content,
      boolean force);

  byte[] read(String dir, String name);

  boolean delete(String dir, String name);
}
