/*
 * Sends one batch of statistics in a fixed order. It reports network change, completed downloads,
 * the max task setting and the playlist count. Then come four MainController reports, the writable
 * storage count, the current theme name and the launch state.
 */
package com.bribeza.music;

import com.tool.android.AppContext;
import com.tool.theme.ThemeManager;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.model.PlaylistStore;

import java.util.List;
import java.util.Vector;

final class StatsReportTask implements Runnable {

	final MainController controller;

	StatsReportTask(MainController data) {
		controller = data;
	}

	@Override
	public final void run() {
		StatsReporter.reportNetworkChange();

		Vector finished = controller.logStack()
				.getDownloadManager().getCompletedTasks();
		// Skipped when the vector is null or empty, so a zero finished count is not reported.
		if (finished != null && finished.size() > 0)
			StatsReporter.reportFinishedTasks(finished.size());

		int maxTasks = controller.logStack()
				.getSettings().record.getMaxTasks();
		StatsReporter.reportMaxTasks(maxTasks);

		List playlists = PlaylistStore.getAllPlaylists();
		// A null playlist list is reported as 0, unlike the finished-task count above.
		StatsReporter.reportPlaylistCount(playlists != null ? playlists.size() : 0);

		MainController.reportDefaultPlayer();
		MainController.reportLocalSort();
		MainController.reportEqualizerPreset(controller);
		MainController.reportLocalTab();

		StatsReporter.reportSdcardCount(StoragePaths.peekInstance()
				.getWritableCount());

		// Called before ThemeManager.getInstance(), as PlaylistAdapter.getView also does. Keep
		// that order when moving the theme report.
		AppContext.checkInitialized();
		String themeName = ThemeManager.getInstance()
				.getCurrentTheme().getName();
		StatsReporter.reportCurrentTheme(themeName);

		StatsReporter.reportLaunchState();
	}

}
