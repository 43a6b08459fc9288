/*
 * An abstract fragment that shows a paged list of category entries under a header holding two
 * radio buttons and a category selector. A radio choice rebinds the selector's group through
 * CategoryCheckedListener. A selector result goes through CategorySelectListener, which sets
 * currentCategory and page and calls reloadCategory. That clears items and posts a SongQueueEvent
 * for 20 entries. Replies come back through onDataLoaded, which drops any whose category or page
 * no longer match and lets the subclass's fillData merge the rest into items. The helper classes
 * read and write the package-private fields items, page, currentCategory, radioGroup and
 * categorySelector directly.
 */
package com.bribeza.music.view.homepage;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.analytics.SessionTracker;
import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.CategorySelector;
import com.bribeza.framework.widget.LoadmoreListView;
import com.bribeza.framework.widget.OnActionListener;
import com.bribeza.framework.widget.bounce.BounceFrameLayout;
import com.bribeza.music.network.event.GenreChangeEvent;
import com.bribeza.music.network.event.SongQueueEvent;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.view.TabbedBaseFragment;
import com.bribeza.music.view.TitleProvider;

import java.util.ArrayList;

public abstract class CategoryListFragment extends TabbedBaseFragment implements OnActionListener, TitleProvider {
	private LoadmoreListView listView;
	CategorySelector categorySelector;
	RadioGroup radioGroup;

	/**
	 * Created in createContentView and null before that, which is why getCount and getItem check
	 * for null.
	 */
	ArrayList items;
	private CategoryAdapter adapter;
	/**
	 * Set only by CategorySelectListener. While it is null, reloadCategory does nothing and
	 * onDataLoaded drops every reply, because category.equals(null) is false.
	 */
	String currentCategory;
	
	private ViewGroup headerContainer;
	
	/**
	 * The page being requested and the only page onDataLoaded accepts. It is reset to 1 on each
	 * category change and raised only through incrementPage.
	 */
	int page;
	/**
	 * Kept so that show or hide called before the view exists still takes effect when
	 * createContentView sets the list's visibility.
	 */
	private boolean visible;
	
	@Override 
	public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getMusicType();
		ListKind albumKind = ListKind.专辑;
		SessionTracker.idleHook();
		AppContext.checkInitialized();
		Theme theme = ThemeManager.getInstance().getCurrentTheme();
		
		listView = new LoadmoreListView(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp);
		// With clipToPadding off, rows draw into the bottom padding, and the last row can still
		// scroll up by the mini control bar's height.
		listView.setPadding(0, 0, 0, ScreenUtil.getDimen(R.dimen.mini_controlbar_height));
		listView.setClipToPadding(false);
		listView.setDivider(new ColorDrawable(theme.getColor(1030992334)));
		listView.setDividerHeight(ScreenUtil.getDimen(R.dimen.divider_height)); 
		listView.setFooterDividersEnabled(false);
		
		// Inflated with a null root, so its layout params come from addHeaderView rather than from
		// a parent.
		headerContainer = (LinearLayout)inflater.inflate(R.layout.albumplaylist_radiogroup, null);
		headerContainer.setBackgroundColor(theme.getColor(-73363083));
		radioGroup = (RadioGroup)headerContainer.findViewById(R.id.category_radiogroup);
		radioGroup.setOnCheckedChangeListener(new CategoryCheckedListener(this));
		listView.setVisibility(visible?View.VISIBLE:View.GONE);
		
		items = new ArrayList();
		adapter = new CategoryAdapter(this);
		
		categorySelector = new CategorySelector(getActivity(), theme.getColor(-694244597), theme.getColor(-529768076), theme.getColor(-417726857));
		categorySelector.setListener(new CategorySelectListener(this));
		headerContainer.addView(categorySelector, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		View v = new View(getActivity());
		v.setBackgroundColor(theme.getColor(-529768076));
		headerContainer.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getDimen(R.dimen.divider_height)));
		
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerContainer);
		listView.setAdapter(adapter);
		listView.setLoadmoreListener(this);
		
		getMusicType();
		ListKind type = ListKind.专辑;
		SessionTracker.idleHook();
		
		// Posted rather than run now, so the header's hit rectangle is read later on the UI
		// thread, after the view has been attached, instead of while its bounds are still empty.
		listView.post(new TouchAreaRunnable(this));
		
		// Announces the fragment's music type once the view hierarchy has been built.
		EventBusHelper.postEvent(new GenreChangeEvent(getMusicType()));
		BounceFrameLayout layout = new BounceFrameLayout(getContext());
		layout.addView(listView);
		return layout;
	}
	
	public CategorySelector getCategorySelector() {
		return categorySelector;
	}
	
	public RadioGroup getRadioGroup() {
		return radioGroup;
	}
	
	public void reloadCategory(String category) {
		// Only a non-empty category equal to currentCategory reloads. Items are cleared first, so
		// the list shows nothing until new data arrives. Pages hold 20, as onAction asks.
		if(StringUtils.isNotEmpty(category) && category.equals(currentCategory)) {
			items.clear();
			adapter.notifyDataSetChanged();
			// Resetting to 1 means only the first-page reply for this category passes the check in
			// onDataLoaded.
			page = 1;
			EventBusHelper.postEvent(new SongQueueEvent(getMusicType(), currentCategory, page, 20));
		}
	}
	
	/**
	 * Stale replies are dropped. If category A page 2 is still pending when the user picks B, the
	 * reply for A fails the category test and is ignored. A null result only sets the list's state
	 * to 3 and leaves items as they are.
	 */
	public void onDataLoaded(String category, int page, StructBean result) {
		if(category.equals(currentCategory) && page == this.page) {
			if(result == null) {
				listView.setState(3);
			} else {
				fillData(listView, items, this.page, result);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onAction() {
		EventBusHelper.postEvent(new SongQueueEvent(getMusicType(), currentCategory, page, 20));
	}
	
	protected void incrementPage() {
		page++;
	}
	
	/**
	 * Returns null, instead of failing, when items has not been created yet.
	 */
	protected Object getItem(int position) {
		return items==null?null:items.get(position);
	}
	
	/**
	 * show and hide record the flag first, so the state survives until the list view exists.
	 */
	public void show() {
		visible = true;
		if(listView != null)
			listView.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		visible = false;
		if(listView != null)
			listView.setVisibility(View.GONE);
	}
	
	@Override
	protected boolean shouldAnimateBackground() {
		return false;
	}

	@Override
	public void onThemeChanged(Theme theme) {
		super.onThemeChanged(theme);
		categorySelector.setSelectedTextColor(theme.getColor(-417726857));
		headerContainer.setBackgroundColor(theme.getColor(-73363083));
		radioGroup.setBackgroundDrawable(theme.getDrawable(1136561970, -1, -1));
		radioGroup.findViewById(R.id.category_radioleft).setBackgroundDrawable(theme.getDrawable(1308287704, -1, -1));
		radioGroup.findViewById(R.id.category_radioright).setBackgroundDrawable(theme.getDrawable(1243575823, -1, -1));
		if(theme.getName().equals(ThemeName.white.toString())) {
			((RadioButton)radioGroup.findViewById(R.id.category_radioleft))
				.setTextColor(getResources().getColorStateList(R.color.white_btn_radio_text_color));
			((RadioButton)radioGroup.findViewById(R.id.category_radioright))
				.setTextColor(getResources().getColorStateList(R.color.white_btn_radio_text_color));
		} else {
			((RadioButton)radioGroup.findViewById(R.id.category_radioleft))
				.setTextColor(getResources().getColorStateList(R.color.btn_radio_text_color));
			((RadioButton)radioGroup.findViewById(R.id.category_radioright))
				.setTextColor(getResources().getColorStateList(R.color.btn_radio_text_color));
		}
		// Setting the adapter again drops the recycled rows, so createItemView rebuilds the
		// visible rows with the new theme.
		listView.setAdapter(adapter);
	}
	
	/**
	 * Selects the list kind sent with every GenreChangeEvent and SongQueueEvent and used when
	 * binding the selector.
	 */
	protected abstract ListKind getMusicType();
	protected abstract View createItemView(int position, View convertView);
	/**
	 * Must merge result into items for the given page. The caller then notifies the adapter.
	 */
	protected abstract void fillData(LoadmoreListView listView, ArrayList items2, int page2,
			StructBean result);
}
