/*
 * Declares an empty final class with no declared fields or methods.
 */
package com.bribeza.music;

public final class PlaceholderIds {
}
