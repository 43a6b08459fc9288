/*
 * Mutable holder of the base directory and storage type that the factory and DAO read.
 */
package com.bribeza.base.storage;

public final class StorageRequest {
  public String basePath;
  public StorageType type;
}
