/*
 * Downloads one file over HTTP on its own thread, either as a probe that sizes and prepares the
 * file or as a worker that writes bytes into it. A probe, built with the two-argument constructor,
 * asks for the first 307200 bytes and falls back to a plain request. It then sets the task's size
 * and forceRun flag, creates an empty file and passes its result to the DownloadObserver through
 * onSegmentError. A worker either streams the whole body from offset 0 when the task is not
 * forceRun, or sends "bytes=from-to" requests and reconnects after each connection ends until its
 * range is written. Workers report through onSegmentProgress and share the task's AtomicLong
 * counters, and stopThread clears running, which the download loops check between reads.
 */
package com.bribeza.download;

import com.bribeza.base.util.StringUtils;
import com.bribeza.base.http.ErrorCodeMapper;
import com.bribeza.base.http.HttpApi;
import com.bribeza.base.http.HttpConnectionException;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.http.HttpResult;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 *  下载线程
 */
public final class DownloadPart extends Thread {

    /**
     * Its counters, size, URL, cookie, content type and state are read and updated throughout.
     */
    private DownloadTask task;

    /**
     * May be null; every callback in this class is guarded by a null check.
     */
    private DownloadObserver listener = null; // 回传给上层进行数据传递

    /**
     * The int given to the ranged constructor is cast to byte, so values over 127 wrap negative;
     * it scales the segment base in seekResume and is passed to fetch.
     */
    private byte threadId = 0; // 线程id

    /**
     * First offset of this segment, inclusive; seekResume may move it back and lowers
     * downloadedCounter by the same amount.
     */
    private long rangeStart = 0; // 起始位置

    /**
     * Last offset, inclusive, used as the upper bound of each Range header; blockSize in
     * downloadRanges is rangeEnd - rangeStart.
     */
    private long rangeEnd = 0; // 终止位置

    /**
     * Bytes this thread has written in its segment, returned by getDownloaded; downloadRanges adds
     * it to rangeStart to build the next Range header.
     */
    private long bytesWritten; // 刚刚完成的下载的内容长度

    /**
     * Overwritten by every fetch from the task's resolved or request URL.
     */
    private String url; // 文件网址

    /**
     * Sent as a Cookie header when not blank; each ranged connection replaces it with that
     * connection's Cookie request header.
     */
    private String cookie = null;

    /**
     * Taken from the task by the worker constructors; left null by the probe constructor, whose
     * path never reads it.
     */
    private AtomicLong downloadedCounter; // 下载文件内容长度

    /**
     * Counts bytes as they are read, before they are written; downloadFull copies it into
     * downloadedCounter after each write.
     */
    private AtomicLong bytesCounter;

    /**
     * This thread's own state, reported to the listener through onSegmentProgress and read by
     * getDownloadState.
     */
    private DownloadState state = DownloadState.下载中;

    /**
     * Zero after any successful write and 2 after a non-socket IOException or a 416 result while
     * running; starts from the constructor's retryWriteCount and is read by getRetryCount.
     */
    private byte retryFlag = 0;

    /**
     * downloadFull samples its speed and resizes its buffer each time more than this many bytes
     * (300 KB) have been written since the last sample.
     */
    private int checkBytes = 307200;

    /**
     * Volatile because stopThread clears it from another thread; the download loops test it
     * between reads, and onTaskFinished is skipped once it is false.
     */
    private volatile boolean running = true;

    /**
     * A connection opened before this thread starts; downloadFull and downloadRanges use it for
     * their first request instead of calling fetch.
     */
    private HttpResult response = null;

    /**
     * Target file handle, opened by each download method and closed by closeOutput in its finally
     * block.
     */
    private RandomAccessFile output = null;

    /**
     * Body stream of the current connection, closed in each download method's finally block.
     */
    private InputStream input = null;

    // 定位续传位置期间为false
    private boolean writable = true;

    /**
     * Bytes read over all connections of downloadRanges, compared with blockSize to stop reading;
     * the local variable of the same name there counts only the current buffer fill.
     */
    private long bytesRead;

    /**
     * Set only by the two-argument constructor; selects the probe path in run.
     */
    private boolean freshStart = false;

    // 缓冲区大小，单位KB
    public static final short[] BUFFER_SIZES_KB = {16, 64, 128};

    /**
     * @param listener 上层listener
     * @param task     download task
     */
    public DownloadPart(DownloadObserver listener,
                        DownloadTask task) {
        this.listener = listener;
        this.task = task;
        url = task.getRequestUrl();
        cookie = task.getCookie();
        // Counters, range and threadId stay at their defaults, so this instance can only run the
        // probe path.
        freshStart = true;
    }

    /**
     * @param listener   上层listener
     * @param task       download task
     * @param end        终止位置
     * @param httpResult 已建立的连接
     */
    public DownloadPart(DownloadObserver listener,
                        DownloadTask task,
                        long end,
                        HttpResult httpResult) {
        this.listener = listener;
        this.task = task;
        url = task.getRequestUrl();
        cookie = task.getCookie();
        downloadedCounter = task.getDownloadedCounter();
        bytesCounter = task.getBytesCounter();
        threadId = 0;
        rangeStart = 0;
        // Covers the file from offset 0 as thread 0, so downloadFull stops after end bytes even if
        // the stream continues.
        rangeEnd = end;
        retryFlag = 0;
        // Used as the first connection, so the worker skips its own first fetch.
        response = httpResult;
    }


    /**
     * @param listener 上层listener
     * @param task     download task
     * @param id       线程id
     * @param from     线程负责的起始位置
     * @param end      线程负责的终止位置
     */
    public DownloadPart(DownloadObserver listener, DownloadTask task,
                        int id, long from, long end, int retryWriteCount) {
        this.listener = listener;
        this.task = task;
        url = task.getRequestUrl();
        cookie = task.getCookie();
        downloadedCounter = task.getDownloadedCounter();
        bytesCounter = task.getBytesCounter();
        threadId = (byte) id;
        rangeStart = from;
        rangeEnd = end;
        retryFlag = (byte) retryWriteCount;
    }

    /**
     * False only while downloadRanges opens the file and seekResume moves the resume point;
     * restored to true afterwards and again in its finally block.
     */
    final boolean isWritable() {
        return writable;
    }

    /**
     * 线程入口
     */
    @Override
    public final void run() {
        // A thread stopped before it started returns without contacting the server or the
        // listener.
        if (!running) {
            return;
        }
        // Probe path: find the size and range support, prepare the file, then hand the result to
        // the listener.
        if (freshStart) {
            task.setRunStartTime(System.currentTimeMillis());
            task.setTotalRunTime(0);
            task.setState((byte) 100);
            // Requests bytes 0 through 307199 inclusive, the first 307200 bytes; a 206 reply shows
            // the server honours ranges.
            HttpResult detectResult = fetch("bytes=0-" + 307199, 0);
            if (!running) {
                finishWith(detectResult);
                return;
            }
            // If the ranged request got no connection, tries once more without a Range header.
            if (detectResult.connection == null) {
                detectResult = fetch(null, 0);
            }

            if (detectResult.connection == null) {
                finishWith(detectResult);
                return;
            }

            response = detectResult;
            try {
                if (detectResult.connection != null) {
                    // When task.getHttpState() is 3, a 200 or 206 reply whose reported length
                    // differs from the stored file size fails with 607 and marks attempts
                    // exhausted.
                    if (task.getHttpState() == 3
                            && (206 == detectResult.responseCode
                            || 200 == detectResult.responseCode)
                            && task.getFileSize() != HttpHelper.getContentRangeLength(detectResult.connection)) {
                        detectResult.resultCode = 607;
                        task.markAttemptsExhausted();
                        finishWith(detectResult);
                        if (listener != null) {
                            listener.onTaskUpdated(task);
                        }
                        return;
                    }
                    if (206 == detectResult.responseCode) {
                        task.setForceRun(true);
                        task.setFileSize(HttpHelper.getContentRangeLength(detectResult.connection));
                    } else if (detectResult.responseCode == 200) {
                        // A 200 reply means the range was ignored; if forceRun was already set,
                        // the task fails with 608 rather than switching to a full download.
                        task.setFileSize(HttpHelper.getContentLength(detectResult.connection));
                        if (task.isForceRun()) {
                            detectResult.resultCode = 608;
                            finishWith(detectResult);
                            return;
                        } else {
                            task.setForceRun(false);
                        }
                    }
                    // A zero size ends the task with 711; an unknown size goes on, and
                    // downloadFull's loop accepts a size of -1.
                    if (task.getFileSize() == 0) {
                        detectResult.resultCode = 711;
                        finishWith(detectResult);
                        return;
                    }
                    // file size must not zero


                    //创建空文件
                    if (listener != null) {
                        if (running) {
                            task.setState((byte) 101);
                            listener.onTaskChanged(task);
                        }
                    }
                    // On failure prepareFile has already put 702 or 703 in the result.
                    if (!prepareFile(detectResult)) {
                        finishWith(detectResult);
                        task.markAttemptsExhausted();
                        return;
                    }
                    // checkPathStatus results of -1 and -2 map to 704 and 701; any other negative
                    // value keeps the result code already set.
                    int code = StoragePaths.checkPathStatus(task.getSaveDir());
                    if (code < 0) {
                        if (code == -1) {
                            detectResult.resultCode = 704;
                        } else if (code == -2) {
                            detectResult.resultCode = 701;
                        }
                        task.markAttemptsExhausted();
                        finishWith(detectResult);
                        return;
                    }
                    // 是否强制下载
                    if (task.isForceRun()) {
                        task.setErrorHandleType((byte) -2);
                    } else {
                        task.setErrorHandleType((byte) -1);
                    }
                    // 文件不超过900KB时不分段
                    if (task.getFileSize() <= 921600L) {
                        // 不分段
                        if (listener != null) {
                            // The connection is not released on this path; it reaches the listener
                            // inside detectResult.
                            listener.onSegmentError(task, detectResult,
                                    running);
                        }
                        return;
                    }
                    // A 206 reply with a positive size is handed over the same way, keeping its
                    // connection.
                    if (206 == detectResult.responseCode
                            && task.getFileSize() > 0) {
                        if (listener != null) {
                            listener.onSegmentError(task, detectResult,
                                    running);
                        }
                        return;
                    }
                    // Any other reply with a positive size that is not 200 ends the task with the
                    // current result code.
                    if (200 != detectResult.responseCode &&
                            task.getFileSize() > 0) {
                        finishWith(detectResult);
                        return;
                    }
                    // Reached by a 200 reply larger than 921600 bytes or by a size that is not
                    // positive.
                    if (listener != null) {
                        listener.onSegmentError(task, detectResult,
                                running);
                    }
                } else {
                    finishWith(detectResult);
                }
            } catch (FileNotFoundException e) {
                ExceptionUtils.logException(e);

                // Unlike the other I/O failures below, a missing file does not mark attempts
                // exhausted.
                detectResult.resultCode = 707;
                finishWith(detectResult);
                return;
            } catch (IOException e) {
                ExceptionUtils.logException(e);
                task.markAttemptsExhausted();
                // Re-checks the save directory to choose 704 or 701, and 705 for any other status.
                int code = StoragePaths.checkPathStatus(task.getSaveDir());
                if (code == -1) {
                    detectResult.resultCode = 704;

                } else {
                    if (code == -2) {
                        detectResult.resultCode = 701;

                    } else {
                        detectResult.resultCode = 705;
                    }
                }
                finishWith(detectResult);
                return;
            } catch (Exception e) {
                // Keeps a code set before the failure; otherwise uses 999.
                if (detectResult.resultCode == 0) {
                    detectResult.resultCode = 999;
                }
                ExceptionUtils.logException(e);
                finishWith(detectResult);
                return;
            } finally {
                // Runs on every exit, including the returns above; the first call sets the task
                // state to 1, so a repeat from finishWith skips unless the state was set back to
                // 103.
                notifyStopped(detectResult);
            }
        } else {
            // Worker path.
            state = DownloadState.CreatingHttp;
            // A segment whose start has reached its end is reported finished without connecting; a
            // rangeEnd of 0 never counts as done.
            if (rangeStart >= rangeEnd &&
                    rangeEnd > 0) {
                state = DownloadState.Finished;
                if (listener != null) {
                    listener.onSegmentProgress(task, this,
                            0);
                }
                return;
            }
            // forceRun, set by the probe on a 206 reply, selects ranged requests; otherwise one
            // plain stream is written from offset 0.
            if (!task.isForceRun()) {
                downloadFull();
            } else {
                downloadRanges();
            }
        }
    }

    /**
     * Reports a stop if one happened, releases the connection and copies resultCode and
     * errorMessage to the task, calling onTaskFinished only while still running.
     */
    private void finishWith(HttpResult detectResult) {
        notifyStopped(detectResult);
        IoUtils.releaseQuietly(detectResult.connection);
        task.setResponseCode(detectResult.resultCode);
        task.setResponseMessage(detectResult.errorMessage);
        if (running && listener != null) {
            listener.onTaskFinished(task);
        }
    }

    /**
     * Acts only when running was cleared and the task state is 103; it marks this thread Stopped,
     * sets the task state to 1 and reports the result code.
     */
    private void notifyStopped(HttpResult detectResult) {
        if (!running && task.getState() == 103) {
            state = DownloadState.Stopped;
            task.setState((byte) 1);
            if (listener != null) {
                listener.onSegmentProgress(task, this,
                        detectResult.resultCode);
            }
        }
    }

    /**
     * Writes the response body from file offset 0 over a single connection; no Range header is
     * sent and the file pointer is never moved.
     */
    private void downloadFull() {
        HttpResult httpResult;
        if (response != null) {
            httpResult = response;
        } else {
            httpResult = new HttpResult();
        }
        if (httpResult.connection == null) {
            httpResult = fetch(null, threadId);
        }
        // Without a connection, reports SomeError, or Stopped if the thread was stopped, using 604
        // when fetch set no code.
        if (httpResult.connection == null) {
            state = DownloadState.SomeError;
            if (httpResult.resultCode == 0) {
                httpResult.resultCode = 604;
            }
            if (!running) {
                state = DownloadState.Stopped;
            }
            if (listener != null) {
                listener.onSegmentProgress(task, this,
                        httpResult.resultCode);
            }
            IoUtils.releaseQuietly(httpResult.connection);
            return;
        }

        byte[] buf = new byte[BUFFER_SIZES_KB[0] * 1024];
        try {
            task.setContentType(httpResult.connection.getHeader("Content-Type"));
            state = DownloadState.下载中;
            if (listener != null) {
                listener.onSegmentProgress(task, this, 0);
            }
            input = httpResult.connection.getContent();
            output = new RandomAccessFile(task.getSaveDir() + task.getFileName(), "rw");
            // Aligns the read counter with the written counter before new reads are counted.
            bytesCounter.set(downloadedCounter.get());
            int length;
            long endBytes;
            long beginTime = System.currentTimeMillis();
            int bytesRead = 0, totalRead = 0;
            boolean hasData = true;
            // Continues until stopped, until the body ends, or until the written count reaches the
            // file size; a size of -1 keeps reading until the stream ends.
            while (running && (task.getFileSize() > downloadedCounter.get() || task.getFileSize() == -1) && hasData) {
                bytesRead = 0;
                length = 0;
                // Fills the buffer completely unless the stream ends or the thread is stopped, so
                // each write is a full buffer except the last one.
                while (running && (length = input.read(buf, bytesRead, buf.length - bytesRead)) != -1) {
                    bytesRead += length;
                    bytesCounter.addAndGet(length);
                    if (bytesRead == buf.length) {
                        break;
                    }
                }

                if (length == -1) {
                    hasData = false;
                }
                // An empty fill skips the write; after an end of stream, hasData is false and the
                // outer loop ends.
                if (bytesRead == 0) {
                    continue;
                }
                retryFlag = 0;
                output.write(buf, 0, bytesRead);
                // Syncs after every buffer, so the bytes counted in downloadedCounter have been
                // forced to the storage device.
                output.getFD().sync();
                // Copies the read count over, so downloadedCounter equals all bytes read so far.
                downloadedCounter.set(bytesCounter.get());
                bytesWritten += bytesRead;
                totalRead += bytesRead;

                // Speed is bytes per millisecond over the sampled span: 19 buffers of 16 KB
                // (311296 bytes) in 5000 ms give 62, which picks the 64 KB buffer.
                if (totalRead > checkBytes) {
                    endBytes = System.currentTimeMillis();
                    long time = endBytes - beginTime;
                    // Clamps the span to 1 ms so a fast burst cannot divide by zero.
                    if (time <= 0) {
                        time = 1;
                    }
                    int speed = (int) (totalRead / time);

                    beginTime = endBytes;
                    totalRead = 0;
                    buf = resizeBuffer(speed, buf);
                }

                // Also stops once this thread has written rangeEnd - rangeStart bytes.
                if (task.getFileSize() == downloadedCounter.get() || bytesWritten == (rangeEnd - rangeStart)) {
                    break; //线程分配到的任务已经完成
                }
            }
            state = DownloadState.Finished;
            httpResult.resultCode = 0;
        } catch (Exception e) {
            handleException(httpResult, e, buf.length, task.getSaveDir());
            ExceptionUtils.logException(e);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError is caught and reported as 906 instead of propagating out of run.
            state = DownloadState.SomeError;
            httpResult.resultCode = 906;
            ExceptionUtils.logException(e);
        } finally {
            closeOutput();
            IoUtils.closeInputStream(input);
            IoUtils.releaseQuietly(httpResult.connection);
            if (!running && state != DownloadState.Finished) {
                state = DownloadState.Stopped;
                task.setState((byte) 1);
            }
            // Reports the final code, 0 on success, on every exit, whether the loop finished,
            // failed or was stopped.
            if (listener != null) {
                listener.onSegmentProgress(task, this,
                        httpResult.resultCode);
            }
        }
    }

    /**
     * Downloads rangeStart through rangeEnd with Range requests, reconnecting from the first
     * unwritten byte whenever a connection ends, until the block is written or the task has all
     * its bytes.
     */
    private void downloadRanges() {
        int length = -1;
        HttpResult httpResult;
        if (response != null) {
            httpResult = response;
        } else {
            httpResult = new HttpResult();
        }
        long beginBytes = 0;
        byte[] buf = new byte[BUFFER_SIZES_KB[0] * 1024];
        try {
            int bytesRead = 0;
            StringBuffer bytesStr;
            long endBytes;
            int speed;

            long beginPosition = 0;
            // If the task already has every byte it returns at once, and the finally block still
            // reports the current result code.
            if (task.getFileSize() == downloadedCounter.get()) {
                return;
            }
            output = new RandomAccessFile(task.getSaveDir() + task.getFileName(), "rw");
            // writable stays false while seekResume moves rangeStart and the file pointer;
            // bytesCounter is then resynced to the possibly lowered downloadedCounter.
            writable = false;
            seekResume();
            bytesCounter.set(downloadedCounter.get());
            writable = true;
            // 首次使用已有连接，之后每轮重新连接
            boolean reconnect = false;
            // Computed after seekResume, so moving the resume point back enlarges the block;
            // rangeStart 1000 and rangeEnd 1999 give 999.
            final long blockSize = rangeEnd - rangeStart;

            long prevBytes = 0;
            while (running) {
                if (task.getFileSize() <= downloadedCounter.get()) {
                    break;
                }
                if (bytesWritten >= blockSize) {
                    break;
                }
                bytesStr = new StringBuffer();

                // Both ends are inclusive: rangeStart 1000, bytesWritten 400 and rangeEnd 1999
                // give bytes=1400-1999.
                long from = rangeStart + bytesWritten;
                long to = rangeEnd;
                bytesStr.append("bytes=").append(from).append('-');
                bytesStr.append(to);
                beginPosition = System.currentTimeMillis();

                // Only the first pass can lack a connection, when none was passed in; fetch is
                // tried twice with the same header before HttpConnectionException is thrown.
                if (httpResult.connection == null) {

                    beginPosition = System.currentTimeMillis();

                    // 重连
                    httpResult = fetch(bytesStr.toString(), threadId);
                    if (httpResult.connection == null) {
                        bytesStr = new StringBuffer();
                        bytesStr.append("bytes=").append(from).append('-')
                                .append(to);

                        beginPosition = System.currentTimeMillis();

                        httpResult = fetch(bytesStr.toString(), threadId);
                    }
                    if (httpResult.connection == null) {
                        throw new HttpConnectionException();
                    }
                    url = httpResult.connection.getUrl().toString();
                    // This connection's Cookie request header is sent with later requests.
                    cookie = httpResult.connection.getRequestHeader("Cookie");
                    reconnect = false;
                } else {
                    // After a connection's body ends, the next pass releases it and asks for the
                    // remaining range.
                    if (reconnect) {
                        IoUtils.releaseQuietly(httpResult.connection);

                        beginPosition = System.currentTimeMillis();

                        httpResult = fetch(bytesStr.toString(), threadId);
                        if (httpResult.connection == null) {
                            throw new HttpConnectionException();
                        }
                        url = httpResult.connection.getUrl().toString();
                        cookie = httpResult.connection.getRequestHeader("Cookie");
                        reconnect = false;
                    }
                }

                // Only 206 is accepted. Codes outside 400..600 also set 608 and log the URL, while
                // 4xx and 5xx keep the code fetch assigned; in both cases handleException then
                // sets retryFlag to 2 while running.
                if (httpResult.responseCode != 206) {
                    String messageUrl = null;
                    if (httpResult.responseCode < 400 || httpResult.responseCode > 600) {
                        httpResult.resultCode = 608;
                        messageUrl = httpResult.connection == null ? null : httpResult.connection.getUrl();
                        httpResult.errorMessage += "code:" + httpResult.responseCode
                                + " url:" + messageUrl + ";";
                    }
                    String errorMsg = "response code "
                            + httpResult.responseCode
                            + " is not 206 error, url:"
                            + messageUrl;
                    throw new IOException(errorMsg);
                }
                state = DownloadState.下载中;
                if (listener != null) {
                    listener.onSegmentProgress(task, this, 0);
                }
                input = httpResult.connection.getContent();
                beginBytes = System.currentTimeMillis();
                beginPosition = bytesWritten;
                boolean moreData = true;
                if (task.getContentType() == null) {
                    task.setContentType(httpResult.connection.getHeader("Content-Type"));
                }
                // Reads and writes buffers until stopped, until the task is complete, or until
                // this connection has no more data for the segment.
                while (running && (task.getFileSize() > downloadedCounter.get() && moreData)) {
                    bytesRead = 0;
                    length = 0;
                    while (true) {
                        try {
                            // Fills the buffer until it is full, the segment's byte count is
                            // reached, the stream ends or the thread is stopped.
                            length = input.read(buf, bytesRead, buf.length - bytesRead);
                            if (length != -1) {
                                bytesRead += length;
                                bytesCounter.addAndGet(length);
                                this.bytesRead += length;
                            }
                            if (bytesRead == buf.length) {
                                break;
                            }
                            if (this.bytesRead >= blockSize) {
                                moreData = false;
                                break;
                            }
                            if (length == -1) {
                                break;
                            }
                        } catch (SocketTimeoutException e) {
                            // A timeout on an empty buffer fails the segment with 815; with some
                            // data, the partial buffer is written and reading continues.
                            httpResult.resultCode =
                                    815;
                            if (bytesRead == 0) {
                                throw e;
                            }
                            break;
                        }
                        if (!running) {
                            break;
                        }
                    }
                    if (length == -1) {
                        moreData = false;
                    }
                    if (bytesRead == 0) {
                        continue;
                    }

                    // Written total after this buffer, used to detect the end of the block before
                    // bytesWritten is updated.
                    prevBytes = bytesWritten + bytesRead;

                    output.write(buf, 0, bytesRead);
                    output.getFD().sync();
                    // Adds the written bytes directly; unlike downloadFull, bytesCounter is not
                    // copied over.
                    downloadedCounter.addAndGet(bytesRead);

                    long thisBlockSize = blockSize;
                    // Once the total reaches blockSize, bytesWritten becomes blockSize + 1, the
                    // length of the inclusive range; blockSize 999 ends at 1000 for offsets
                    // 1000..1999.
                    if (prevBytes >= thisBlockSize) {
                        bytesWritten += (int) (thisBlockSize - bytesWritten + 1);
                        state = DownloadState.Finished;
                        httpResult.resultCode = 0;
                        break;
                    }
                    bytesWritten = prevBytes;

                    retryFlag = 0;
                    // Ends early once all threads together have written the whole file.
                    if (downloadedCounter.get() >= task.getFileSize()) {
                        state = DownloadState.Finished;
                        httpResult.resultCode = 0;
                        break;
                    }
                    endBytes = System.currentTimeMillis();
                    long time = endBytes - beginBytes;
                    if (time <= 0) {
                        time = 1;
                    }
                    // Average since this connection started, because beginPosition held
                    // bytesWritten at that moment; resizeBuffer then picks 16, 64 or 128 KB.
                    speed = (int) ((bytesWritten - beginPosition) / time);

                    buf = resizeBuffer(speed, buf);
                }
                // This connection is used up or reading stopped; the next pass reconnects for the
                // rest.
                reconnect = true;
            }
        } catch (Exception e) {
            handleException(httpResult, e, buf.length, task.getSaveDir());
            ExceptionUtils.logException(e);
        } catch (OutOfMemoryError e) {
            state = DownloadState.SomeError;
            httpResult.resultCode = 906;
            ExceptionUtils.logException(e);
        } finally {
            closeOutput();
            IoUtils.closeInputStream(input);
            IoUtils.releaseQuietly(httpResult.connection);

            // Restores writable even when seekResume threw.
            writable = true;

            if (!running && state != DownloadState.Finished) {
                state = DownloadState.Stopped;
                task.setState((byte) 1);

            }
            if (listener != null) {
                listener.onSegmentProgress(task, this,
                        httpResult.resultCode);
            }
        }
    }

    /**
     * 对于网络异常错误类型
     *
     * @param result wrapper of resultCode and errorMessage
     * @param e      exception
     */
    private void handleException(HttpResult result, Exception e,
                                 long bufferSize, String savePath) {
        // The state becomes SomeError even after a stop, but codes and the message are set only
        // while running.
        state = DownloadState.SomeError;
        ExceptionUtils.logException(e);
        if (running) {
            // The code mapped from the exception's error type is used only if none was set before.
            if (e instanceof HttpConnectionException) {
                if (result.resultCode == 0) {
                    result.resultCode = ErrorCodeMapper
                            .mapTypeToCode(((HttpConnectionException) e)
                                    .getErrorType());
                }
            } else if (e instanceof SocketTimeoutException) {
                // Timeouts are tested before SocketException and IOException because
                // SocketTimeoutException is itself an IOException.
                result.resultCode = 815;
            } else if (e instanceof SocketException) {
                result.resultCode = 814;
            } else if (e instanceof IOException) {
                // Other IOExceptions set retryFlag to 2 and are classified by free space and
                // message, first match winning; fetch passes a bufferSize of 0, so there the space
                // comparison only matches a negative result.
                retryFlag = 2;
                // 计算剩余空间
                if (StoragePaths.getAvailableBytes(savePath) == -1) {
                    result.resultCode = 704;
                } else if (StoragePaths.getAvailableBytes(savePath) < bufferSize
                        || e.toString().contains("ENOSPC")
                        || e.toString().contains("No space left on device")) {
                    result.resultCode = 701;
                } else if (e.toString().contains("write failed")) {
                    result.resultCode = 706;
                } else if (e.toString().equals(
                        "file size equals current size!")) {
                    result.resultCode = 706;
                }
            }
            // A 416 result from the server also sets retryFlag to 2.
            if (result.resultCode == 416) {
                retryFlag = 2;
            }
            // 604 is the fallback when nothing above set a code.
            if (result.resultCode == 0) {
                result.resultCode = 604;
            }
            // Messages are appended, so repeated failures accumulate in errorMessage.
            result.errorMessage += "msg:" + e.getMessage() + ";";
        }
    }

    /**
     * Speed is in bytes per millisecond: below 33 gives 16 KB, below 65 gives 64 KB, otherwise 128
     * KB. A new array is made only when the size changes and its contents are not copied, so
     * callers resize only after a buffer has been written.
     */
    private static byte[] resizeBuffer(int speed, byte[] buf) {
        if (buf == null) {
            return null;
        }
        if (speed < 33) {
            if (buf.length != BUFFER_SIZES_KB[0] * 1024) {
                buf = new byte[BUFFER_SIZES_KB[0] * 1024];
            }
        } else if (speed < 65) {
            if (buf.length != BUFFER_SIZES_KB[1] * 1024) {
                buf = new byte[BUFFER_SIZES_KB[1] * 1024];
            }
        } else {
            if (buf.length != BUFFER_SIZES_KB[2] * 1024) {
                buf = new byte[BUFFER_SIZES_KB[2] * 1024];
            }
        }
        return buf;
    }


    /**
     * The URL comes from getResolvedUrl for an interrupted task and from getRequestUrl otherwise. referrer
     * is passed only for auto-retry tasks, and Content-Type is sent only for POST. Exceptions end
     * up as codes in the returned result rather than being thrown, so callers check connection for
     * null.
     */
    private HttpResult fetch(String bytes, int threadId) {
        HttpResult httpResult = new HttpResult();
        try {
            if (task.isInterrupted()) {
                url = task.getResolvedUrl();
            } else {
                url = task.getRequestUrl();
            }

            String referrer = "";
            if (task.isAutoRetry()) {
                referrer = task.getReferrer();
            }
            HttpApi httpConnector = HttpHelper.openConnection(url);
            // The cookie is trimmed and sent only when it is not blank.
            if (cookie != null && cookie.trim().length() > 0) {
                httpConnector.setHeader("Cookie", cookie.trim());
            }
            if (task.getContentType() != null && task.getContentType().trim().length() > 0 && "post".equalsIgnoreCase(task.getMethod())) {
                httpConnector.setHeader("Content-Type", task.getContentType().trim());
            }
            httpResult = HttpHelper.fetchWithRedirects(httpConnector, 0, 0, 0, bytes, referrer, task.getMethod(), task.getExtraData(), task.getUserAgent(), threadId);
            // The final URL after redirects is stored on the task, and later fetches use it once
            // the task is interrupted.
            if (httpResult.connection != null) {
                String finalUrl = httpResult.connection.getUrl();
                if (!StringUtils.isEmpty(finalUrl)) {
                    task.setResolvedUrl(finalUrl);
                }
            }
        } catch (Exception e) {
            // Passes a bufferSize of 0, so free space alone cannot produce 701 here.
            handleException(httpResult, e, 0, task.getSaveDir());
        }
        return httpResult;
    }

    public final byte getThreadId() {
        return threadId;
    }

    public final long getStartOffset() {
        return rangeStart;
    }

    public final long getEnd() {
        return rangeEnd;
    }

    /**
     * Takes an int, so an offset above Integer.MAX_VALUE cannot be set here.
     */
    public final void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public final long getDownloaded() {
        return bytesWritten;
    }

    /**
     * Clears only the written count; the bytesRead field that downloadRanges compares with
     * blockSize is left as it is.
     */
    public final void resetBytesWritten() {
        this.bytesWritten = 0;
    }

    public final DownloadState getDownloadState() {
        return state;
    }

    public final void setState(DownloadState state) {
        this.state = state;
    }

    public final byte getRetryCount() {
        return retryFlag;
    }

    /**
     * Clears running before interrupting, so a loop that wakes up sees the stop.
     */
    final void stopThread() {
        running = false;
        interrupt();
    }

    /**
     * Nulling the field makes later calls do nothing; a failure to close is passed to
     * checkRuntimeCause.
     */
    private void closeOutput() {
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
                ExceptionUtils.checkRuntimeCause(e);
            }
            output = null;
        }
    }

    private void seekResume() throws IOException {
        // With rangeStart 0 the file pointer stays at 0, where it was when the file was opened.
        if (rangeStart == 0) {
            return;
        }
        // The segment base is DownloadStartFlags.getBufferSize(task) times threadId; the resume
        // point never moves below it.
        final long threadStart = DownloadStartFlags
                .getBufferSize(task) * threadId;
        if (rangeStart == threadStart) {
            // 起始位置即本线程分段起点，直接定位
            output.seek(rangeStart);
            return;
        }
        // 从续传位置向前查找最后一个非零字节
        boolean hasData = true;
        long thisPosition = rangeStart;
        byte[] buffer = null;
        long fileLength = output.length();
        // An empty file has nothing to keep, so the segment restarts at its base and
        // downloadedCounter drops by the bytes given back.
        if (fileLength == 0) {
            output.seek(threadStart);
            downloadedCounter.addAndGet(-(rangeStart - threadStart));
            rangeStart = threadStart;
            return;
        }
        // Clamps the scan so it never reads past the end of the file.
        if (thisPosition > fileLength) {
            thisPosition = fileLength;
        }
        // Each pass reads the 16 KB before thisPosition. With threadStart 1000000 and rangeStart
        // 1020000, the first window starts at 1003616; a last nonzero byte at index 10000 resumes
        // at 1013617 and lowers downloadedCounter by 6383.
        while (hasData) {
            buffer = new byte[BUFFER_SIZES_KB[0] * 1024];
            long start = thisPosition - buffer.length;
            // The last window is cut at threadStart, and if it holds only zeros the segment
            // restarts at its base.
            if (start < threadStart) {
                hasData = false;
                buffer = new byte[(int) (thisPosition - threadStart)];
                start = threadStart;
            }
            output.seek(start);
            output.readFully(buffer);
            int i = buffer.length - 1;
            while (i >= 0) {
                if (buffer[i] != 0) {
                    output.seek(start + i + 1);
                    downloadedCounter.addAndGet(-(rangeStart - start - i - 1));
                    rangeStart = start + i + 1;
                    return;
                }
                i--;
            }
            if (!hasData) {
                output.seek(threadStart);
                downloadedCounter.addAndGet(-(rangeStart - threadStart));
                rangeStart = threadStart;
                return;
            }
            // An all-zero window steps back one window; reaching threadStart restarts the segment
            // there.
            thisPosition -= buffer.length;
            if (thisPosition <= threadStart) {
                output.seek(threadStart);
                downloadedCounter.addAndGet(-(rangeStart - threadStart));
                rangeStart = threadStart;
                return;
            }
        }
    }

    @Override
    public final String toString() {
        // Shows the task's request URL, not the url field that fetch updates.
        return "DownloadThread [url=" + task.getRequestUrl()
                + ", threadId=" + threadId + ", from="
                + rangeStart + ", end=" + rangeEnd + ", taskSeq=" + (int) task.getSeq() + "]";
    }

    /**
     * task.getSaveDir() is the directory and the file name is appended to it. Any existing file is
     * deleted, so the download starts from an empty file. Fails with 702 if the directory cannot
     * be made and 703 if the file cannot be created.
     */
    private boolean prepareFile(HttpResult httpResult) {
        boolean success = false;
        File file = new File(task.getSaveDir());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                httpResult.resultCode = 702;
                return success;
            }
        }
        file = new File(task.getSaveDir() + task.getFileName());
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            success = true;
        } catch (Exception e) {
            httpResult.resultCode = 703;
            httpResult.errorMessage += e.getMessage() + ";filename="
                    + task.getFileName() + ";";
        }
        return success;
    }

    public final void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public final String getCookie() {
        return cookie;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

}
