/*
 * Local song page variant that adds MediaListContract and keeps sorting switched off.
 */
package com.bribeza.music.view.mine;

import com.bribeza.music.view.MediaListContract;

public final class LocalSongPageFragment extends LocalSongFragment implements MediaListContract {
    @Override
    protected final boolean supportsSorting() {
        return false;
    }
}
