package com.bribeza.framework.widget.shimmingtextview;

import com.a.a.b;
import com.a.a.r;

/**
 * Settings read by ShimmerConfig$1. Its listener resets animator to null.
 */
public final class ShimmerConfig {
    b listener;
    int repeatCount = -1;
    long duration = 3500;
    long startDelay = 2000;
    int direction = 0;
    public r animator;
}
