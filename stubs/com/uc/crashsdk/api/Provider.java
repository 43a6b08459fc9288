// Stand-in (stubs/) for the crash SDK's configuration provider, outside code that can't be had.
package com.uc.crashsdk.api;

/**
 * Stand-in for the crash SDK's configuration provider (the SDK can't be had): the app fills the
 * two configuration objects.
 */
public interface Provider {
    void fillConfig(Config config);

    void fillExtraConfig(ExtraConfig extraConfig);
}
