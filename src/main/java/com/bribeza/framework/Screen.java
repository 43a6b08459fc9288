/*
 * Base for a screen kept on a ScreenManager stack. The navigation helpers forward to the manager
 * and do nothing while manager is null, which it is until the first attach.
 */
package com.bribeza.framework;

import com.bribeza.base.util.EventBusHelper;

/**
 * 屏幕基类
 *
 */
public abstract class Screen {

    public ScreenManager manager;

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * 显示屏幕
     */
    protected final void showScreen(Screen screen) {
        if (manager != null) {
            manager.pushScreen(screen);
        }
    }

    /**
     * 替换屏幕
     */
    protected final void replaceScreen(Screen screen) {
        if (manager != null) {
            manager.setRootScreen(screen);
        }
    }

    /**
     * 退出当前屏幕
     */
    protected final void popScreen() {
        if (manager != null) {
            manager.pop();
        }
    }

    /**
     * 是否可以处理返回事件
     *
     * @return true : 可以处理返回事件 , false : 不可以处理返回事件
     */
    public boolean handlesBack() {
        // Returns false by default; subclasses override it to take back presses.
        return false;
    }

    /**
     * onAttach
     */
    protected void attach(ScreenManager manager) {
        // Attaching registers the screen on the event bus and remembers the manager. Detach only
        // unregisters, so the manager reference stays set afterwards.
        EventBusHelper.register(this);
        this.manager = manager;
    }

    /**
     * onDetach
     */
    protected void detach(ScreenManager manager) {
        EventBusHelper.unregister(this);
    }
}
