/*
 * Adds nothing to BaseItemEvent, so it carries the same four public fields.
 */
package com.bribeza.music.network.event;

public final class ExtendedItemEvent extends BaseItemEvent {
}
