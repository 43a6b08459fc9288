/*
 * Checks MusicList against chart JSON. It parses through ListRequest and directly, round-trips the
 * parsed list through its byte form, and refuses malformed text while keeping the list's earlier
 * content. The three tests share one CHART text that covers the awkward cases.
 */
package com.bribeza.music.model.chart.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bribeza.music.image.loader.ListRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartBeansTest {

    /**
     * Covers an HTML entity, padded and doubled spaces in a name, an unknown object field, a null
     * singer and a missing singer, and a song with two related resources.
     */
    private static final String CHART = "{\"title\":\"Hit Songs\",\"updateTime\":1700000000000,\"data\":["
            + "{\"_id\":\"s1\",\"songName\":\"Tom &amp; Jerry\",\"singer\":\" Ann  Lee \",\"downloadCount\":7,"
            + "\"album_img_480\":\"http://img/1.jpg\",\"unknown\":{\"x\":1},"
            + "\"relateResource\":[{\"downloadUrl\":\"http://dl/1.mp3\",\"genuine\":1},{\"downloadUrl\":\"http://dl/2.mp3\"}]},"
            + "{\"_id\":\"s2\",\"songName\":\"Second\",\"singer\":null},"
            + "{\"_id\":\"s3\",\"songName\":\"Third\"}]}";

    @Test
    public void playlistResponseParsesIntoMusicListWithItsSongs() {
        // The playlist request parses the text into a MusicList.
        MusicList list = (MusicList) ListRequest.PLAYLIST.request(CHART);

        assertEquals("Hit Songs", list.getTitle());
        assertEquals(1700000000000L, list.getUpdateTime());
        assertEquals(3, list.getMusics().size());
        NormalizedMusic first = list.getMusics().get(0);
        assertEquals("s1", first.getId());
        // The entity is decoded, and the singer's outer spaces are trimmed and the inner pair
        // collapsed.
        assertEquals("Tom & Jerry", first.getSongName());
        assertEquals("Ann Lee", first.getSinger());
        assertEquals("http://img/1.jpg", first.getImg480Url());
        assertEquals(2, first.getRelateResources().size());
        // A JSON null singer stays null rather than becoming text.
        assertEquals(null, list.getMusics().get(1).getSinger());
    }

    @Test
    public void repeatedFieldKeepsOrderAndCountThroughTheByteForm() {
        MusicList parsed = new MusicList();
        assertTrue(parsed.parse(CHART));
        byte[] bytes = parsed.toBytes();

        MusicList copy = new MusicList();
        assertTrue(copy.fromBytes(bytes));
        assertEquals("Hit Songs", copy.getTitle());
        assertEquals(1700000000000L, copy.getUpdateTime());
        assertEquals(Arrays.asList("s1", "s2", "s3"), ids(copy));
        assertEquals("Tom & Jerry", copy.getMusics().get(0).getSongName());
        assertEquals(2, copy.getMusics().get(0).getRelateResources().size());
        // Encoding the copy gives the same bytes, so order and count survive the byte form.
        assertTrue(Arrays.equals(bytes, copy.toBytes()));

        // bytes cut short are refused and leave the bean as it was
        assertFalse(copy.fromBytes(Arrays.copyOf(bytes, bytes.length - 3)));
        assertEquals(3, copy.getMusics().size());
    }

    @Test
    public void malformedResponsesAreRefusedWithoutChangingTheList() {
        MusicList list = new MusicList();
        assertTrue(list.parse(CHART));

        // Text that is not JSON, a data object where an array is expected, and a string where a
        // number is expected are each refused.
        assertFalse(list.parse("<html>502 Bad Gateway</html>"));
        assertFalse(list.parse("{\"title\":\"x\",\"data\":{\"_id\":\"s9\"}}"));
        assertFalse(list.parse("{\"title\":\"x\",\"data\":[{\"_id\":\"s9\",\"downloadCount\":\"many\"}]}"));
        assertEquals("Hit Songs", list.getTitle());
        assertEquals(Arrays.asList("s1", "s2", "s3"), ids(list));

        // the program's own request path hands back an empty list for such text
        assertEquals(0, ((MusicList) ListRequest.ALBUM.request("not json")).getMusics().size());
    }

    /**
     * The songs' ids in list order, used to compare order and count.
     */
    private static java.util.List<String> ids(MusicList list) {
        java.util.List<String> ids = new java.util.ArrayList<String>();
        for (NormalizedMusic m : list.getMusics()) {
            ids.add(m.getId());
        }
        return ids;
    }
}
