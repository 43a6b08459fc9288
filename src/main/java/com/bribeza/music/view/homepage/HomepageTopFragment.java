/*
 * Hosts a TopLayout wrapped in a BounceFrameLayout, and lets the pager show or hide it. The
 * visible flag keeps the last request, so a view created later starts in the requested state.
 * Calls made after creation change the view directly.
 */
package com.bribeza.music.view.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribeza.analytics.SessionTracker;
import com.bribeza.framework.widget.bounce.BounceFrameLayout;
import com.bribeza.framework.widget.homepage.TopLayout;
import com.bribeza.music.view.TabbedBaseFragment;
import com.bribeza.music.view.TitleProvider;

public final class HomepageTopFragment extends TabbedBaseFragment implements TitleProvider {
   private TopLayout topLayout;
   private boolean visible;


   @Override
   public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      SessionTracker.idleHook();
      this.topLayout = new TopLayout(this.getActivity());
      TopLayout layout = this.topLayout;
      // 0 and 8 are View.VISIBLE and View.GONE. The layout starts in whichever state show or hide
      // last requested, and hidden if neither was called.
      byte visibility;
      if(this.visible) {
         visibility = 0;
      } else {
         visibility = 8;
      }

      layout.setVisibility(visibility);
      SessionTracker.idleHook();
      BounceFrameLayout bounceLayout = new BounceFrameLayout(this.getContext());
      bounceLayout.addView(this.topLayout);
      return bounceLayout;
   }

   @Override
   public final String getTitle() {
      return "hptop";
   }

   public final void hideTopLayout() {
      this.visible = false;
      // topLayout is null until createContentView runs, so before then only the flag is recorded.
      if(this.topLayout != null) {
         this.topLayout.setVisibility(View.GONE);
      }
   }

   @Override
   protected final boolean shouldAnimateBackground() {
      return false;
   }

   public final void showTopLayout() {
      this.visible = true;
      // Same null guard as hideTopLayout: before the view exists, only the flag changes.
      if(this.topLayout != null) {
         this.topLayout.setVisibility(View.VISIBLE);
      }
   }
}
