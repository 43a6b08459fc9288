package com.bribeza.music.view.mine;

import com.bribeza.framework.Message2;

/**
 * Posted from SongManageFragment.onDestroy. type is always 1.
 */
public final class ManageDestroyEvent extends Message2 {

	public int type = 1;
}
