package com.renvania.file;

/**
 * One image entry. checked drives the cell's select icon and shadow.
 */
public final class FileItem2 {
    String filePath;
    String thumbPath;
    boolean checked;
    
    final ImageFragment owner;
    
    public FileItem2(ImageFragment owner) {
    	super();
        this.owner = owner;
    }
}
