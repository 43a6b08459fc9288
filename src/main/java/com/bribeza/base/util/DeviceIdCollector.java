/*
 * Declares an empty final class with no fields or methods.
 */
package com.bribeza.base.util;

public final class DeviceIdCollector {

}
