/*
 * Checked exception that carries nothing but a message string.
 */
package com.renvania.b.a;

public final class FormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public FormatException(final String message) {
        super(message);
    }
}
