package com.bribeza.music.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.b.a.a.a.a_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.b.a.b.f_2;
import com.bribeza.base.codec.CodecUtils;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.BlurUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.framework.resource.ResourceReader;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.gp.R;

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
    private static final com.b.a.b.c.a fadeDisplayer =
            new FadeBitmapDisplayer();
    private static final TransitionBitmapDisplayer transitionDisplayer = new TransitionBitmapDisplayer();

    public static final d_2 cachedOptions;

    public static final d_2 cachedFadeOptions;

    public static final d_2 diskOnlyOptions;

    public static final d_2 diskCacheOptions;

    public static final d_2 placeholderOptions;

    public static final d_2 bigPlaceholderOptions;

    public static final d_2 noFadeOptions;

    public static final d_2 transitionOptions;

    public static final d_2 blurOptions;

    private static final d_2 scaleOptions;

    public static final d_2 plainOptions;

    public static d_2 avatarOptions;

    public static d_2 classImageOptions;

    static {
        // Each preset below starts from a fresh builder. All except scaleOptions decode at
        // RGB_565, which uses two bytes per pixel with no alpha, half of ARGB_8888.
        e_2 builder = new e_2();
        builder.i = true;
        builder.h = true;
        builder = builder.a(Bitmap.Config.RGB_565);
        builder.b = 660685849;
        builder.c = 660685849;
        builder.a = 660685849;
        cachedOptions = builder.a(fadeDisplayer).a();

        builder = new e_2();
        builder.i = true;
        builder.h = true;
        builder = builder.a(Bitmap.Config.RGB_565);
        builder.b = 579346577;
        builder.c = 579346577;
        builder.a = 579346577;
        // Uses the same three resource values as diskOnlyOptions. The two differ only in i and the
        // fade displayer.
        cachedFadeOptions = builder.a(fadeDisplayer).a();

        builder = new e_2();
        builder.i = false;
        builder.h = true;
        builder = builder.a(Bitmap.Config.RGB_565);
        builder.b = 579346577;
        builder.c = 579346577;
        builder.a = 579346577;
        diskOnlyOptions = builder.a();

        builder = new e_2();
        builder.i = false;
        builder.h = true;
        builder = builder.a(Bitmap.Config.RGB_565);
        builder.b = 656117668;
        builder.c = 656117668;
        builder.a = 656117668;
        diskCacheOptions = builder.a();

        builder = new e_2();
        builder.i = false;
        builder.h = true;
        builder = builder.a(Bitmap.Config.RGB_565);
        builder.b = R.drawable.mini_default_album;
        builder.c = R.drawable.mini_default_album;
        placeholderOptions = builder.a();

        builder = new e_2();
        builder.i = false;
        builder.h = true;
        builder = builder.a(Bitmap.Config.RGB_565);
        builder.c = R.drawable.big_album_default;
        bigPlaceholderOptions = builder.a();

        builder = new e_2();
        builder.i = false;
        builder.h = true;
        noFadeOptions = builder.a(Bitmap.Config.RGB_565).a();

        builder = new e_2();
        builder.i = false;
        builder.h = true;
        transitionOptions = builder.a(Bitmap.Config.RGB_565).a(transitionDisplayer).a();

        builder = new e_2();
        builder.i = true;
        builder.h = true;
        blurOptions = builder.a(Bitmap.Config.RGB_565).a(transitionDisplayer).a();

        // This is the only preset that sets h false, sets j to NONE and keeps the builder's
        // default bitmap config. loadImage depends on it.
        builder = new e_2();
        builder.h = false;
        builder.i = true;
        builder.j = com.b.a.b.a.e.NONE;
        scaleOptions = builder.a();

        builder = new e_2();
        builder.i = false;
        builder.h = true;
        plainOptions = builder.a(Bitmap.Config.RGB_565).a();

        builder = new e_2();
        builder.i = false;
        builder.h = true;
        builder = builder.a(Bitmap.Config.RGB_565);
        // With avatarOptions, every loaded bitmap is replaced by the result of BlurUtils.blur
        // before the transition displayer shows it.
        builder.p = new com.b.a.b.g.a() {
            @Override
            public final Bitmap a(Bitmap bitmap) {
                long start = System.currentTimeMillis();
                new BlurUtils();
                Bitmap blurred = BlurUtils.blur(bitmap);
                long end = System.currentTimeMillis();
                String cost = "blur cost " + (end - start) + " ms";
                return blurred;
            }
        };
        avatarOptions = builder.a(transitionDisplayer).a();

        builder = new e_2();
        builder.i = false;
        builder.h = true;
        builder = builder.a(Bitmap.Config.RGB_565);
        builder.b = R.drawable.classimage;
        builder.c = R.drawable.classimage;
        builder.a = R.drawable.classimage;
        classImageOptions = builder.a();
    }

    /**
     * Must stay below the first static block. Static initialisers run in text order, so
     * cachedFadeOptions is already built at this point.
     */
    private static d_2 defaultOptions = cachedFadeOptions;

    private static a_2 diskCache = new a_2() {

        // An empty url, or a url whose file is not yet on disk, yields null.
        @Override
        public final File a(String url) {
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
        public final boolean a(String url, InputStream stream, com.b.a.c.c listener) throws IOException {
            // The file is re-encoded from the decoded bitmap, not copied byte for byte from the
            // stream.
            return a(url, BitmapFactory.decodeStream(stream));
        }

        @Override
        public final boolean a(String url, Bitmap bitmap) throws IOException {
            return FileUtils.saveBitmap(bitmap, getImagePath(url));
        }

        // This trims the cache rather than emptying it. It runs later on TaskScheduler queue 1 and
        // keeps album cover files plus the 200 newest others.
        @Override
        public final void a() {
            TaskScheduler.post(1, new Runnable() {
                @Override
                public void run() {
                    String dirPath = StoragePaths.peekInstance().getImageLoaderDir();
                    File dir = new File(dirPath);
                    if (dir.isDirectory()) {
                        File[] files = dir.listFiles(new FileFilter() {
                            // Cover paths are read once, when the filter is built. They match only
                            // by exact File.getPath() string.
                            List excluded = MusicDao.getAlbumCoverPaths();

                            @Override
                            public final boolean accept(File file) {
                                return !this.excluded.contains(file.getPath());
                            }
                        });
                        // keep only the 200 most recently modified images
                        if (files != null && files.length > 200) {
                            List list = new ArrayList<File>(Arrays.asList(files));
                            // Sorts oldest first. It returns the sign of the long difference
                            // rather than casting it to int, which could overflow for timestamps
                            // far apart.
                            Collections.sort(list, new Comparator() {
                                @Override
                                public int compare(Object first, Object second) {
                                    File firstFile = (File) first;
                                    File secondFile = (File) second;
                                    long diff = firstFile.lastModified() - secondFile.lastModified();
                                    return diff > 0L ? 1 : diff < 0L ? -1 : 0;
                                }
                            });
                            // Example: with 250 candidates, indexes 0 to 49 are deleted, the 50
                            // oldest. Failed deletes are ignored.
                            for (int i = 0; i < list.size() - 200; i++) {
                                ((File) list.get(i)).delete();
                            }
                        }
                    }
                }
            });
        }
    };

    static {
        // Must come after diskCache and defaultOptions are assigned, since static initialisers run
        // top to bottom.
        f_2.a().a(new com.b.a.b.i(AppContext.context).a(com.b.a.b.a.h.LIFO).a(diskCache).a().b().a(defaultOptions).c());
        f_2.a().a(false);
    }

    public static void loadImage(String imageUrl, final com.b.a.b.f.a listener) {
        // UrlImageAware has no view, so the bitmap reaches only the listener.
        loadImageWithOptions(imageUrl, listener, scaleOptions);
    }

    public static void loadImageWithOptions(String imageUrl, final com.b.a.b.f.a listener, d_2 options) {
        f_2.a().a(imageUrl, new UrlImageAware(imageUrl), options, listener);
    }

    /**
     * The same url always maps to the same file: the md5 hex of the url's default-charset bytes,
     * 32 hex characters, plus .png in the image loader dir. Returns null for an empty url.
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
        f_2.a().a(paused);
    }

    public static void displayImage(String url, ImageView to) {
        displayImageWithOptions(url, to, null);
    }

    public static void displayImageWithOptions(String url, ImageView to, d_2 options) {
        displayImageTo(url, new com.b.a.b.e.b(to), options, null);
    }

    public static void displayImageTo(final String url, final com.b.a.b.e.a imageAware,
                                      final d_2 options,
                                      final com.b.a.b.f.a listener) {
        // Off the UI thread the call is reposted to TaskScheduler queue 2. On the UI thread,
        // resolution and display run at once.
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

    static void resolveAndDisplay(String url, com.b.a.b.e.a imageAware, d_2 options,
                                  com.b.a.b.f.a listener) {
        // A bundled asset named md5(url).jpg in assetImageDir takes precedence over the url.
        // Without one, or for an empty url, the url is loaded unchanged.
        String loadUrl;
        if (!StringUtils.isEmpty(url)) {
            loadUrl = CodecUtils.md5Hex(url.getBytes());
            loadUrl = StringUtils.concat(new String[] {StoragePaths.assetImageDir, loadUrl, ".jpg"});
            ResourceReader reader = new ResourceReader(loadUrl);
            if (!reader.exists2()) {
                loadUrl = null;
            }
        } else {
            loadUrl = null;
        }
        if (loadUrl != null) {
            loadUrl = com.b.a.b.d.c.ASSETS.b(loadUrl);
        } else {
            loadUrl = url;
        }
        f_2.a().a(loadUrl, imageAware, options, listener);
    }

    public static Bitmap loadImageSync(String imageUrl, com.b.a.b.a.f targetSize, d_2 options) {
        return f_2.a().a(imageUrl, targetSize, options);
    }

    /**
     * This does not remove everything. See the trim in diskCache.a().
     */
    public static void clearDiskCache() {
        diskCache.a();
    }
}
