/*
 * Turns MediaPlayer callbacks into MusicPlayer state changes and service messages. Completion asks
 * for the next track. Prepare either reopens a deferred track or publishes the duration and then
 * starts or rewinds. Errors drop the player to idle and report the failing file.
 */
package com.bribeza.music.service.playback;

import android.media.MediaPlayer;

import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.network.request.TrackChangedMessage;
import com.bribeza.music.network.request.PlayNextMessage;

/**
 * Routes MediaPlayer callbacks to the MusicPlayer reached through owner.owner. While its state is
 * STATE_RELEASED, completion and prepare leave it untouched, and errors do not change its state.
 */
final class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    final PlayerHolder owner;

    MediaPlayerListener(PlayerHolder playerholder) {
        this.owner = playerholder;
    }

    MediaPlayerListener(PlayerHolder playerholder, byte byte0) {
        this(playerholder);
    }

    @Override
    public final void onCompletion(MediaPlayer mediaplayer) {
        MusicPlayer player = owner.owner;
        if (player.state != MusicPlayer.STATE_RELEASED) {
            player.holder.selectSystemPlayer();
            StatsReporter.reportFunctionForeground("play_full");
            // A finished track counts as a full play and hands control to the service's PLAY_NEXT
            // handling.
            player.sendMessage(PlaybackService.PLAY_NEXT,  new PlayNextMessage());
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mediaplayer) {
        MusicPlayer player = owner.owner;
        int duration = mediaplayer.getDuration();
        if(player.state != MusicPlayer.STATE_RELEASED){
            player.setState(MusicPlayer.STATE_PREPARED);
            // A play requested during this prepare comes first. Clearing the flag before reopening
            // sends the next prepare to the else branch unless the flag is set again.
            if(player.pendingPlay){
            	player.pendingPlay = false;
            	player.openTrack(player.currentTrack, player.playing);
            }else{
            	// The duration is stored on the track before TRACK_CHANGED is sent, so receivers
            	// of that message see it.
            	player.currentTrack.setDuration(duration);
            	player.sendMessage(PlaybackService.TRACK_CHANGED,  new TrackChangedMessage(player.currentTrack));
            	if(player.playing){
            		player.startPlayback();
            	}else{
            		// When not playing, the prepared track is rewound to its start, and a failed
            		// seek is only logged.
            		try{
            			player.holder.seekTo(0);
            		}catch(Exception e){
            			ExceptionUtils.logError(e);
            		}
            	}
            }
        }
    }

    @Override
    public final boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        // Resetting puts the player back to idle before any state is read, even when state is RELEASED
        // and nothing else happens.
        mediaplayer.reset();
        MusicPlayer player = owner.owner;
        if(player.currentTrack != null && player.state != MusicPlayer.STATE_RELEASED){
        	player.setState(MusicPlayer.STATE_IDLE);
            player.reportError(player.currentTrack.getFilepath(), String.valueOf(extra), String.valueOf(what));
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }
}
