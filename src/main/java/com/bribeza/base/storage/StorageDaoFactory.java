/*
 * Builds and opens a StorageDao for the request's type; only SINGLE_FILE_ACCESS_DAO yields one,
 * and any exception, such as a null request or type, gives null.
 */
package com.bribeza.base.storage;

public final class StorageDaoFactory {
  public static StorageDao create(StorageRequest request) {
    StorageDao dao = null;

    try {
      switch (request.type) {
        case SINGLE_FILE_ACCESS_DAO:
          dao = new SingleFileStorageDao();
          try {
            // An exception from open is swallowed, so the DAO is returned even if opening failed.
            dao.open(request);
          } catch (Exception e) {
          }
          break;

        default:
          dao = null;
          break;
      }
    } catch (Exception e) {
      dao = null;
    }

    return dao;
  }
}
