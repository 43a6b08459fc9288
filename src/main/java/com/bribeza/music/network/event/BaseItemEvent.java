/*
 * Holds public id, name, url and size fields, all unset at construction.
 */
package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

public class BaseItemEvent extends BusMessage {
    public int id;
    public String name;
    public String url;
    public int size;
}
