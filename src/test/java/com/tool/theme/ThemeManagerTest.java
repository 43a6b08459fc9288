/*
 * Robolectric test of the ThemeManager singleton. Once the app context is set, it checks the
 * default theme. It then checks that a change is saved in the "__theme" preferences and told once
 * to a listener added twice, that choosing the current theme again returns false, and that a
 * removed listener hears no more.
 */
package com.tool.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tool.android.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeManagerTest {

    @Test
    public void switchingThemeTellsListenersAndIsRememberedOnce() {
        // What MusicApplication.onCreate sets before anything reads a theme.
        AppContext.appContext = RuntimeEnvironment.getApplication();
        ThemeManager manager = ThemeManager.getInstance();
        // Loaded on first use: nothing saved gives sunset.
        assertEquals("sunset", manager.getCurrentTheme().getName());

        final List<String> told = new ArrayList<>();
        ThemeListener listener = new ThemeListener() {
            @Override
            public void onThemeChanged(Theme theme) {
                told.add(theme.getName());
            }
        };
        manager.addListener(listener);
        // Adding the same listener again must not make it hear one change twice, as the final
        // check of the told list shows.
        manager.addListener(listener);

        assertTrue(manager.changeTheme(ThemeName.white));
        assertEquals("white", manager.getCurrentTheme().getName());
        // Mode 0 is Context.MODE_PRIVATE; this reads back the name that changeTheme saved.
        assertEquals("white", AppContext.appContext.getSharedPreferences("__theme", 0)
                .getString("current_theme", null));
        // Choosing the current theme again changes nothing.
        assertFalse(manager.changeTheme(ThemeName.white));
        // A colour that no theme defines reads as 0 instead of failing.
        assertEquals(0, manager.getCurrentTheme().getColor(0x12345));

        manager.removeListener(listener);
        // The change succeeds, yet the removed listener must not hear of it, so the list still
        // holds only white.
        assertTrue(manager.changeTheme(ThemeName.base));
        assertEquals("[white]", told.toString());
        assertSame(manager, ThemeManager.getInstance());
    }
}
