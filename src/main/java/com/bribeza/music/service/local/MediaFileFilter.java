/*
 * Accepts only visible, non-directory files of at least 150000 bytes whose extension passes
 * MediaScanner.isAudioExtension. MediaScanner uses it both to list folder contents and to check
 * single files.
 */
package com.bribeza.music.service.local;

import com.bribeza.base.util.FileUtils;

import java.io.File;
import java.io.FileFilter;

final class MediaFileFilter
  implements FileFilter
{
  final MediaScanner scanner;
  
  MediaFileFilter(MediaScanner paramMediaScanner)
  {
    this.scanner = paramMediaScanner;
  }
  
  public final boolean accept(File paramFile)
  {
    boolean bool = false;
    if ((!paramFile.isDirectory()) && (!paramFile.isHidden()) && (paramFile.length() >= 150000L))
    {
      String str = FileUtils.getFileExtension(paramFile.getName());
      if ((str != null) && (MediaScanner.isAudioExtension(str))) {
        bool = true;
      }
    }
    return bool;
  }
}
