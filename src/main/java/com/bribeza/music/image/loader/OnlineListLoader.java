/*
 * Runs ListRequest fetches on the shared worker looper, one request slot at a time, and reports
 * results as SourceRequest events. load() reuses a single ListLoadTask, cancelling and unqueuing
 * the previous request before posting the new one. fetchSync does the blocking work and can also
 * be called directly. The instance is a lazily created singleton that release() discards.
 */
package com.bribeza.music.image.loader;

import android.os.Handler;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.http.NetworkUtils;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.HttpUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.event.payload.SourceRequest;

/**
 * A helper class used to load various lists with constructed urls.
 * @see ListRequest
 */
public class OnlineListLoader {
    private static final String TAG = OnlineListLoader.class.getSimpleName();
    private Handler handler;
    private ListLoadTask loadTask;
    private  static OnlineListLoader instance;

    private OnlineListLoader() {
    }

    public static synchronized OnlineListLoader getInstance() {
        if (instance == null) {
            instance = new OnlineListLoader();
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.handler = null;
            instance = null;
        }
    }

    public final void load(ListRequest type, String... params) {
        // Empty params or a TOP type post nothing at all, while a missing network posts a
        // SourceRequest with a null result right away.
        if (params == null || params.length == 0
            || type == ListRequest.TOP_MUSIC || type == ListRequest.TOP_ALBUM) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            SourceRequest sRequest = new SourceRequest(null, type);
            EventBusHelper.postEventSafely(sRequest);
            return;
        }
        if (handler == null) {
            handler = new Handler(TaskScheduler.getWorkerLooper());
        }
        if (loadTask == null) {
            loadTask = new ListLoadTask(this);
        }
        // Cancelling first keeps a run already in progress from posting a stale result;
        // removeCallbacks drops a run that has not started yet.
        cancelPending();
        loadTask.setType(type);
        loadTask.setArgs(params);
        handler.post(loadTask);
    }

    public static StructBean fetchSync(ListRequest type, String... params) {
        // params fill the type's %s slots before the whole url is encoded and fetched.
        String listContent= HttpHelper.fetchText(HttpUtils.encodeUrl(String.format(type.getUrl(), params)), 5000);
        return type.request(listContent);
    }

    public final void cancelPending() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(loadTask);
        }
    }
}
