/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.bribeza.analytics;

public final class EmptyHolder {
}
