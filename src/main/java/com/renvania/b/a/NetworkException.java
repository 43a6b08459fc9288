/*
 * Checked exception that likewise holds only a message string.
 */
package com.renvania.b.a;

public final class NetworkException extends Exception {
    private static final long serialVersionUID = 1L;

    public NetworkException(final String message) {
        super(message);
    }
}
