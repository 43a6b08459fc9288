/*
 * Opens the theme grid through the main menu of a launched app and taps the sea cell, whose
 * wallpaper is fetched from OnlineServer. With the server started, the tests follow the progress
 * strip, the saved wallpaper files, the checked cell, and the theme kept across a new launch;
 * without it, they check the failure toast. close changes back to sunset, ends the activity and
 * runs stopOnline. close calls app.pause() unguarded, so every test must call openThemes, which
 * sets app.
 */
package com.bribeza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.music.gp.R;
import com.bribeza.music.view.theme.ThemeDownloadProgressView;
import com.bribeza.music.view.theme.ThemeItemView;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.OnlineServer;

/** A wallpaper theme not on the device, picked on the theme screen from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private ActivityController<MainActivity> app;

    @After
    public void close() {
        // The theme is kept for the whole process: later tests start in the default one.
        ThemeManager.getInstance().changeTheme(ThemeName.sunset);
        // app is always set here, because every test calls openThemes first.
        app.pause().stop().destroy();
        StartApp.stopOnline();
    }

    /** Opens the theme screen from the main menu. */
    private void openThemes() throws Exception {
        app = StartApp.launch(false, null);
        app.get().findViewById(R.id.btn_menu).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.items)).performItemClick(null, 1, 1);
        // Ten 100 ms steps let the theme screen and its fragment come up.
        StartApp.idleUntil(() -> false, 10);
    }

    /** The theme screen's cell for the sea theme, as laid out now. */
    private ThemeItemView sea() {
        GridView grid = app.get().findViewById(R.id.theme_gridview);
        // populateItems builds the grid's children without a layout pass. Cells follow the
        // ThemeName ordinal order, which the name check confirms.
        shadowOf(grid).populateItems();
        ThemeItemView sea = (ThemeItemView) grid.getChildAt(ThemeName.sea.ordinal());
        assertEquals("sea", ((TextView) sea.findViewById(R.id.theme_item_name)).getText().toString());
        return sea;
    }

    @Test
    public void aDownloadedThemeIsAppliedAndKeptAfterARestart() throws Exception {
        OnlineServer.start();
        openThemes();
        ThemeItemView sea = sea();
        sea.performClick();
        ThemeDownloadProgressView strip = sea.findViewById(R.id.theme_item_progress);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(210, strip.getProgress(), 0);
        // Waits up to 100 steps (10 s of looper time) for sea to become current.
        assertTrue(StartApp.idleUntil(() -> "sea".equals(ThemeManager.getInstance().getCurrentTheme().getName())));
        // Fetched, blurred and saved: the strip went through its last step and is gone.
        assertTrue(OnlineServer.requests.contains("GET img.musicapp.example/s/uae/g/0z/theme/sea/theme_bg.jpg"));
        assertEquals(360, strip.getProgress(), 0);
        assertEquals(View.GONE, strip.getVisibility());
        assertTrue(new File(Theme.getWallpaperPath("sea")).isFile() && new File(Theme.getWallpaperVaguePath("sea")).isFile());
        // sea() is called again because the grid's cells are read fresh after the change.
        assertEquals(View.VISIBLE, sea().findViewById(R.id.theme_item_check).getVisibility());

        // A new process loads the saved theme; its cell is the checked one.
        app.pause().stop().destroy();
        // The theme manager is reset as a new process would start it; openThemes then relaunches,
        // which resets the other singletons.
        ThemeManager.getInstance().reset();
        openThemes();
        assertEquals("sea", ThemeManager.getInstance().getCurrentTheme().getName());
        assertEquals(View.VISIBLE, sea().findViewById(R.id.theme_item_check).getVisibility());
    }

    /** A ready theme tapped while another one downloads stays current when that download ends. */
    @Test
    public void aReadyThemeTappedDuringADownloadStaysAfterTheDownloadEnds() throws Exception {
        OnlineServer.start();
        openThemes();
        ThemeItemView sea = sea();
        sea.performClick();
        GridView grid = app.get().findViewById(R.id.theme_gridview);
        // white is already on the device, so it becomes current at once, while the sea download is
        // still running.
        grid.getChildAt(ThemeName.white.ordinal()).performClick();
        assertEquals("white", ThemeManager.getInstance().getCurrentTheme().getName());
        // The sea download ends (its files saved), and past the second it waits before applying.
        assertTrue(StartApp.idleUntil(() -> !sea.isDownloading() && new File(Theme.getWallpaperVaguePath("sea")).isFile()));
        // Twenty more steps (2 s of looper time) after the download ends, so any delayed apply of
        // sea would have run before the check.
        StartApp.idleUntil(() -> false, 20);
        assertEquals("white", ThemeManager.getInstance().getCurrentTheme().getName());
    }

    @Test
    public void withTheServerDownTheFailureShowsAndTheThemeStays() throws Exception {
        // OnlineServer is not started in this test, so the wallpaper request fails.
        openThemes();
        ThemeItemView sea = sea();
        sea.performClick();
        assertTrue(StartApp.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Download theme fail...",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
        assertEquals(View.GONE, sea.findViewById(R.id.theme_item_progress).getVisibility());
        assertEquals("sunset", ThemeManager.getInstance().getCurrentTheme().getName());
        assertEquals(View.GONE, sea.findViewById(R.id.theme_item_check).getVisibility());
    }
}
