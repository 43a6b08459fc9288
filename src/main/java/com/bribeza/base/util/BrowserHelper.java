/*
 * Hands a url to the system as a view request through the app-wide context.
 */
package com.bribeza.base.util;

import android.content.Intent;
import android.net.Uri;

public final class BrowserHelper {
    /**
     * Opens the url in the browser the user chose, in a new task. An empty url or a device with
     * no browser does nothing.
     */
    public static void openUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is required when an activity is started from a non-activity context like
            // this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.appContext.startActivity(intent);
        } catch (Throwable e) {
            ExceptionUtils.logException(e);
        }
    }
}
