/*
 * Serves the player's three swipe pages from fragments built once in the constructor, so the pager
 * always gets the same detail, center and right instances.
 */
package com.bribeza.music.view.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class PlayerPagerAdapter extends FragmentPagerAdapter {

    private Fragment firstPage;
    private Fragment secondPage;
    private Fragment thirdPage;

	public PlayerPagerAdapter(FragmentManager fm) {
        super(fm);
        this.firstPage = new PlayerDetailFragment();
        this.secondPage = new PlayerCenterFragment();
        this.thirdPage = new PlayerRightFragment();
    }
	
	@Override
    public final Fragment getItem(int index) {
        Fragment result;
        switch (index) {
            case 0:
                result = this.firstPage;
                break;
            case 1:
                result = this.secondPage;
                break;
            case 2:
                result = this.thirdPage;
                break;
            // Indices outside 0 to 2 give null; getCount keeps the pager from asking for them.
            default:
                result = null;
        }
        return result;
    }

    @Override
    public final int getCount() {
        return 3;
    }
	
}
