/*
 * Plain holder for one option row built by EarphoneModel.getTypeOptions.
 */
package com.bribeza.music.model;

public final class EarphoneItem {
    public boolean available;
    public boolean connected;
    public String label;
    public boolean selected;
    public EarphoneType type;
}
