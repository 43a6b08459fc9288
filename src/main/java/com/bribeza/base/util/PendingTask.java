/*
 * Pairs a Runnable with an Integer token; it holds no logic of its own.
 */
package com.bribeza.base.util;

final class PendingTask {
    Runnable task;
    Integer token;

    public PendingTask(Runnable runnable, Integer num) {
        this.task = runnable;
        this.token = num;
    }
}
