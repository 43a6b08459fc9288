/*
 * Owns one instance of each app model and fans the five Lifecycle callbacks out to the models in
 * modelList, in the order the constructor added them. The static active flag tracks whether the
 * hub is between onStart and onStop.
 */
package com.bribeza.music.model;

import com.bribeza.framework.Lifecycle;

import java.util.ArrayList;
import java.util.List;

public final class ModelHub implements Lifecycle {
    /**
     * Set to true in onStart and back to false in onStop.
     */
    public static boolean active = false;
    public SettingsModel settingsModel = new SettingsModel();
    public MusicModel musicModel = new MusicModel();
    public DownloadManager downloadManager = new DownloadManager();
    public LocalModel localModel = new LocalModel();
    public HomeDataModel homeDataModel = new HomeDataModel();
    public LyricsModel lyricsModel = new LyricsModel();
    public PlaylistStore playlistStore = new PlaylistStore();
    /**
     * Lifecycle calls fan out in insertion order. lyricsModel is not in this list, so it
     * receives no lifecycle callbacks.
     */
    private List modelList = new ArrayList();
    /**
     * Registration order sets callback order, settings first and playlistStore last, so a model
     * can rely on those added before it having run the same callback already.
     */
    public ModelHub() {
        modelList.add(this.settingsModel);
        modelList.add(this.musicModel);
        modelList.add(this.downloadManager);
        modelList.add(this.localModel);
        modelList.add(this.homeDataModel);
        modelList.add(this.playlistStore);
    }
    public final SettingsModel getSettings() {
        return this.settingsModel;
    }
    public final MusicModel getMusicModel() {
        return this.musicModel;
    }
    public final HomeDataModel getHomeDataModel() {
        return this.homeDataModel;
    }
    public final DownloadManager getDownloadManager() {
        return this.downloadManager;
    }
    public final LocalModel getLocalModel() {
        return this.localModel;
    }

 
    @Override
    public final void onStart() {
      // Raised before any model starts, so each model already sees active as true during its own
      // onStart.
      ModelHub.active = true;
      for (Lifecycle lifecycle : (List<Lifecycle>) this.modelList){
          lifecycle.onStart();
      }
    }

 
    @Override
    public final void onStop() {
        // Cleared before models stop, so each model's onStop already sees active as false;
        // LocalModel saves its sort order at this point.
        ModelHub.active = false;
        for (Lifecycle lifecycle : (List<Lifecycle>) this.modelList){
            lifecycle.onStop();
        }

    }
 
    @Override
    public final void onPause() {
        for (Lifecycle lifecycle : (List<Lifecycle>) this.modelList){
            lifecycle.onPause();
        }

    }

    @Override
    public final void onResume() {
        for (Lifecycle lifecycle : (List<Lifecycle>) this.modelList){
            lifecycle.onResume();
        }

    }

    @Override
    public final void onDestroy() {
        // active is left unchanged here.
        for (Lifecycle lifecycle : (List<Lifecycle>) this.modelList){
            lifecycle.onDestroy();
        }
    }
}
