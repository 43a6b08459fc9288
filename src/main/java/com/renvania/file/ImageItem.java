/*
 * Holds one image's path, optional thumbnail path and checked flag, together with the fragment
 * that listed it.
 */
package com.renvania.file;

/**
 * One image entry. checked drives the cell's select icon and shadow.
 */
public final class ImageItem {
    String filePath;
    String thumbPath;
    boolean checked;
    
    final ImageFragment owner;
    
    public ImageItem(ImageFragment owner) {
    	super();
        this.owner = owner;
    }
}
