/*
 * Groups the three preference keys for one crash statistic with the handler that created it;
 * CrashEventHandler builds one for each statistic.
 */
package com.bribeza.base.crash;

final class CrashCounter {
    final CrashEventHandler handler;
    public String counterKey;
    public String tcte1Key;
    public String tcte2Key;

    CrashCounter(CrashEventHandler handler, String counter, String tcte1, String tcte2) {
        this.handler = handler;
        this.counterKey = counter;
        this.tcte1Key = tcte1;
        this.tcte2Key = tcte2;
    }
}
