package com.bribeza.music.network.event;

import com.bribeza.framework.Message2;

/**
 * Subscribed by MainController.onResumeBackgroundWork. Nothing in the first commit posts it.
 */
public final class ResumeBackgroundWorkEvent extends Message2 {
}
