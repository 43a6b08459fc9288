/*
 * Declares an empty final class with no fields or methods.
 */
package com.bribeza.base.codec;

public final class Codec {
}
