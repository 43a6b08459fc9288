package com.bribeza.music.network.query;

import com.bribeza.framework.Message2;

public final class InstallApkEvent extends Message2 {
    /**
     * Only the name reaches Message2. This class adds nothing else.
     */
    public InstallApkEvent(String name) {
        super(name);
    }
}
