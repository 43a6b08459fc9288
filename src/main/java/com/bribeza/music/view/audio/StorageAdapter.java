/*
 * Lists storage locations held by the owning SettingFragment. Each row shows an internal or
 * external icon, a radio button, a name and a total/available summary. The constructor calls the
 * fragment's scanStorages first, and every count and bind then reads owner.storages directly. Rows
 * are recycled through a StorageViewHolder kept in the view tag. Theme colours are applied once at
 * inflation, while content is rebound from the StorageItem on every call.
 */
package com.bribeza.music.view.audio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tool.android.AppContext;
import com.tool.theme.Theme;
import com.tool.theme.ThemeManager;
import com.bribeza.framework.widget.GradientImageView;
import com.bribeza.framework.widget.GradientRadioButton;
import com.bribeza.music.gp.R;

final class StorageAdapter extends BaseAdapter {
	final SettingFragment owner;
	
	StorageAdapter(SettingFragment settingFragment) {
		super();
		owner = settingFragment;
		settingFragment.scanStorages();
	}

	@Override
	public final int getCount() {
		// Requires owner.storages to be non-null whenever the list asks for a count.
		return owner.storages.size();
	}

	@Override
	public final Object getItem(int i) {
		return owner.storages.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent) {
		StorageViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(com.bribeza.base.util.AppContext.appContext).inflate(
					R.layout.storage_item, parent, false);
			holder = new StorageViewHolder(this);
			AppContext.checkInitialized();
			final Theme theme = ThemeManager.getInstance().getCurrentTheme();
			holder.icon = (ImageView) v.findViewById(R.id.image);
			((GradientImageView) holder.icon).setColor(theme
					.getColor(-1004660672));
			holder.radio = (RadioButton) v.findViewById(R.id.radioBtn);
			((GradientRadioButton) holder.radio).setColor(theme
					.getColor(-1004660672));
			holder.title = (TextView) v.findViewById(R.id.line1);
			holder.title.setTextColor(theme
					.getColor(-287481144));
			holder.summary = (TextView) v.findViewById(R.id.line2);
			holder.summary.setTextColor(theme
					.getColor(-1330560679));
			v.setTag(holder);
		} else {
			holder = (StorageViewHolder) v.getTag();
		}
		holder.icon
				.setImageResource(((StorageItem) owner.storages.get(position)).external ? R.drawable.external
						: R.drawable.internal);
		// Reset on each bind so a recycled row always shows its icon.
		holder.icon.setVisibility(View.VISIBLE);
		holder.radio.setChecked(((StorageItem) owner.storages.get(position)).checked);
		holder.title.setText(((StorageItem) owner.storages.get(position)).name);
		// Total and available are strings already held in StorageItem and are inserted into the
		// summary template as they are.
		holder.summary.setText(String.format("总:%s G，可用:%s G",
				((StorageItem) owner.storages.get(position)).total,
				((StorageItem) owner.storages.get(position)).available));
		return v;
	}
}
