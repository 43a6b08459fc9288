/*
 * key and sortOrder are public and writable, while the label is fixed by the constructor and read
 * only through getLabel.
 */
package com.renvania.provider;

/**
 * A file picked for sending: key is its path, sortOrder its type (SettingsStore.fileTypeOf).
 */
public final class ShareItem {
    public String key;
    public int sortOrder;
    private String label;

    public ShareItem(String key, int sortOrder, String label) {
        this.key = key;
        this.sortOrder = sortOrder;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
