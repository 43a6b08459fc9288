/*
 * Bus message that SongManageFragment posts from onDestroy; type defaults to 1.
 */
package com.bribeza.music.view.mine;

import com.bribeza.framework.BusMessage;

public final class ManageDestroyEvent extends BusMessage {

	public int type = 1;
}
