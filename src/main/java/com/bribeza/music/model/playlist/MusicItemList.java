package com.bribeza.music.model.playlist;

import com.bribeza.base.data.core.DataStruct;
import com.bribeza.base.data.core.MusicSource;
import com.bribeza.base.data.core.TypedData;

import java.util.ArrayList;

/**
 * Ordered list of MusicItem entries, stored as the repeated field 1.
 */
public final class MusicItemList extends TypedData {
	protected final int typeId = toTypeId(1943165458);

	private ArrayList items = new ArrayList();

	public final ArrayList getItems() {
		// Returns a shallow copy, so callers can reorder it without touching this list. The
		// MusicItem objects are shared.
		return (ArrayList) items.clone();
	}

	public final void setItems(final ArrayList items) {
		// Stores the caller's list itself, not a copy. writeTo accepts null, but getItems and
		// readFrom need a non-null list.
		this.items = items;
	}

	@Override
	protected final DataStruct createStruct() {
		return new DataStruct("", typeId);
	}

	@Override
	protected final boolean writeTo(DataStruct output) {
		if (items != null) {
			for (MusicItem item : (ArrayList<MusicItem>) items) {
				output.addStructItem(1, "", item);
			}
		}
		return true;
	}

	@Override
	protected final boolean readFrom(DataStruct input) {
		boolean globalResult = false;
		// A null input counts as success and leaves items unchanged. A chain with no struct of
		// this typeId returns false, and items stay unchanged too.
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
			// Cleared first so a re-read replaces the content instead of appending to it.
			items.clear();
			int count = input.getCount(1);
			for (int i = 0; i < count; i++) {
				items.add((MusicItem) input.getStructAt(1, i, new MusicItem()));
			}
			globalResult = true;
		}
		return globalResult;
	}

	@Override
	protected final MusicSource createInstance(int type) {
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
