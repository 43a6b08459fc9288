/*
 * Plain holder for one list row: a folder when folderName is set, otherwise a file with name,
 * size, path and check state.
 */
package com.renvania.file;

final class FileItem
{
    final FileListFragment owner;
    String fileName;
    String fileSize;
    String folderName;
    String filePath;
    boolean checked;
    
    private FileItem(FileListFragment paramESFileRelativeLayout)
    {
        owner = paramESFileRelativeLayout;
    }

    // Package-level entry point used by the owning fragment.
    FileItem(FileListFragment owner, byte marker)
    {
        this(owner);
    }
    
}
