/*
 * Builds the main screen: a sliding-up panel layout holding a home ViewPager, a mini player bar
 * and a player ViewPager whose pages 0, 1 and 2 are returned by the getters. Button clicks are
 * turned into event-bus posts and stats reports rather than handled here. onCreateView must run
 * before any other method, because every view field is looked up under slidingLayout there. It
 * also applies the current theme and registers for theme changes, which onDestroyView undoes.
 * Public methods let callers switch pages, open or close the panel, show or hide offline mode and
 * reach the child fragments.
 */
package com.bribeza.music.view.music;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.nineoldandroids.view.ViewHelper;
import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeListener;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.SimpleViewPager;
import com.bribeza.framework.widget.slidinguppanel.PanelSlideListener;
import com.bribeza.framework.widget.slidinguppanel.PanelState;
import com.bribeza.framework.widget.slidinguppanel.SlidingUpPanelLayout;
import com.bribeza.music.network.event.BadgeEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.network.event.OpenLocalShareEvent;
import com.bribeza.music.network.event.ExactSearchEvent;
import com.bribeza.music.network.event.PlayerReadyEvent;
import com.bribeza.music.network.event.ScrollStateEvent;
import com.bribeza.music.network.event.TabEvent;
import com.bribeza.music.network.event.ShowScanEvent;
import com.bribeza.music.network.request.RecommendRequest;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.FeatureSwitches;
import com.bribeza.music.model.SettingsModel;
import com.bribeza.music.popup.MenuItem;
import com.bribeza.music.popup.OnMenuItemSelectedListener;
import com.bribeza.music.popup.PopupMenu;
import com.bribeza.music.view.HomePagerAdapter;
import com.bribeza.music.view.MiniPlayerSlideListener;
import com.bribeza.music.view.homepage.HomeFragment;
import com.bribeza.music.view.menupanel.MenuPanelPager;
import com.bribeza.music.view.player.PlayerCenterFragment;
import com.bribeza.music.view.player.PlayerDetailFragment;
import com.bribeza.music.view.player.PlayerPagerAdapter;
import com.bribeza.music.view.player.PlayerRightFragment;
import com.bribeza.music.view.player.PlayerView;
import com.bribeza.remoteconfig.RemoteConfigLoader;
import com.bribeza.analytics.SessionTracker;

/**
 * 主界面视图
 */
public final class MusicMainFragment extends Fragment implements ThemeListener {

  public static int lastSelectedPage = 0;

  private SlidingUpPanelLayout slidingLayout;
  private PlayerView playerView;
  private SimpleViewPager playerPager;
  private PlayerPagerAdapter playerPagerAdapter;
  private LinearLayout offlineLayout;
  ToggleButton offlineToggle;
  private ImageView bgImage;
  private ImageView playButton;
  private ImageView nextButton;
  View controlBar;
  private HomePagerAdapter pagerAdapter;
  private SimpleViewPager pager;
  GradientImageView menuButton;
  private GradientImageView searchButton;
  private GradientImageView logoButton;



  private ImageView redDot;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    SessionTracker.idleHook();
    // Inflated without a parent; findView searches under this root, so every lookup below depends
    // on this assignment coming first.
    slidingLayout = (SlidingUpPanelLayout) inflater.inflate(R.layout.music_main, null);

    pager = (SimpleViewPager) findView(R.id.viewpager);

    playButton = (ImageView) findView(R.id.mini_play_button);
    nextButton = (ImageView) findView(R.id.mini_next_button);
    controlBar = findView(R.id.mini_controll_bar);
    slidingLayout = (SlidingUpPanelLayout) findView(R.id.sliding_layout);
    playerView = (PlayerView) findView(R.id.player_view);
    playerPager = (SimpleViewPager) findView(R.id.player_viewpager);
    offlineLayout = (LinearLayout) findView(R.id.offline_mode_layout);
    offlineToggle = (ToggleButton) findView(R.id.offline_mode_toggle);
    bgImage = (ImageView) findView(R.id.main_bg_image);

    playerView.initViews();

    //首页的viewpager
    pagerAdapter = new HomePagerAdapter(getActivity().getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);
    // Keeps one page on each side of the current home page alive; scrollToFirstPage changes this
    // later.
    pager.setOffscreenPageLimit(1);
    pager.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the pager still handles swipes as usual.
        return false;
      }
    });

    playerPagerAdapter = new PlayerPagerAdapter(getActivity().getSupportFragmentManager());
    playerPager.setAdapter(playerPagerAdapter);
    // Starts on the middle page, index 1, which getPlayerSecondPage returns as the center
    // fragment.
    playerPager.setCurrentItem(1);
    // A limit of three keeps pages within three positions of the current one attached, which
    // covers indices 0 to 2 from any current page.
    playerPager.setOffscreenPageLimit(3);
    playerPager.setSwipeLocked(false);
    playerPager.setPageTransformer(false, new ViewPager.PageTransformer() {
      @Override
      public void transformPage(View view, float position) {
        // Fades pages by distance from the center: at position -0.25 alpha is 0.75, at 0 it is 1,
        // and at ±1 or beyond the page is fully transparent.
        if (position <= -1.0F || position >= 1.0F) {
          ViewHelper.setAlpha(view, 0);
        } else if (position == 0) {
          ViewHelper.setAlpha(view, 1.0F);
        } else {
          ViewHelper.setAlpha(view, 1.0F - Math.abs(position));
        }
      }
    });
    ((MenuPanelPager) findView(R.id.player_indicator)).bindViewPager(playerPager);

    playButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        StatsReporter.reportPlayerEvent("miniplaypause");
        // Play and next both post CountChangedEvent carrying the clicked view's id, so subscribers
        // tell the buttons apart by id; the control bar below does the same.
        EventBusHelper.postEvent(new CountChangedEvent(v.getId()));
      }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        StatsReporter.reportPlayerEvent("mininext");
        EventBusHelper.postEvent(new CountChangedEvent(v.getId()));
      }
    });
    // The mini player slide listener is created once per adapter and stored on it, then registered
    // with the panel alongside the listener below.
    if (pagerAdapter.slideListener == null) {
      pagerAdapter.slideListener = new MiniPlayerSlideListener(pagerAdapter);
    }
    slidingLayout.addPanelSlideListener(pagerAdapter.slideListener);
    slidingLayout.addPanelSlideListener(new PanelSlideListener() {
      private final int highlightColor = getResources().getColor(R.color.orangered);
      private final int defaultColor = 0xFF262626;

      public void onPanelSlide(final View panel, final float slideOffset) {
      }

      // The bar stops taking clicks while the panel is expanded and takes them again when
      // collapsed, so its click event is only posted in the collapsed state.
      public void onPanelExpanded(View panel) {
        controlBar.setClickable(false);
      }

      public void onPanelCollapsed(View panel) {
        controlBar.setClickable(true);
      }
    });
    controlBar.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        EventBusHelper.postEvent(new CountChangedEvent(v.getId()));
      }
    });
    //miniplayback_list
    findView(R.id.mini_playlist_button).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The mini playlist button and the player's playlist button both post BadgeEvent; only the
        // player's button also reports stats.
        EventBusHelper.postEvent(new BadgeEvent());
      }
    });

    //播放器页面的均衡器按钮
    findView(R.id.player_equalizer).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        StatsReporter.reportPlayerEvent("equalizer");
        EventBusHelper.postEvent(new ScrollStateEvent());
      }
    });
    findView(R.id.player_list_button).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        StatsReporter.reportPlayerEvent("playlist");
        EventBusHelper.postEvent(new BadgeEvent());
      }
    });

    menuButton = (GradientImageView) findView(R.id.btn_menu);
    searchButton = (GradientImageView) findView(R.id.main_search_btn);
    logoButton = (GradientImageView) findView(R.id.music_main_logo);
    redDot = (ImageView) findView(R.id.red_dot);

    // Needs redDot assigned on the line above; with a null redDot, updateRedDot does nothing.
    updateRedDot();

    menuButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        Resources res = getResources();
        PopupMenu menu = new PopupMenu(getActivity());
        menu.widthRatio = 0.45f;
        menu.animate = true;

        // Item ids 1 to 5 given here are the values the switch in onMenuItemSelected dispatches
        // on.
        MenuItem shareMenu = menu.add(1, R.string.local_share);
        shareMenu.setIcon(res.getDrawable(R.drawable.menu_localshare));

        MenuItem themeMenu = menu.add(2, R.string.theme);
        // The theme and setting entries show a per-item red dot from their feature switches; the
        // theme switch is cleared when that entry is chosen.
        themeMenu.setIcon(res.getDrawable(R.drawable.menu_theme)).redDot = FeatureSwitches.getInstance().isEnabled(131073);

        MenuItem settingMenu = menu.add(3, R.string.setting);
        settingMenu.setIcon(res.getDrawable(R.drawable.menu_settings)).redDot = FeatureSwitches.getInstance().isEnabled(131074);

        MenuItem exitMenu = menu.add(4, R.string.exit_menu);
        exitMenu.setIcon(res.getDrawable(R.drawable.menu_exit));

        menu.add(5, R.string.menu_scan_music).setIcon(res.getDrawable(R.drawable.scanning_pic));

        menu.listener = new OnMenuItemSelectedListener() {

          @Override
          public void onMenuItemSelected(MenuItem item) {
            final int id = item.itemId;
            switch (id) {
              case 1:
                StatsReporter.reportMineEvent("shr");
                EventBusHelper.postEvent(new OpenLocalShareEvent());
                break;
              case 2:
                // Clearing the switch before updateRedDot lets the header dot hide once no switch
                // is left enabled.
                FeatureSwitches.getInstance().setEnabled(131073, false);
                updateRedDot();
                StatsReporter.reportThemeEvent("enter");
                EventBusHelper.postEvent(new TabEvent(2));
                break;
              case 3:
                EventBusHelper.postEvent(new TabEvent(1));
                break;
              case 4:
                StatsReporter.reportMineEvent("exit");
                EventBusHelper.postEvent(new RecommendRequest());
                break;
              case 5:
                EventBusHelper.postEvent(new ShowScanEvent());
                break;
              default:
                break;
            }
          }
        };
        menu.show(menuButton);
      }

    });

    searchButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        StatsReporter.reportFunctionForeground("seabar");
        // The event carries null, so subscribers get no search value from this button.
        ExactSearchEvent searchEvent = new ExactSearchEvent(null);
        EventBusHelper.postEvent(searchEvent);
      }
    });

    offlineLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        StatsReporter.reportMineClick("offline_mode");
        // The row toggles the button in code; a click on the ToggleButton itself is already
        // toggled by the widget, so its own listener below only reports and calls
        // SettingsModel.init.
        offlineToggle.toggle();
        SettingsModel.init();
      }

    });

    offlineToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatsReporter.reportMineClick("offline_mode");
        SettingsModel.init();
      }

    });

    RemoteConfigLoader.isGoogleHomeUrl();
    StatsReporter.reportOfflineStatus();
    // Offline mode starts hidden each time the view is created; showOfflineMode brings it back.
    hideOfflineMode();

    AppContext.checkInitialized();
    // Applies the current theme once before registering, so the views match without waiting for a
    // change; onDestroyView removes the listener so a destroyed view is not updated.
    onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    AppContext.checkInitialized();
    ThemeManager.getInstance().addListener(this);
    SessionTracker.idleHook();
    return slidingLayout;
  }

  @Override
  public void onDestroyView()
  {
    AppContext.checkInitialized();
    ThemeManager.getInstance().removeListener(this);
    super.onDestroyView();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Posted on every resume, not only the first.
    EventBusHelper.postEvent(new PlayerReadyEvent());
  }

  /**
   * Returns null until onCreateView has inflated the layout.
   */
  private View findView(int id) {
    return slidingLayout == null ? null : slidingLayout.findViewById(id);
  }

  public static void resetCache()
  {
  }

  /**
   * Leaves the home pager with an offscreen limit of 0 afterwards, lower than the 1 set in
   * onCreateView.
   */
  public final void scrollToFirstPage() {
    pager.setOffscreenPageLimit(0);
    pager.setCurrentItem(0);
  }

  /**
   * The header dot shows while any feature switch is enabled, whichever menu item it belongs to.
   */
  final void updateRedDot() {
    if (redDot != null) {
      FeatureSwitches fs = FeatureSwitches.getInstance();
      if (fs.hasAnyEnabled()) {
        redDot.setVisibility(ImageView.VISIBLE);
      } else {
        redDot.setVisibility(ImageView.GONE);
      }
    }
  }

  /**
   * Swiping is locked after the jump to page 0, so the user stays on the first page until
   * hideOfflineMode unlocks it.
   */
  public final void showOfflineMode() {
    offlineToggle.setChecked(true);
    offlineLayout.setVisibility(View.VISIBLE);
    setCurrentPage(0);
    pager.setSwipeLocked(true);
  }

  public final void hideOfflineMode() {
    offlineLayout.setVisibility(View.GONE);
    pager.setSwipeLocked(false);
    offlineToggle.setChecked(false);
  }

  /**
   * Only checks the toggle; setChecked does not fire the toggle's OnClickListener, so
   * SettingsModel.init is not called here.
   */
  public final void refreshList() {
    offlineToggle.setChecked(true);
  }

  public final void collapsePanel() {
    slidingLayout.setPanelState(PanelState.COLLAPSED);
  }

  public final void expandPanel() {
    slidingLayout.setPanelState(PanelState.EXPANDED);
  }

  public final void setCurrentPage(int pageIndex) {
    pager.setCurrentItem(pageIndex);
  }

  /**
   * Casts by position, so the home adapter must return a HomeFragment at index 0; returns null
   * before onCreateView creates the adapter.
   */
  public final HomeFragment getMusicListView() {
    return pagerAdapter == null ? null : (HomeFragment) pagerAdapter.getItem(0);
  }

  public final PlayerView getPlayerView() {
    return playerView;
  }

  /**
   * 第2个页面，即中间页
   */
  public final PlayerCenterFragment getPlayerSecondPage() {
    return playerPagerAdapter != null ? (PlayerCenterFragment) playerPagerAdapter
        .getItem(1) : null;
  }

  /**
   * 第1个页面，即左侧页
   */
  public final PlayerDetailFragment getPlayerFirstPage() {
    return playerPagerAdapter != null ? (PlayerDetailFragment) playerPagerAdapter.getItem(0)
        : null;
  }

  /**
   * Index 2 is the right-hand page; like the other getters, it relies on the adapter's page order
   * for the cast.
   */
  public final PlayerRightFragment getPlayerThirdPage() {
    return playerPagerAdapter != null ? (PlayerRightFragment) playerPagerAdapter.getItem(2)
        : null;
  }

  /**
   * Switches between the right page and the center: from page 0 or 1 it goes to 2, and from 2 it
   * returns to 1, never to 0; both moves animate.
   */
  public final void togglePlayerPage() {
    int index = playerPager.getCurrentItem();
    if (index != 2) {
      playerPager.setCurrentItem(2, true);
    } else {
      playerPager.setCurrentItem(1, true);
    }
  }



  @Override
  public void onThemeChanged(final Theme newTheme) {
    // Needs the views found in onCreateView, which is why the first call there comes after all
    // lookups.
    bgImage.setImageDrawable(newTheme.getDrawable(886336267, -1, -1));
    MiniPlayerControllBar controllerBar = (MiniPlayerControllBar) findView(R.id.mini_controll_bar);
    controllerBar.applyTheme(newTheme);

    // One theme colour tints the menu, search and logo buttons alike.
    int color = newTheme.getColor(1211870987);
    menuButton.setColor(color);
    searchButton.setColor(color);
    logoButton.setColor(color);

    AppContext.checkInitialized();
    // The status bar strip shows only for the white theme, otherwise it is INVISIBLE and keeps its
    // space; the check reads ThemeManager's current theme rather than newTheme.
    if(ThemeManager.getInstance().getCurrentTheme().getName().equals(ThemeName.white.toString())){
      findView(R.id.main_statusbar).setVisibility(View.VISIBLE);
    }else
      findView(R.id.main_statusbar).setVisibility(View.INVISIBLE);
  }
}
