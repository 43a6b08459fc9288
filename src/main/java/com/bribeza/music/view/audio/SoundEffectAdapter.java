/*
 * Feeds the owning fragment's list of EarphoneItem entries into a grid, drawing each cell as an
 * icon, a label and a selection mark. It reads owner.effects on every count and bind, so changes
 * the fragment makes to items show only after it calls notifyDataSetChanged. Recycled cells keep
 * their holder in the view tag. The icon tint is set once at inflation, while the label colour and
 * icon are reset on each bind from the item's available flag.
 */
package com.bribeza.music.view.audio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.EarphoneItem;
import com.tool.android.AppContext;
import com.tool.theme.ThemeManager;

final class SoundEffectAdapter extends BaseAdapter {
	/**
	 * Shared with the fragment, which owns and edits the effects list this adapter reads.
	 */
	final SoundEffectFragment owner;

	SoundEffectAdapter(SoundEffectFragment soundEffectFragment) {
		super();
		owner = soundEffectFragment;
	}

	@Override
	public final int getCount() {
		// A null list yields zero cells instead of an exception.
		int i = 0;
		if (owner.effects != null) {
			i = owner.effects.size();
		}
		return i;
	}

	@Override
	public final Object getItem(int i) {
		return null;
	}

	@Override
	public final long getItemId(int i) {
		// The position doubles as the row id.
		return i;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		SoundEffectViewHolder holder;

		// Only fresh cells are inflated and tinted; a recycled view already carries its holder and
		// tint.
		if (view == null) {
			view = LayoutInflater.from(com.uc.crashsdk.AppContextHolder.appContext).inflate(
					R.layout.soundeffect_item, parent, false);
			final SoundEffectViewHolder holder2 = new SoundEffectViewHolder(this);
			holder2.icon = ((GradientImageView) view.findViewById(R.id.image));
			holder2.selectMark = ((ImageView) view
					.findViewById(R.id.selectMark));
			holder2.name = ((TextView) view.findViewById(R.id.name));
			view.setTag(holder2);
			AppContext.checkInitialized();
			holder2.icon.setColor(ThemeManager.getInstance().getCurrentTheme()
					.getColor(1211870987));
			AppContext.checkInitialized();
			holder2.name.setTextColor(ThemeManager.getInstance().getCurrentTheme()
					.getColor(1990645203));
		}
		holder = (SoundEffectViewHolder) view.getTag();
		EarphoneItem item=(EarphoneItem) owner.effects.get(position);
		holder.name.setText(item.label);
		AppContext.checkInitialized();
		// The label colour starts as the enabled colour and switches to the disabled one for an
		// unavailable item. Both cases are set on every bind because a recycled cell may last have
		// shown the other state.
		int colorNameDis = ThemeManager.getInstance().getCurrentTheme()
				.getColor(1990645203);
		if(!item.available){
			AppContext.checkInitialized();
			colorNameDis = ThemeManager.getInstance().getCurrentTheme()
					.getColor(-750918072);
		}
		holder.name.setTextColor(colorNameDis);
		// Each type has an enabled and a disabled drawable, chosen by available; a type outside
		// these four leaves resId at 0.
		int resId = 0;
		switch (item.type) {
		case IN_EAR:
			resId = item.available ? R.drawable.setting_box_in_ear
					: R.drawable.setting_box_in_ear_disable;
			break;
		case HALF_IN_EAR:
			resId = item.available ? R.drawable.setting_box_half_in_ear
					: R.drawable.setting_box_half_in_ear_disable;
			break;
		case OVER_EAR:
			resId = item.available ? R.drawable.setting_box_over_ear
					: R.drawable.setting_box_over_ear_disable;
			break;
		case LOADSPEAKER:
			resId = item.available ? R.drawable.setting_box_loudspeaker
					: R.drawable.setting_box_loudspeaker_disable;
			break;
		}
		holder.icon.setImageResource(resId);
		// GONE rather than INVISIBLE, so unselected cells don't reserve space for the mark.
		holder.selectMark.setVisibility(item.selected ? View.VISIBLE: View.GONE);
		return view;
	}
}
