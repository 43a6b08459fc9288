/*
 * Decodes a binary vector image into a PathVectorDrawable. The stream starts with a 4-byte
 * little-endian length, followed by that many bytes holding width, height and six length-prefixed
 * sections: drawing verbs, colours, floats, per-path lengths, path verbs and path floats. Every
 * section size counts bytes. parseVector checks each length against the remaining data before
 * reading and returns null on a shortfall, a negative size or an I/O error. buildPaths then
 * replays the path verbs over the path floats and builds one android Path for each pair of length
 * entries.
 */
package com.tool.ui.vector;

import android.graphics.Path;

import com.tool.android.StreamOpener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VectorDecoder {
    private static final String TAG = VectorDecoder.class.getSimpleName();

    /**
     * Opens the stream for source and key through StreamOpener, decodes it and closes it in every
     * case. Returns null when no stream is available or decoding fails.
     */
    public static PathVectorDrawable loadVector(int source, String key) {
        InputStream inputStream = StreamOpener.openStream(source, key);
        if (inputStream != null) {
            String message = key + " is decoding";
            try {
                return parseVector(inputStream);
            } finally {
                try {
                    // Errors from close are swallowed, so they never replace the decoded result.
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return null;
    }

    private static PathVectorDrawable parseVector(InputStream inputStream) {
        byte[] data;
        try {
            // The payload length comes first, as a little-endian int, and a negative value rejects
            // the stream.
            byte[] sizeBuffer = new byte[4];
            inputStream.read(sizeBuffer);
            int dataSize = readInt(sizeBuffer, 0);
            if (dataSize < 0) {
                return null;
            }
            // readBytes may return fewer than dataSize bytes when the stream ends early; the fits
            // checks below catch that shortfall.
            data = readBytes(inputStream, dataSize);
        } catch (IOException ignored) {
            return null;
        }

        int position = 0;

        // Every field follows the same steps: check that it fits, read it, then advance position.
        // These checks are what keep readInt and copyBytes inside data.
        if (!fits(data, position, 4)) {
            return null;
        }
        int width = readInt(data, position);
        position += 4;

        if (!fits(data, position, 4)) {
            return null;
        }
        int height = readInt(data, position);
        position += 4;

        if (!fits(data, position, 4)) {
            return null;
        }
        // The drawing verbs are copied unchanged for PathVectorDrawable; a zero size yields an
        // empty array rather than null.
        int verbSize = readInt(data, position);
        position += 4;

        if (!fits(data, position, verbSize)) {
            return null;
        }
        byte[] verb = copyBytes(data, position, verbSize);
        position += verbSize;

        if (!fits(data, position, 4)) {
            return null;
        }
        // The size is in bytes, and NumberArrayReader turns those bytes into ints; a zero size
        // leaves colors null.
        int colorBufferSize = readInt(data, position);
        position += 4;

        if (!fits(data, position, colorBufferSize)) {
            return null;
        }
        int[] colors = null;
        if (colorBufferSize > 0) {
            colors = NumberArrayReader.readIntArray(data, position, colorBufferSize);
        }
        position += colorBufferSize;

        if (!fits(data, position, 4)) {
            return null;
        }
        // Same layout as the colours, read as floats; a zero size leaves floatBuffer null.
        int floatBufferSize = readInt(data, position);
        position += 4;

        if (!fits(data, position, floatBufferSize)) {
            return null;
        }
        float[] floatBuffer = null;
        if (floatBufferSize > 0) {
            floatBuffer = NumberArrayReader.readFloatArray(data, position, floatBufferSize);
        }
        position += floatBufferSize;

        if (!fits(data, position, 4)) {
            return null;
        }
        // Holds two ints per path, a verb count and then a float count, which buildPaths reads in
        // that order.
        int pathLengthBufferSize = readInt(data, position);
        position += 4;

        if (!fits(data, position, pathLengthBufferSize)) {
            return null;
        }
        int[] pathLengthBuffer = null;
        if (pathLengthBufferSize > 0) {
            pathLengthBuffer = NumberArrayReader.readIntArray(data, position, pathLengthBufferSize);
        }
        position += pathLengthBufferSize;

        if (!fits(data, position, 4)) {
            return null;
        }
        int pathVerbBufferSize = readInt(data, position);
        position += 4;

        if (!fits(data, position, pathVerbBufferSize)) {
            return null;
        }
        // Stays null when the size is zero, and buildPaths then fails only if some path asks for a
        // verb.
        byte[] pathVerb = null;
        if (pathVerbBufferSize > 0) {
            pathVerb = copyBytes(data, position, pathVerbBufferSize);
        }
        position += pathVerbBufferSize;

        if (!fits(data, position, 4)) {
            return null;
        }
        int pathFloatBufferSize = readInt(data, position);
        position += 4;

        // This is the last section, so position is not advanced afterwards and any trailing bytes
        // are ignored.
        if (!fits(data, position, pathFloatBufferSize)) {
            return null;
        }
        float[] pathFloatBuffer = null;
        if (pathFloatBufferSize > 0) {
            pathFloatBuffer = NumberArrayReader.readFloatArray(data, position, pathFloatBufferSize);
        }

        // If buildPaths rejects the path data, the drawable is still built, with a null paths
        // array.
        Path[] paths = buildPaths(pathLengthBuffer, pathVerb, pathFloatBuffer);
        return new PathVectorDrawable(width, height, verb, colors, floatBuffer, paths);
    }

    /**
     * Every index counter starts at -1 and is pre-incremented, so it always names the last element
     * consumed. The pen position, last move point, last control point and previous verb carry over
     * from one path into the next and are not reset. Any shortfall of verbs or floats rejects the
     * whole array, not just the current path.
     */
    private static Path[] buildPaths(int[] pathLengthBuffer, byte[] pathVerb, float[] pathFloatBuffer) {
        if (pathLengthBuffer == null) {
            return null;
        }

        // An odd entry count cannot form verb/float pairs, so the whole buffer is rejected.
        if (pathLengthBuffer.length % 2 != 0) {
            return null;
        }

        int pathSize = pathLengthBuffer.length / 2;
        Path[] paths = new Path[pathSize];

        int pathIndex = -1;
        int pathLengthIndex = -1;
        int pathVerbIndex = -1;
        int pathFloatIndex = -1;
        byte prevPathVerb = 0;

        float lastMoveX = 0.0f;
        float lastMoveY = 0.0f;

        float currentX = 0.0f;
        float currentY = 0.0f;

        float currentControlX = 0.0f;
        float currentControlY = 0.0f;

        while (pathIndex < paths.length - 1) {
            Path path = new Path();
            paths[++pathIndex] = path;
            int verbBufferSize = pathLengthBuffer[++pathLengthIndex];
            int floatBufferSize = pathLengthBuffer[++pathLengthIndex];
            // The float count only sizes incReserve, clamped to the floats actually left. Example:
            // a count of 10 with 6 floats remaining reserves 6, and a negative count reserves 0.
            // Verbs read from the shared float buffer wherever the previous path stopped.
            int remainingFloats = pathFloatBuffer == null ? 0 : pathFloatBuffer.length - 1 - pathFloatIndex;
            path.incReserve(Math.max(0, Math.min(floatBufferSize, remainingFloats)));

            // Runs verbBufferSize times, so a zero or negative count leaves the path empty.
            for (int j = verbBufferSize - 1; j >= 0; --j) {
                if (pathVerb == null || pathVerbIndex + 1 >= pathVerb.length) {
                    return null;
                }
                byte verb = pathVerb[++pathVerbIndex];
                float dx = 0.0f;
                float dy = 0.0f;
                // Bit 0x20 marks a relative verb. The bit is cleared and the current point becomes
                // the offset added to each coordinate. Example: verb 0x22 is a relative line, so
                // with current point (10,5) and floats 3,4 the line goes to (13,9).
                boolean lower = (verb & 0x20) != 0;

                //相对坐标
                if (lower) {
                    verb &= ~0x20;
                    dx = currentX;
                    dy = currentY;
                }

                // Checks, before any read, that this verb's fixed float count is available; the
                // polyline points are checked separately below.
                if (!hasFloats(pathFloatBuffer, pathFloatIndex, floatsFor(verb))) {
                    return null;
                }

                switch (verb) {
                    case 0: { // even-odd fill rule
                        // Only the fill type changes: no floats are consumed and the pen stays
                        // where it is.
                        path.setFillType(Path.FillType.EVEN_ODD);
                        break;
                    }
                    case 1: { // move
                        currentX = pathFloatBuffer[++pathFloatIndex] + dx;
                        currentY = pathFloatBuffer[++pathFloatIndex] + dy;
                        path.moveTo(currentX, currentY);
                        // The move point is remembered so that verb 17 can return to it.
                        lastMoveX = currentX;
                        lastMoveY = currentY;
                        break;
                    }
                    case 2: { // line
                        currentX = pathFloatBuffer[++pathFloatIndex] + dx;
                        currentY = pathFloatBuffer[++pathFloatIndex] + dy;
                        path.lineTo(currentX, currentY);
                        break;
                    }
                    case 3: { // horizontal line
                        // Only x is consumed, and y keeps its current value.
                        currentX = pathFloatBuffer[++pathFloatIndex] + dx;
                        path.lineTo(currentX, currentY);
                        break;
                    }
                    case 4: { // vertical line
                        // Only y is consumed, and x keeps its current value.
                        currentY = pathFloatBuffer[++pathFloatIndex] + dy;
                        path.lineTo(currentX, currentY);
                        break;
                    }
                    case 5: { // polyline: point count followed by the points
                        // The first float is the point count, truncated to int, and that many x,y
                        // pairs follow. Example: floats 2, 1,1, 3,3 draw lines to (1,1) and then
                        // (3,3). In relative form every pair is offset from the point that was
                        // current when the verb began, not from the previous pair. A zero or
                        // negative count draws nothing.
                        int polyCount = (int) pathFloatBuffer[++pathFloatIndex];
                        // Multiplying by 2L keeps the check in long arithmetic, so a huge count
                        // cannot wrap to a small value.
                        if (polyCount > 0 && !hasFloats(pathFloatBuffer, pathFloatIndex, polyCount * 2L)) {
                            return null;
                        }
                        while (--polyCount >= 0) {
                            currentX = pathFloatBuffer[++pathFloatIndex] + dx;
                            currentY = pathFloatBuffer[++pathFloatIndex] + dy;
                            path.lineTo(currentX, currentY);
                        }
                        break;
                    }
                    case 7: { // cubic
                        // Reads six floats: first control, second control, then end point. The
                        // second control is kept for a following smooth cubic.
                        float firstControlX = pathFloatBuffer[++pathFloatIndex] + dx;
                        float firstControlY = pathFloatBuffer[++pathFloatIndex] + dy;
                        currentControlX = pathFloatBuffer[++pathFloatIndex] + dx;
                        currentControlY = pathFloatBuffer[++pathFloatIndex] + dy;
                        currentX = pathFloatBuffer[++pathFloatIndex] + dx;
                        currentY = pathFloatBuffer[++pathFloatIndex] + dy;
                        path.cubicTo(firstControlX, firstControlY, currentControlX, currentControlY, currentX, currentY);
                        break;
                    }
                    case 8: { // smooth cubic
                        // With no preceding cubic there is nothing to reflect, so the given
                        // control point serves as both handles.
                        if (prevPathVerb != 7 && prevPathVerb != 8) {
                            currentControlX = pathFloatBuffer[++pathFloatIndex] + dx;
                            currentControlY = pathFloatBuffer[++pathFloatIndex] + dy;
                            currentX = pathFloatBuffer[++pathFloatIndex] + dx;
                            currentY = pathFloatBuffer[++pathFloatIndex] + dy;
                            path.cubicTo(currentControlX, currentControlY, currentControlX, currentControlY, currentX, currentY);
                            break;
                        }

                        // reflect the last control point through the current point
                        float firstControlX = currentX * 2 - currentControlX;
                        float firstControlY = currentY * 2 - currentControlY;
                        // Example: current point (10,10) and previous control (6,8) reflect to a
                        // first control of (14,12). The new second control is then read and stored
                        // for the next smooth cubic.
                        currentControlX = pathFloatBuffer[++pathFloatIndex] + dx;
                        currentControlY = pathFloatBuffer[++pathFloatIndex] + dy;
                        currentX = pathFloatBuffer[++pathFloatIndex] + dx;
                        currentY = pathFloatBuffer[++pathFloatIndex] + dy;
                        path.cubicTo(firstControlX, firstControlY, currentControlX, currentControlY, currentX, currentY);
                        break;
                    }
                    case 9: { // quad
                        // The control point is stored so that a following smooth quad can reflect
                        // it.
                        currentControlX = pathFloatBuffer[++pathFloatIndex] + dx;
                        currentControlY = pathFloatBuffer[++pathFloatIndex] + dy;
                        currentX = pathFloatBuffer[++pathFloatIndex] + dx;
                        currentY = pathFloatBuffer[++pathFloatIndex] + dy;
                        path.quadTo(currentControlX, currentControlY, currentX, currentY);
                        break;
                    }
                    case 16: { // smooth quad
                        // With no preceding quad this becomes a straight line, and the old current
                        // point becomes the stored control. Example: a line from (0,0) to (4,0)
                        // leaves control (0,0), so a following smooth quad reflects it to (8,0).
                        if (prevPathVerb != 9 && prevPathVerb != 16) {
                            float endX = pathFloatBuffer[++pathFloatIndex] + dx;
                            float endY = pathFloatBuffer[++pathFloatIndex] + dy;
                            path.lineTo(endX, endY);
                            currentControlY = currentY;
                            currentControlX = currentX;
                            currentY = endY;
                            currentX = endX;
                            break;
                        }

                        // reflect the last control point through the current point
                        currentControlX = currentX * 2 - currentControlX;
                        currentControlY = currentY * 2 - currentControlY;
                        currentX = pathFloatBuffer[++pathFloatIndex] + dx;
                        currentY = pathFloatBuffer[++pathFloatIndex] + dy;
                        path.quadTo(currentControlX, currentControlY, currentX, currentY);
                        break;
                    }
                    case 17: { // close back to the last move point
                        // Close is drawn with lineTo back to the last move point rather than
                        // Path.close, and it is skipped when the pen is already there.
                        if (currentX == lastMoveX && currentY == lastMoveY) {
                            break;
                        }
                        path.lineTo(lastMoveX, lastMoveY);
                        currentY = lastMoveY;
                        currentX = lastMoveX;
                        break;
                    }
                    // Any other verb value consumes no floats and draws nothing, but it still
                    // becomes prevPathVerb.
                    default:
                        break;
                }

                // prevPathVerb is stored after masking, so a smooth verb follows a relative or an
                // absolute curve alike; it also carries across path boundaries.
                prevPathVerb = verb;
            }
        }

        return paths;
    }

    /**
     * The byte at start is the lowest byte. Example: bytes 0x10, 0, 0, 0 read as 16. Callers must
     * ensure four bytes are available.
     */
    private static int readInt(byte[] array, int start) {
        return (((int) array[start + 3] & 0xff) << 24) | (((int) array[start + 2] & 0xff) << 16)
                | (((int) array[start + 1] & 0xff) << 8) | (((int) array[start] & 0xff));
    }

    private static byte[] copyBytes(byte[] source, int start, int length) {
        byte[] target = new byte[length];
        System.arraycopy(source, start, target, 0, length);
        return target;
    }

    /**
     * Reads in chunks of at most 8192 bytes and stops early at end of stream, so the result can be
     * shorter than size. The initial capacity is capped at 8192, so a large declared size does not
     * allocate up front.
     */
    private static byte[] readBytes(InputStream in, int size) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, buffer.length));
        int remaining = size;
        while (remaining > 0) {
            int count = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (count < 0) {
                break;
            }
            out.write(buffer, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    private static boolean fits(byte[] data, int position, int length) {
        // Writing the test as a difference keeps position plus length from overflowing int, and
        // negative values fail. Example: with 20 bytes of data, position 16 fits a length of 4 but
        // not 5.
        return length >= 0 && position >= 0 && position <= data.length && length <= data.length - position;
    }

    /**
     * index is the last element consumed, so length - 1 - index floats remain, computed in long.
     * Example: length 10 and index 5 leave 4. A non-positive count always passes, even with a null
     * buffer.
     */
    private static boolean hasFloats(float[] buffer, int index, long count) {
        if (count <= 0) {
            return true;
        }
        return buffer != null && count <= (long) buffer.length - 1 - index;
    }

    /**
     * Gives the fixed number of floats each masked verb consumes; for a polyline it covers only
     * the count float.
     */
    private static int floatsFor(byte verb) {
        switch (verb) {
            case 1:
            case 2:
            case 16:
                return 2;
            case 3:
            case 4:
            case 5:
                return 1;
            case 7:
                return 6;
            case 8:
            case 9:
                return 4;
            default:
                return 0;
        }
    }
}
