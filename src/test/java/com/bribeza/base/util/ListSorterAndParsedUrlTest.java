/*
 * Checks two helpers: ListSorter's ordering of labels by their first character, and ParsedUrl's
 * split of a URL into host, port and query.
 */
package com.bribeza.base.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bribeza.music.view.mine.ItemLabeler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListSorterAndParsedUrlTest {

    @Test
    public void labelsNotStartingWithAnEnglishLetterSortLast() {
        ArrayList list = new ArrayList(Arrays.asList("zed", "1up", "Abc", "\u00e9t\u00e9"));
        ArrayList sorted = ListSorter.sortByKey(list, new ItemLabeler() {
            @Override
            public String getLabel(Object obj) {
                return (String) obj;
            }
        });
        // Labels that start with an English letter come first in letter order; é sorts after them
        // and the label starting with a digit comes last.
        assertEquals(Arrays.asList("Abc", "zed", "\u00e9t\u00e9", "1up"), sorted);
    }

    @Test
    public void urlsSplitIntoHostPortAndEncodedQuery() {
        ParsedUrl url = new ParsedUrl("http://a.example:8080/p?k=a b&&x");
        assertEquals("a.example", url.host);
        assertEquals(8080, url.port);
        // The space inside the query is encoded as '+', while the empty pair between && and the
        // value-less key x are kept as they were.
        assertEquals("k=a+b&&x", url.query);
    }
}
