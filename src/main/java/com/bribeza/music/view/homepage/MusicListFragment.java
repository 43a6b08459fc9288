/*
 * A screen that shows an expandable music list with a header, a loading view, an error view and a
 * load-more footer. It never loads data itself. Content arrives through its public methods, such
 * as addItems, insertItems and restoreState. Its outgoing actions go through the event bus: clicks
 * as ViewPayload, footer confirmation as PageRequest, and resume or destroy as IntPayload 0 or 1.
 * The animating flag keeps the list hidden while a fragment transition runs, and onAnimationEnd
 * reveals it later.
 */
package com.bribeza.music.view.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tool.theme.Theme;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.framework.widget.EmptyView;
import com.bribeza.framework.widget.LoadingView;
import com.bribeza.framework.widget.LoadmoreFooter;
import com.bribeza.framework.widget.OnConfirmListener;
import com.bribeza.framework.widget.homepage.MusicExpandableListView;
import com.bribeza.framework.widget.homepage.SongStyle;
import com.bribeza.music.event.payload.IntPayload;
import com.bribeza.music.event.payload.PageRequest;
import com.bribeza.music.event.payload.ViewPayload;
import com.bribeza.music.gp.R;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;
import com.bribeza.music.view.TabbedBaseFragment;

import java.util.List;
import java.util.Map;

public final class MusicListFragment extends TabbedBaseFragment implements View.OnClickListener, Animation.AnimationListener, OnConfirmListener, StatusBarHolder, NaviBarHost{
	private MusicExpandableListView musicListView;
	private LoadmoreFooter footer;
	/**
	 * The next page to request. It starts at 1, is advanced by updatePaging and is reset in
	 * onDestroy.
	 */
	private int page = 1;
	/**
	 * While false, updatePaging leaves page and the footer alone. The flag is saved and restored
	 * along with the list data.
	 */
	private boolean loadingMore = false;
	/**
	 * True between the start and end of a transition animation. While it is set, setEmptyVisible
	 * and hideLoading do not reveal the list.
	 */
	private boolean animating = false;
	
	private LoadingView loadingView;
	private EmptyView emptyView;
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.fragment_musiclist, null);
		musicListView = (MusicExpandableListView)layout.findViewById(R.id.music_list_view);
		footer = new LoadmoreFooter(getActivity());
		footer.setListener(this);
		musicListView.addFooterView(footer);
		musicListView.initAdapter();
		
		loadingView = (LoadingView)layout.findViewById(R.id.view_loading_container);
		// The screen starts in its loading state with the error view hidden. hideLoading later
		// reveals the list.
		loadingView.setVisibility(View.VISIBLE);
		
		emptyView = (EmptyView)layout.findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);
		((TextView)emptyView.findViewById(R.id.title)).setText(R.string.failed_to_load_content);
		((TextView)emptyView.findViewById(R.id.description)).setText(R.string.failed_to_load_content_description);
		TextView refreshBtn = (TextView)emptyView.findViewById(R.id.btn_refresh);
		refreshBtn.setText(R.string.reload);
		// The reload button goes through onClick like every other click, so it reaches the event
		// bus as a ViewPayload.
		refreshBtn.setOnClickListener(this);
		
		return layout;
	}

	@Override
	public void onThemeChanged(Theme theme) {
		super.onThemeChanged(theme);
		emptyView.applyTheme(theme);
		SongStyle songStyle = new SongStyle();
		songStyle.backgroundColor = theme.getColor(-2001250593);
		songStyle.titleColor = theme.getColor(-287481144);
		songStyle.subtitleColor = theme.getColor(-1330560679);
		songStyle.countBackgroundColor = theme.getColor(774951919);
		songStyle.countTextColor = theme.getColor(-1600639573);
		songStyle.descColor = theme.getColor(-1330560679);
		songStyle.nameColor = theme.getColor(-287481144);
		songStyle.rankColor = theme.getColor(-1330560679);
		songStyle.dividerColor = theme.getColor(1030992334);
		songStyle.accentColor = theme.getColor(-1512708707);
		songStyle.headerTitleColor = theme.getColor(-138717266);
		songStyle.headerBackgroundColor = theme.getColor(-287737753);
		songStyle.separatorColor = theme.getColor(-529768076);
		musicListView.setTheme(songStyle);
		
		if(theme.getName().equals(ThemeName.white.toString())) {
			// Only the white theme sets a fixed light background here. Other themes leave
			// rootView's background as it was.
			rootView.setBackgroundColor(0xFFF8F8F8);
		}
	}

	@Override
	public void attachNaviBar(View container) {
		TextView t = (TextView)container.findViewById(R.id.local_secondary_title);
		t.setText(R.string.navi_hot_music);
		t.setOnClickListener(this);
		
		container.findViewById(R.id.back_btn).setOnClickListener(this);
		
		ImageView closeBtn = (ImageView)container.findViewById(R.id.close_btn);
		closeBtn.setImageResource(R.drawable.btn_home);
		closeBtn.setOnClickListener(this);
		closeBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Showing the error view always hides the list. Hiding it shows the list only when no
	 * transition is running, and otherwise onAnimationEnd reveals the list later.
	 */
	public void setEmptyVisible(boolean visible) {
		if(visible) {
			emptyView.setVisibility(View.VISIBLE);
			musicListView.setVisibility(View.GONE);
		} else if(emptyView != null) {
			emptyView.setVisibility(View.GONE);
			if(!animating)
				musicListView.setVisibility(View.VISIBLE);
		}
	}
	
	public void addItem(Object data) {
		musicListView.addHeader(data);
	}
	
	/**
	 * A new group counts toward paging. A header added with addItem or replaced with updateItem
	 * does not.
	 */
	public void addItems(List data) {
		musicListView.addGroup(data);
		updatePaging(data);
	}
	
	public void updateItem(Object data) {
		musicListView.setHeader(data);
	}
	
	/**
	 * Appends to the first group rather than adding a new one, and still advances paging by the
	 * rows added.
	 */
	public void insertItems(List data) {
		musicListView.appendToFirstGroup(data);
		updatePaging(data);
	}
	
	/**
	 * Turning paging off also sets the footer to state 3.
	 */
	public void setLoadingMore(boolean loadmore) {
		this.loadingMore = loadmore;
		if(!loadmore && footer != null)
			footer.setState(3);
	}
	
	// pages hold 20 items
	private void updatePaging(List data) {
		// With 40 items, 40 % 20 is 0, so the footer goes to state 0 and page moves from 1 to 3.
		// With 35 items the remainder is 15, so the footer goes to state 2 and page rises by 1,
		// since 35 / 20 truncates to 1.
		if(loadingMore) {
			if(data.size() % 20 != 0) {
				footer.setState(2);
			} else {
				footer.setState(0);
			}
			page += data.size() / 20;
		}
	}
	
	/**
	 * Returns null before the view exists. Otherwise it returns the list's own data map plus the
	 * type and keyword arguments and the loadingMore flag, which restoreState reads back under the
	 * same keys.
	 */
	public Map saveState() {
		Map state;
		if(musicListView == null) {
			state = null;
		} else {
			state = musicListView.takeData();
			state.put("type", getArguments().getInt("type"));
			state.put("keyword", getArguments().getByteArray("keyword"));
			state.put("loadmore", loadingMore);
		}
		return state;
	}
	
	public void restoreState(Map state) {
		if(state == null || state.isEmpty())
			return;
		
		hideLoading();
		setEmptyVisible(false);
		
		// The saved type and keyword are written back into the arguments, so the fragment's
		// arguments match the restored list.
		getArguments().putInt("type", (Integer)state.get("type"));
		getArguments().putByteArray("keyword", (byte[])state.get("keyword"));
		setLoadingMore((Boolean)state.get("loadmore"));
		// The page count is rebuilt only when the saved data has exactly one group, using that
		// group's rows. A single group of 60 rows adds 3 to page.
		if(loadingMore) {
			List data = (List)state.get("data");
			if(data.size() == 1)
				updatePaging((List)data.get(0));
		}
		musicListView.restoreData(state);
	}

	public void showLoadMoreIdle() {
		if(loadingMore && footer != null)
			footer.setState(0);
	}
	
	public void showLoading() {
		if(loadingView != null)
			loadingView.setVisibility(View.VISIBLE);
	}
	
	public void hideLoading() {
		if(loadingView != null)
			loadingView.setVisibility(View.GONE);
		// The list is revealed here only when no transition is running and it is not already
		// visible.
		if(!animating && musicListView != null && musicListView.getVisibility() != View.VISIBLE)
			musicListView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resume posts IntPayload 0 and destroy posts IntPayload 1, so listeners can track this
		// screen's lifetime.
		EventBusHelper.postEvent(new IntPayload(0));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusHelper.postEvent(new IntPayload(1));
		// Resetting page means a later reuse of this instance pages from 1 again.
		page = 1;
	}

	@Override
	public void onClick(View v) {
		// The refresh button, the navigation title, the back button and the close button all land
		// here. The clicked View is forwarded so the receiver can tell them apart.
		EventBusHelper.postEvent(new ViewPayload(v));
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Every transition animation gets this fragment as its listener, which is what keeps the
		// animating flag in step.
		Animation aIn = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		aIn.setAnimationListener(this);
		return aIn;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		animating = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
		// The list is revealed only if it already holds data, so an empty list stays hidden after
		// the transition.
		if(musicListView.hasData())
			musicListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConfirm() {
		// page is the next page to load: updatePaging has moved it past the pages shown.
		EventBusHelper.postEvent(new PageRequest(page));
	}
}
