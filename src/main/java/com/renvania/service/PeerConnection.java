/*
 * Runs one link to a friend on its own thread: run() sends this side's hello, then reads frames
 * until the stream fails and passes each one to a handler. Outgoing batches go through a
 * single-thread executor, which writes an 'L' list, then each file as 'D' chunks and an 'E' or 'C'
 * end. Every write happens under the lock on out, so frames from the reader, the sender and cancel
 * threads never interleave. Files are addressed by their position in outgoing or incoming; both
 * lists only grow, so indexes stay stable across batches. All state changes and progress are
 * posted as Bundles to ServiceFileTransfer.registry.
 */
package com.renvania.service;

import android.os.Bundle;

import com.renvania.c.StorageUtils;
import com.renvania.provider.UserInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One link to a friend. Frames: 'H' name, picture id, device id; 'L' count then name and size of
 * each file; 'D' index, length, bytes; 'E' index (file complete); 'C' index (the sender dropped
 * the file); 'X' index (the receiver asks the sender to drop it). Both sides number files in the
 * order of the lists.
 */
final class PeerConnection extends Thread {
    /**
     * Largest payload of one 'D' frame: 65,536 bytes.
     */
    private static final int CHUNK = 64 * 1024;

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final UserInfo self;
    /**
     * One thread, so batches are written one after another and each batch's index range is fixed
     * before the next one begins.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Every path ever announced here, in order; a path's position is the index the friend uses for
     * it, and entries are never removed.
     */
    private final List<String> outgoing = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Outgoing indexes to stop, filled by the friend's 'X' frames and by cancel().
     */
    private final Set<Integer> dropped = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Files the friend announced, in order, so a frame's index is a position in this list; entries
     * are never removed.
     */
    private final List<Incoming> incoming = Collections.synchronizedList(new ArrayList<Incoming>());

    private static final class Incoming {
        String path;
        int size;
        /**
         * Bytes written so far, compared with size when the file ends.
         */
        int done;
        OutputStream stream;
        /**
         * Set once by finish(); later frames for the file are ignored.
         */
        boolean finished;
        /**
         * Written by cancel() on the caller's thread and read by the reader thread.
         */
        volatile boolean cancelled;
        /**
         * Start of the current one-second progress window; lastDone is the byte count at that
         * moment.
         */
        long lastTime = System.currentTimeMillis();
        int lastDone;
    }

    PeerConnection(Socket socket, UserInfo self) throws IOException {
        super("renvania-peer");
        this.socket = socket;
        this.self = self;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        // The buffer holds CHUNK + 16 bytes, enough for a whole 'D' frame of 1 + 4 + 4 + 65,536
        // bytes, so each chunk goes out in one flush.
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), CHUNK + 16));
    }

    @Override
    public void run() {
        try {
            // Locked because the sender thread may already be writing a batch.
            synchronized (out) {
                out.writeByte('H');
                // String.valueOf turns a null field into the text null, since writeUTF fails on
                // null.
                out.writeUTF(String.valueOf(self.getUserName()));
                out.writeUTF(String.valueOf(self.getPictureId()));
                out.writeUTF(String.valueOf(self.getDeviceName()));
                out.flush();
            }
            while (true) {
                // At end of stream, readByte throws EOFException, an IOException, which ends the
                // loop.
                int op = in.readByte();
                if (op == 'H') {
                    onHello(in.readUTF(), in.readUTF(), in.readUTF());
                } else if (op == 'L') {
                    onList();
                } else if (op == 'D') {
                    onData(in.readInt(), in.readInt());
                } else if (op == 'E') {
                    // 'E' asks for state 12 and 'C' for 14; onEnd may change the state.
                    onEnd(in.readInt(), 12);
                } else if (op == 'C') {
                    onEnd(in.readInt(), 14);
                } else if (op == 'X') {
                    // The index is in this side's outgoing numbering; sendFile checks it before
                    // each chunk.
                    dropped.add(in.readInt());
                } else {
                    // An unknown byte means the framing is lost, so the link ends.
                    throw new IOException("unknown frame " + op);
                }
            }
        } catch (IOException e) {
            // the friend left or the link broke
        } finally {
            // Closing first makes the sender thread's next write fail too.
            close();
            // Locked because cancel() walks the same list from another thread.
            synchronized (incoming) {
                for (int i = 0; i < incoming.size(); i++) {
                    Incoming file = incoming.get(i);
                    if (!file.finished) {
                        // Unfinished files end as 14 if the user cancelled them, else as 13.
                        finish(file, file.cancelled ? 14 : 13);
                    }
                }
            }
            // Tasks already queued still run and fail on the closed socket; later send() calls are
            // rejected.
            sender.shutdown();
            ServiceFileTransfer.report(21);
        }
    }

    private void onHello(String name, String pictureId, String deviceId) {
        Bundle data = new Bundle();
        // Posts two Bundles: type 18 with all the hello fields, then type 17 with the name alone.
        data.putInt("refresh_type", 18);
        data.putString("client_name", name);
        data.putString("client_picture_id", pictureId);
        data.putString("client_device_id", deviceId);
        ServiceFileTransfer.registry.post(data);
        data = new Bundle();
        data.putInt("refresh_type", 17);
        data.putString("client_name", name);
        ServiceFileTransfer.registry.post(data);
    }

    private void onList() throws IOException {
        int count = in.readInt();
        // The folder name is appended to getStorageRoot() with no separator added here.
        File dir = new File(StorageUtils.getStorageRoot() + "renvania");
        dir.mkdirs();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Integer> sizes = new ArrayList<Integer>();
        ArrayList<Integer> states = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            Incoming file = new Incoming();
            // The path is reserved on disk at once, so two equal names in one list get distinct
            // files.
            file.path = freePath(dir, in.readUTF());
            file.size = in.readInt();
            // Indexes continue after earlier lists, matching the sender's outgoing numbering.
            incoming.add(file);
            names.add(file.path);
            sizes.add(file.size);
            // Every announced file starts in state 10.
            states.add(10);
        }
        Bundle data = new Bundle();
        data.putInt("refresh_type", 20);
        data.putStringArrayList("files_receive_name", names);
        data.putIntegerArrayList("files_receive_size", sizes);
        data.putIntegerArrayList("files_receive_state", states);
        ServiceFileTransfer.registry.post(data);
    }

    /**
     * A name already taken gets " (n)" before its extension; the empty file made here keeps the
     * name for this transfer.
     */
    private static String freePath(File dir, String name) throws IOException {
        // Only the last name part is kept, so the file is made inside dir whatever folders the
        // friend's name carried.
        name = new File(name).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 treats a leading dot as part of the name, so .nomedia has no extension.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File file = new File(dir, name);
        // createNewFile returns false when the name exists: with song.mp3 taken, this gives song
        // (1).mp3, then song (2).mp3; an I/O error ends the link.
        for (int n = 1; !file.createNewFile(); n++) {
            file = new File(dir, base + " (" + n + ")" + ext);
        }
        return file.getAbsolutePath();
    }

    private void onData(int index, int length) throws IOException {
        byte[] buffer = new byte[length];
        // The payload is read before any check, so skipped frames still leave the stream aligned.
        in.readFully(buffer);
        Incoming file = incoming.get(index);
        if (file.finished) {
            return;
        }
        // A cancel takes effect here, at the file's next chunk.
        if (file.cancelled) {
            finish(file, 14);
            return;
        }
        // The file is opened, and state 11 reported, at the first chunk; an empty file never gets
        // a chunk.
        if (file.stream == null) {
            file.stream = new FileOutputStream(file.path);
            reportState(file.path, file.size, 11);
        }
        file.stream.write(buffer);
        file.done += length;
        long now = System.currentTimeMillis();
        // At most one report per second: 3,000,000 bytes over 1,200 ms posts length 3,000,000 and
        // time 1200, then starts a new window.
        if (now - file.lastTime >= 1000) {
            reportProgress(file.path, file.done - file.lastDone, now - file.lastTime, file.done, file.size);
            file.lastTime = now;
            file.lastDone = file.done;
        }
    }

    private void onEnd(int index, int state) {
        Incoming file = incoming.get(index);
        if (!file.finished) {
            // A cancel wins; an 'E' whose count differs from the size, say 4,096 of 5,000 bytes,
            // becomes 13; otherwise the requested state stands.
            finish(file, file.cancelled ? 14 : state == 12 && file.done != file.size ? 13 : state);
        }
    }

    private static void finish(Incoming file, int state) {
        // Marked before closing, so a second end or a later chunk is ignored.
        file.finished = true;
        if (file.stream != null) {
            try {
                file.stream.close();
            } catch (IOException e) {
                // A failed close turns any state into 13.
                state = 13;
            }
        }
        reportState(file.path, file.size, state);
    }

    /**
     * After the link ended every file fails at once.
     */
    void send(final List fileNames, final List labels) {
        try {
            // Each call queues one batch on the sender thread.
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    sendFiles(fileNames, labels);
                }
            });
        } catch (RejectedExecutionException e) {
            // The executor was shut down in run(), so the link is over.
            for (Object name : fileNames) {
                reportState((String) name, (int) new File((String) name).length(), 13);
            }
        }
    }

    private void sendFiles(List fileNames, List labels) {
        // Index of this batch's first file: with three earlier files, this batch uses 3, 4 and so
        // on.
        int first = outgoing.size();
        int i = 0;
        try {
            synchronized (out) {
                out.writeByte('L');
                out.writeInt(fileNames.size());
                for (int j = 0; j < fileNames.size(); j++) {
                    File file = new File((String) fileNames.get(j));
                    // A missing label, from a null or short labels list, falls back to the file
                    // name.
                    String label = labels != null && j < labels.size() ? (String) labels.get(j) : null;
                    // The friend saves the file under its label, with the file's own extension.
                    String saveName = label == null || label.length() == 0 ? file.getName() : label;
                    // Label Holiday with IMG_1.jpg gives Holiday.jpg, and a label of Holiday.jpg
                    // stays as it is; a file without an extension gives an empty ext, which every
                    // name ends with.
                    int dot = file.getName().lastIndexOf('.');
                    String ext = dot > 0 ? file.getName().substring(dot) : "";
                    if (!saveName.endsWith(ext)) {
                        saveName += ext;
                    }
                    out.writeUTF(saveName);
                    // The size sent is the file's length at listing time.
                    out.writeInt((int) file.length());
                    // Added while listing, so the position matches the index the friend assigns.
                    outgoing.add((String) fileNames.get(j));
                }
                out.flush();
            }
            // i is shared with the catch, which marks the file that failed and all after it as 13;
            // a failure while listing marks the whole batch.
            for (; i < fileNames.size(); i++) {
                sendFile(first + i, (String) fileNames.get(i));
            }
        } catch (IOException e) {
            for (; i < fileNames.size(); i++) {
                reportState((String) fileNames.get(i), (int) new File((String) fileNames.get(i)).length(), 13);
            }
            // Closing the socket ends the reader, which then cleans up its own side.
            close();
        }
    }

    private void sendFile(int index, String path) throws IOException {
        File file = new File(path);
        int size = (int) file.length();
        InputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (IOException e) {
            // A file that cannot be opened is announced as dropped, so the friend ends it as 14,
            // while this side reports 13.
            writeIndex('C', index);
            reportState(path, size, 13);
            return;
        }
        reportState(path, size, 11);
        try {
            byte[] buffer = new byte[CHUNK];
            int done = 0;
            int lastDone = 0;
            long lastTime = System.currentTimeMillis();
            int read;
            while ((read = stream.read(buffer)) != -1) {
                // Checked before each chunk; the chunk just read is discarded.
                if (dropped.contains(index)) {
                    writeIndex('C', index);
                    reportState(path, size, 14);
                    return;
                }
                // One flushed frame per chunk lets 'X' and other frames slip in between chunks.
                synchronized (out) {
                    out.writeByte('D');
                    out.writeInt(index);
                    out.writeInt(read);
                    out.write(buffer, 0, read);
                    out.flush();
                }
                done += read;
                long now = System.currentTimeMillis();
                if (now - lastTime >= 1000) {
                    reportProgress(path, done - lastDone, now - lastTime, done, size);
                    lastTime = now;
                    lastDone = done;
                }
            }
            writeIndex('E', index);
            // 'E' is sent either way; a count that differs from the size, as when the file changed
            // length while sending, reports 13.
            reportState(path, size, done == size ? 12 : 13);
        } finally {
            // Runs on every exit, including a drop and a write failure.
            stream.close();
        }
    }

    private void writeIndex(int op, int index) throws IOException {
        synchronized (out) {
            // writeByte keeps the low eight bits of op, so a char code fits.
            out.writeByte(op);
            out.writeInt(index);
            out.flush();
        }
    }

    /**
     * path is a file this side sends or receives. A sent file stops before its next chunk; for a
     * received one the sender is asked to stop, and the reader drops it at its next frame.
     */
    void cancel(String path) {
        // Every index with this path is marked, since the same path can be sent in more than one
        // batch.
        synchronized (outgoing) {
            for (int i = 0; i < outgoing.size(); i++) {
                if (outgoing.get(i).equals(path)) {
                    dropped.add(i);
                }
            }
        }
        synchronized (incoming) {
            for (int i = 0; i < incoming.size(); i++) {
                Incoming file = incoming.get(i);
                // Finished files are left alone.
                if (file.path.equals(path) && !file.finished) {
                    file.cancelled = true;
                    final int index = i;
                    // Written on its own thread, so the caller does not wait for the lock on out
                    // while a chunk is being written.
                    new Thread("renvania-cancel") {
                        @Override
                        public void run() {
                            try {
                                writeIndex('X', index);
                            } catch (IOException e) {
                                // the link is gone, so the sender stops anyway
                            }
                        }
                    }.start();
                }
            }
        }
    }

    void close() {
        try {
            // Blocked reads and writes on the socket then fail, ending run() and any batch in
            // progress.
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Posts type 16 with the path, the size and the new state.
     */
    static void reportState(String path, int size, int state) {
        Bundle data = new Bundle();
        data.putInt("refresh_type", 16);
        data.putString("file_path", path);
        data.putInt("file_size", size);
        data.putInt("file_state", state);
        ServiceFileTransfer.registry.post(data);
    }

    /**
     * Posts type 15: length bytes moved in time milliseconds, with done bytes of size transferred
     * so far.
     */
    private static void reportProgress(String path, int length, long time, int done, int size) {
        Bundle data = new Bundle();
        data.putInt("refresh_type", 15);
        data.putString("file_path", path);
        data.putInt("refresh_length", length);
        data.putInt("refresh_time", (int) time);
        data.putInt("refresh_progress", done);
        data.putInt("file_size", size);
        ServiceFileTransfer.registry.post(data);
    }
}
