package com.bribeza.framework.widget;

/**
 * View 控件回调接口
 */
public interface ResultCallback {
    /**
     * 执行回调
     * 
     * @param object
     */
    void onResult(final Object object);
}
