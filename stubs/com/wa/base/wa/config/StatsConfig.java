// Stand-in (stubs/) for the WA stats SDK's per-group settings, outside code that can't be had.
package com.wa.base.wa.config;

/**
 * Stand-in for the WA stats SDK's per-group settings (the SDK can't be had): kept as given.
 */
public final class StatsConfig {
    int level;
    String mode;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
