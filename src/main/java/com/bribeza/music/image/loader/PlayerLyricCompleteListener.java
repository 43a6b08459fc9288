/*
 * Posts a CountChangedEvent carrying the player lyrics view id whenever the lyric view reports
 * completion; the owning panel is stored but not used.
 */
package com.bribeza.music.image.loader;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.view.music.LyricCompleteListener;

public final class PlayerLyricCompleteListener implements LyricCompleteListener {
    final PlayerPanel owner;

    public PlayerLyricCompleteListener(PlayerPanel playerPanel) {
        this.owner = playerPanel;
    }

    @Override
    public final void onComplete() {
        EventBusHelper.postEvent(new CountChangedEvent(R.id.player_lyrics));
    }
}
