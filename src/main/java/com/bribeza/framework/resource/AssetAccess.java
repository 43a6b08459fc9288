package com.bribeza.framework.resource;

import android.content.res.AssetManager;

import com.bribeza.base.util.AppContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's assets for ResourceReader. ResourceUtils.init sets them; ensureAssets takes them from
 * the application context when init has not run yet.
 */
final class AssetAccess {
    static AssetManager assets;

    private AssetAccess() {
    }

    static void ensureAssets() {
        if (assets == null && AppContext.context != null) {
            assets = AppContext.context.getAssets();
        }
    }

    /**
     * Returns null when there are no assets or no asset of that name.
     */
    static InputStream openAsset(String path) {
        if (assets == null || path == null) {
            return null;
        }
        try {
            return assets.open(path);
        } catch (IOException e) {
            return null;
        }
    }

    static boolean existsAsset(String path) {
        InputStream is = openAsset(path);
        if (is == null) {
            return false;
        }
        try {
            is.close();
        } catch (IOException e) {
        }
        return true;
    }
}
