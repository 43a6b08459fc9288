/*
 * Builds the text returned for the msg-cache dump: three ring-buffer sections, for handled
 * messages, sent messages and notifications, followed by the stack of every live thread. Each
 * section is wrapped in divider lines with matching start and end markers. The buffers are static
 * and fixed in size.
 */
package com.bribeza.base.crash;

import com.bribeza.base.buffer.RingBuffer;
import com.bribeza.base.dump.RingBufferDumper;
import com.bribeza.base.dump.RingBufferReporter;

import java.util.Map;
import java.util.Set;

public final class CrashReportBuilder {
    private static CrashReportBuilder instance = null;
    /**
     * Capacities are 20, 10 and 5 entries for the handled-message, sent-message and notification
     * buffers.
     */
    private static final RingBufferDumper handleMsgCache = new RingBufferDumper(new RingBuffer(20));
    private static final RingBufferDumper sendMsgCache = new RingBufferDumper(new RingBuffer(10));
    private static final RingBufferReporter notificationCache = new RingBufferReporter(new RingBuffer(5));

    private CrashReportBuilder() {
    }

    /**
     * Lazily creates the single instance; buildReport is static, so calls made through the
     * instance use no instance state.
     */
    public static CrashReportBuilder getInstance() {
        if (instance == null) {
            instance = new CrashReportBuilder();
        }
        return instance;
    }

    /**
     * Writes one block per thread: a line with its name and id, then one tab-indented "at" line
     * per frame. A failure appends only the exception message, so the end marker and the rest of
     * the report still appear.
     */
    private static String dumpThreads() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n").append("================================================================").append("---crash_start\n");
        try {
            Map traces = Thread.getAllStackTraces();
            for (Thread thread : (Set<Thread>) traces.keySet()) {
                buffer.append("Thread ").append(thread.getName()).append(" id ").append(thread.getId()).append("\n");
                StackTraceElement[] lines = (StackTraceElement[]) traces.get(thread);
                int i = 0;
                while (i < lines.length) {
                    buffer.append("\tat ").append(lines[i]).append("\n");
                    i++;
                }
            }
        } catch (Throwable err) {
            buffer.append(err.getMessage());
        }
        buffer.append("\n").append("================================================================").append("---crash_end\n");
        return buffer.toString();
    }

    public static String buildReport() {
        // The order is fixed: handled messages, sent messages, notifications, then the thread
        // dump, each framed by its own start and end markers.
        return new StringBuffer("").append(new StringBuffer().append("\n").append("================================================================").append("---handle_msg_cache_start\n").append("\n").append(handleMsgCache.dump()).append("\n").append("================================================================").append("---handle_msg_cache_end\n").toString()).append(new StringBuffer().append("\n").append("================================================================").append("---send_msg_cache_start\n").append("\n").append(sendMsgCache.dump()).append("\n").append("================================================================").append("---send_msg_cache_end\n").toString()).append(new StringBuffer().append("\n").append("================================================================").append("---notification_cache_start\n").append("\n").append(notificationCache.dump()).append("\n").append("================================================================").append("---notification_cache_end\n").toString()).append(dumpThreads()).toString();
    }
}
