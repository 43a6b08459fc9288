/*
 * Supplies the name TabbedBaseFragment reports when the page is shown.
 */
package com.bribeza.music.view;

public interface TitleProvider {

    public String getTitle();

}
