/*
 * Shows download progress and completion in the status bar, using one notification per task keyed
 * by the task's seq. showDownloadingNotification with createIfMissing true builds an ongoing
 * notification with a custom layout, caches it in notifications and posts it. Later calls,
 * including showDownloading, only fill a new RemoteViews from DownloadManager.buildDownloadingInfo
 * and post the cached notification again under the same id. cancelDownloading removes both the
 * posted entry and the cached one, and cancelAll does this for a list. showDownloaded posts a
 * separate, uncached notification for a finished task; on Android O and later the constructor must
 * run first so the "downloads" channel exists.
 */
package com.bribeza.music.model.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.tool.theme.ThemeManager;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.FileUtils;
import com.bribeza.download.DownloadTask;
import com.bribeza.music.MainActivity;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.DownloadManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadNotifier {

    private static final String TAG = DownloadNotifier.class.getSimpleName();
    private static final String CHANNEL = "downloads";
    private NotificationManager notificationManager;
    /**
     * Built notifications keyed by task seq, so a progress update only swaps the content view and
     * posts again. Entries leave only through cancelDownloading.
     */
    private SparseArray< Notification> notifications;

    public DownloadNotifier() {
        // Reads the application context from AppContext.context, so that field must be set before
        // the first instance is made.
        notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = new SparseArray<Notification>();
        // Notification channels exist only from API 26. IMPORTANCE_LOW lets frequent progress
        // updates post without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    AppContext.context.getString(R.string.download_title), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Fills the downloading layout from the map built by DownloadManager.buildDownloadingInfo.
     * Every key read here must be present, or a NullPointerException is thrown.
     * "downloading_completed" must be a Long and "downloading_btn" an Integer drawable id, or the
     * casts fail.
     */
    private static void updateDownloadingViews(Map downloadingInfo, RemoteViews views) {
        views.setTextViewText(R.id.downloading_notification_name, downloadingInfo.get("downloading_name").toString());
        views.setTextViewText(R.id.downloading_notification_speed, downloadingInfo.get("downloading_speed").toString());
        // The bar's maximum is fixed at 100, so the progress entry is taken as a percentage. Its
        // text is parsed with Integer.valueOf, and a non-numeric value throws
        // NumberFormatException.
        views.setProgressBar(R.id.downloading_notification_progress, 100, Integer.valueOf(downloadingInfo.get("downloading_progress").toString()), false);
        // Only the completed byte count is formatted here. The size entry is shown as the string
        // the map already holds.
        views.setTextViewText(R.id.downloading_notification_completed, FileUtils.formatFileSize(((Long) downloadingInfo.get("downloading_completed")).longValue()));
        views.setTextViewText(R.id.downloading_notification_size, downloadingInfo.get("downloading_size").toString());
        views.setImageViewResource(R.id.downloading_notification_btn, ((Integer) downloadingInfo.get("downloading_btn")).intValue());
    }

    /**
     * Refreshes only. For a task with no cached notification it does nothing, so the first post
     * must come from showDownloadingNotification with createIfMissing true.
     */
    public final void showDownloading(DownloadTask task) {
        showDownloadingNotification(task, false);
    }


    public final void showDownloadingNotification(DownloadTask task, boolean createIfMissing) {
        short taskSeq = task.getSeq();
        Notification notification =notifications.get(taskSeq);
        if(notification == null) {
            if(!createIfMissing) {
                return;
            }
            Context context = AppContext.context;
            NotificationManager mNotificationManager = notificationManager;
            taskSeq = task.getSeq();
            short taskSequence = task.getSeq();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL);
            // Not auto-cancelled, so a tap leaves the entry in place, and setOngoing marks it as a
            // running operation.
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setSmallIcon(R.drawable.ic_launcher);
            String downloadingNotificationText = context.getResources().getString(R.string.downloading_notification_ticker);
            Map downloadingInfo = DownloadManager.buildDownloadingInfo(task);
            downloadingNotificationText = String.format(downloadingNotificationText, new Object[]{downloadingInfo.get("downloading_name").toString()});
            builder.setTicker(downloadingNotificationText);
            Intent pIntent = new Intent(context, MainActivity.class);
            // download_fragment_index is 0 here and 1 in showDownloaded, so the two notifications
            // open MainActivity with different indexes.
            pIntent.putExtra("type", 1);
            pIntent.putExtra("download_fragment_index", 0);
            // Using the seq as request code gives each task its own PendingIntent; with a shared
            // code, FLAG_UPDATE_CURRENT would overwrite one shared intent's extras. Android 12 and
            // later need an explicit mutability flag.
            PendingIntent pi = PendingIntent.getActivity(context, taskSequence, pIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.downloading_notification_layout);
            // Broadcast for the row's button, carrying the seq as a short "seq" extra.
            // FLAG_CANCEL_CURRENT drops any earlier broadcast PendingIntent for the same seq.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    taskSequence,
                    new Intent("com.bribeza.music.download.pause").putExtra("seq", taskSequence),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.downloading_notification_btn, pendingIntent);
            updateDownloadingViews(downloadingInfo, views);
            builder.setContent(views);
            notification= builder.build();
            // Cached before posting, so the next call for this seq takes the update branch.
            notifications.append(taskSequence, notification);
            mNotificationManager.notify(taskSeq, notification);
        } else {
            Map downloadingInfo = DownloadManager.buildDownloadingInfo(task);
            // A fresh RemoteViews replaces the cached notification's content view. Posting under
            // the same id then updates the existing entry rather than adding another.
            RemoteViews views=new RemoteViews( AppContext.context.getPackageName(), R.layout.downloading_notification_layout);
            updateDownloadingViews(downloadingInfo, views);
            notification.contentView= views;
            notificationManager.notify(taskSeq, notification);
        }
    }

    /**
     * After this, showDownloading ignores the task until a create call posts it again.
     */
    public final synchronized void cancelDownloading(DownloadTask task) {
        short sequence=task.getSeq();
        notificationManager.cancel(sequence);
        notifications.remove(sequence);
    }

    /**
     * Auto-cancelled on tap, high priority and never cached. Its id is the seq taken from
     * DownloadManager.buildDownloadedInfo.
     */
    public final void showDownloaded(DownloadTask task) {

        Context context = AppContext.context;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Map downloadedInfo = DownloadManager.buildDownloadedInfo(task);
        String downloadedNotificationText = context.getResources().getString(R.string.downloaded_notification_ticker);
        downloadedNotificationText = String.format(downloadedNotificationText, new Object[]{downloadedInfo.get("downloaded_name")});
        // The map entry must be a Short. A missing entry throws NullPointerException on unboxing.
        short taskSeq = (Short) downloadedInfo.get("downloaded_task_seq");
        builder.setTicker(downloadedNotificationText);
        Intent pendingIntent = new Intent(context, MainActivity.class);
        pendingIntent.putExtra("type", 1);
        pendingIntent.putExtra("download_fragment_index", 1);
        PendingIntent pi = PendingIntent.getActivity(context, taskSeq, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pi);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.downloaded_notification_layout);
        views.setTextViewText(R.id.downloaded_notification_title, downloadedInfo.get("downloaded_name").toString());
        views.setTextViewText(R.id.downloaded_notification_artist, downloadedInfo.get("downloaded_speed").toString());
        // Button intent: ACTION_VIEW to MainActivity, whose data is saveDir parsed as a Uri with
        // the file name appended as one encoded path segment.
        PendingIntent result = PendingIntent.getActivity(
                context,
                taskSeq,
                new Intent(
                        Intent.ACTION_VIEW
                ).setClass(context, MainActivity.class).setType("audio/mpeg").setData(
                        Uri.withAppendedPath(Uri.parse(task.getSaveDir()), task.getFileName())
                ),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.downloaded_notification_btn, result);
        builder.setContent(views);

        notificationManager.notify( (int) taskSeq, builder.build());
    }

    public final void cancelAll(List pendingTasks) {
        // The loop body sits in the for header. Each element is cast to DownloadTask and cancelled
        // in list order, and a null list throws before any work is done.
        for(Iterator iterator = pendingTasks.iterator(); iterator.hasNext(); cancelDownloading((DownloadTask) iterator.next()));
    }
}
