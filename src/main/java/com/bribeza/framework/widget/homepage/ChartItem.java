/*
 * Plain data for one chart entry; popular rows read three lines.
 */
package com.bribeza.framework.widget.homepage;

import com.bribeza.music.image.loader.ListRequest;

public final class ChartItem {
    public int coverResId;
    public String[] lines;
    public String title;
    public ListRequest type;
}
