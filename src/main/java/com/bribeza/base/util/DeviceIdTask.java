/*
 * Runs up to two independent branches, chosen by the constructor flags. The first passes the
 * result of com.d.a.b.a(context) on to storage right away. The second hands a callback to
 * com.c.a.a.a.a and stores only what that callback later receives. Each branch turns '+' into '-'
 * and '/' into '_' before writing. In each, the value read back from FlagStore, not the fresh one,
 * decides whether a failure is reported. Only the first branch then reports system info, a boot
 * event and a session start.
 */
package com.bribeza.base.util;

import android.content.Context;

import com.bribeza.base.FlagStore;
import com.bribeza.base.codec.CodecUtils;

/**
 * Fetches identifiers when the matching flag is set and stores them in FlagStore. Storing and
 * reporting run through TaskScheduler.execute(2, ...).
 */
public final class DeviceIdTask implements Runnable {
    final boolean collectAid;
    final boolean collectUtdid;
    final Context context;

    public DeviceIdTask(boolean collectUtdid, Context context, boolean collectAid) {
        this.collectUtdid = collectUtdid;
        this.context = context;
        this.collectAid = collectAid;
    }

    @Override
    public final void run() {
        if (this.collectUtdid) {
            // A one-element array lets the anonymous Runnable read the value captured here.
            final String[] utdidHolder = new String[]{com.d.a.b.a(this.context)};
            TaskScheduler.execute(2, new Runnable() {
                @Override
                public final void run() {
                    String utdid = utdidHolder[0];
                    if (StringUtils.isNotEmpty(utdid)) {
                        FlagStore.writeString("f0451956b9a89f3a3be79eab63dfcac3", utdid.replace('+', '-').replace('/', '_'));
                    }
                    // Reading the key back after the write means a value stored on an earlier run
                    // still counts as success when this run got nothing.
                    if (StringUtils.isEmpty(FlagStore.readString("f0451956b9a89f3a3be79eab63dfcac3"))) {
                        StatsReporter.reportIdFail("utdid");
                        return;
                    }
                    StatsReporter.reportSystemInfo(true);
                    StatsReporter.reportCustomEvent("boot", "utdidgot");
                    StatsReporter.reportSessionStart();
                }
            });
        }
        if (this.collectAid) {
            final String[] aidHolder = new String[1];
            com.d.a.a aidCallback = new com.d.a.a() {
                @Override
                public final void a(int code, String value) {
                    // Only code 1001 is acted on. Any other code stores nothing and reports no
                    // failure.
                    if (code == 1001) {
                        aidHolder[0] = value;
                        TaskScheduler.execute(2, new Runnable() {
                            @Override
                            public final void run() {
                                String aid = aidHolder[0];
                                if (StringUtils.isNotEmpty(aid)) {
                                    FlagStore.writeString("0a20d0a1f0f6beee0016fdc1ec72a1ae", aid.replace('+', '-').replace('/', '_'));
                                }
                                if (StringUtils.isEmpty(FlagStore.readString("0a20d0a1f0f6beee0016fdc1ec72a1ae"))) {
                                    StatsReporter.reportIdFail("aid");
                                }
                            }
                        });
                    }
                }
            };
            // The decoded pair is passed, with com.d.a.b.a of the application context, to the
            // request whose answer arrives in aidCallback.
            String sdkKey = CodecUtils.base64Decode("m82N2uXR4sSx25vc9v3y1fyr");
            String sdkSecret = CodecUtils.base64Decode("jYJL3Kzo07MGspjH38d3nX5RvMqk2iiX62gEluF6wSKccj==");
            Context appContext = AppContext.appContext;
            com.c.a.a.a.a(appContext).a(sdkKey, sdkSecret, com.d.a.b.a(appContext), aidCallback);
        }
    }
}
