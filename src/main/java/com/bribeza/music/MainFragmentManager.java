/*
 * Opens, closes and looks up the app's screens as support-library fragments inside the held
 * activity, and also runs the splash fade and several confirm dialogs. Most show methods follow
 * one pattern: ask the activity's FragmentManager for a fragment by its tag, make a new one if
 * none is found, and only if it is not yet added commit a transaction that adds it to R.id.whole
 * or R.id.main_container, usually with slide animations and a back-stack entry named by the same
 * tag. Several screens are also kept in weak references that the getters and hide methods read.
 * restore() refills those references from the FragmentManager by the same tags, so a tag must be
 * spelled identically in its show method and in restore. Back and panel actions go to the
 * activity, which these methods cast to MainActivity.
 */
package com.bribeza.music;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.bribeza.remoteconfig.RemoteConfigLoader;
import com.bribeza.analytics.SessionTracker;
import com.bribeza.base.FlagStore;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StatusBarHelper;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.ActivityHolder;
import com.bribeza.framework.widget.dialog.AlertDialogBuilder;
import com.bribeza.framework.widget.dialog.CancelableDialog;
import com.bribeza.framework.widget.dialog.DialogBuilder;
import com.bribeza.music.controller.BootScreen;
import com.bribeza.music.network.event.BaseItemEvent;
import com.bribeza.music.network.event.SearchEvent;
import com.bribeza.music.network.event.TitleEvent;
import com.bribeza.music.SearchType;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.playlist.PlaylistItem;
import com.bribeza.music.view.SearchFragment;
import com.bribeza.music.view.SecondWebViewFragment;
import com.bribeza.music.view.audio.SetDefaultFragment;
import com.bribeza.music.view.audio.SettingFragment;
import com.bribeza.music.view.audio.SoundEffectFragment;
import com.bribeza.music.view.download.DownloadMainFragment;
import com.bribeza.music.view.guide.GuideFragment;
import com.bribeza.music.view.homepage.HotMusicFragment;
import com.bribeza.music.view.homepage.MusicListFragment;
import com.bribeza.music.view.mine.AllSongsFragment;
import com.bribeza.music.view.mine.GenreFragment;
import com.bribeza.music.view.mine.LocalSearchFragment;
import com.bribeza.music.view.mine.LocalSectionFragment;
import com.bribeza.music.view.mine.ManageablePlaylistFragment;
import com.bribeza.music.view.mine.NewAddFragment;
import com.bribeza.music.view.mine.PlayHistoryFragment;
import com.bribeza.music.view.mine.PlaylistDetailFragment;
import com.bribeza.music.view.mine.SongManageFragment;
import com.bribeza.music.view.music.MusicMainFragment;
import com.bribeza.music.view.scan.ScanFragment;
import com.bribeza.music.view.theme.ThemeFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class MainFragmentManager extends ActivityHolder {

    /**
     * Set by the first playSplashAnimation call, so the splash fade is scheduled at most once for
     * this holder.
     */
    private boolean splashShown = false;
    /**
     * Held strongly, unlike the weak references below; created lazily by showMusicFragment and
     * replaced by restore only when a fragment tagged "music" exists.
     */
    public MusicMainFragment musicFragment;
    private HashMap fieldMap = new HashMap();
    /**
     * Reassigned from the FragmentManager's "guide" tag on every showGuideFragment call, so it can
     * become a fresh instance; restore does not touch it.
     */
    public GuideFragment guideFragment;
    /**
     * Weak, so this holder never keeps a removed fragment alive; each is set when its show method
     * runs, rebuilt by restore, and read through a getter that returns null when the reference is
     * unset or cleared.
     */
    private WeakReference downloadRef;
    /**
     * Set by showHotMusicDetail and by restore from the "hotmusic_detail" tag; it is public and
     * has no getter here, so callers read it directly and must null-check both the field and its
     * get().
     */
    public WeakReference webDetailRef;
    private WeakReference settingRef;
    private WeakReference themeRef;
    private WeakReference musicListRef;
    private WeakReference searchRef;
    private WeakReference localSearchRef;
    private WeakReference setDefaultRef;
    private WeakReference hotMusicRef;

    /**
     * ActivityHolder keeps the activity as the field activity; goBack, openMainPanel and
     * closeMainPanel cast it to MainActivity and throw ClassCastException for any other
     * FragmentActivity.
     */
    public MainFragmentManager(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Must run before the show methods and playSplashAnimation, because R.id.whole,
     * R.id.main_container and the splash views only exist once activity_main is the content view.
     */
    public final void initMainView() {
        activity.setContentView(R.layout.activity_main);
        Window window = activity.getWindow();
        // Drops the window's own background drawable, so only the layout is drawn behind the
        // content.
        window.setBackgroundDrawable(null);
        StatusBarHelper.getInstance();
        StatusBarHelper.setTranslucentStatusBar(activity);
        TextView versionTv = (TextView) activity.findViewById(R.id.splash_version);
        // The version label is a fixed string, the same one YoloDataDbHelper writes into its seed
        // row.
        versionTv.setText("v 2.0.0.0");

        // GONE rather than INVISIBLE, so the subtitle also stops taking layout space while the
        // remote config check is true.
        if (RemoteConfigLoader.isGoogleHomeUrl()) {
            activity.findViewById(R.id.splash_sub_title).setVisibility(View.GONE);
        }
    }

    /**
     * Goes through the activity's onBackPressed, so whatever MainActivity does on a back press
     * runs, as if the key were pressed.
     */
    public final void goBack() {
        ((MainActivity) this.activity).onBackPressed();
    }

    public final void openMainPanel() {
        ((MainActivity) this.activity).handleBackPress();
    }

    public final void closeMainPanel() {
        ((MainActivity) this.activity).popFragmentIfNeeded();
    }

    /**
     * Adds the main music screen without a back-stack entry, so back presses never remove it.
     * commitAllowingStateLoss lets the add run even after the activity saved its state, where
     * commit would throw, at the cost that the add may not be kept if the activity is restored.
     */
    public final void showMusicFragment() {
        SessionTracker.idleHook();
        if (this.musicFragment == null) {
            this.musicFragment = new MusicMainFragment();
        }
        // isAdded guards against adding the same instance twice, which the FragmentManager rejects
        // with IllegalStateException; a second call while the screen is shown adds nothing.
        if (!this.musicFragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.whole, this.musicFragment, "music");
            transaction.commitAllowingStateLoss();
        }
        SessionTracker.idleHook();
    }

    public final void showGuideFragment() {
        SessionTracker.idleHook();
        // Looking up by tag first lets a guide the FragmentManager still holds be reused instead
        // of stacking a second one.
        guideFragment = (GuideFragment) activity.getSupportFragmentManager().findFragmentByTag("guide");
        if (this.guideFragment == null) {
            this.guideFragment = new GuideFragment();
        }
        if (!this.guideFragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // The four arguments are enter, exit, pop-enter and pop-exit; repeating the same pair
            // means the guide leaves the same way whether it is removed or popped.
            transaction.setCustomAnimations(R.anim.guide_in, R.anim.guide_out, R.anim.guide_in, R.anim.guide_out);
            transaction.add(R.id.whole, this.guideFragment, "guide");
            transaction.addToBackStack("guide");
            transaction.commitAllowingStateLoss();
            // Reported only when the guide is newly added, not when an already shown guide is
            // requested again.
            StatsReporter.reportFunctionForeground("guide");
            SessionTracker.idleHook();
        }
    }

    /**
     * albumId reaches the fragment as argument "id"; setArguments is only allowed before the
     * fragment becomes active, which is why it sits inside the isAdded check, and a repeat call
     * while shown keeps the old id.
     */
    public final void showSongManage(String albumId) {
        SongManageFragment fragment = (SongManageFragment) activity.getSupportFragmentManager().findFragmentByTag("song_manage");
        if (fragment == null) {
            fragment = new SongManageFragment();
        }
        if (!fragment.isAdded()) {
            Bundle args = new Bundle();
            args.putString("id", albumId);
            fragment.setArguments(args);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.whole, fragment, "song_manage");
            transaction.addToBackStack("song_manage");
            // Plain commit throws IllegalStateException if called after the activity saved its
            // state, unlike the commitAllowingStateLoss used for the music, guide and download
            // screens.
            transaction.commit();
        }
    }

    /**
     * playlist must be non-null; its id and title are put into the arguments, and this screen goes
     * into R.id.main_container rather than R.id.whole.
     */
    public final void showLocalPlaylist(PlaylistItem playlist) {
        PlaylistDetailFragment fragment = (PlaylistDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("local_playlist");
        if (fragment == null) {
            fragment = new PlaylistDetailFragment();
        }
        if (!fragment.isAdded()) {
            Bundle args = new Bundle();
            args.putString("id", playlist.id);
            args.putString("title", playlist.title);
            fragment.setArguments(args);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.main_container, fragment, "local_playlist");
            transaction.addToBackStack("local_playlist");
            transaction.commit();
        }
    }

    public final void showPlaylistManage(String playlistId) {
        ManageablePlaylistFragment fragment = (ManageablePlaylistFragment) activity.getSupportFragmentManager().findFragmentByTag("playlist_manage");
        if (fragment == null) {
            fragment = new ManageablePlaylistFragment();
        }
        if (!fragment.isAdded()) {
            Bundle args = new Bundle();
            args.putString("id", playlistId);
            fragment.setArguments(args);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.whole, fragment, "playlist_manage");
            transaction.addToBackStack("playlist_manage");
            transaction.commit();
        }
    }

    /**
     * downloadRef is updated before the isAdded check, so getDownloadFragment sees the live
     * instance even when the screen was already open; flags reach setPendingTab only on the first
     * add, so a repeat call while shown does not change the pending tab.
     */
    public final void showDownloadFragment(int flags) {
        DownloadMainFragment fragment = (DownloadMainFragment) activity.getSupportFragmentManager().findFragmentByTag("download");
        if (fragment == null) {
            fragment = new DownloadMainFragment();
        }
        this.downloadRef = new WeakReference(fragment);
        if (!fragment.isAdded()) {
            fragment.setPendingTab(flags);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.main_container, fragment, "download");
            transaction.addToBackStack("download");
            transaction.commitAllowingStateLoss();
            StatsReporter.reportFunctionForeground("download");
        }
    }

    /**
     * Always passes "index" 0 in the arguments; as with the other argument-taking screens,
     * arguments are set only before the first add.
     */
    public final void showHotMusic() {
        HotMusicFragment fragment = (HotMusicFragment) activity.getSupportFragmentManager().findFragmentByTag("hotmusic");
        if (fragment == null) {
            fragment = new HotMusicFragment();
        }
        this.hotMusicRef = new WeakReference(fragment);
        if (!fragment.isAdded()) {
            Bundle args = new Bundle();
            args.putInt("index", 0);
            fragment.setArguments(args);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.main_container, fragment, "hotmusic");
            transaction.addToBackStack("hotmusic");
            transaction.commit();
            StatsReporter.reportFunctionForeground("download");
        }
    }

    /**
     * settingRef feeds getSettingFragment, hideSettings and showSleepTimer, so it is refreshed on
     * every call, even when the settings screen is already shown.
     */
    public final void showSettings() {
        SettingFragment fragment = (SettingFragment) activity.getSupportFragmentManager().findFragmentByTag("setting");
        if (fragment == null) {
            fragment = new SettingFragment();
        }
        this.settingRef = new WeakReference(fragment);
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.whole, fragment, "setting");
            transaction.addToBackStack("setting");
            transaction.commit();
            StatsReporter.reportFunctionForeground("setting");
        }
    }

    public final void showTheme() {
        ThemeFragment fragment = (ThemeFragment) activity.getSupportFragmentManager().findFragmentByTag("theme");
        if (fragment == null) {
            fragment = new ThemeFragment();
        }
        this.themeRef = new WeakReference(fragment);
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.main_container, fragment, "theme");
            transaction.addToBackStack("theme");
            transaction.commit();
            StatsReporter.reportFunctionForeground("setting");
        }
    }

    public final void showSetDefault() {
        SetDefaultFragment fragment = (SetDefaultFragment) activity.getSupportFragmentManager().findFragmentByTag("setdefault");
        if (fragment == null) {
            fragment = new SetDefaultFragment();
        }
        this.setDefaultRef = new WeakReference(fragment);
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.whole, fragment, "setdefault");
            transaction.addToBackStack("setdefault");
            transaction.commit();
        }
    }

    /**
     * The checkbox starts as canDelSrc. Only OK has a listener, which receives this holder, that
     * starting checkbox value and tasks as they were when the dialog was built; cancel is given
     * null.
     */
    public final void showDeleteDownloadDialog(short tasks, boolean canDelSrc) {
        DialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.dialog_remind);
        builder.setMessage(R.string.delete_download_dialog_title);
        builder.setCheckBox(R.string.delete_download_dialog_delete_source, canDelSrc);

        builder.setPositiveButton(android.R.string.ok, new DeleteDownloadConfirmListener(this, canDelSrc, tasks));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.createDialog().dialog.show();
    }

    public final void showMusicList() {
        MusicListFragment fragment = (MusicListFragment) activity.getSupportFragmentManager().findFragmentByTag("music_list");
        if (fragment == null) {
            fragment = new MusicListFragment();
        }
        this.musicListRef = new WeakReference(fragment);
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.main_container, fragment, "music_list");
            transaction.addToBackStack("music_list");
            transaction.commit();
        }
    }

    /**
     * Returns null when showMusicList never ran, restore found no "music_list" fragment, or the
     * fragment was collected; the other getters below work the same way.
     */
    public final MusicListFragment getMusicListFragment() {
        return this.musicListRef != null ? (MusicListFragment) this.musicListRef.get() : null;
    }

    /**
     * Builds SearchFragment from searchType and keyword only when no "search_fragment" exists; an
     * added one gets updateSearch instead, so repeated searches reuse one screen and one
     * back-stack entry. A fragment found by tag but not added is added again without updateSearch,
     * keeping the values it was built with. Unlike most screens, no custom animations are set.
     */
    public final void showSearch(SearchType searchType, String keyword) {

        SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("search_fragment");
        if (fragment == null) {

            fragment = new SearchFragment(searchType, keyword);
        }
        this.searchRef = new WeakReference(fragment);
        if (fragment.isAdded()) {
            fragment.updateSearch(searchType, keyword);
        } else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main_container, fragment, "search_fragment");
            transaction.addToBackStack("search_fragment");
            transaction.commit();
        }
    }

    /**
     * The local search: songs on the device.
     */
    public final void showSearch() {
        // Unlike showSearch(SearchType, String), nothing is passed in: an existing
        // "local_search_fragment" is reused as is, and the add has no custom animations.
        LocalSearchFragment fragment = (LocalSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("local_search_fragment");
        if (fragment == null) {

            fragment = new LocalSearchFragment();
        }
        this.localSearchRef = new WeakReference(fragment);

        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main_container, fragment, "local_search_fragment");
            transaction.addToBackStack("local_search_fragment");
            transaction.commit();
        }
    }

    /**
     * Re-runs the shown search, if any, with its current type and keyword.
     */
    public final void refreshSearch() {
        // The isAdded check skips a fragment that is still referenced but has been removed from
        // the activity.
        SearchFragment fragment = getSearchFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.refresh();
        }
    }

    /**
     * Points the holder at the screens the activity's FragmentManager already holds, found by the
     * tags the show methods add them with.
     */
    public final void restore() {
        // Each weak reference is rebuilt even when its tag finds nothing, so an old reference
        // becomes one to null; musicFragment is the exception and keeps its value if "music" is
        // absent. The tags here must match the ones the show methods add with, e.g.
        // "search_fragment" and "hotmusic_detail".
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag("music") != null) {
            this.musicFragment = (MusicMainFragment) fm.findFragmentByTag("music");
        }
        this.downloadRef = new WeakReference(fm.findFragmentByTag("download"));
        this.settingRef = new WeakReference(fm.findFragmentByTag("setting"));
        this.themeRef = new WeakReference(fm.findFragmentByTag("theme"));
        this.musicListRef = new WeakReference(fm.findFragmentByTag("music_list"));
        this.searchRef = new WeakReference(fm.findFragmentByTag("search_fragment"));
        this.localSearchRef = new WeakReference(fm.findFragmentByTag("local_search_fragment"));
        this.setDefaultRef = new WeakReference(fm.findFragmentByTag("setdefault"));
        this.hotMusicRef = new WeakReference(fm.findFragmentByTag("hotmusic"));
        this.webDetailRef = new WeakReference(fm.findFragmentByTag("hotmusic_detail"));
    }

    public final ThemeFragment getThemeFragment() {
        return this.themeRef != null ? (ThemeFragment) this.themeRef.get() : null;
    }

    public final HotMusicFragment getHotMusicFragment() {
        return this.hotMusicRef != null ? (HotMusicFragment) this.hotMusicRef.get() : null;
    }

    public final SettingFragment getSettingFragment() {
        return this.settingRef != null ? (SettingFragment) this.settingRef.get() : null;
    }

    public final SearchFragment getSearchFragment() {
        return this.searchRef != null ? (SearchFragment) this.searchRef.get() : null;
    }

    public final SetDefaultFragment getSetDefaultFragment() {
        return this.setDefaultRef != null ? (SetDefaultFragment) this.setDefaultRef.get() : null;
    }

    /**
     * se.query is used as the URL. The home button, URL and title are set only before the first
     * add; if a "feedback" page is already added, the call does nothing and se is ignored.
     */
    public final void showFeedback(SearchEvent se) {
        SecondWebViewFragment fragment = (SecondWebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("feedback");
        if (fragment == null) {
            fragment = new SecondWebViewFragment();
        }
        if (!fragment.isAdded()) {
            fragment.setVisiblityOfHomeBtn(false);
            fragment.loadUrl(se.query, true);
            fragment.setTitle(activity.getString(R.string.setting_feedback));
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.whole, fragment, "feedback");
            transaction.addToBackStack("feedback");
            transaction.commit();
        }
    }

    /**
     * The settings' feedback page.
     */
    public final void showFeedback() {
        showFeedback(new SearchEvent(SettingFragment.feedbackUrl));
    }

    /**
     * The auto-sleep chooser, which drops from the auto-sleep row of the shown settings page.
     */
    public final void showSleepTimer() {
        // Nothing happens unless the settings screen is referenced and has its view; when it does,
        // a click on its R.id.auto_sleep row is simulated, so the row's own click handler does the
        // work.
        SettingFragment fragment = getSettingFragment();
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().findViewById(R.id.auto_sleep).performClick();
        }
    }

    /**
     * Removing in a separate transaction leaves the back-stack entry that showDownloadFragment
     * pushed in place; no custom animations are set here, unlike the other hide methods.
     */
    public final void hideDownloadFragment() {
        DownloadMainFragment fragment = getDownloadFragment();
        if (fragment != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void hideMusicList() {
        MusicListFragment fragment = getMusicListFragment();
        if (fragment != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // For a remove only the exit animation applies, so the screen leaves with
            // slide_right_exit.
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void hideSearch() {
        if (getSearchFragment() != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.remove(getSearchFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    public final void hideHotMusic() {
        if (getHotMusicFragment() != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.remove(getHotMusicFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    public final void hideSettings() {
        SettingFragment fragment = getSettingFragment();
        if (fragment != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void hideSetDefault() {
        if (getSetDefaultFragment() != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.remove(getSetDefaultFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * synchronized together with splashShown, so only the first call runs. diff is the time since
     * BootScreen's start time, and the splash stays for at least 400 ms before fading: started 150
     * ms ago, the fade is posted on R.id.whole 250 ms later; started 600 ms ago, it starts now; at
     * exactly 400 the else branch posts with a 0 ms delay.
     */
    public final synchronized void playSplashAnimation() {
        if (!this.splashShown) {
            View splashView = activity.findViewById(R.id.splash_container);
            long diff = System.currentTimeMillis() - BootScreen.getInstance().getStartTime();
            ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.whole);
            if (diff > 400) {
                startSplashFade(viewGroup, splashView);
            } else {
                viewGroup.postDelayed(new SplashFadeTask(this, viewGroup, splashView), 400 - diff);
            }
            // Set once the fade is started or posted, not when it ends, so a call during the delay
            // does not post a second fade.
            this.splashShown = true;
        }
    }

    /**
     * Called directly by playSplashAnimation or later through SplashFadeTask. The splash goes from
     * opaque to transparent over 250 ms; setFillAfter keeps it transparent after the animation
     * ends, and SplashFadeAnimationListener gets the splash and its container for the end of the
     * fade.
     */
    final void startSplashFade(ViewGroup viewGroup, View splashView) {
        SplashFadeAnimationListener as = new SplashFadeAnimationListener(this, splashView, viewGroup);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(as);
        splashView.startAnimation(alphaAnimation);
    }

    public final DownloadMainFragment getDownloadFragment() {
        return this.downloadRef != null ? (DownloadMainFragment) this.downloadRef.get() : null;
    }

    /**
     * Cancelling the dialog itself goes to LyricsCancelDismissListener, separate from the cancel
     * button's LyricsCancelClickListener, so both ways of declining have a handler.
     */
    public final void showUpgradeConfirm() {
        DialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.upgrade_confirm_title);
        builder.setMessage(R.string.upgrade_lyrics_text);
        builder.setPositiveButton(android.R.string.ok, new LyricsConfirmClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, new LyricsCancelClickListener(this));
        CancelableDialog dialog = builder.createDialog();
        dialog.setOnCancelListener(new LyricsCancelDismissListener(this));
        dialog.dialog.show();
    }

    /**
     * Same layout as showUpgradeConfirm: OK goes to SettingsInitClickListener, while the cancel
     * button and cancelling the dialog each have their own listener.
     */
    public final void showTurnOffOfflineDialog() {
        DialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.turn_off_offline_title);
        builder.setMessage(R.string.turn_off_offline_detail);
        builder.setPositiveButton(android.R.string.ok, new SettingsInitClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, new MusicFragmentClickListener(this));
        CancelableDialog dialog = builder.createDialog();
        dialog.setOnCancelListener(new MusicFragmentCancelListener(this));
        dialog.dialog.show();
    }

    /**
     * Starts from the resource text and appends, after a newline, the string FlagStore keeps under
     * the fixed key, with each ';' turned into a line break, so "a;b" adds "\na\nb". If that
     * string is empty by StringUtils.isNotEmpty, only the base text shows; any Throwable while
     * reading it is logged and the base text is used.
     */
    public final void showUpgradeDownloadDialog() {
        String text = this.activity.getText(R.string.upgrade_download_confirm_text).toString();
        try {
            String text1 = FlagStore.readString("7bac608b79ccb9c5447812e16cffc220").replaceAll(";", "\n");
            if (StringUtils.isNotEmpty(text1)) {
                text = text + "\n" + text1;
            }
        } catch (Throwable e) {
            ExceptionUtils.logError(e);
        }
        DialogBuilder builder = new AlertDialogBuilder(activity).setTitle(R.string.upgrade_confirm_title);
        // The built text is assigned to builder.message directly, because setMessage is only used
        // with resource ids here.
        builder.message = text;
        builder.setPositiveButton(android.R.string.ok, new UpgradeConfirmClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, new UpgradeCancelClickListener(this));
        CancelableDialog dialog = builder.createDialog();
        dialog.setOnCancelListener(new UpgradeCancelDismissListener(this));
        dialog.dialog.show();
    }

    /**
     * loadUrl runs on every call, even when the page is already added, so an open detail page
     * switches to tEvent.text; webDetailRef is refreshed each time too.
     */
    public final void showHotMusicDetail(TitleEvent tEvent) {
        SecondWebViewFragment fragment = (SecondWebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("hotmusic_detail");
        if (fragment == null) {
            fragment = new SecondWebViewFragment();
        }
        this.webDetailRef = new WeakReference(fragment);
        fragment.loadUrl(tEvent.text, true);
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.main_container, fragment, "hotmusic_detail");
            transaction.addToBackStack("hotmusic_detail");
            transaction.commit();
        }
    }

    /**
     * Added to R.id.main_container under "allsongs" with no arguments.
     */
    public final void showAllSongs() {
        AllSongsFragment fragment = (AllSongsFragment) activity.getSupportFragmentManager().findFragmentByTag("allsongs");
        if (fragment == null) {
            fragment = new AllSongsFragment();
        }
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.main_container, fragment, "allsongs");
            transaction.addToBackStack("allsongs");
            transaction.commit();
        }
    }

    /**
     * GenreFragment is given the fixed id "favorite" and the localized R.string.favorite title,
     * under the tag "favorite".
     */
    public final void showFavorite() {
        GenreFragment fragment = (GenreFragment) activity.getSupportFragmentManager().findFragmentByTag("favorite");
        if (fragment == null) {
            fragment = new GenreFragment();
        }
        if (!fragment.isAdded()) {
            Bundle args = new Bundle();
            String title = activity.getString(R.string.favorite);
            args.putString("id", "favorite");
            args.putString("title", title);
            fragment.setArguments(args);

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.main_container, fragment, "favorite");
            transaction.addToBackStack("favorite");
            transaction.commit();
        }
    }

    public final void showNewAdd() {
        // Tags match exactly, so "NewAdd" must keep this capitalization wherever it is looked up.
        NewAddFragment fragment = (NewAddFragment) activity.getSupportFragmentManager().findFragmentByTag("NewAdd");
        if (fragment == null) {
            fragment = new NewAddFragment();
        }
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.main_container, fragment, "NewAdd");
            transaction.addToBackStack("NewAdd");
            transaction.commit();
        }
    }

    public final void showPlayHistory() {
        PlayHistoryFragment fragment = (PlayHistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("playHistory");
        if (fragment == null) {
            fragment = new PlayHistoryFragment();
        }
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.main_container, fragment, "playHistory");
            transaction.addToBackStack("playHistory");
            transaction.commit();
        }
    }

    /**
     * Like showSoundEnhance, this screen goes into R.id.whole instead of R.id.main_container.
     */
    public final void showScan() {
        ScanFragment fragment = (ScanFragment) activity.getSupportFragmentManager().findFragmentByTag("scan");
        if (fragment == null) {
            fragment = new ScanFragment();
        }
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.whole, fragment, "scan");
            transaction.addToBackStack("scan");
            transaction.commit();
        }
    }

    public final void showSoundEnhance() {
        SoundEffectFragment fragment = (SoundEffectFragment) activity.getSupportFragmentManager().findFragmentByTag("SoundEnhance");
        if (fragment == null) {
            fragment = new SoundEffectFragment();
        }
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.whole, fragment, "SoundEnhance");
            transaction.addToBackStack("SoundEnhance");
            transaction.commit();

        }
    }

    /**
     * event reaches LocalSectionFragment only through its constructor when no "detail" fragment
     * exists; an existing one, added or not, keeps the event it was built with and this one is
     * dropped.
     */
    public final void showMineDetail(BaseItemEvent event) {
        LocalSectionFragment fragment = (LocalSectionFragment) activity.getSupportFragmentManager().findFragmentByTag("detail");
        if (fragment == null) {
            fragment = new LocalSectionFragment(event);

        }
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_exit, R.anim.slide_left_in, R.anim.slide_right_exit);
            transaction.add(R.id.main_container, fragment, "detail");
            transaction.addToBackStack("detail");
            transaction.commit();

        }
    }
}
