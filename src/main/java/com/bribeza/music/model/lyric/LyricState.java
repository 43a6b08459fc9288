/*
 * Holds the lyric display state for one song: a status code, the trimmed raw text and the parsed
 * lines. parseLyrics treats text as JSON timed lyrics, timestamped lines or plain lines and sets
 * the status to match. getDisplayLines then turns the status into lines for the view, using string
 * resources for the waiting, loading, searching and failed states. LyricLoader posts shallow
 * copies made by copy().
 */
package com.bribeza.music.model.lyric;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.LyricsModel;
import com.bribeza.music.model.lyrics.LyricsLine;
import com.bribeza.music.model.lyrics.LyricsWithTimeline;

import java.util.ArrayList;
import java.util.List;

public final class LyricState implements Cloneable {
    private String songKey = null;
    /**
     * These are the status codes that getDisplayLines understands: 1 waiting, 2 loading, 3
     * searching, 4 plain lines, 5 timed lines, 6 failed.
     */
    private int status = 1;
    private String rawText = null;
    private LyricsWithTimeline lyrics = null;

    public LyricState(String key) {
        this.songKey = key;
    }

    public final LyricState copy() {
        LyricState state = null;
        try {
            // Object.clone makes a shallow copy, so the copy shares the lyrics object. The result
            // is null only if cloning throws, and that error is logged.
            state = (LyricState) super.clone();
        } catch (Throwable t) {
            ExceptionUtils.logError(t);
        }
        return state;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public final String getSongKey() {
        return this.songKey;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status2) {
        this.status = status2;
    }

    public final ArrayList<LyricsLine> getLyricLines() {
        return this.lyrics == null ? null : this.lyrics.lyrics;
    }

    public final void parseLyrics(String rawText2) {
        // The status starts at 6 and rises only on a successful parse. Text beginning "[{" is
        // treated as a bare JSON array and wrapped as {"lyrics":[...]} before parsing.
        this.status = 6;
        String lyricsFormat = rawText2.trim();
        if (StringUtils.isNotEmpty(lyricsFormat)) {
            if (lyricsFormat.startsWith("[{")) {
                lyricsFormat = StringUtils.concat(new String[]{"{\"lyrics\":", lyricsFormat, "}"});
            }
            if (lyricsFormat.startsWith("{\"lyrics\":")) {
                this.lyrics = new LyricsWithTimeline();
                if (this.lyrics.parse(lyricsFormat)) {
                    this.status = 5;
                }
            } else {
                this.lyrics = buildLyricsWithTimeArray(lyricsFormat);
                if (this.lyrics != null && this.lyrics.lyrics != null && this.lyrics.lyrics.size() > 0) {
                    this.status = 5;
                }
            }
            // Any text that failed both timed parses falls back to plain lines. Because buildLines
            // yields at least one line for non-empty text, status 6 remains only when the trimmed
            // text is empty.
            if (6 == this.status) {
                this.lyrics = buildLines(lyricsFormat);
                if (this.lyrics != null && this.lyrics.lyrics != null && this.lyrics.lyrics.size() > 0) {
                    this.status = 4;
                }
            }
        }
        // rawText keeps the trimmed input even when parsing fails, and getDisplayLines shows it
        // for statuses 4 and 5.
        this.rawText = lyricsFormat;
    }

    public final ArrayList<LyricsLine> getDisplayLines() {
        StringBuilder lyricsText = new StringBuilder();
        switch (status) {
            case 1:
                lyricsText.append(AppContext.context.getString(R.string.lyric_waiting));
                break;
            case 2:
                lyricsText.append(AppContext.context.getString(R.string.lyric_loading));
                break;
            case 3:
                lyricsText.append(AppContext.context.getString(R.string.lyric_searching));
                break;
            case 4:
            case 5:
                lyricsText.append(rawText);
                break;
            case 6:
                lyricsText.append(AppContext.context.getString(R.string.lyric_failed));
                break;
            default:
                break;
        }
        // An unknown status gives empty text, so no lines are added.
        LyricsWithTimeline lyrics2 = buildLines(lyricsText.toString());
        return lyrics2.lyrics;
    }

    private static LyricsWithTimeline buildLines(String rawText2) {
        LyricsWithTimeline lyrics2 = new LyricsWithTimeline();
        if (!StringUtils.isEmpty(rawText2)) {
            String[] unCheckedlineStrs = rawText2.split("\n");
            // Real newlines are preferred. If that gives four or fewer lines, the text is split on
            // the two characters backslash and n, as found in escaped text. The third split, on a
            // newline regex, restores the first result when the escaped split also gives four or
            // fewer lines. For example, one line holding five parts joined by a literal
            // backslash-n becomes five lines at the second split.
            if (unCheckedlineStrs.length <= 4) {
                unCheckedlineStrs = rawText2.split("\\\\n");
            }
            if (unCheckedlineStrs.length <= 4) {
                unCheckedlineStrs = rawText2.split("\\n");
            }
            for (String lineStr : unCheckedlineStrs) {
                LyricsLine lyrics1 = new LyricsLine();
                lyrics1.text = lineStr;
                lyrics2.lyrics.add(lyrics1);
            }
        }
        return lyrics2;
    }

    private static LyricsWithTimeline buildLyricsWithTimeArray(String rawText2) {
        LyricsWithTimeline result;
        LyricsWithTimeline lyrics2 = new LyricsWithTimeline();
        if (!StringUtils.isEmpty(rawText2)) {
            String[] unCheckedlineStrs = rawText2.split("\n");
            if (unCheckedlineStrs.length <= 4) {
                unCheckedlineStrs = rawText2.split("\\\\n");
            }
            if (unCheckedlineStrs.length <= 4) {
                unCheckedlineStrs = rawText2.split("\\n");
            }
            for (String mLine : unCheckedlineStrs) {
                LyricsLine line = LyricsModel.parseLyrics(mLine);
                // Only lines that LyricsModel.parseLyrics returns with a time are kept, so text
                // with no timed lines yields an empty list.
                if (!(line == null || line.time == null)) {
                    List lines = lyrics2.lyrics;
                    lines.add(line);
                }
            }
            result = lyrics2;
        } else {
            result = lyrics2;
        }
        return result;
    }
}
