/*
 * Lists the storage backends; StorageDaoFactory builds only SINGLE_FILE_ACCESS_DAO.
 */
package com.bribeza.base.storage;

public enum StorageType {
  SINGLE_FILE_ACCESS_DAO
}
