/*
 * Pairs a database row id with a file path as public mutable fields.
 */
package com.bribeza.music.model.library.item;

public final class MediaRef {

	public long rowId;
	public String path;

}
