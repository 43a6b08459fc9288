/*
 * Drives the first-run guide. Progress events fade the splash and mark the guide as up, and on
 * finish route either to a notification captured earlier or to the MineController screen, then
 * post BootFinishedEvent. guideShowing holds the live state, and start() copies it into the static
 * showing flag that isShowing reports. Back presses step through the guide pages and reach the
 * base handler only on the last page. Guide button events may queue a sample download and always
 * end in an ErrorEvent, which is answered here by going back.
 */
package com.bribeza.music.controller;

import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.InstallTracker;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.ToastUtil;
import com.bribeza.framework.ScreenManager;
import com.bribeza.music.MainController;
import com.bribeza.music.network.event.DefaultEvent;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.NotificationEvent;
import com.bribeza.music.network.event.ProgressEvent;
import com.bribeza.music.network.event.BootFinishedEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.MusicModel;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.view.guide.GuideFragment;
import com.bribeza.remoteconfig.RemoteConfigLoader;

/**
 * Controller of the guide pages
 */
public class GuideController extends BasePresenter {
    private static final String tag = GuideController.class.getSimpleName();
    /**
     * Last NotificationEvent seen. It picks the tab when the guide finishes, and is not cleared
     * after use.
     */
    private NotificationEvent pendingGuide = null;
    /**
     * True between progress codes 1 and 2. handlesBack pages the guide only while it is set.
     */
    private boolean guideShowing;
    /**
     * Whether the guide was up when the splash finished fading (start()); read once the activity
     * is visible.
     */
    private static boolean showing;

    // used by the lazy holder
    GuideController(byte unused) {
        // Delegates to the private constructor. GuideControllerHolder calls this package-visible
        // overload.
        this();
    }

    private GuideController() {}

    public static GuideController getInstance() {
        // The JVM initialises GuideControllerHolder once, on first access, so every call returns
        // the same controller.
        return GuideControllerHolder.INSTANCE;
    }

    @Override
    protected final void attach(ScreenManager manager) {
        super.attach(manager);
    }

    @Override
    protected final void detach(ScreenManager manager) {
        super.detach(manager);
        // Reports the span between the inherited startNanos and stopNanos under the "guide" key
        // after super.detach has run.
        StatsReporter.reportUsageTimeFor("guide", stopNanos - startNanos);
    }

    /**
     * Returns false whenever the remote-config home check passes. Otherwise the result is whether
     * InstallTracker sees a new install.
     */
    public static boolean isGuideDisabled() {
        if (RemoteConfigLoader.isGoogleHomeUrl()) {
            return false;
        }
        return InstallTracker.isNewInstall(com.uc.crashsdk.AppContextHolder.appContext);
    }

    /**
     * Called when the splash has faded out.
     */
    public static void start() {
        // Takes a snapshot, so later changes to guideShowing do not reach showing until start()
        // runs again.
        showing = getInstance().guideShowing;
    }

    public static boolean isShowing() {
        return showing;
    }

    @Subscribe
    public void onPendingSet(NotificationEvent event) {
        pendingGuide = event;
    }

    @Subscribe
    public void onProgressEvent(ProgressEvent event) {
        // 1 fades the splash out and marks the guide as showing. 2 drops the fragment reference,
        // routes to the pending notification or the default page, then asks for a reload.
        switch (event.what) {
            case 1: // guide started
                ((MainController) manager).getViewHolder().playSplashAnimation();
                guideShowing = true;
                break;
            case 2: // guide finished
                // The fragment reference is cleared first, so handlesBack no longer pages a guide
                // that has closed.
                getViewHolder().guideFragment = null;
                if (pendingGuide != null) {
                    ((MainController) manager).onSwitchTab(pendingGuide);
                } else {
                    replaceScreen(MineController.getInstance());
                }
                guideShowing = false;
                EventBusHelper.postEvent(new BootFinishedEvent());
                break;
        }
    }

    @Subscribe
    public void onDefaultEvent(DefaultEvent event) {
        // Action 0 queues a fixed sample download and toasts its title, and action 1 only reports
        // the skip. Every action, including unknown ones, ends by posting ErrorEvent, whose
        // handler here goes back.
        switch (event.what) {
            case 0:
                StatsReporter.reportGuideClick("download");
                MusicItem downloadingItem = MusicModel.createItem("Warna Gabbar Aa Jayega",
                        "http://cdn.example/s/uae/g/0z/recommend/Warna Gabbar Aa Jayega.mp3");
                downloadingItem.setArtist("Manj Musik, Raftaar");
                downloadingItem.setAlbumName("Gabbar Is Back");
                downloadingItem.setAlbumArt("http://cdn.example/s/uae/g/0z/albumart/Gabbar%20Is%20Back.png");
                // The item is queued with the download manager before the toast, which fills the
                // title into the guide_start_download_toast string with String.format.
                getModel().getDownloadManager().addDownload(downloadingItem);
                ToastUtil.showToast(String.format(
                        com.uc.crashsdk.AppContextHolder.appContext.getResources().getString(
                                R.string.guide_start_download_toast), "Warna Gabbar Aa Jayega"), Toast.LENGTH_LONG);
                break;
            case 1:
                StatsReporter.reportGuideClick("skip");
                break;
            default:
                break;
        }
        EventBusHelper.postEvent(new ErrorEvent());
    }

    /**
     * Answers the ErrorEvent that onDefaultEvent always posts, by going back through
     * MainController's view holder.
     */
    @Subscribe
    public void onErrorEvent(ErrorEvent event) {
        ((MainController) manager).getViewHolder().goBack();
    }

    /**
     * Back moves the guide one page forward until the last page, where the base handler decides.
     * For example, with 3 pages, index 1 moves to 2 and returns true, while index 2 calls
     * super.handlesBack. With no fragment, or with the guide not showing, back is reported as
     * handled and nothing happens.
     */
    @Override
    public final boolean handlesBack() {
        GuideFragment guideFragment = getViewHolder().guideFragment;
        boolean handled = true;
        if (guideFragment != null && guideShowing) {
            int currentItem = guideFragment.getCurrentItem();
            if (currentItem < guideFragment.getPageCount() - 1) {
                StatsReporter.reportGuideClick("back_next");
                guideFragment.setCurrentItem(currentItem + 1);
            } else {
                StatsReporter.reportGuideClick("back_quit");
                handled = super.handlesBack();
            }
        }
        return handled;
    }

    /**
     * Relayed to MainController. manager must be one, or the cast throws ClassCastException.
     */
    @Subscribe
    public void onListItemRequest(ListItemRequest request) {
        ((MainController) manager).onSongChanged(request);
    }
}
