/*
 * Converts hardware media-button key events, delivered through the AudioManager registration, into
 * the INTERNAL_ broadcasts that PlaybackService handles in controlReceiver. Only key-down events
 * act, and each key maps to one action; next, previous and media play/pause carry a stat_action
 * extra. The headset hook key uses a shared timestamp to tell a single press from a quick double
 * press.
 */
package com.bribeza.music.service.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * This class is used to deal several useful broadcasts sent back by AudioManager on API14+
 * including: ACTION_MEDIA_BUTTON(KEYCODE_MEDIA_NEXT, KEYCODE_MEDIA_PREVIOUS) ACTION_MEDIA_BUTTON
 * (KEYCODE_HEADSETHOOK) when play/pause button on the earphone pressed
 */
public class RemoteControlEventReceiver extends BroadcastReceiver {
    /**
     * Time of the last single hook press. It is static because a fresh receiver object may handle
     * each broadcast; -1 means no press is pending.
     */
    private static long lastKeyTime = -1L;

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = null;
        // A missing extras bundle or a value of the wrong type is logged and leaves event null, so
        // nothing is sent.
        try {
            event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
        } catch (Exception localException) {
            Log.e("ReceiverService", "exception found : " + localException.getMessage());
        }
        if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (event.getKeyCode()) {
                default:
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    long currentTime = System.currentTimeMillis();
                    // A press at t=1000 sends play/pause and stores 1000; a press at 1500 (500 <
                    // 800) sends next and resets the time to -1, so a third press starts over. The
                    // toggle from the first press is not undone.
                    if (currentTime - lastKeyTime < 800L) {
                        context.sendBroadcast(new Intent(PlaybackService.INTERNAL_NEXT));
                        lastKeyTime = -1L;
                    } else {
                        context.sendBroadcast(new Intent(PlaybackService.INTERNAL_PLAY_PAUSE));
                        lastKeyTime = currentTime;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    context.sendBroadcast(new Intent(PlaybackService.INTERNAL_NEXT)
                        .putExtra("stat_action", "remote_next"));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    context.sendBroadcast(new Intent(PlaybackService.INTERNAL_PREVIOUS)
                        .putExtra("stat_action", "remote_prev"));
                    break;
                // Pause and play map to their own actions without stat_action, so the service does
                // not report them.
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    context.sendBroadcast(new Intent(PlaybackService.INTERNAL_PAUSE));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    context.sendBroadcast(new Intent(PlaybackService.INTERNAL_PLAY));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    context.sendBroadcast(new Intent(PlaybackService.INTERNAL_PLAY_PAUSE)
                        .putExtra("stat_action", "remote_playpause"));
                    break;
            }
        }
    }
}
