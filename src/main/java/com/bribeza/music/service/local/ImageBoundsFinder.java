/*
 * Locates an image embedded in a byte array that may carry extra bytes before or after it. It
 * tries three header and trailer marker pairs in turn, labelled jpg, gif and png, and returns how
 * many bytes to skip at each end. MediaScanner uses the result to trim embedded album art before
 * writing it to disk.
 */
package com.bribeza.music.service.local;

import com.bribeza.base.util.StatsReporter;

public final class ImageBoundsFinder
{
  private static final byte[] gifHeader = { 71, 73, 70 };
  private static final byte[] gifTrailer = { 59 };
  private static final byte[] jpgHeader = { -1, -40, -1, -32 };
  private static final byte[] jpgTrailer = { -1, -39 };
  private static final byte[] pngHeader = { -119, 80, 78, 71, 13, 10, 26, 10 };
  private static final byte[] pngTrailer = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
  
  /**
   * Returns the first non-null result in jpg, gif, png order, so a match on an earlier pair hides
   * later ones. Null means no pair matched, or a pair matched with no offset at either end.
   */
  public static int[] findImageBounds(byte[] paramArrayOfByte)
  {
    int[] arrayOfInt = matchMarkers(paramArrayOfByte, jpgHeader, jpgTrailer, "jpg");
    if (arrayOfInt == null) {
      arrayOfInt = matchMarkers(paramArrayOfByte, gifHeader, gifTrailer, "gif");
    }
    return arrayOfInt == null ? matchMarkers(paramArrayOfByte, pngHeader, pngTrailer, "png") : arrayOfInt;
  }
  
  // Searches the header in the first 10 bytes and the trailer in the last 10 bytes;
  // returns the count of leading and trailing bytes around the image, or null
  private static int[] matchMarkers(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, String paramString)
  {
    // Arrays shorter than both markers plus 10 bytes are rejected, which also keeps the indexes
    // below inside the array; for example, the jpg pair needs at least 16 bytes.
    if (paramArrayOfByte1.length < paramArrayOfByte2.length + paramArrayOfByte3.length + 10) {
      return null;
    }
    int i = 0;
    boolean bool1 = false;
    // i ends as the first offset from 0 to 9 at which every header byte matches, which is the
    // count of bytes before the image.
    while (i < 10)
    {
      for (int k = 0; (k < paramArrayOfByte2.length) && (paramArrayOfByte1[(i + k)] == paramArrayOfByte2[k]); k++) {
        if (k == paramArrayOfByte2.length - 1) {
          bool1 = true;
        }
      }
      if (bool1) {
        break;
      }
      i++;
    }
    if (!bool1) {
      i = 0;
    }
    int j = 0;
    boolean bool2 = false;
    if (bool1)
    {
      while (j < 10)
      {
        // j counts the bytes after the trailer, with the trailer compared backwards from j bytes
        // before the end. For example, 100 bytes with the header at offset 2 and the trailer
        // ending 3 bytes from the end give {2, 3}, and the caller writes 95 bytes starting at
        // offset 2.
        for (int m = 0; (m < paramArrayOfByte3.length) && (paramArrayOfByte1[(paramArrayOfByte1.length - j - m - 1)] == paramArrayOfByte3[(paramArrayOfByte3.length - m - 1)]); m++) {
          if (m == paramArrayOfByte3.length - 1) {
            bool2 = true;
          }
        }
        if (bool2) {
          break;
        }
        j++;
      }
      if (!bool2) {
        j = 0;
      }
    }
    if ((bool1) && (bool2))
    {
      // Markers sitting exactly at both ends need no trimming. This case is reported and returned
      // as null, which the caller handles the same way as zero offsets.
      if ((i == 0) && (j == 0))
      {
        StatsReporter.reportImageBounds(paramString, i, j);
        return null;
      }
      return new int[] { i, j };
    }
    return null;
  }
}
