/*
 * Callback object the crash SDK calls into. onCrash reports and flushes logs at crash time, and
 * onGetCallbackInfo returns text for the dump ids that CrashSdkFacade.init registers. Its
 * constructor fills a static table that maps each statistic key taken from a to a CrashCounter
 * naming three preference keys.
 */
package com.bribeza.base.crash;

import com.uc.crashsdk.b.a;
import com.wa.base.wa.EventLogger;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.StatsReporter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class CrashEventHandler implements com.uc.crashsdk.api.CallbackHandler {
    /**
     * Static and shared by every instance; each construction puts the same nine keys again,
     * replacing the earlier counters.
     */
    private static Map eventCounters = new HashMap();

    @Override
    public final void onCrash() {
        StatsReporter.reportCrashLog();
        EventLogger.flush(4);
    }

    CrashEventHandler() {
        synchronized (eventCounters) {
            eventCounters.put(a.ExceptionTimes, new CrashCounter(this, "e_total", "e_tcte1", "e_tcte2"));
            eventCounters.put(a.FGExceptionTimes, new CrashCounter(this, "e_fgcrash", "e_fgcte1", "e_fgcte2"));
            eventCounters.put(a.JavaFGTimes, new CrashCounter(this, "e_fgjava", "e_fgjcte1", "e_fgjcte2"));
            eventCounters.put(a.JavaBGTimes, new CrashCounter(this, "e_bgjava", "e_bgjcte1", "e_bgjcte2"));
            eventCounters.put(a.NativeFGTimes, new CrashCounter(this, "e_fgnative", "e_fgncte1", "e_fgncte2"));
            eventCounters.put(a.NativeBGTimes, new CrashCounter(this, "e_bgnative", "e_bgncte1", "e_bgncte2"));
            eventCounters.put(a.SignalCaughtTimes, new CrashCounter(this, "e_signals", "e_scte1", "e_scte2"));
            eventCounters.put(a.HandleOKTimes, new CrashCounter(this, "e_handleok", "e_hokte1", "e_hokte2"));
            eventCounters.put(a.AllSignalCaughtTimes, new CrashCounter(this, "e_allsignals", "e_ascte1", "e_ascte2"));
        }
    }

    public static void clearState() {
    }

    /**
     * Matches the exact id string, including its trailing colon. "pre-crash:" and "state-stack:"
     * are registered by CrashSdkFacade.init, "msg-cache:" gives the ring-buffer and thread report,
     * and any other id gets an empty string.
     */
    @Override
    public final String onGetCallbackInfo(String id) {
        if ("pre-crash:".equals(id)) {
            return buildPreCrashLog().toString();
        }
        if ("msg-cache:".equals(id)) {
            return CrashReportBuilder.getInstance().buildReport();
        }
        if ("state-stack:".equals(id)) {
            // Null until setStateStack has been called.
            return CrashSdkFacade.stateStack;
        }
        return "";
    }

    /**
     * Each entry gets a label header and its bytes decoded as ISO-8859-1, which maps one byte to
     * one char, so a 3-byte entry prints PreCrashBufferLen = 3.
     */
    private static StringBuilder buildPreCrashLog() {
        StringBuilder builder = new StringBuilder();
        Map copy = new HashMap();
        if (!copy.isEmpty()) {
            builder.append("PreCrashBuffer:\n");
            for (CrashBufferEntry entry : (Collection<CrashBufferEntry>) copy.values()) {
                builder.append("PreCrashBufferStack:\n").append(entry.label).append("\n");
                try {
                    String json = new String(entry.data, "ISO-8859-1");
                    builder.append("PreCrashBufferLen = ").append(json.length()).append("\n");
                    builder.append(json);
                } catch (Throwable err) {
                    ExceptionUtils.checkRuntimeCause(err);
                }
                builder.append("\n");
            }
        }
        return builder;
    }
}
