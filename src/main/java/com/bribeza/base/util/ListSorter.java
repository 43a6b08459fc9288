/*
 * Sorts a list in place by each item's lowercased label, then moves the leading items whose label
 * does not start with an English letter to the end.
 */
package com.bribeza.base.util;

import com.bribeza.music.view.mine.ItemLabeler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ListSorter {

    /**
     * Null and empty lists come back as given. When items are moved, the result is a new ArrayList
     * rather than base, so callers must use the return value. For example, labels "3x", "bob",
     * "Alice" sort to "3x", "Alice", "bob", and the first English label at index 1 gives "Alice",
     * "bob", "3x".
     */
    public static ArrayList sortByKey(ArrayList base, final ItemLabeler keyProvider) {
        if (base == null) {
            return base;
        }

        if (base.size() == 0) {
            return base;
        }

        Collections.sort(base, new Comparator() {
            @Override
            public final int compare(Object o1, Object o2) {
                final String a = keyProvider.getLabel(o1);
                final String b = keyProvider.getLabel(o2);
                return a.toLowerCase().compareTo(b.toLowerCase());
            }
        });

        /**
         * for all kinds of languages, put non-english tags to the end.
         */
        int firstEngPos = -1;
        for (int i = 0; i < base.size(); i++) {
            final String tvTag = (String) keyProvider.getLabel(base.get(i));
            if (StringUtils.isEnglishLetter(tvTag.charAt(0))) {
                firstEngPos = i;
                break;
            }
        }

        // An index of 0 means nothing precedes the English labels, and -1 means there are none, so
        // in both cases the sorted order is kept.
        if (firstEngPos != -1 && firstEngPos != 0) {
            final List cacheNonEngTags = base.subList(0, firstEngPos);
            ArrayList newList = new ArrayList(base.subList(firstEngPos, base.size()));
            newList.addAll(cacheNonEngTags);
            base = newList;
        }
        return base;
    }

}
