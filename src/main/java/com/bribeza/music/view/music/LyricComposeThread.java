/*
 * Background thread that wraps each lyric line of a LyricView to fit textMaxWidth, measuring with
 * the view's normalPaint. It splits at the last space or punctuation mark that fits, and at the
 * width limit when there is none. Results go into a map from line index to the list of wrapped
 * pieces. That map replaces lyricView.wrappedLines only if the run was not cancelled. cancel() may
 * be called at any time; every loop checks the flag, and a cancelled run publishes nothing and
 * skips the redraw.
 */
package com.bribeza.music.view.music;

import com.bribeza.base.util.StringUtils;
import com.bribeza.base.util.TaskScheduler;
import com.bribeza.music.model.lyrics.LyricsLine;

import java.util.ArrayList;
import java.util.HashMap;

final class LyricComposeThread extends Thread {

	final LyricView lyricView;
	boolean cancelled = false;
	
	LyricComposeThread(LyricView lyricView) {
		super();
		this.lyricView = lyricView;
	}

	//歌词绘制线程取消
	final void cancel() {
		cancelled = true;
	}

	@Override
	public final void run() {
		if (lyricView.lyricLines != null) {
			// Shallow copy, so iteration works on a fixed snapshot of the view's list; the cast
			// requires lyricLines to hold an ArrayList.
			ArrayList<LyricsLine> lines = (ArrayList<LyricsLine>) lyricView.lyricLines.clone();
			HashMap<Integer, ArrayList<String>> wrappedLines = new HashMap<Integer, ArrayList<String>>();
			
			for (int index = 0; index < lines.size() && !cancelled; index++) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {}

				String innerLine = lines.get(index).getText();
				if (StringUtils.isEmpty(innerLine))
					continue;
				
				float textWidth = lyricView.normalPaint.measureText(innerLine);
				ArrayList<String> textLines = null;
				
				while (textWidth > lyricView.textMaxWidth && !cancelled) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}
					
					// breakText returns how many characters fit in textMaxWidth, so subtracting
					// one gives the index of the last fitting character; the direction flag is
					// forwards only when the text is at least twice the max width.
					int lastIndex = lyricView.normalPaint.breakText(innerLine, !(textWidth < lyricView.textMaxWidth * 2), lyricView.textMaxWidth, null) - 1;
					// 从最大宽度处向前查找分隔符, 找不到时按最大宽度断行
					int right = lastIndex;
					while (true) {
						if (right < 0 || cancelled) {
							right = lastIndex;
							break;
						}
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
						}
						
						char word = innerLine.charAt(right);
						if (word == ' ' || word == ',' || word == '.' || word == '?' || word == '!'
								|| word == '\n' || word == '\t') {
							break;
						}
						right--;
					}
					
					// right + 1 keeps the separator on the first piece: for "hello world again"
					// with 13 fitting characters, lastIndex is 12, the scan stops at the space at
					// 11, and "hello world " is emitted, leaving "again".
					int wordCount = Math.min(right + 1, innerLine.length());
					String firstTextLine = innerLine.substring(0, wordCount);
					if (textLines == null)
						textLines = new ArrayList<String>();
					textLines.add(firstTextLine);
					
					if (wordCount >= innerLine.length()) {
						innerLine = null;
						textWidth = 0;
					} else {
						innerLine = innerLine.substring(wordCount, innerLine.length());
						textWidth = lyricView.normalPaint.measureText(innerLine);
					}
				}
				
				// A map entry exists only when the line was split and a remainder is left; lines
				// that fit in one piece get no entry.
				if (textLines != null && innerLine != null) {
					textLines.add(innerLine);
					wrappedLines.put(index, textLines);
				}
			}
			
			if (!cancelled)
				lyricView.wrappedLines = wrappedLines;
			
			String s = "composeLyrics end,isCancelled=" + cancelled;
		}
		// Also reached when lyricLines is null, so the redraw and loadState update are still
		// posted in that case.
		if (!cancelled) {
			TaskScheduler.post(2, new Runnable() {
				@Override
				public final void run() {
					lyricView.invalidate();
					lyricView.loadState = 2;
				}
			
			});
			
		}
		
	}
}
