/*
 * A plain holder of a row's views, filled by whichever adapter built the row. smartDrawerStub
 * changes type in place: BaseSongFragment.dispatchItemTag replaces the ViewStub with the inflated
 * view, so an instanceof test tells whether the drawer exists yet.
 */
package com.bribeza.music.view.mine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.framework.widget.SmartDrawer;

/**
 * View holder of one list row, kept in the row view's tag by the song, playlist and home-page
 * adapters. Each adapter fills only the views its row layout has.
 */
public final class ListRowHolder {
    public View itemView;
    public View root;
    public CheckBox checkBox;
    /** The letter header: a ViewStub until the first row that needs it inflates it. */
    public View indexLayout;
    public TextView indexText;
    public View playingIndicator;
    public TextView line1;
    public TextView line2;
    public ImageView dotTip;
    public ViewGroup animLayout;
    public ImageView image;
    public ImageView imageMask;
    public ImageView arrow;
    /** The row's drawer: a ViewStub until the row's first drawer action inflates it. */
    public View smartDrawerStub;
    public SmartDrawer drawer;
    /** Position the row was last bound to; -1 before the first bind. */
    public int lastPosition = -1;
}
