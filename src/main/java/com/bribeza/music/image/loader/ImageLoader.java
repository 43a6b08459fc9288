/*
 * Loads high-resolution cover art for songs, shows it in image targets and reports each outcome to
 * statistics. Public calls post numbered messages to a handler on the worker looper, and
 * handleMessage dispatches them. processRequest then picks a source: a large local file, art
 * exported from the audio file, a stored high-resolution URL, or a song info fetch whose result
 * comes back through onLoadEvent. Targets waiting on a fetch sit in pendingRequests, keyed by file
 * path. URLs whose image should replace a too-small cover sit in resolvedItems, and the shared
 * listener writes a scaled copy once that URL loads.
 */
package com.bribeza.music.image.loader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.http.NetworkUtils;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.ImageUtil;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.network.request.SongItemRequest;
import com.bribeza.music.network.query.SongInfoFetchedEvent;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.DownloadManager;
import com.bribeza.music.model.chart.item.Music;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.service.local.UpdateAlbumartTask;
import com.bribeza.lyrics.SongInfoFetcher;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageLoader implements Handler.Callback {
    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Single shared instance. getInstance creates it lazily and unregister clears it, so a later
     * getInstance builds a fresh loader with empty maps.
     */
    private static ImageLoader instance;
    /**
     * The constructor binds this handler to the worker looper, so handleMessage runs on that
     * thread rather than on the caller's.
     */
    private Handler handler;
    /**
     * Maps a song file path to the list of ImageAware targets waiting for that song's info fetch.
     * Access is guarded by synchronizing on the map itself.
     */
    private Map pendingRequests;
    /**
     * Maps an image URL to the MusicItem whose cover file should be rewritten from that URL once
     * it loads. prepareConvertedImage fills it and loadListener drains it.
     */
    Map resolvedItems;
    /**
     * Every load started here shares this listener. Besides reporting statistics, it finishes the
     * cover conversion that prepareConvertedImage sets up.
     */
    private final ImageLoadingListener loadListener = new ImageLoadingListener() {
        @Override
        public final void onLoadingStarted(String imageUri, View view) {
            // Loads from fetchImage go through loadImage with no view, so they count as download
            // events; displays into a target count as player events.
            if (view == null) {
                StatsReporter.reportDownloadEvent("hq_new");
            } else {
                StatsReporter.reportPlayerEvent("hq_start");
            }
        }

        @Override
        public final void onLoadingFailed(String url, View view, FailReason failReason) {
            StatsReporter.reportPlayerEvent("hq_fail");
            // A FailReason with no cause reports an empty message.
            StatsReporter.reportHqFail(failReason.getType().name(), failReason.getCause() == null ? "" : failReason.getCause().getMessage(), url);
        }

        @Override
        public final void onLoadingComplete(final String url, View view, final Bitmap bmp) {
            StatsReporter.reportPlayerEvent("hq_succ");
            // Only URLs registered by prepareConvertedImage trigger a rewrite. Removing the entry
            // means the rewrite happens once per registration.
            if (resolvedItems.containsKey(url)) {
                final MusicItem item = (MusicItem) resolvedItems.remove(url);
                // The item's art now points at the loaded URL and a SongItemRequest carries it to
                // subscribers. The file write happens on scheduler queue 1.
                item.setAlbumArt(url);
                EventBusHelper.postEventSafely(new SongItemRequest(1, item));
                TaskScheduler.post(1, new Runnable() {
                    @Override
                    public final void run() {
                        // prepareConvertedImage set coverPath to the _hq_convert path. The old
                        // file there is deleted and replaced by a 150x150 copy of the loaded
                        // bitmap, stretched without keeping the aspect ratio. The broadcast then
                        // tells the playback service to refresh.
                        String path = item.getAlbumItem().coverPath;
                        if (FileUtils.fileExists(path)) {
                            FileUtils.deleteFile(path);
                        }
                        try {
                            FileUtils.saveBitmap(Bitmap.createScaledBitmap(bmp, 150, 150, false), path);
                            AppContext.context.sendBroadcast(new Intent("com.bribeza.music.PlaybackService.internal.update"));
                        } catch (IOException e) {
                            // Only an IOException is logged; any other exception is swallowed.
                            ExceptionUtils.logException(e);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override
        public final void onLoadingCancelled(String imageUri, View view) {
            StatsReporter.reportPlayerEvent("hq_cancel");
        }
    };

    private ImageLoader() {
        pendingRequests = new HashMap();
        resolvedItems = new HashMap();
        // Both maps exist before the handler can deliver any message.
        handler = new Handler(TaskScheduler.getWorkerLooper(), this);
    }

    public static synchronized ImageLoader getInstance() {
        ImageLoader imageLoader;
        synchronized (ImageLoader.class) {
            if (instance == null) {
                instance = new ImageLoader();
            }
            imageLoader = instance;
        }
        return imageLoader;
    }

    /**
     * Subscribes to the event bus so that onLoadEvent receives song info results; without this,
     * fetches started in processRequest are never answered here.
     */
    public final void register() {
        EventBusHelper.register(this);
    }

    public final void unregister() {
        // Clearing instance first means getInstance returns a new loader after this call, while
        // this one stops receiving events.
        instance = null;
        EventBusHelper.unregister(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes: 1 loads a URL, 2 and 3 validate a request, 4 processes it, 5 handles a song info
        // result. The method always returns true, so each message counts as handled.
        switch (msg.what) {
            case 1: {
                String url = (String) msg.obj;
                StatsReporter.reportPlayerEvent("hq_new");
                ImageLoaderHelper.loadImage(url, loadListener);
                break;
            }
            // Code 2 comes from display and also needs the ImageView; code 3 comes from
            // requestLoad and needs only the item and target. A valid request is re-queued as code
            // 4, behind any messages already waiting.
            case 2: {
                ImageRequest request = (ImageRequest) msg.obj;
                if (request.item != null && request.listener != null && request.view != null) {
                    handler.sendMessage(Message.obtain(handler, 4, request));
                }
                break;
            }
            case 3: {
                ImageRequest request = (ImageRequest) msg.obj;
                if (request.item != null && request.listener != null) {
                    handler.sendMessage(Message.obtain(handler, 4, request));
                }
                break;
            }
            case 4: {
                ImageRequest request = (ImageRequest) msg.obj;
                processRequest(request.item, request.listener);
                break;
            }
            case 5: {
                // Result of a fetch started in processRequest. Its filePath is the key under which
                // the waiting targets were stored.
                SongInfoFetchedEvent result = (SongInfoFetchedEvent) msg.obj;
                Music music = result.music;
                String key = result.filePath;
                // A result with no waiting targets skips straight to the broadcast check.
                if (pendingRequests.containsKey(key)) {
                    if (music == null) {
                        List list;
                        synchronized (pendingRequests) {
                            list = (List) pendingRequests.remove(key);
                        }
                        if (list != null) {
                            // One reachability check of a fixed URL is shared by all the failure
                            // reports, and each waiting target adds one hq_fail report.
                            boolean weak = !HttpHelper.isReachable("http://m.facebook.com");
                            for (int i = 0; i < list.size(); i++) {
                                StatsReporter.reportPlayerEvent("hq_fail");
                                StatsReporter.reportHqFail("Music null", Boolean.toString(StatsReporter.isYodoPath(key)), "weak=" + weak);
                            }
                        }
                    } else if (StringUtils.isEmpty(music.getImg480Url())) {
                        List list;
                        synchronized (pendingRequests) {
                            list = (List) pendingRequests.remove(key);
                        }
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                StatsReporter.reportPlayerEvent("hq_fail");
                                StatsReporter.reportHqFail("Img480 null", key, "");
                            }
                        }
                    } else {
                        // The song is reloaded from the database to get its current album record
                        // before the 480 image is shown.
                        MusicItem dbItem = MusicDao.findSongByPath(key);
                        if (dbItem != null && dbItem.getAlbumItem() != null) {
                            synchronized (pendingRequests) {
                                // Re-checked under the lock, because another result for the same
                                // path may have removed the list since the containsKey check.
                                if (pendingRequests.get(key) != null) {
                                    for (ImageAware listener : (List<ImageAware>) pendingRequests.remove(key)) {
                                        // A null target is counted as cancelled and skipped. Every
                                        // other target gets the 480 URL with blurred options, and
                                        // the cover conversion is registered once for the whole
                                        // list.
                                        if (listener == null) {
                                            StatsReporter.reportPlayerEvent("hq_cancel");
                                            continue;
                                        }
                                        ImageLoaderHelper.displayImageTo(music.getImg480Url(), listener, ImageLoaderHelper.blurOptions, loadListener);
                                    }
                                    prepareConvertedImage(music.getImg480Url(), dbItem);
                                }
                            }
                        } else {
                            List list;
                            synchronized (pendingRequests) {
                                list = (List) pendingRequests.remove(key);
                            }
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    StatsReporter.reportPlayerEvent("hq_fail");
                                    StatsReporter.reportHqFail("DB null", key, "");
                                }
                            }
                        }
                    }
                }
                // The database-changed broadcast depends only on result.success, even when no
                // target was waiting.
                if (result.success) {
                    LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(new Intent("ACTION_DB_DATA_CHANGED"));
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Queues a bare URL load as code 1.
     */
    public final synchronized void fetchImage(String imageUrl) {
        handler.sendMessage(Message.obtain(handler, 1, imageUrl));
    }

    public final synchronized void requestLoad(MusicItem item, ImageAware listener) {
        // Drops any code 3 request still queued, so rapid calls keep only the newest one. Requests
        // already turned into code 4 still run.
        handler.removeMessages(3);
        ImageRequest request = new ImageRequest(this, item, null, listener);
        handler.sendMessage(Message.obtain(handler, 3, request));
    }

    public final synchronized void display(MusicItem item, ImageView target) {
        // Applies the same replacement rule as requestLoad, for code 2. The ImageView is wrapped
        // as the ImageAware target.
        handler.removeMessages(2);
        ImageRequest request = new ImageRequest(this, item, target, new ImageViewAware(target));
        handler.sendMessage(Message.obtain(handler, 2, request));
    }

    // Images smaller than 400x400 are not treated as high quality; update times are stored in days.
    final void processRequest(final MusicItem item, final ImageAware listener) {
        // Every call reports hq_new before any check, so each outcome below adds a later hq_fail,
        // an hq_cancel or a display.
        StatsReporter.reportPlayerEvent("hq_new");
        if (item == null || listener == null) {
            StatsReporter.reportPlayerEvent("hq_fail");
            StatsReporter.reportHqFail("Null argument", "", "");
            return;
        }
        // The method works on the database copy found by file path, not on the passed item, so
        // fields set only on the caller's item are not used.
        final MusicItem dbItem = MusicDao.findSongByPath(item.getFilepath());
        if (dbItem == null || dbItem.getAlbumItem() == null) {
            StatsReporter.reportPlayerEvent("hq_fail");
            StatsReporter.reportHqFail("DB null", dbItem == null ? "item null" : "album null", "");
            return;
        }
        AlbumItem dbAlbum = dbItem.getAlbumItem();
        // A null size counts as too small. Example: album art of 600x300 fails because its height
        // of 300 is below 400, while 500x500 goes straight to the local display at the end.
        int[] size = ImageUtil.getImageSize(dbItem.getAlbumArt());
        if (size == null || size[0] < 400 || size[1] < 400) {
            // Export is tried only when a cover path exists, no exported copy is recorded and the
            // art is not already in the album art directory.
            if (StringUtils.isNotEmpty(dbAlbum.coverPath) && StringUtils.isEmpty(dbAlbum.coverId3) && !dbItem.getAlbumArt().startsWith(StoragePaths.peekInstance().getAlbumArtDir())) {
                // Export runs on scheduler queue 1, then the request is retried on queue 2. The
                // retry sees coverId3 set to the exported path, so it does not export again and
                // instead checks that file's size.
                TaskScheduler.post(1, new Runnable() {
                    @Override
                    public final void run() {
                        // Exported to the album art directory under a name built from this item.
                        String cover = StoragePaths.peekInstance().getAlbumArtDir() + DownloadManager.buildImageFileName(dbItem, "_id3");
                        UpdateAlbumartTask.exportAlbumartTo(dbItem, cover);
                        AlbumItem dbAlbum = dbItem.getAlbumItem();
                        dbItem.setAlbumArt(cover);
                        dbAlbum.coverId3 = cover;
                        MusicDao.updateAlbum(dbAlbum);
                        TaskScheduler.post(2, new Runnable() {
                            @Override
                            public final void run() {
                                StatsReporter.reportPlayerEvent("hq_cancel");
                                ImageLoader.this.processRequest(dbItem, listener);
                            }
                        });
                    }
                });
                return;
            }
            dbAlbum = dbItem.getAlbumItem();
            // The next source is the exported copy in coverId3; if it is large enough, it is shown
            // from disk below.
            size = ImageUtil.getImageSize(dbItem.getAlbumItem().coverId3);
            if (size == null || size[0] < 400 || size[1] < 400) {
                // The target is removed from any list it waits in and its running display is
                // cancelled, so a new request replaces the old one. The break leaves only the
                // inner loop, so the scan goes on and the last matching path wins. A list holding
                // only this entry is removed entirely.
                synchronized (pendingRequests) {
                    String url = null;
                    ImageAware con = null;
                    for (String urlItem : (Set<String>) pendingRequests.keySet()) {
                        for (ImageAware conItem : (List<ImageAware>) pendingRequests.get(urlItem)) {
                            if (listener.equals(conItem)) {
                                url = urlItem;
                                con = conItem;
                                break;
                            }
                        }
                    }
                    if (StringUtils.isNotEmpty(url)) {
                        List poll = (List) pendingRequests.get(url);
                        if (poll.size() > 1) {
                            poll.remove(con);
                        } else {
                            pendingRequests.remove(url);
                        }
                        StatsReporter.reportPlayerEvent("hq_cancel");
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(listener);
                    }
                }
                // A stored high-resolution URL is shown directly. Only when it is empty is a song
                // info fetch started.
                String url2 = dbItem.getAlbumItem().coverHqUrl;
                if (StringUtils.isEmpty(url2)) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        StatsReporter.reportPlayerEvent("hq_req");
                        // Targets for the same song share one list, and each call starts its own
                        // fetch. The result comes back through onLoadEvent as code 5.
                        String key = dbItem.getFilepath();
                        synchronized (pendingRequests) {
                            List poll2 = (List) pendingRequests.get(key);
                            if (poll2 != null) {
                                poll2.add(listener);
                            } else {
                                poll2 = new ArrayList();
                                poll2.add(listener);
                                pendingRequests.put(key, poll2);
                            }
                        }
                        SongInfoFetcher.newMusicInfoRequest(dbItem).start();
                        // Example: 172800000 ms integer-divided by 86400000 gives 2, with any
                        // fractional day dropped.
                        dbAlbum.updateTime = System.currentTimeMillis() / 86400000;
                        MusicDao.updateAlbum(dbAlbum);
                        return;
                    }
                    StatsReporter.reportPlayerEvent("hq_fail");
                    StatsReporter.reportHqFail("Net error", "request", "");
                    return;
                }
                // Registers the conversion before the display starts, so that loadListener finds
                // the URL in resolvedItems when the load completes.
                prepareConvertedImage(url2, dbItem);
                ImageLoaderHelper.displayImageTo(url2, listener, ImageLoaderHelper.blurOptions, loadListener);
                return;
            }
            // The exported path is wrapped as a file URI for the image library.
            String url3 = ImageDownloader.Scheme.FILE.wrap(dbItem.getAlbumItem().coverId3);
            prepareConvertedImage(url3, dbItem);
            ImageLoaderHelper.displayImageTo(url3, listener, ImageLoaderHelper.transitionOptions, loadListener);
            // coverHqPath records whatever coverPath holds at this point, which
            // prepareConvertedImage may just have changed.
            dbAlbum.coverHqPath = dbAlbum.coverPath;
            dbAlbum.updateTime = System.currentTimeMillis() / 86400000;
            MusicDao.updateAlbum(dbAlbum);
            return;
        }
        // Reached only when the current album art is at least 400 in both dimensions; no
        // conversion is registered in this case.
        ImageLoaderHelper.displayImageTo(ImageDownloader.Scheme.FILE.wrap(dbItem.getAlbumArt()), listener, ImageLoaderHelper.transitionOptions, loadListener);
        dbAlbum.coverHqPath = dbAlbum.coverPath;
        dbAlbum.updateTime = System.currentTimeMillis() / 86400000;
        MusicDao.updateAlbum(dbAlbum);
    }

    /**
     * Decides whether the cover must be regenerated from imageUrl. Example: a cover file that
     * exists and is not an _hq_convert file, with album art of 200x200, needs conversion; a
     * missing or empty cover path always needs it.
     */
    private void prepareConvertedImage(String imageUrl, MusicItem item) {
        boolean needConvert = false;
        if (!(item == null || StringUtils.isEmpty(item.getFilepath()))) {
            // An item with no album id is treated as incomplete and reloaded by path; if that
            // lookup fails, the method ends.
            if (item.getAlbumItem() == null || StringUtils.isEmpty(item.getAlbumItem().albumId)) {
                item = MusicDao.findSongByPath(item.getFilepath());
            }
            if (item != null && item.getAlbumItem() != null) {
                AlbumItem albumItem = item.getAlbumItem();
                String path = albumItem.coverPath;
                if (StringUtils.isEmpty(path) || !FileUtils.fileExists(path)) {
                    needConvert = true;
                } else if (!path.endsWith("_hq_convert.png")) {
                    int[] size = ImageUtil.getImageSize(item.getAlbumArt());
                    if (size == null || size[0] < 400 || size[1] < 400) {
                        needConvert = true;
                    }
                }
                // Points coverPath and the album art at the new _hq_convert file and saves the
                // album now. The file itself is written later, by loadListener, when imageUrl
                // finishes loading.
                if (needConvert) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(StoragePaths.peekInstance().getAlbumArtDir()).append(DownloadManager.buildImageFileName(item, "_hq_convert"));
                    path = stringBuilder.toString();
                    albumItem.coverPath = path;
                    item.setAlbumArt(path);
                    resolvedItems.put(imageUrl, item);
                    MusicDao.updateAlbum(albumItem);
                }
            }
        }
    }

    /**
     * Hands song info results to the handler thread as code 5, so they are processed in order with
     * the other requests.
     */
    @Subscribe
    public void onLoadEvent(SongInfoFetchedEvent event) {
        handler.sendMessage(Message.obtain(handler, 5, event));
    }
}
