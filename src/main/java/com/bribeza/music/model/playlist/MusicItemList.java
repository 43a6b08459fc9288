/*
 * Holds an ordered list of MusicItem records and maps it to a repeated Struct field at index 1.
 * parseFrom locates the struct with this class's typeId in a chain the same way MusicItem does,
 * then replaces the list's contents with one MusicItem per entry.
 */
package com.bribeza.music.model.playlist;

import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.bean.StructBean;

import java.util.ArrayList;

public final class MusicItemList extends StructBean {
	protected final int typeId = resolveTypeId(1943165458);

	private ArrayList items = new ArrayList();

	public final ArrayList getItems() {
		// Returns a shallow copy, so adding or removing entries in it leaves this list alone,
		// while the MusicItem objects themselves are shared.
		return (ArrayList) items.clone();
	}

	public final void setItems(final ArrayList items) {
		// Stores the caller's list itself, not a copy. serializeTo accepts null, but getItems and
		// parseFrom need a non-null list.
		this.items = items;
	}

	@Override
	protected final Struct createStruct() {
		return new Struct("", typeId);
	}

	@Override
	protected final boolean serializeTo(Struct output) {
		if (items != null) {
			for (MusicItem item : (ArrayList<MusicItem>) items) {
				output.addStruct(1, item);
			}
		}
		return true;
	}

	@Override
	protected final boolean parseFrom(Struct input) {
		boolean globalResult = false;
		// Null input returns true without touching items, and a chain with no matching typeId
		// returns false, also leaving items unchanged.
		if (input == null) {
			return true;
		} else {
			if (input.typeId > typeId) {
				while (true) {
					input = input.next();
					if (input == null) {
						return false;
					} else if (input.typeId == typeId) {
						break;
					}
				}
			}
			items.clear();
			int count = input.getCount(1);
			for (int i = 0; i < count; i++) {
				items.add((MusicItem) input.getStruct(1, i, new MusicItem()));
			}
			globalResult = true;
		}
		return globalResult;
	}

	@Override
	protected final StructRecord createInstance(int type) {
		switch (typeCategory(type)) {
			case 1 :
				if (type == typeId) {
					return new MusicItemList();
				}
				break;
			default :
				break;
		}
		return null;
	}
}
