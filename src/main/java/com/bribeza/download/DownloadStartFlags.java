package com.bribeza.download;

import android.content.Context;

import com.bribeza.base.util.FileUtils;

import java.io.File;

public final class DownloadStartFlags {

	private static final int MIN_SEGMENT_THRESHOLD = 300 * 1024;
    private static final int MAX_SEGMENT_THRESHOLD = 600 * 1024;
    private static final int FULL_FILE_THRESHOLD = 900 * 1024;
    
    /**
     * Picks the buffer size from the task's segment count and file size.
     */
    public static int getBufferSize(DownloadTask task) {
        // The default is 307,200 bytes, and segment counts other than 1 to 3 keep it. Count 1 takes
        // the whole file size, cast to int. Count 2 halves files over 614,400 bytes. Count 3
        // takes a third from 921,600 bytes, e.g. 1,200,000 gives 400,000.
        int tmpBufferSize = MAX_SEGMENT_THRESHOLD / 2;
        switch (task.getSegmentCount()) {
            case 1:
                tmpBufferSize = (int) task.getFileSize();
                break;
            case 2:
                if (task.getFileSize() > MIN_SEGMENT_THRESHOLD * 2) {
                    tmpBufferSize = (int) (task.getFileSize() / task.getSegmentCount());
                }
                break;
            case 3:
                if (task.getFileSize() >= FULL_FILE_THRESHOLD) {
                    tmpBufferSize = (int) (task.getFileSize() / task.getSegmentCount());
                }
                break;
        }
        return tmpBufferSize;
    }
    
    private static String getStartFlagPath(Context context) {
        return context.getApplicationInfo().dataDir + "/files/uc/downloadStartFile";
    }

	/**
	 * Returns 0 when the file is missing, after writing it for the next call, and on any read
	 * failure. Otherwise it returns the file's first byte.
	 */
	public static byte readStartFlag(Context context) {
		byte val = 0;
		String path = getStartFlagPath(context);
		File file = new File(path);
		try {
			if (!file.exists()) {
				writeStartFlag(context);
			} else {
				val = FileUtils.readBytes(path)[0];
			}
		} catch (Throwable e) {
		}
		return val;
	}
	
	public static void writeStartFlag(Context context) {
        String path = getStartFlagPath(context);
        try {
			FileUtils.saveBytes(new byte[] { (byte)2 }, path);
		} catch (Throwable t) {
		}
    }

}
