/*
 * Checks DataStore's file round trip for download records: what one DataStore writes, a newly
 * created one must read back byte for byte, and a read that finds no record, or a record of
 * another type, must return false.
 */
package com.bribeza.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bribeza.base.MediaFolders;
import com.bribeza.music.model.download.DownloadTaskRecord;
import com.bribeza.music.model.download.DownloadTaskList;
import com.bribeza.music.model.download.DownloadProgress;
import com.bribeza.music.model.download.DownloadProgressList;
import com.bribeza.music.model.download.SegmentRange;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedDownloadTasksReadBackEqualThroughANewDataStore() {
        // Each test points the storage folder at its own fresh temporary folder, so no record
        // survives from an earlier test.
        MediaFolders.currentFolder = folder.getRoot().getPath();
        DownloadTaskList saved = new DownloadTaskList();
        saved.setCategory(2);
        DownloadTaskRecord task = new DownloadTaskRecord();
        task.setTaskId(7);
        task.setSaveDir("http://dl.example/a.mp3");
        task.setTitle("Song \u00e9");
        // 1L << 33 is 8589934592, beyond the int range, so the size must be stored as a full
        // 64-bit value.
        task.setFileSize(1L << 33);
        // The payload includes zero and a negative byte, which must come back unchanged.
        task.setExtraData(new byte[]{0, -1, 42});
        // Ranges are added out of order, with starts 300, 0 and 600; the last assertion checks
        // that index 2 is still the one starting at 600, so order is kept as added and not sorted.
        for (long start : new long[]{300, 0, 600}) {
            SegmentRange range = new SegmentRange();
            range.setStart(start);
            range.setEnd(start + 100);
            task.addAttachment(range);
        }
        saved.addItem(task);
        // A separate DataStore instance writes and another reads, so the data has to come back
        // from the file.
        assertTrue(DataStore.create().write("downloadtasks", "data", saved));

        DownloadTaskList restored = new DownloadTaskList();
        assertTrue(DataStore.create().read("downloadtasks", "data", restored));
        // Comparing the serialised bytes covers every field, including those without a separate
        // assertion below.
        assertArrayEquals(saved.toBytes(), restored.toBytes());
        DownloadTaskRecord back = (DownloadTaskRecord) restored.getItems().get(0);
        assertEquals(2, restored.getCategory());
        assertEquals("Song \u00e9", back.getTitle());
        assertEquals(1L << 33, back.getFileSize());
        assertArrayEquals(new byte[]{0, -1, 42}, back.getExtraData());
        // A file name that was never set reads back as null.
        assertNull(back.getFileName());
        assertEquals(3, back.getAttachments().size());
        assertEquals(600L, ((SegmentRange) back.getAttachments().get(2)).getStart());
    }

    @Test
    public void missingAndForeignRecordsAreRefused() {
        MediaFolders.currentFolder = folder.getRoot().getPath();
        DataStore store = DataStore.create();
        // Nothing has been written yet, so the read finds no record and returns false.
        assertFalse(store.read("downloadtasks", "data", new DownloadTaskList()));

        DownloadTaskList tasks = new DownloadTaskList();
        tasks.addItem(new DownloadTaskRecord());
        assertTrue(store.write("downloadtasks", "data", tasks));
        // a record whose type id is above the reader's own is another type: refused, not misread
        DownloadProgressList progressList = new DownloadProgressList();
        progressList.addItem(new DownloadProgress());
        assertFalse(store.read("downloadtasks", "data", progressList));
        // The refused read leaves the list as it was, with its one item.
        assertEquals(1, progressList.getItems().size());
    }
}
