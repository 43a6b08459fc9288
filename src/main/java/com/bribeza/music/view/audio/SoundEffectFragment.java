/*
 * Builds the sound-enhancement settings screen: a switch row whose toggle turns the feature on or
 * off, and a grid of earphone types bound through SoundEffectAdapter. The effects list comes from
 * EarphoneModel when the view is created. The fragment edits each item's selected and available
 * flags in place, then calls notifyDataSetChanged so the adapter redraws. The fragment registers
 * as the model's listener, so type changes and connect or disconnect callbacks rewrite those
 * flags. Tapping an available type moves the selection and posts an EarphoneTypeEvent, while the
 * toggle drives both the grid's visibility and the model's enabled flag.
 */
package com.bribeza.music.view.audio;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.base.FlagStore;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.request.EarphoneTypeEvent;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.EarphoneItem;
import com.bribeza.music.model.EarphoneListener;
import com.bribeza.music.model.EarphoneModel;
import com.bribeza.music.model.EarphoneType;
import com.bribeza.music.model.FeatureSwitches;
import com.bribeza.music.view.NaviBarHost;
import com.bribeza.music.view.StatusBarHolder;
import com.bribeza.music.view.TabbedBaseFragment;

import java.util.ArrayList;
import java.util.Iterator;

public final class SoundEffectFragment extends TabbedBaseFragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		EarphoneListener, StatusBarHolder, NaviBarHost {
	/**
	 * Created after effects is assigned, because it reads that list from this fragment on every
	 * bind.
	 */
	SoundEffectAdapter adapter;
	/**
	 * Holds EarphoneItem entries and is assigned in createContentView. Every method below that
	 * indexes it depends on that having run.
	 */
	ArrayList effects;
	private GridView effectList;
	private TextView listTitle;
	private ToggleButton toggle;
	private View switchRow;

	@Override
	public final View createContentView(LayoutInflater layoutInflater,
			@Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
		FlagStore.setFlagTrue("34ce47b484789e6b8a60b76d32019dd3");
		FeatureSwitches.getInstance().setEnabled(131074, false);

		// Read once, so the grid, its title and the toggle all start from the same model state.
		final boolean isFeatureEnabled = EarphoneModel.getInstance()
				.isFeatureEnabled();
		effects = EarphoneModel.getInstance().getTypeOptions();
		View inflate = layoutInflater.inflate(R.layout.fragment_sound_enhance,
				null);
		TextView sound_enhance_title = (TextView) inflate
				.findViewById(R.id.description);
		AppContext.checkInitialized();
		int color = ThemeManager.getInstance().getCurrentTheme()
				.getColor(1999194497);
		sound_enhance_title.setTextColor(color);
		((TextView) inflate.findViewById(R.id.sound_enhance_switch_text))
				.setTextColor(color);
		AppContext.checkInitialized();
		inflate.findViewById(R.id.choose_block)
				.setBackgroundColor(
						ThemeManager.getInstance().getCurrentTheme()
								.getColor(406399826));
		AppContext.checkInitialized();
		inflate.findViewById(R.id.divider_line)
				.setBackgroundColor(
						ThemeManager.getInstance().getCurrentTheme()
								.getColor(1030992334));
		switchRow = inflate.findViewById(R.id.sound_enhance_switch);
		switchRow.setOnClickListener(this);
		AppContext.checkInitialized();
		Drawable drawable = ThemeManager
				.getInstance()
				.getCurrentTheme()
				.getDrawable(1181257406, -1, -1);
		// The row gets its own drawable instance, built from the themed drawable's constant state.
		switchRow.setBackgroundDrawable(drawable.getConstantState()
				.newDrawable());
		toggle = (ToggleButton) inflate.findViewById(R.id.sound_enhance_toggle);
		toggle.setOnCheckedChangeListener(this);
		listTitle = (TextView) inflate.findViewById(R.id.list_title);
		AppContext.checkInitialized();
		listTitle.setTextColor(ThemeManager.getInstance().getCurrentTheme()
				.getColor(344631235));
		effectList = (GridView) inflate.findViewById(R.id.effect_list);
		// A transparent selector stops the grid from drawing its default press highlight over
		// cells.
		effectList.setSelector(new ColorDrawable(0));
		// 0 and 8 are View.VISIBLE and View.GONE, so the grid and its title show only when the
		// feature is enabled.
		int i;
		if (isFeatureEnabled) {
			i = 0;
		} else {
			i = 8;
		}
		effectList.setVisibility(i);
		int i2;
		if (isFeatureEnabled) {
			i2 = 0;
		} else {
			i2 = 8;
		}
		listTitle.setVisibility(i2);
		adapter = new SoundEffectAdapter(this);
		effectList.setAdapter(adapter);
		effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView adapterView, View view,
					int i, long j) {
				// Taps on unavailable items are ignored.
				if (((EarphoneItem) effects.get(i)).available) {
					// index of the currently selected item, or size() if none
					int i2 = 0;
					// For example, with three items and only the second selected, the loop stops
					// at 1. With none selected it runs out at 3, which the range check below
					// skips.
					Iterator it = effects.iterator();
					while (it.hasNext() && !((EarphoneItem) it.next()).selected) {
						i2++;
					}
					// Re-tapping the already selected item does nothing: no stat, no event and no
					// redraw.
					if (i2 != i) {
						if (i2 >= 0 && i2 < effects.size()) {
							((EarphoneItem) effects.get(i2)).selected = false;
						}
						((EarphoneItem) effects.get(i)).selected = true;
						StatsReporter.reportSeWithParams(
								"se_switch",
								"se_type",
								((EarphoneItem) effects.get(i)).type
										.name());
						// The local list is already updated before this event goes out on the bus.
						EventBusHelper.postEvent(new EarphoneTypeEvent(
								((EarphoneItem) effects.get(i)).type));
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		// Called after the change listener is set. If this value differs from the layout's initial
		// state, onCheckedChanged fires, re-applies visibility and writes the same value back to
		// the model and stats.
		toggle.setChecked(isFeatureEnabled);
		// From here on, the model's callbacks (onTypeChanged, onConnected, onDisconnected) rewrite
		// flags in effects.
		EarphoneModel.getInstance().setListener(this);
		return inflate;
	}

	@Override
	public final void attachNaviBar(View view) {
		((TextView) view.findViewById(R.id.local_secondary_title))
				.setText(R.string.setting_sound_enhance);
		// Back taps reach onClick, which posts an ErrorEvent.
		view.findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public final void onThemeChanged(Theme theme) {
		super.onThemeChanged(theme);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			EventBusHelper.postEvent(new ErrorEvent());
			break;
		case R.id.sound_enhance_switch:
			// A tap anywhere on the row flips the toggle, which in turn runs onCheckedChanged.
			toggle.toggle();
			break;
		}
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton,
			boolean z) {
		int i = 0;
		// Visibility and the model use the button's current state, while the stat below uses the
		// callback argument.
		boolean isChecked = toggle.isChecked();
		effectList.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		if (!isChecked) {
			i = 8;
		}
		listTitle.setVisibility(i);
		EarphoneModel.getInstance().setFeatureEnabled(isChecked);
		StatsReporter.reportSeWithParams("se_toggle", "se_state",
				z ? "on" : "off");
	}

	@Override
	public final void onTypeChanged(EarphoneType earphoneType) {
		// list positions are offset by one from the type ordinals
		int ordinal = earphoneType.ordinal() - 1;
		// For example, a type with ordinal 2 selects position 1, and an ordinal-0 type gives -1,
		// which clears every selection.
		for (int i = 0; i < effects.size(); i++) {
			((EarphoneItem) effects.get(i)).selected = i == ordinal;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onConnected() {
		updateItemStates(true);
	}

	@Override
	public final void onDisconnected() {
		updateItemStates(false);
	}

	/**
	 * An item becomes available when its connected flag equals z. On connect, items with connected
	 * true become available; on disconnect, items with connected false become available.
	 */
	private void updateItemStates(boolean z) {
		for (int i = 0; i < effects.size(); i++) {
			((EarphoneItem) effects.get(i)).available = ((EarphoneItem) effects
					.get(i)).connected == z;
		}
		adapter.notifyDataSetChanged();
	}
}
