/*
 * Downloads a song over real HTTP from a loopback HttpServer that serves body in 8192-byte chunks,
 * records every Range header it receives and can be slowed by chunkDelayMs. saveTask stores a
 * paused task through DownloadTaskStore; a DownloadManager created and started afterwards loads
 * it, and toggleTask starts, pauses or resumes it. waitFor polls these threads from the test
 * thread. The first test checks the finished file and a restore by a second manager. The second
 * pauses part way, checks that the partial file stays put, and resumes from a range that starts at
 * the kept byte count.
 */
package com.bribeza.music.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.bribeza.download.DownloadTask;
import com.bribeza.music.model.download.DownloadTaskStore;
import com.bribeza.music.model.playlist.MusicItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Downloads run over real HTTP from a loopback server that answers Range requests. The task is
 * given the server's URL as a task saved by an earlier session; a DownloadManager restores it,
 * and its pause/resume toggle (the download screen's button) drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private HttpServer server;
    private byte[] body;
    /**
     * Written by the test thread and read by the server's handler threads, hence volatile.
     */
    private volatile int chunkDelayMs;
    /**
     * Appended to by handler threads while the test reads it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private String dir;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Ends with a separator, the form passed to the task as its save folder.
        dir = new File(app.getFilesDir(), "YoloDownloads").getAbsolutePath() + File.separator;
        new File(dir).mkdirs();
        // Reports free space for the folder so the downloader's space check passes.
        ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
        // Port 0 lets the system pick a free port, which saveTask later reads into the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/song", this::serve);
        // A pool lets a sleeping handler for a paused connection run alongside the resume request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = body.length - 1;
        if (range != null) {
            ranges.add(range);
            // Handles both "bytes=from-to" and "bytes=from-"; for example "bytes=250000-" on a
            // 1000000-byte body gives one bound, so to stays at 999999 and the header reads "bytes
            // 250000-999999/1000000".
            String[] bounds = range.substring("bytes=".length()).split("-");
            from = Integer.parseInt(bounds[0]);
            if (bounds.length > 1) {
                to = Math.min(to, Integer.parseInt(bounds[1]));
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // Returns 206 for a range and 200 otherwise, with the length of the slice; in the example
        // above that is 750000.
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            // Each chunk is flushed so the client sees progress, and the sleep leaves time to
            // pause; a 400000-byte body is 48 full chunks plus one of 6784 bytes.
            for (int i = from; i <= to; i += 8192) {
                out.write(body, i, Math.min(8192, to + 1 - i));
                out.flush();
                Thread.sleep(chunkDelayMs);
            }
        } catch (IOException | InterruptedException closedByClient) {
            // the client stopped reading (a pause)
        }
    }

    /** Bytes without zeros, since a resume looks back for the last non-zero byte written. */
    private static byte[] content(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Values cycle from 1 to 251, so no byte is ever zero.
            bytes[i] = (byte) (1 + i % 251);
        }
        return bytes;
    }

    /** Saves a paused task for the server's URL, as the queue saves its tasks. */
    private void saveTask(short seq) {
        MusicItem song = new MusicItem();
        song.setMusicId("m" + seq);
        song.setTitle("Song");
        song.setArtist("Band");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song";
        // The file is written under the _tmp name, and the tests expect it to become Song-Band.mp3
        // when finished.
        DownloadTask task = new DownloadTask(seq, url, "", "", dir, "Song-Band.mp3_tmp", "GET", 1, null, "");
        task.setOwnerModel(song);
        Vector<DownloadTask> tasks = new Vector<>();
        tasks.add(task);
        // Stored under the task's sequence number, which the manager and the tests look it up by.
        DownloadTaskStore.getInstance().saveTasks(tasks, seq);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 polls 50 ms apart, about 15 seconds, then a final check that fails the test if
        // the condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aTaskDownloadsToTheSaveDirAndANewManagerRestoresItFinished() throws Exception {
        body = content(400000);
        saveTask((short) 7);
        DownloadManager manager = new DownloadManager();
        // start() loads the saved tasks, and the toggle then starts the paused task.
        manager.start();
        manager.toggleTask((short) 7);
        final DownloadTask task = manager.findTask((short) 7);
        // A finished download is shown by the name losing its _tmp suffix.
        waitFor(() -> "Song-Band.mp3".equals(task.getFileName()));
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "Song-Band.mp3").toPath()));

        DownloadManager restarted = new DownloadManager();
        restarted.start();
        DownloadTask restored = restarted.findTask((short) 7);
        // A second manager restores the task in state 2, with its final name and full byte count,
        // and lists it among the completed tasks.
        assertEquals(2, restored.getState());
        assertEquals("Song-Band.mp3", restored.getFileName());
        assertEquals(body.length, restored.getDownloadedBytes());
        assertTrue(restarted.getCompletedTasks().contains(restored));
    }

    @Test
    public void aPausedDownloadStopsAndResumesFromTheBytesItHas() throws Exception {
        body = content(1000000);
        // 20 ms per chunk stretches the 1000000 bytes, 123 chunks, to about 2.5 seconds, which
        // leaves time to pause.
        chunkDelayMs = 20;
        saveTask((short) 8);
        DownloadManager manager = new DownloadManager();
        manager.start();
        manager.toggleTask((short) 8);
        final DownloadTask task = manager.findTask((short) 8);
        waitFor(() -> task.getDownloadedBytes() > 100000);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's notification uses the task's sequence number as its id.
        assertNotNull(shadowOf(notifications).getNotification(8));

        manager.toggleTask((short) 8);
        // The second toggle pauses the task; the test waits for state 1 and for every segment to
        // stop.
        waitFor(() -> task.getState() == 1 && task.allSegmentsDone());
        long kept = task.getDownloadedBytes();
        // After 300 ms the count has not grown and matches the length of the _tmp file, so nothing
        // is still being written.
        Thread.sleep(300);
        assertEquals(kept, task.getDownloadedBytes());
        assertEquals(kept, new File(dir, "Song-Band.mp3_tmp").length());
        assertTrue(kept < body.length);

        chunkDelayMs = 0;
        // The third toggle resumes the task with no delay, so it finishes quickly.
        manager.toggleTask((short) 8);
        waitFor(() -> "Song-Band.mp3".equals(task.getFileName()));
        // The last request asks for the bytes after those already kept, up to the end of the body.
        assertEquals("bytes=" + kept + "-" + (body.length - 1), ranges.get(ranges.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "Song-Band.mp3").toPath()));
    }
}
