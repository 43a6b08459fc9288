/*
 * Holds the single WidgetRegistry, created when this holder class initializes.
 */
package com.bribeza.music.image.loader;

final class WidgetRegistryHolder {
    static final WidgetRegistry INSTANCE = new WidgetRegistry();
}
