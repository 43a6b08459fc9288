/*
 * Supplies an indicator colour and a divider colour, as int values, for each tab position.
 */
package com.bribeza.framework.widget.tab;

/**
 * Gives SlidingTabStrip the indicator and divider colour of each tab position.
 */
public interface TabColorizer {
    int getIndicatorColor(int position);

    int getDividerColor(int position);
}
