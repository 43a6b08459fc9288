/*
 * After folders load, unhooks controller.foldersListener and schedules a task that reports each
 * folder and then the total folder count.
 */
package com.bribeza.music;

import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.model.Loadable;
import com.bribeza.music.model.library.item.FolderItem;

import java.util.ArrayList;

final class FoldersLoadedCallback implements Loadable {

	final MainController controller;

	FoldersLoadedCallback(MainController data) {
		controller = data;
	}

	@Override
	public final void load() {
		controller.logStack().getLocalModel()
				.removeFoldersListener(controller.foldersListener);

		TaskScheduler.schedule(0,
				new Runnable() {
					@Override
					public final void run() {
						ArrayList<FolderItem> folders = controller.logStack()
								.getLocalModel().folders;
						int count = 0;
						// A null folder list counts as 0, so reportFoldersCount still runs.
						if (folders != null) {
							count = folders.size();
							for (FolderItem fi : folders) {
								String path = fi.folderPath;
								String songCount = fi.numOfSongs;
								// Called once per folder: 3 folders give 3 item reports, then
								// reportFoldersCount(3).
								StatsReporter.reportFolderItem();
							}
						}

						StatsReporter.reportFoldersCount(count);
					}
				});
	}

}
