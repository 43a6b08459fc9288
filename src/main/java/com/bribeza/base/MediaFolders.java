/*
 * Holds three fixed relative media folder paths plus a shared, mutable current-folder selection.
 */
package com.bribeza.base;

public final class MediaFolders {

    public static final String[] FOLDERS = {
            "WhatsApp/Media/WhatsApp Images",
            "WhatsApp/Media/WhatsApp Audio",
            "WhatsApp/Media/WhatsApp Audio/Sent"
    };
    public static String currentFolder;
}
