/*
 * Pairs each search kind with a category string and a subtype string, and chooses one of two
 * request format templates. The first three constants use the list template and the last three use
 * the combined one. getFormat makes this split by comparing ordinals.
 */
package com.bribeza.music;

/**
 * The online search kinds. SearchManager builds the request URL from getFormat() with, in this
 * order, the category, the subtype, the encoded query, the page index and the page size. The
 * plain kinds search the lists by a field's search form; the exact kinds ask the combined search,
 * whose answer also names the exact artist or album. Events carry the kind as its ordinal.
 */
public enum SearchType {
    SONG("in_music", "songNameSearch"),
    ALBUM("in_album", "albumSearch"),
    ARTIST("in_singer", "singerSearch"),
    SONG_EXACT("search", "Song"),
    ALBUM_EXACT("search", "Album"),
    ARTIST_EXACT("search", "Artist");

    private static final String LIST_FORMAT = "http://api.example/napi/3/classes/%s/search?"
            + "_app_id=YOUR_APP_ID&_objects=%s:(%s)&_page=%d&_size=%d"
            + "&_sort=downloadCount:desc,id:asc&_max_age=300&_fetch=1";

    private static final String EXACT_FORMAT = "http://service.example/combo/%s%s?keyword=%s"
            + "&_page=%d&_size=%d";

    private final String category;
    private final String subtype;

    SearchType(String category, String subtype) {
        this.category = category;
        this.subtype = subtype;
    }

    public final String getFormat() {
        // Relies on declaration order: every constant at or after SONG_EXACT gets EXACT_FORMAT, so
        // a plain kind added after the exact ones would switch to the wrong template.
        return ordinal() >= SONG_EXACT.ordinal() ? EXACT_FORMAT : LIST_FORMAT;
    }

    public final String getCategory() {
        return category;
    }

    public final String getSubtype() {
        return subtype;
    }
}
