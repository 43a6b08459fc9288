/*
 * Stream helpers: readFully drains an InputStream into a byte array in 2048-byte chunks, and the
 * close and release methods shut a Closeable, stream or HttpApi so that no exception reaches the
 * caller. closeQuietly logs what it catches, while releaseQuietly, closeInputStream and
 * closeOutputStream drop it silently.
 */
package com.bribeza.base.util;

import com.bribeza.base.http.HttpApi;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    /**
     * Reads fully the contents of the provided input stream.
     *
     * @param is The input stream.
     * @return The read bytes.
     */
    public static byte[] readFully(InputStream is) {
        // Returns null both for a null stream and after any read failure, so callers cannot tell
        // the two apart. The input stream itself is left open for the caller to close.
        if (is == null) return null;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(2048);
        try {
            final byte[] buffer = new byte[2048];
            // Copies until read returns -1, so a 5000-byte stream is taken in reads of 2048, 2048
            // and 904 bytes.
            for (int read;(read = is.read(buffer, 0, buffer.length)) >= 0; ) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            ExceptionUtils.logException(e);
        } finally {
            closeQuietly(bytes);
        }
        return null;
    }

    /**
     * Quietly close a closable.
     *
     * @param closable The closable object to be closed.
     */
    public static void closeQuietly(Closeable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }
        }
    }

    public static void releaseQuietly(HttpApi api) {
        if (null != api) {
            try {
                api.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closeInputStream(InputStream inputStream) {
        if (null != inputStream) {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closeOutputStream(OutputStream outputStream) {
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (Exception e) {
            }
        }
    }

}
