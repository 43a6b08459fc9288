/*
 * Connects the UI to PlaybackService. onStart restores the saved queue, registers a receiver for
 * the service's broadcasts, then starts and binds the service; onStop saves the queue, unbinds and
 * unregisters. While bound, the play, mode and equalizer calls go straight to the PlaybackControl
 * binder. While unbound they merge their arguments into the pending fields, which
 * onServiceConnected replays once and then clears. playQueue keeps the caller's order, while the
 * service gets a copy that is shuffled in mode 1, so queue positions are translated with indexOf;
 * service broadcasts and state become EventBusHelper events for the views.
 */
package com.bribeza.music.service.playback;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.bribeza.base.FlagStore;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.DataStore;
import com.bribeza.framework.Lifecycle;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.library.store.MediaSourceManager;
import com.bribeza.music.model.library.store.MediaStoreSource;
import com.bribeza.music.model.playlist.MusicItem;
import com.bribeza.music.model.playlist.MusicItemList;
import com.bribeza.music.network.event.ModeEvent;
import com.bribeza.music.network.event.PlaylistChangedEvent;
import com.bribeza.music.network.query.ReloadQueueEvent;
import com.bribeza.music.network.request.PlaybackPausedEvent;
import com.bribeza.music.network.request.PlaybackStartedEvent;
import com.bribeza.music.network.request.LoadLocalSongsEvent;
import com.bribeza.music.network.request.ListItemRequest;
import com.bribeza.music.network.request.PlaylistEmptyEvent;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Client-side facade over PlaybackService. Calls made while unbound are recorded by setPending and
 * replayed in onServiceConnected.
 */
public final class PlaybackClient implements Lifecycle {

	/**
	 * Targets PlaybackService; the same intent starts, binds and stops it, so stopService in
	 * onStop reaches the service that onStart started.
	 */
	private Intent serviceIntent;

	/**
	 * Callbacks for the bind made in onStart; playbackBinder is non-null only between
	 * onServiceConnected and a disconnect or onStop.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // With the binder cleared, every later call takes the unbound path and records pending
            // state instead of calling the lost service.
            playbackBinder = null;
        }

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder serviceIBinder) {
            // The cast needs the IBinder returned by PlaybackService to implement PlaybackControl;
            // any other binder throws ClassCastException here.
            playbackBinder = (PlaybackControl)serviceIBinder;
            // The stored play mode, read in the constructor, is the service's from the start.
            playbackBinder.setPlayMode(playMode);
            PlaybackClient playbackClient = PlaybackClient.this;
            // replay the calls that were made before the service was bound
            boolean flag;
            // A null playlist and -1 in every int pending field mean nothing was requested before
            // binding.
            if(playbackClient.playlist == null && playbackClient.pendingIndex == -1 && playbackClient.pendingAction == -1 && playbackClient.pendingPlayMode == -1 && playbackClient.pendingEqualizer == -1){
            	flag = false;
            }else{
            	flag = true;
            }
            if(flag){
            	PlaybackControl playbackControl = playbackClient.playbackBinder;
            	// Mode and equalizer are restored before the action, so a replayed play shuffles
            	// with the restored play mode.
            	if(playbackClient.pendingPlayMode != -1){
            		// setPlayMode returns early when the pending mode equals playMode, so
            		// replaying an unchanged mode posts no ModeEvent.
            		playbackClient.setPlayMode(playbackClient.pendingPlayMode);
            	}
            	if(playbackClient.pendingEqualizer != -1){
            		// Now that the binder is set, setEqualizer stores and forwards the value
            		// instead of recording it again.
            		playbackClient.setEqualizer(playbackClient.pendingEqualizer);
            	}
            	if(playbackClient.pendingAction != -1){
            	// Action 1 comes from play or playIndex and action 2 from playShuffled; any other
            	// value falls to default and replays nothing.
            	switch(playbackClient.pendingAction){
            	default:
            	break;
            	case 1:
            		// A null playlist means the pending action came from playIndex and indexes
            		// playQueue; otherwise it came from play or playShuffled.
            		if(playbackClient.playlist == null){
            			playbackClient.playIndex(playbackClient.pendingIndex);
            		}else{
            			playbackClient.play(playbackClient.pendingIndex, playbackClient.playlist);
            		}
            		break;
            	case 2:
            		if(playbackClient.playlist == null){
            			int n = playbackClient.pendingIndex;
            			// Mirrors playIndex but calls skipToIndex; with 4 items in playQueue a
            			// pending index of 4 fails the size test and nothing is sent.
            			if(!(playbackClient.playbackBinder.getPlaylist() == null || playbackClient.playQueue == null || playbackClient.playQueue.getItems() == null || playbackClient.playQueue.getItems().size() <= n)){
            				if(playbackClient.playbackBinder != null){
                				// In mode 1 the service holds a shuffled copy, so the queue index
                				// is mapped by indexOf; -1 means the item is not there and nothing
                				// is skipped.
                				if(playbackClient.playMode == 1){
                					n = playbackClient.playbackBinder.getPlaylist().indexOf(playbackClient.playQueue.getItems().get(n));
                					if(n == -1){
                						// This break only leaves the switch, so resetPending and
                						// the PlaylistChangedEvent below still run.
                						break;
                					}
                				}
                				playbackClient.playbackBinder.skipToIndex(n);
                			}else{
                				playbackClient.setPending(null, n, 2, -1, -1);
                			}
            			}
            		}else{
            			playbackClient.playShuffled(playbackClient.pendingIndex, playbackClient.playlist);
            		}
            		}
            	}
            	// Cleared after the replay so a later reconnect does not repeat it.
            	playbackClient.resetPending();
            	// Posted once after the whole replay, whichever action ran.
            	EventBusHelper.postEvent(new PlaylistChangedEvent());
            }else if((playbackClient.playbackBinder.isPlaying() || playbackClient.playbackBinder.isPrepared()) != false){
            		playbackClient.notifyState();
            	
            }else if(playbackClient.playQueue == null || playbackClient.playQueue.getItems() == null || playbackClient.playQueue.getItems().size() <= 0){
            	// An absent or empty saved queue tells the views there is nothing to play.
            	EventBusHelper.postEvent(new PlaylistEmptyEvent());
            }else{
            	// With a non-empty saved queue and an idle service, playback restarts from item 0.
            	playbackClient.playShuffled(0, playbackClient.playQueue.getItems());
            }
            
            // Posted on every connect, after whichever branch above ran.
            EventBusHelper.postEventSafely(new LoadLocalSongsEvent());
        }
	};

	/**
	 * The bound service's control interface, or null while unbound; each public method tests it to
	 * choose between calling the service and recording pending state.
	 */
	public PlaybackControl playbackBinder;
	
	/**
	 * The queue in caller order; onStart reads it from preferenceStore and onStop writes it back,
	 * and savePlaylist replaces its items with a clone of each list played while bound.
	 */
	public MusicItemList playQueue;
	/**
	 * 1 or 2 while a play call waits for binding, -1 otherwise.
	 */
	int pendingAction;
	/**
	 * The last value sent to the service; it changes only while bound, so a value recorded while
	 * unbound shows up here only after the replay.
	 */
	public int equalizer;
	
	/**
	 * Mode 1 makes shuffledCopy shuffle; the value is persisted through FlagStore and handed to
	 * the service on every connect.
	 */
	public int playMode;
	
	/**
	 * Equalizer to apply on connect, or -1 for none.
	 */
	int pendingEqualizer;
	/**
	 * Start position for the pending action; it indexes playQueue when playlist is null and the
	 * pending playlist otherwise.
	 */
	int pendingIndex;
	
	/**
	 * Play mode to apply on connect, or -1 for none.
	 */
	int pendingPlayMode;
	
	private DataStore preferenceStore;
	/**
	 * The list given to a pending play or playShuffled, or null; it is held by reference, so the
	 * replay sees any change the caller makes before binding.
	 */
	ArrayList playlist;
	
	/**
	 * Registered only between onStart and onStop.
	 */
	private BroadcastReceiver playbackReceiver;
	
	private IntentFilter actionFilter;
	
	/**
	 * Only builds state; nothing is registered and the service is not contacted until onStart.
	 */
	public PlaybackClient() {
		this.resetPending();
		this.playQueue = new MusicItemList();
		// A stored 0 is replaced by mode 3.
		this.playMode = FlagStore.readInt("517a43e54ef20ba95a2ac136f7331ead");
		if(this.playMode == 0){
		this.playMode = 3;
		}
		// Persists playQueue between onStop and the next onStart.
		this.preferenceStore = DataStore.create();
		this.serviceIntent = new Intent(AppContext.context, PlaybackService.class);
		
		// Turns the four service broadcasts into bus events; an action that is handled here but
		// not added to actionFilter below is never delivered.
		this.playbackReceiver = new BroadcastReceiver(){

					@Override
					public final void onReceive(Context paramContext,
							Intent paramIntent) {
						
						String action = paramIntent.getAction();
						
						if(action.equals("com.bribeza.music.PlaybackService.metachanged")){
							MusicItem curMusicItem = MusicItem.fromBundle(paramIntent.getExtras());
			                // Broadcasts without a current item or file path are dropped.
			                if (curMusicItem == null || !StringUtils.isNotEmpty(curMusicItem.getFilepath())) {
			                    return;
			                }
			                int duration = curMusicItem.getDuration();
			                // The database copy is preferred and gets the duration from the
			                // broadcast; an item missing from the database is forwarded only when
			                // the media source is a MediaStoreSource. The index extra defaults to
			                // -1.
			                MusicItem findItem = MusicDao.findSongByPath(curMusicItem.getFilepath());
			                if (findItem != null) {
			                	findItem.setDuration(duration);
			                    EventBusHelper.postEventSafely(new ListItemRequest(paramIntent.getIntExtra("com.bribeza.music.PlaybackService.meta.index", -1), findItem));
			                } else if (MediaSourceManager.getInstance().getSolution() instanceof MediaStoreSource) {
			                	EventBusHelper.postEventSafely(new ListItemRequest(paramIntent.getIntExtra("com.bribeza.music.PlaybackService.meta.index", -1), curMusicItem));
			                }
						}
						else if(action.equals("com.bribeza.music.PlaybackService.pause")){
							EventBusHelper.postEventSafely(new PlaybackPausedEvent());
						}
						else if(action.equals("com.bribeza.music.PlaybackService.play")){
			                // Unlike metachanged, the play and error broadcasts forward the item
			                // from their extras with no null or database check.
			                EventBusHelper.postEventSafely(new PlaybackStartedEvent(MusicItem.fromBundle(paramIntent.getExtras())));

			            }else if(action.equals("com.bribeza.music.PlaybackService.error")){
			            	EventBusHelper.postEventSafely(new ReloadQueueEvent(MusicItem.fromBundle(paramIntent.getExtras())));
			            }
						
					}
			
		};
		this.actionFilter = new IntentFilter();
		actionFilter.addAction("com.bribeza.music.PlaybackService.metachanged");
		actionFilter.addAction("com.bribeza.music.PlaybackService.pause");
		actionFilter.addAction("com.bribeza.music.PlaybackService.play");
		actionFilter.addAction("com.bribeza.music.PlaybackService.error");
	}
	
	@Override
	public final void onStart() {
		
		// The queue is restored before the service is started and bound, so onServiceConnected
		// sees it.
		this.preferenceStore.read("musicplayer", "musicplayer_key", playQueue);
        
        if(this.playbackReceiver == null){
        	Log.e("musicplayer", "musicplayer_key");
        }
        
        if(this.actionFilter == null){
        	Log.e("mIntentFilter","musicplayer_key");
        }
        
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; startService before
        // bindService keeps the service running after unbinding, which onStop relies on while
        // playback continues.
        AppContext.context.registerReceiver(this.playbackReceiver, this.actionFilter, Context.RECEIVER_NOT_EXPORTED);
        AppContext.context.startService(this.serviceIntent);
        AppContext.context.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onResume() {
        
    }

    @Override
    public final void onPause() {
        
    }

    @Override
    public final void onStop() {
        // The service is stopped only when it is neither playing nor prepared; otherwise it keeps
        // running after unbinding.
        this.preferenceStore.write("musicplayer", "musicplayer_key", playQueue);
        if(playbackBinder != null){
        	boolean stop;
        	if((isPlaying()||isReady()) == false){
        		stop = true;
        	}else{
        		stop = false;
        	}
        	
        	if(stop == true){
        		AppContext.context.stopService(serviceIntent);
        	}
        	// Cleared here because onServiceDisconnected is not called for an ordinary unbind.
        	playbackBinder = null;
        }
        AppContext.context.unbindService(serviceConnection);
        AppContext.context.unregisterReceiver(playbackReceiver);
    }

    @Override
    public final void onDestroy() {
        
    }
    
    
    /**
     * Arguments are checked before any state changes. The queue keeps the unshuffled order while
     * the service gets a copy ordered by playMode. The start index is found by indexOf, so with
     * equal items it lands on the first occurrence.
     */
    public final void play(final int i, final ArrayList arraylist) {
        checkPlaylist(i, arraylist);
        // The list is saved and sent only while bound; an unbound call leaves playQueue unchanged
        // until the replay saves it.
        if(this.playbackBinder != null){
        	savePlaylist(arraylist);
            ArrayList shuffledCopy = shuffledCopy(arraylist, this.playMode);
            this.playbackBinder.play(shuffledCopy.indexOf(arraylist.get(i)), shuffledCopy);
            EventBusHelper.postEvent(new PlaylistChangedEvent());
        }else{
        	// Unbound: recorded as action 1 with this list, and onServiceConnected calls play
        	// again with both.
        	setPending(arraylist, i, 1, -1, -1);
        }
    }

    /**
     * Like play, but the service's playShuffled is called and an unbound call is recorded as
     * action 2.
     */
    public final void playShuffled(final int i, final ArrayList arraylist) {
        checkPlaylist(i, arraylist);
        if(this.playbackBinder != null){
        	savePlaylist(arraylist);
            ArrayList shuffledCopy = shuffledCopy(arraylist, this.playMode);
            this.playbackBinder.playShuffled(shuffledCopy.indexOf(arraylist.get(i)), shuffledCopy);
            EventBusHelper.postEvent(new PlaylistChangedEvent());
        }else{
        	setPending(arraylist, i, 2, -1, -1);
        }
    }

    /**
     * i is a position in playQueue, which is in caller order; in mode 1 it is translated to the
     * service's shuffled list, so if queue item 2 sits at position 5 there, position 5 plays.
     */
    public final void playIndex(final int i) {
        // Indices at or beyond the queue size are ignored, and so is the call when the service is
        // bound but has no playlist.
        if((this.playbackBinder == null || this.playbackBinder.getPlaylist() != null) && this.playQueue != null && this.playQueue.getItems() != null && this.playQueue.getItems().size() > i){
        	if(this.playbackBinder != null){
        		int n = i;
        		if(this.playMode == 1){
        			// With equal items indexOf finds the first one, so a later duplicate in the
        			// queue plays its earlier copy.
        			n = this.playbackBinder.getPlaylist().indexOf(this.playQueue.getItems().get(i));
        			if(n == -1){
        				return;
        			}
        		}
        		this.playbackBinder.playIndex(n);
        	}else{
        		// Unbound: recorded with a null playlist, which the replay reads as a playQueue
        		// index.
        		setPending(null, i, 1, -1, -1);
        	}
        }
    }

    /**
     * Dropped while unbound; unlike the play calls it is not kept as pending.
     */
    public final void seekTo(final int i) {
        if(this.playbackBinder != null){
        	this.playbackBinder.seekTo(i);
        }
    }

    /**
     * Also dropped while unbound.
     */
    public final void pause() {
        if(this.playbackBinder != null){
        	this.playbackBinder.pause();
        }
    }

    /**
     * Null while unbound.
     */
    public final MusicItem getCurrentSong() {
        return this.playbackBinder != null ? this.playbackBinder.getCurrentSong() : null;
    }

    /**
     * A null list gives IllegalArgumentException and an index outside 0..size-1 gives
     * IndexOutOfBoundsException; with 3 items, index 3 throws.
     */
    private static void checkPlaylist(int i, ArrayList arraylist) {
        if(arraylist == null){
        	throw new IllegalArgumentException("播放列表不能为null");
        }
    	if(i < 0 || i >= arraylist.size()){
        	throw new IndexOutOfBoundsException("下标明显越界");
        }
    }

    /**
     * The clone is shallow: items are shared and only the order differs. Only mode 1 shuffles.
     */
    private static ArrayList shuffledCopy(ArrayList arraylist, int i) {
        arraylist = (ArrayList)arraylist.clone();
        if(i == 1){
        	Collections.shuffle(arraylist);
        }
        return arraylist;
    }

    /**
     * Cloned so the queue keeps the caller's order even if the caller later changes its list.
     */
    private void savePlaylist(ArrayList arraylist) {
    	this.playQueue.setItems((ArrayList)arraylist.clone());
    }

    /**
     * An unchanged mode returns before any event is posted.
     */
    public final void setPlayMode(int i) {
        if(this.playMode == i){
        	return ;
        }
    	if(this.playbackBinder != null){
			this.playMode = i;
			// Stored under the same FlagStore key the constructor reads, so the mode survives a
			// restart.
			FlagStore.setInt("517a43e54ef20ba95a2ac136f7331ead", playMode);
        	this.playbackBinder.setPlayMode(playMode);
			// The new order is built from playQueue, so switching to mode 1 reshuffles the caller
			// order and switching away restores it.
			ArrayList shuffledCopy = shuffledCopy(this.playQueue.getItems(), playMode);
			// -1 from getRepeatMode means no current position, and the service list is left alone.
			// Otherwise the list is rebuilt in the new order and the current song's position in it
			// is stored; that is -1 if the song is not in the queue.
			if(this.playbackBinder.getRepeatMode() != -1){
				// Example: queue [a, b, c] with b current, shuffled to [c, b, a], sends b's new
				// position 1 to setRepeatMode.
				i = shuffledCopy.indexOf(this.playbackBinder.getCurrentSong());
				this.playbackBinder.setPlaylist(shuffledCopy);
				this.playbackBinder.setRepeatMode(i);
			}
        }else{
        	// Only the mode is recorded; a pending index, action or equalizer is left as it was.
        	setPending(null, -1, -1, i, -1);
        }
        // Posted in both branches; while unbound, playMode still holds the previous mode.
        EventBusHelper.postEvent(new ModeEvent(this.playMode));
        EventBusHelper.postEvent(new PlaylistChangedEvent());
    }

    /**
     * The comparison is with the last value sent, not with a pending one, so a value repeated
     * while unbound is recorded again.
     */
    public final void setEqualizer(int i) {
        // 2048 is forwarded even when it equals the current value.
        if(this.equalizer != i || i == 2048){
        	String s = "MusicPlayer: setEqualizer: "+i;
        	if(this.playbackBinder != null){
            	this.equalizer = i;
            	this.playbackBinder.setEqualizer(i);
        	}else{
        		setPending(null, -1, -1, -1, i);
        	}
        }
        
    }

    public final int getDuration() {
        return this.playbackBinder != null ? this.playbackBinder.getDuration() : -1; // 0xffffffff
    }

    /**
     * Position in the current song in milliseconds, -1 while unbound or before a song is ready.
     */
    public final int getIndicator() {
        return this.playbackBinder != null ? this.playbackBinder.getProgress() : -1;
    }

    /**
     * The binder's repeat mode carries the current song's position here: setPlayMode writes an
     * index into it and notifyState sends it as the list index.
     */
    public final void setRepeatMode(final int n) {
        if(this.playbackBinder != null){
        	this.playbackBinder.setRepeatMode(n);
        }
    }
    
    /**
     * Called on connect when the service is already active, to bring the views up to date without
     * changing playback.
     */
    public final void notifyState() {
        MusicItem sqlSong;

        if (this.playbackBinder == null) {
            return;
        }
        // Listeners are told first, then get the play or pause event, then the current item.
        EventBusHelper.postEvent(new PlaylistChangedEvent());

        if (playbackBinder.isPlaying()) {
            EventBusHelper.postEventSafely(new PlaybackStartedEvent(playbackBinder.getCurrentSong()));
        } else {
            EventBusHelper.postEventSafely(new PlaybackPausedEvent());
        }

        final MusicItem currentTrack = playbackBinder.getCurrentSong();
        if (currentTrack != null && StringUtils.isNotEmpty(currentTrack.getFilepath())) {
            // The database copy of the current item is preferred when it has a file path.
            sqlSong = MusicDao.findSongByPath(currentTrack.getFilepath());
        }else{
        	// Without a file path the service's own item is used; if it is null, or the database
        	// has no copy, no ListItemRequest is sent.
        	sqlSong = currentTrack;
        }

        if (sqlSong != null) {
            // The item gets the live duration from the service, as the metachanged receiver does
            // with the broadcast's duration.
            sqlSong.setDuration(playbackBinder.getDuration());

            EventBusHelper.postEventSafely(new ListItemRequest(playbackBinder.getRepeatMode(), sqlSong));
        }
    }
    
    /**
     * Null and -1 are the "nothing pending" markers tested in onServiceConnected.
     */
    final void resetPending() {
        this.playlist = null;
        this.pendingIndex = -1;
        this.pendingAction = -1;
        this.pendingPlayMode = -1;
        this.pendingEqualizer = -1;
    }

    /**
     * A null or -1 argument keeps the existing pending value, so separate calls merge; for example
     * a pending mode survives a later pending play.
     */
    final void setPending(final ArrayList playlist, final int pendingIndex, final int pendingAction, final int pendingPlayMode, final int pendingEqualizer) {
        // Example: setPending(null, -1, -1, 2, -1) and then setPending(list, 0, 1, -1, -1) leave
        // playlist = list, index 0, action 1, mode 2 and equalizer -1.
        ArrayList playlist2 = playlist;
        if (playlist == null) {
            playlist2 = this.playlist;
        }
        this.playlist = playlist2;
        int pendingIndex2 = pendingIndex;
        if (pendingIndex == -1) {
            pendingIndex2 = this.pendingIndex;
        }
        this.pendingIndex = pendingIndex2;
        int pendingAction2 = pendingAction;
        if (pendingAction == -1) {
            pendingAction2 = this.pendingAction;
        }
        this.pendingAction = pendingAction2;
        int pendingPlayMode2 = pendingPlayMode;
        if (pendingPlayMode == -1) {
            pendingPlayMode2 = this.pendingPlayMode;
        }
        this.pendingPlayMode = pendingPlayMode2;
        int pendingEqualizer2 = pendingEqualizer;
        if (pendingEqualizer == -1) {
            pendingEqualizer2 = this.pendingEqualizer;
        }
        this.pendingEqualizer = pendingEqualizer2;
    }
    
    /**
     * False whenever the service is not bound, as is isReady.
     */
    public final boolean isPlaying() {
        return this.playbackBinder != null ? this.playbackBinder.isPlaying() : false;
    }

    public final boolean isReady() {
        return this.playbackBinder != null ? this.playbackBinder.isPrepared() : false;
    }

}
