/*
 * Supplies the three guide pages as fragments, each built from an image, a title and a subtitle
 * resource; only the last page passes an extra true flag.
 */
package com.bribeza.music.view.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bribeza.music.gp.R;

public final class GuidePagerAdapter extends FragmentPagerAdapter {

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for a position, so each
        // page is built once per fragment manager.
        switch(position) {
            case 0:
                return new GuidePageFragment(
                        R.drawable.guide_img_1,
                        R.string.guide_page_1_title,
                        R.string.guide_page_1_sub_title);
            case 1:
                return new GuidePageFragment(
                        R.drawable.guide_img_2,
                        R.string.guide_page_2_title,
                        R.string.guide_page_2_sub_title);
            case 2:
                return new GuidePageFragment(
                        R.drawable.guide_img_3,
                        R.string.guide_page_3_title,
                        R.string.guide_page_3_sub_title,
                        true);
            // Positions outside 0 to 2 yield null; getCount keeps the pager from asking for them.
            default:
                return null;
        }
    }

    @Override
    public final int getCount() {
        return 3;
    }

}
