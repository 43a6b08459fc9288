/*
 * Keeps song item widgets on screen in step with their download tasks. Widgets are tracked by song
 * id through weak references as attach and detach events arrive. bind links a DownloadManager and
 * refreshes every tracked widget, and data change events push each changed task to the widget for
 * its music id.
 */
package com.bribeza.music.image.loader;

import com.squareup.otto.Subscribe;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.FileUtils;
import com.bribeza.framework.widget.homepage.SongItemView;
import com.bribeza.music.network.request.SongPageRequest;
import com.bribeza.music.network.event.WidgetAttachedEvent;
import com.bribeza.music.network.event.WidgetDetachedEvent;
import com.bribeza.music.model.DownloadManager;
import com.bribeza.download.DownloadTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WidgetRegistry {

    /**
     * Maps a song id to a WeakReference of a SongItemView. It stays null until the first attach,
     * and every handler checks for that.
     */
    private Map widgets;
    private DownloadManager library;

    WidgetRegistry() {
    }

    public static WidgetRegistry getInstance() {
        return WidgetRegistryHolder.INSTANCE;
    }

    /**
     * Registers for events before refreshing. A widget is updated only when a task for its id
     * exists, that task has an owner model and the widget is still alive.
     */
    public final void bind(DownloadManager library) {
        this.library = library;
        EventBusHelper.register(this);
        if (widgets != null) {
            DownloadTask task;
            for (Map.Entry entry : (Set<Map.Entry>) widgets.entrySet()) {
                task = this.library.findTaskByUrl((String) entry.getKey());
                if (!(task == null || task.getOwnerModel() == null || entry.getValue() == null)) {
                    SongItemView widget = (SongItemView) ((WeakReference) entry.getValue()).get();
                    if (widget != null) {
                        widget.updateDownload(task);
                    }
                }
            }
        }
    }

    public final void unbind() {
        library = null;
        EventBusHelper.unregister(this);
    }

    /**
     * Uses library, so it relies on bind having run. A task whose file (save dir plus file name)
     * is missing is deleted, and the widget shows no download. A later widget with the same song
     * id replaces the earlier entry.
     */
    @Subscribe
    public void onWidgetAttached(WidgetAttachedEvent attached) {
        if (widgets == null) {
            widgets = new HashMap();
        }
        SongItemView widget = attached.homepage;
        DownloadTask task = library.findTaskByUrl(attached.homepage.getSongId());
        if (!(task == null || FileUtils.fileExists(task.getSaveDir() + task.getFileName()))) {
            library.deleteTask(task.getSeq(), true);
            task = null;
        }
        widget.updateDownload(task);
        widgets.put(widget.getSongId(), new WeakReference(widget));
    }

    /**
     * Removes the entry only when it still refers to this same widget, so a newer widget with the
     * same song id stays registered.
     */
    @Subscribe
    public void onWidgetDetached(WidgetDetachedEvent detached) {
        if (widgets != null) {
            SongItemView widget = detached.homepageItem;
            if (widgets.get(widget.getSongId()) != null && widget == ((WeakReference) widgets.get(widget.getSongId())).get()) {
                widgets.remove(widget.getSongId());
            }
        }
    }

    /**
     * The event's obj may be one DownloadTask or a list of them; anything else is ignored.
     */
    @Subscribe
    public void onDataChanged(SongPageRequest source) {
        if (widgets != null) {
            if (source.obj instanceof DownloadTask) {
                refreshWidget((DownloadTask) source.obj);
                return;
            }
            if (source.obj instanceof List) {
                for (DownloadTask download : (List<DownloadTask>) source.obj) {
                    refreshWidget(download);
                }
            }
        }
    }

    /**
     * Matches the task to a widget by the owner model's music id. Widgets that are hidden or
     * already collected are left unchanged.
     */
    private void refreshWidget(DownloadTask download) {
        if (download != null && download.getOwnerModel() != null) {
            String id = download.getOwnerModel().getMusicId();
            if (widgets.containsKey(id) && widgets.get(id) != null) {
                SongItemView widget = (SongItemView) ((WeakReference) widgets.get(id)).get();
                if (widget != null && widget.isShown()) {
                    widget.updateDownload(download);
                }
            }
        }
    }
}
