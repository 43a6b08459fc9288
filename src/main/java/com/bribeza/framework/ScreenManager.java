/*
 * Keeps a stack of screens and attaches each screen as it becomes the top, detaching the one it
 * covers or removes. Covered screens stay on the stack until a later pop reveals them. push and
 * pop send the stack's contents to the crash reporting facade.
 */
package com.bribeza.framework;

import com.bribeza.base.crash.CrashSdkFacade;

import java.util.Stack;

/**
 * 屏幕管理者
 *
 */
public abstract class ScreenManager implements Lifecycle {

    private Stack stack = new Stack();

    /**
     * 获取当前屏幕
     */
    public final Screen getCurrentScreen() {
        return !stack.isEmpty() ? (Screen) stack.peek() : null;
    }

    private void logStack() {
        // Screen.toString gives the simple class name, so two screens report as, e.g.,
        // "[ListScreen, DetailScreen]".
        CrashSdkFacade.setStateStack(stack.toString());
    }

    /**
     * 显示屏幕
     */
    public final void pushScreen(Screen screen) {
        // Pushing the screen already on top is ignored. Otherwise the old top is detached but kept
        // for a later pop.
        if (getCurrentScreen() != screen) {
            if (!stack.isEmpty()) {
                exit((Screen) stack.peek());
            }
            push(screen);
        }
    }

    /**
     * 替换屏幕
     */
    public final void setRootScreen(Screen screen) {
        // Only the top entry is replaced; the screens below it remain.
        if (getCurrentScreen() != screen) {
            if (!stack.isEmpty()) {
                exit((Screen) stack.pop());
            }
            push(screen);
        }
    }

    /**
     * 退出当前屏幕
     */
    public final void pop() {
        // The last remaining screen is never popped, and the one revealed is attached again.
        if (stack.size() > 1) {
            if (!stack.isEmpty()) {
                exit((Screen) stack.pop());
                logStack();
            }
            enter(getCurrentScreen());
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        // With null, the top screen is detached and removed, and push ignores null, so nothing
        // takes its place.
        setRootScreen(null);
    }

    private void enter(Screen screen) {
        if (screen != null) {
            screen.attach(this);
        }
    }

    private void exit(Screen screen) {
        if (screen != null) {
            screen.detach(this);
        }
    }

    private void push(Screen screen) {
        if (screen != null) {
            enter(screen);
            stack.push(screen);
            logStack();
        }
    }
}
