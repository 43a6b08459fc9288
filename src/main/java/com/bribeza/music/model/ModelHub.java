package com.bribeza.music.model;

import com.bribeza.framework.Lifecycle;

import java.util.ArrayList;
import java.util.List;

public final class ModelHub implements Lifecycle {
    /**
     * Set to true in onStart and back to false in onStop.
     */
    public static boolean active = false;
    public SettingsModel mediaModel = new SettingsModel();
    public MusicModel artistModel = new MusicModel();
    public DownloadManager dataModel = new DownloadManager();
    public LocalModel localModel = new LocalModel();
    public HomeDataModel folderModel = new HomeDataModel();
    public LyricsModel lyricsModel = new LyricsModel();
    public PlaylistStore playlistStore = new PlaylistStore();
    /**
     * Lifecycle calls fan out in insertion order. lyricsModel is not in this list, so it
     * receives no lifecycle callbacks.
     */
    private List modelList = new ArrayList();
    public ModelHub() {
        modelList.add(this.mediaModel);
        modelList.add(this.artistModel);
        modelList.add(this.dataModel);
        modelList.add(this.localModel);
        modelList.add(this.folderModel);
        modelList.add(this.playlistStore);
    }
    public final SettingsModel getSettings() {
        return this.mediaModel;
    }
    public final MusicModel getMusicModel() {
        return this.artistModel;
    }
    public final HomeDataModel getHomeDataModel() {
        return this.folderModel;
    }
    public final DownloadManager getDownloadManager() {
        return this.dataModel;
    }
    public final LocalModel getMusicDao() {
        return this.localModel;
    }

 
    @Override
    public final void onStart() {
      ModelHub.active = true;
      for (Lifecycle lifecycle : (List<Lifecycle>) this.modelList){
          lifecycle.onStart();
      }
    }

 
    @Override
    public final void onStop() {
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
        for (Lifecycle lifecycle : (List<Lifecycle>) this.modelList){
            lifecycle.onDestroy();
        }
    }
}
