package com.bribeza.music.model.lyrics;

import com.bribeza.base.data.core.DataStruct;
import com.bribeza.base.data.core.MusicSource;
import com.bribeza.base.data.core.struct.ResultCallback;

/**
 * Timestamp of one lyric line: a double total, plus minutes, seconds and hundredths held as ints.
 */
public final class LyricsTimeOfLine extends ResultCallback {
	private double total;

	public final void setTotal(double total) {
		this.total = total;
	}

	public final double getTotal() {
		return total;
	}

	private int minutes;

	public final void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	private int seconds;

	public final void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	private int hundredths;

	public final void setHundredths(int hundredths) {
		this.hundredths = hundredths;
	}

	@Override
	protected final DataStruct createStruct() {
		DataStruct structureInfo = new DataStruct("LyricsTimeOfLine", 50);
		structureInfo.defineField(1, "total", 2, 14);
		structureInfo.defineField(2, "minutes", 2, 4);
		structureInfo.defineField(3, "seconds", 2, 4);
		structureInfo.defineField(4, "hundredths", 2, 4);
		return structureInfo;
	}

	@Override
	protected final boolean writeTo(DataStruct output) {
		output.setDouble("total", total);
		// minutes, seconds and hundredths use indexes 2, 3 and 4 here and in readFrom, matching
		// createStruct.
		output.setInt(2, "minutes", minutes);
		output.setInt(3, "seconds", seconds);
		output.setInt(4, "hundredths", hundredths);
		return true;
	}

	@Override
	protected final boolean readFrom(DataStruct input) {
		// A null input leaves all four values as they were.
		if (input != null) {
			total = input.getDouble();
			minutes = input.getInt(2);
			seconds = input.getInt(3);
			hundredths = input.getInt(4);
		}
		return true;
	}

	@Override
	protected final MusicSource createInstance(int type) {
		return new LyricsTimeOfLine();
	}
}
