/*
 * Configures Universal Image Loader once for the app and wraps its calls. The first static block
 * builds the shared DisplayImageOptions presets, defaultOptions and the custom diskCache follow,
 * and the second static block hands both to ImageLoader.init, so the textual order of these
 * initializers matters. diskCache stores each image as a .png file named by the MD5 hex of its
 * url, the path getImagePath computes. Display calls go through resolveAndDisplay, which prefers a
 * bundled asset with the same hashed name, while loadImage fetches a bitmap for a listener without
 * any view.
 */
package com.bribeza.music.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bribeza.base.codec.CodecUtils;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.BlurUtil;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.framework.resource.ResourceReader;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.gp.R;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unified image loader
 */
public class ImageLoaderHelper {

    static final String TAG = ImageLoaderHelper.class.getSimpleName();
    // effects
    private static final BitmapDisplayer fadeDisplayer =
            new FadeBitmapDisplayer();
    /**
     * One instance of each displayer is shared by every preset that names it, so a change to one
     * instance reaches all of those presets.
     */
    private static final TransitionBitmapDisplayer transitionDisplayer = new TransitionBitmapDisplayer();

    /**
     * Cached in memory and on disk, fades in network loads, and uses one theme drawable for empty
     * url, failure and loading.
     */
    public static final DisplayImageOptions cachedOptions;

    /**
     * Same caching and fade as cachedOptions with a different theme placeholder; it also becomes
     * the loader-wide default below.
     */
    public static final DisplayImageOptions cachedFadeOptions;

    /**
     * Kept in memory only and never written to disk; no displayer is set, so the builder's default
     * displayer shows the bitmap without animation.
     */
    public static final DisplayImageOptions diskOnlyOptions;

    /**
     * Same caching as diskOnlyOptions, with another theme placeholder.
     */
    public static final DisplayImageOptions diskCacheOptions;

    /**
     * mini_default_album covers an empty url or a failure, but nothing is shown while loading.
     */
    public static final DisplayImageOptions placeholderOptions;

    /**
     * Only a failure image is set; an empty url and the loading phase show no placeholder.
     */
    public static final DisplayImageOptions bigPlaceholderOptions;

    public static final DisplayImageOptions noFadeOptions;

    /**
     * Memory only, crossfading from the view's current image.
     */
    public static final DisplayImageOptions transitionOptions;

    /**
     * Crossfades like transitionOptions but also writes to disk; no post-processor is set.
     */
    public static final DisplayImageOptions blurOptions;

    /**
     * Decodes at full size with the builder's default bitmap config, skips the memory cache and
     * uses the disk cache; loadImage always uses it.
     */
    private static final DisplayImageOptions scaleOptions;

    /**
     * Built the same way as noFadeOptions.
     */
    public static final DisplayImageOptions plainOptions;

    /**
     * Not final, so other code can replace the preset; the blur processor is attached in the
     * static block.
     */
    public static DisplayImageOptions avatarOptions;

    public static DisplayImageOptions classImageOptions;

    static {
        // Each preset below starts from a fresh builder. All except scaleOptions decode at
        // RGB_565, which uses two bytes per pixel with no alpha, half of ARGB_8888.
        // The placeholder numbers are theme drawable ids, not Android resource ids.
        com.tool.android.AppContext.checkInitialized();
        // Placeholders are read from the theme that is current at class initialization, and the
        // Drawable objects are stored in the options, so later theme changes do not reach them.
        com.tool.theme.Theme theme = com.tool.theme.ThemeManager.getInstance().getCurrentTheme();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageForEmptyUri(theme.getDrawable(660685849, -1, -1));
        builder.showImageOnFail(theme.getDrawable(660685849, -1, -1));
        builder.showImageOnLoading(theme.getDrawable(660685849, -1, -1));
        cachedOptions = builder.displayer(fadeDisplayer).build();

        // A new Builder is needed here because reusing the previous one would carry its
        // placeholders and displayer into this preset.
        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageForEmptyUri(theme.getDrawable(579346577, -1, -1));
        builder.showImageOnFail(theme.getDrawable(579346577, -1, -1));
        builder.showImageOnLoading(theme.getDrawable(579346577, -1, -1));
        cachedFadeOptions = builder.displayer(fadeDisplayer).build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.cacheInMemory(true);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageForEmptyUri(theme.getDrawable(579346577, -1, -1));
        builder.showImageOnFail(theme.getDrawable(579346577, -1, -1));
        builder.showImageOnLoading(theme.getDrawable(579346577, -1, -1));
        diskOnlyOptions = builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.cacheInMemory(true);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageForEmptyUri(theme.getDrawable(656117668, -1, -1));
        builder.showImageOnFail(theme.getDrawable(656117668, -1, -1));
        builder.showImageOnLoading(theme.getDrawable(656117668, -1, -1));
        diskCacheOptions = builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.cacheInMemory(true);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageForEmptyUri(R.drawable.mini_default_album);
        builder.showImageOnFail(R.drawable.mini_default_album);
        placeholderOptions = builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.cacheInMemory(true);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageOnFail(R.drawable.big_album_default);
        bigPlaceholderOptions = builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.cacheInMemory(true);
        noFadeOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.cacheInMemory(true);
        transitionOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).displayer(transitionDisplayer).build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        blurOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).displayer(transitionDisplayer).build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        // NONE decodes the image at its full size instead of scaling it to a target view.
        builder.imageScaleType(ImageScaleType.NONE);
        scaleOptions = builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.cacheInMemory(true);
        plainOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.cacheInMemory(true);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        // With avatarOptions, every loaded bitmap is replaced by the result of BlurUtil.blur
        // before the transition displayer shows it.
        builder.postProcessor(new BitmapProcessor() {
            @Override
            public final Bitmap process(Bitmap bitmap) {
                long start = System.currentTimeMillis();
                new BlurUtil();
                Bitmap blurred = BlurUtil.blur(bitmap);
                long end = System.currentTimeMillis();
                String cost = "blur cost " + (end - start) + " ms";
                return blurred;
            }
        });
        avatarOptions = builder.displayer(transitionDisplayer).build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.cacheInMemory(true);
        builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageForEmptyUri(R.drawable.classimage);
        builder.showImageOnFail(R.drawable.classimage);
        builder.showImageOnLoading(R.drawable.classimage);
        classImageOptions = builder.build();
    }

    /**
     * This must stay below the first static block. Static fields initialize in textual order, so
     * if it were placed above, it would copy null.
     */
    private static DisplayImageOptions defaultOptions = cachedFadeOptions;

    /**
     * Replaces UIL's own disk cache. Files live in StoragePaths' image loader directory, one per
     * url. Nothing limits the size on save; trimming happens only in clear().
     */
    private static DiskCache diskCache = new DiskCache() {

        @Override
        public final File get(String url) {
            // Returns a file only if it already exists, and null for an empty url, so UIL treats a
            // miss as uncached and loads the image again.
            File cachedFile = null;
            if (StringUtils.isNotEmpty(url)) {
                File file = new File(getImagePath(url));
                if (file.exists()) {
                    cachedFile = file;
                }
            }
            return cachedFile;
        }

        @Override
        public final boolean save(String url, InputStream stream, IoUtils.CopyListener listener) throws IOException {
            // The stream is decoded to a Bitmap and written through FileUtils.saveBitmap, so the
            // file is named .png whatever the source format, and the copy listener is never
            // called.
            return save(url, BitmapFactory.decodeStream(stream));
        }

        @Override
        public final boolean save(String url, Bitmap bitmap) throws IOException {
            return FileUtils.saveBitmap(bitmap, getImagePath(url));
        }

        @Override
        public final void clear() {
            // The trim runs later on TaskScheduler queue 1, so clear() returns before any file is
            // deleted.
            TaskScheduler.post(1, new Runnable() {
                @Override
                public void run() {
                    String dirPath = StoragePaths.peekInstance().getImageLoaderDir();
                    File dir = new File(dirPath);
                    if (dir.isDirectory()) {
                        File[] files = dir.listFiles(new FileFilter() {
                            // Cover paths are read once, when the filter is built. They match only
                            // by exact File.getPath() string; null when no album has one.
                            List excluded = MusicDao.getAlbumCoverPaths();

                            @Override
                            public final boolean accept(File file) {
                                return this.excluded == null || !this.excluded.contains(file.getPath());
                            }
                        });
                        // keep only the 200 most recently modified images
                        if (files != null && files.length > 200) {
                            List list = new ArrayList<File>(Arrays.asList(files));
                            Collections.sort(list, new Comparator() {
                                @Override
                                public int compare(Object first, Object second) {
                                    File firstFile = (File) first;
                                    File secondFile = (File) second;
                                    long diff = firstFile.lastModified() - secondFile.lastModified();
                                    // Returns the sign of the difference rather than casting it to
                                    // int, which could overflow for timestamps far apart; the sort
                                    // is oldest first.
                                    return diff > 0L ? 1 : diff < 0L ? -1 : 0;
                                }
                            });
                            // With 250 candidates, indexes 0 to 49 hold the 50 oldest files, and
                            // exactly those are deleted. Excluded cover files are never in the
                            // list, so they are neither counted nor deleted.
                            for (int i = 0; i < list.size() - 200; i++) {
                                ((File) list.get(i)).delete();
                            }
                        }
                    }
                }
            });
        }

        // UIL's DiskCache also asks for these; the directory is the one getImagePath writes into.
        @Override
        public final File getDirectory() {
            return new File(StoragePaths.peekInstance().getImageLoaderDir());
        }

        @Override
        public final boolean remove(String url) {
            // Returns false for an empty url, a file that doesn't exist, or a delete that fails.
            File file = get(url);
            return file != null && file.delete();
        }

        // The cache keeps no state beyond the directory path, so there is nothing to close.
        @Override
        public final void close() {
        }
    };

    static {
        // This runs after diskCache and defaultOptions are assigned. LIFO makes the most recently
        // requested image load first, and denyCacheImageMultipleSizesInMemory keeps one decoded
        // size per uri in memory.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(AppContext.context).tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(diskCache).denyCacheImageMultipleSizesInMemory().writeDebugLogs().defaultDisplayImageOptions(defaultOptions).build());
        // Network downloads start enabled; setPaused toggles this afterwards.
        ImageLoader.getInstance().denyNetworkDownloads(false);
    }

    public static void loadImage(String imageUrl, final ImageLoadingListener listener) {
        // No view is involved: UrlImageAware discards the bitmap, so the result reaches only the
        // listener, decoded at full size and cached on disk but not in memory.
        loadImageWithOptions(imageUrl, listener, scaleOptions);
    }

    public static void loadImageWithOptions(String imageUrl, final ImageLoadingListener listener, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(imageUrl, new UrlImageAware(imageUrl), options, listener);
    }

    /**
     * The directory and hash are concatenated with no separator added, so any separator has to
     * come from getImageLoaderDir. A non-empty url gives the directory plus 32 hex characters plus
     * .png, using the platform default charset for the bytes. An empty or null url gives null.
     */
    public static String getImagePath(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        String hash = CodecUtils.md5Hex(url.getBytes());
        return StringUtils.concat(new String[]{StoragePaths.peekInstance().getImageLoaderDir(), hash, ".png"});
    }

    private ImageLoaderHelper() {}

    public static void setPaused(boolean paused) {
        // true stops UIL from downloading network images, while images already in the memory or
        // disk cache still display; false allows downloads again.
        ImageLoader.getInstance().denyNetworkDownloads(paused);
    }

    public static void displayImage(String url, ImageView to) {
        // Null options make UIL fall back to the configured default, cachedFadeOptions.
        displayImageWithOptions(url, to, null);
    }

    public static void displayImageWithOptions(String url, ImageView to, DisplayImageOptions options) {
        displayImageTo(url, new ImageViewAware(to), options, null);
    }

    public static void displayImageTo(final String url, final ImageAware imageAware,
                                      final DisplayImageOptions options,
                                      final ImageLoadingListener listener) {
        // Off the UI thread the work is reposted with TaskScheduler.post(2, ...), the same route
        // SongAlbumTask uses to update its fragment. On the UI thread it runs at once.
        if (!TaskScheduler.isUiThread()) {
            TaskScheduler.post(2, new Runnable() {
                @Override
                public final void run() {
                    resolveAndDisplay(url, imageAware, options, listener);
                }
            });
        } else {
            resolveAndDisplay(url, imageAware, options, listener);
        }
    }

    static void resolveAndDisplay(String url, ImageAware imageAware, DisplayImageOptions options,
                                  ImageLoadingListener listener) {
        String loadUrl;
        // A bundled copy is checked first: the url's MD5 hex plus .jpg under
        // StoragePaths.assetImageDir. If ResourceReader finds it, that copy is loaded. Otherwise,
        // or for an empty url, the original url goes to UIL unchanged, so an empty one gets the
        // options' empty-uri image.
        if (!StringUtils.isEmpty(url)) {
            loadUrl = CodecUtils.md5Hex(url.getBytes());
            loadUrl = StringUtils.concat(new String[] {StoragePaths.assetImageDir, loadUrl, ".jpg"});
            ResourceReader reader = new ResourceReader(loadUrl);
            if (!reader.exists()) {
                loadUrl = null;
            }
        } else {
            loadUrl = null;
        }
        if (loadUrl != null) {
            // wrap adds UIL's assets scheme prefix, so the image is read from the APK assets
            // instead of being fetched.
            loadUrl = ImageDownloader.Scheme.ASSETS.wrap(loadUrl);
        } else {
            loadUrl = url;
        }
        ImageLoader.getInstance().displayImage(loadUrl, imageAware, options, listener);
    }

    public static Bitmap loadImageSync(String imageUrl, ImageSize targetSize, DisplayImageOptions options) {
        // Blocks the calling thread until the image is loaded and decoded, so it should not be
        // called on the UI thread.
        return ImageLoader.getInstance().loadImageSync(imageUrl, targetSize, options);
    }

    /**
     * This does not remove everything. See the trim in diskCache.clear().
     */
    public static void clearDiskCache() {
        // Returns at once; the actual work is scheduled inside diskCache.clear().
        diskCache.clear();
    }
}
