/*
 * Holds one grid cell's icon, label and selection mark, kept in the cell's tag so
 * SoundEffectAdapter can rebind recycled cells without new lookups.
 */
package com.bribeza.music.view.audio;

import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.framework.widget.GradientImageView;

final class SoundEffectViewHolder {
	GradientImageView icon;
	TextView name;
	ImageView selectMark;
	final SoundEffectAdapter adapter;

	SoundEffectViewHolder(SoundEffectAdapter soundEffectAdapter) {
		super();
		adapter = soundEffectAdapter;
	}
}
