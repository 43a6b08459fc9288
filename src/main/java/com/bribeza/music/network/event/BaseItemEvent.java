package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Left non-final so ExtendedItemEvent can inherit these four public fields.
 */
public class BaseItemEvent extends Message2 {
    public int id;
    public String name;
    public String url;
    public int size;
}
