/*
 * Mutable record for one folder: the last path segment as name, the full directory path, and the
 * song count as decimal text, in the form getFolders in MediaStoreSource fills it.
 */
package com.bribeza.music.model.library.item;

public final class FolderItem {
    public String folderName;
    public String folderPath;
    public String numOfSongs;

    @Override
    public final String toString() {
        return new StringBuilder().append("Folder[").append(new StringBuilder("name=").append(this.folderName != null ? this.folderName : "null").toString()).append(new StringBuilder(", path=").append(this.folderPath != null ? this.folderPath : "null").toString()).append(new StringBuilder(", numOfSongs=").append(this.numOfSongs != null ? this.numOfSongs : "null").toString()).append("]").toString();
    }
}
