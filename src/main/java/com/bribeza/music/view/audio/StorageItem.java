/*
 * Per-storage row state that StorageAdapter reads, with sizes kept as display strings.
 */
package com.bribeza.music.view.audio;

final class StorageItem {
	boolean checked;
	String name;
	String available;
	String total;
	boolean external;
	String description;
	final SettingFragment owner;
	
	StorageItem(SettingFragment settingFragment) {
		super();
		owner = settingFragment;
	}
	
}
