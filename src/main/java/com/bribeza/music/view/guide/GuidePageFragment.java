/*
 * Shows one guide page built from an icon, a title and a subtitle, each given as a resource id
 * when the page is constructed, with an optional skip button. Tapping skip posts a DefaultEvent on
 * the shared event bus for whatever subscribes to act on.
 */
package com.bribeza.music.view.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.network.event.DefaultEvent;
import com.bribeza.music.gp.R;

public final class GuidePageFragment extends Fragment implements View.OnClickListener {
    private int iconResId;
    private int subTitleResId;
    private boolean showSkipButton;
    private int titleResId;

    /**
     * Hides the skip button by passing false to the four-argument constructor.
     */
    public GuidePageFragment(int iconResId, int titleResId, int subTitleResId) {
        this(iconResId,titleResId,subTitleResId,false);
    }
    
    public GuidePageFragment(int iconResId, int titleResId, int subTitleResId, boolean showSkipButton) {
        super();
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.subTitleResId = subTitleResId;
        this.showSkipButton = showSkipButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the layout root's own layout params are not applied. The
        // views are filled from the stored resource ids each time the view is created.
        View child = inflater.inflate(R.layout.guide_sub_page, null);
        ((ImageView)child.findViewById(R.id.guide_page_icon)).setImageResource(this.iconResId);
        ((TextView)child.findViewById(R.id.guide_page_title)).setText(this.titleResId);
        ((TextView)child.findViewById(R.id.guide_page_sub_title)).setText(this.subTitleResId);
        View skip = child.findViewById(R.id.guide_page_skip_btn);
        // The listener is attached even when the button is hidden. A GONE view gets no taps, so
        // the event fires only on pages built with showSkipButton true.
        skip.setVisibility(showSkipButton ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(this);
        return child;
    }
    
    @Override
    public void onClick(View v) {
        // Only the skip button's id posts an event; any other view id is ignored.
        switch (v.getId()) {
        case R.id.guide_page_skip_btn:
            EventBusHelper.postEvent(new DefaultEvent());
            break;

        default:
            break;
        }
    }
}
