/*
 * Checks the two outcomes of the config request made at startup. With OnlineServer up, the online
 * library entry shows, the downloading block gets its download title, and the update check is sent
 * to the server. With no server, the request fails, the loader stops, and the home keeps its
 * offline layout. close stops the server after every test, whether or not one was started.
 */
package com.bribeza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bribeza.music.gp.R;
import com.bribeza.remoteconfig.RemoteConfigLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.OnlineServer;

/**
 * Remote config, as the start asks for it: with the servers' stand-in up its answer turns the
 * online home on during the run; with no server the home stays offline.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private ActivityController<MainActivity> app;

    @After
    public void close() {
        if (app != null) {
            app.pause().stop().destroy();
        }
        StartApp.stopOnline();
    }

    @Test
    public void theConfigAnswerTurnsTheOnlineHomeOn() throws Exception {
        // The server is started before the launch, since the config request goes out during the
        // start.
        OnlineServer.start();
        app = StartApp.launch(false, null);
        MainActivity activity = app.get();
        assertTrue(StartApp.idleUntil(() -> activity.findViewById(R.id.music_library).isShown()));
        // The block's title is a visible sign of the mode: the download title online, the theme
        // title offline.
        assertEquals(activity.getString(R.string.download_title),
                ((TextView) activity.findViewById(R.id.downloading_block_title)).getText().toString());
        // What bootstrap starts in online mode starts now too: the update check asks the server.
        assertTrue(StartApp.idleUntil(() -> OnlineServer.requests.stream()
                .anyMatch(request -> request.startsWith("GET config.example/getAppConfig?resourcesKey=updateCheck"))));
    }

    @Test
    public void withTheServerDownTheHomeStaysOffline() throws Exception {
        app = StartApp.launch(false, null);
        MainActivity activity = app.get();
        // The config request has failed once the loader is no longer running.
        assertTrue(StartApp.idleUntil(() -> !(Boolean) ReflectionHelpers.getStaticField(RemoteConfigLoader.class, "running")));
        // A short fixed wait gives the home time to react after the loader stops.
        StartApp.idleUntil(() -> false, 5);
        assertFalse(activity.findViewById(R.id.music_library).isShown());
        assertEquals(activity.getString(R.string.theme),
                ((TextView) activity.findViewById(R.id.downloading_block_title)).getText().toString());
    }
}
