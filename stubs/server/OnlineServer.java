// Stand-in (stubs/) for the app's online servers, which can't be had: every answer is computed from stubs/server/catalogue.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uc.crypto.StreamCipher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The app's online servers on this machine: it listens on the ports the app's URLs name (80, 9081
 * for stats, 8012 for crash logs) at the address the app's host names resolve to (the JVM's
 * jdk.net.hosts.file, src/test/hosts), and answers by path: chart, category and search lists
 * (/napi/3/classes), combined search and song info (/combo/search*), lyrics (/2/music/lyrics),
 * remote config (/getAppConfig), song files (/appGetResource/TOKEN, *.mp3) with ranges, the lyrics
 * pack (*.zip), the update package (*.apk), images (*.jpg, *.png) and the stats and crash uploads
 * (POST /collect, /upload). Ids are unique across the catalogue's songs, albums, playlists and
 * keywords. Tests and the start command call start() and stop().
 */
public final class OnlineServer {
    /** Each request since start as "METHOD host/path?query", a POST's body after a newline. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService executor;
    private static JSONObject catalogue;
    /** The catalogue's entries by id, as they stand in the file. */
    private static final Map<String, JSONObject> entries = new LinkedHashMap<>();
    /** The answer objects by class (in_music, in_album, in_play_list, in_keyword, in_singer). */
    private static final Map<String, List<JSONObject>> classes = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) {
            return;
        }
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), StandardCharsets.UTF_8));
        build();
        requests.clear();
        executor = Executors.newCachedThreadPool();
        InetAddress address = InetAddress.getByName("api.example");
        for (int port : new int[] {80, 9081, 8012}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
            server.createContext("/", OnlineServer::handle);
            server.setExecutor(executor);
            server.start();
            servers.add(server);
        }
    }

    public static synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** Turns the catalogue's entries into the objects the app's beans read, with the derived fields. */
    private static void build() throws Exception {
        entries.clear();
        for (String kind : new String[] {"albums", "songs", "playlists", "keywords"}) {
            JSONArray array = catalogue.getJSONArray(kind);
            for (int i = 0; i < array.length(); i++) {
                entries.put(array.getJSONObject(i).getString("_id"), array.getJSONObject(i));
            }
        }
        List<JSONObject> songs = new ArrayList<>(), albums = new ArrayList<>(), playlists = new ArrayList<>(), keywords = new ArrayList<>();
        Map<String, JSONObject> artists = new LinkedHashMap<>();
        Map<String, Integer> albumDownloads = new HashMap<>();
        for (JSONObject entry : entries.values()) {
            String id = entry.getString("_id");
            JSONObject item = new JSONObject(entry.toString());
            if (entry.has("songName")) {
                JSONObject album = entries.get(entry.getString("albumId"));
                item.remove("lyrics");
                item.put("album", album.getString("album")).put("language", album.getString("language"))
                        .put("releaseTime", album.getString("releaseTime")).put("canPlay", "1")
                        .put("songNameSearch", item.getString("songName").toLowerCase())
                        .put("singerSearch", item.getString("singer").toLowerCase())
                        .put("albumSearch", album.getString("album").toLowerCase())
                        .put("singer_img", imageUrl("singer/" + slug(item.getString("singer")) + "_100"))
                        .put("album_img_100", imageUrl("album/" + album.getString("_id") + "_100"))
                        .put("album_img", imageUrl("album/" + album.getString("_id") + "_300"))
                        .put("album_img_480", imageUrl("album/" + album.getString("_id") + "_480"))
                        .put("relateResource", new JSONArray().put(new JSONObject().put("genuine", 1).put("source_id", id)
                                .put("downloadUrl", "http://files.example/music/" + id + ".mp3")));
                albumDownloads.merge(entry.getString("albumId"), entry.getInt("downloadCount"), Integer::sum);
                String singer = entry.getString("singer");
                artists.put(singer, new JSONObject().put("_id", slug(singer)).put("artistName", singer)
                        .put("singerSearch", singer.toLowerCase()).put("avatarUrl", imageUrl("singer/" + slug(singer) + "_100")));
                songs.add(item);
            } else if (entry.has("album")) {
                albums.add(item.put("album_img_100", imageUrl("album/" + id + "_100")).put("album_img", imageUrl("album/" + id + "_300")));
            } else if (entry.has("songs")) {
                item.remove("songs");
                playlists.add(item.put("real_song_num", entry.getJSONArray("songs").length())
                        .put("play_list_img", imageUrl("playlist/" + id + "_300")).put("play_list_img_100", imageUrl("playlist/" + id + "_100")));
            } else {
                keywords.add(item);
            }
        }
        for (JSONObject album : albums) {
            album.put("downloadCount", albumDownloads.getOrDefault(album.getString("_id"), 0));
        }
        classes.put("in_music", songs);
        classes.put("in_album", albums);
        classes.put("in_play_list", playlists);
        classes.put("in_keyword", keywords);
        classes.put("in_singer", new ArrayList<>(artists.values()));
    }

    private static String imageUrl(String name) {
        return "http://img.musicapp.example/img/" + name + ".jpg";
    }

    private static String slug(String name) {
        return name.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    private static void handle(HttpExchange exchange) {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + uri
                    + (body.length > 0 ? "\n" + new String(body, StandardCharsets.UTF_8) : ""));
            if ("POST".equals(exchange.getRequestMethod())) {
                // Stats (80, else 9081) and crash logs (8012) are taken as they come.
                send(exchange, path.equals("/collect") || path.equals("/upload") ? 200 : 404, "text/plain", new byte[0]);
            } else if (path.startsWith("/napi/3/classes/")) {
                json(exchange, list(path.substring("/napi/3/classes/".length()), query));
            } else if (path.equals("/getAppConfig")) {
                String key = query.get("resourcesKey");
                JSONObject entry = catalogue.getJSONObject("config").optJSONObject(key);
                json(exchange, entry == null ? new JSONObject() : new JSONObject().put(key, entry));
            } else if (path.startsWith("/combo/search")) {
                json(exchange, search(path.substring("/combo/search".length()), query));
            } else if (path.equals("/2/music/lyrics")) {
                json(exchange, lyrics(query.get("songId")));
            } else if (path.startsWith("/appGetResource/")) {
                // The token (DownloadManager): "id||expiry||uuid", the id a song's or a song file's URL.
                String[] code = token(path.substring("/appGetResource/".length())).split("\\|\\|");
                if (Long.parseLong(code[1]) < System.currentTimeMillis()) {
                    send(exchange, 403, "text/plain", new byte[0]);
                } else {
                    songFile(exchange, code[0]);
                }
            } else if (path.endsWith(".mp3")) {
                songFile(exchange, path);
            } else if (path.endsWith(".zip") || path.endsWith(".apk")) {
                send(exchange, 200, "application/zip", path.endsWith(".zip") ? lyricsPack() : updatePackage());
            } else if (path.endsWith(".jpg") || path.endsWith(".png")) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image(path));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException alreadyAnswered) {
                // the answer had begun, or the client left
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static void json(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject data(List<JSONObject> items) throws Exception {
        return new JSONObject().put("data", new JSONArray(items));
    }

    /**
     * A list at CLASS/PATH: "search" selects by _objects (field:"equal" or field:(contained)), a
     * path the catalogue's lists name gives those items, "categories/FIELD/lists/VALUE" the items
     * whose field has that value (play_list: a playlist's songs; rec: albums in the language of
     * album VALUE), any other path none. _sort orders, _page and _size slice, and without _fetch=1
     * only the ids are given.
     */
    private static JSONObject list(String path, Map<String, String> query) throws Exception {
        String kind = path.substring(0, path.indexOf('/'));
        String rest = path.substring(kind.length() + 1);
        List<JSONObject> all = classes.getOrDefault(kind, new ArrayList<>());
        JSONArray named = catalogue.getJSONObject("lists").optJSONArray(path);
        String[] category = rest.split("/");
        List<JSONObject> items = new ArrayList<>();
        if (rest.equals("search") && query.containsKey("_objects")) {
            String objects = query.get("_objects");
            String field = objects.substring(0, objects.indexOf(':'));
            String value = objects.substring(field.length() + 1);
            boolean exact = value.startsWith("\"");
            value = value.replaceAll("^[\"(]|[\")]$", "").toLowerCase();
            for (JSONObject item : all) {
                String own = item.optString(field).toLowerCase();
                if (exact ? own.equals(value) : own.contains(value)) {
                    items.add(item);
                }
            }
        } else if (named != null) {
            for (int i = 0; i < named.length(); i++) {
                items.add(find(kind, named.getString(i)));
            }
        } else if (category.length == 4 && category[0].equals("categories") && category[2].equals("lists")) {
            String field = category[1];
            String value = category[3];
            JSONObject entry = entries.get(value);
            for (JSONObject item : all) {
                String id = item.getString("_id");
                boolean in;
                if (field.equals("play_list")) {
                    in = entry != null && entry.optJSONArray("songs") != null
                            && entry.getJSONArray("songs").toString().contains("\"" + id + "\"");
                } else if (field.equals("rec")) {
                    in = entry != null && !id.equals(value) && item.optString("language").equals(entry.optString("language"));
                } else {
                    in = item.optString(field).equalsIgnoreCase(value);
                }
                if (in) {
                    items.add(item);
                }
            }
        }
        if (query.containsKey("_sort")) {
            Comparator<JSONObject> order = null;
            for (String key : query.get("_sort").split(",")) {
                String field = key.split(":")[0].equals("id") ? "_id" : key.split(":")[0];
                Comparator<JSONObject> one = (a, b) -> a.opt(field) instanceof Number && b.opt(field) instanceof Number
                        ? Double.compare(a.optDouble(field), b.optDouble(field)) : a.optString(field).compareTo(b.optString(field));
                one = key.endsWith(":desc") ? one.reversed() : one;
                order = order == null ? one : order.thenComparing(one);
            }
            items.sort(order);
        }
        items = page(items, query);
        if (!"1".equals(query.get("_fetch"))) {
            List<JSONObject> ids = new ArrayList<>();
            for (JSONObject item : items) {
                ids.add(new JSONObject().put("_id", item.getString("_id")));
            }
            items = ids;
        }
        return data(items);
    }

    private static JSONObject find(String kind, String id) throws Exception {
        for (JSONObject item : classes.get(kind)) {
            if (item.getString("_id").equals(id)) {
                return item;
            }
        }
        throw new IllegalArgumentException("no " + kind + " " + id);
    }

    private static List<JSONObject> page(List<JSONObject> items, Map<String, String> query) {
        int page = Integer.parseInt(query.getOrDefault("_page", "1"));
        int size = Integer.parseInt(query.getOrDefault("_size", "0"));
        if (size <= 0) {
            return items;
        }
        int from = Math.min(items.size(), Math.max(0, (page - 1) * size));
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    /**
     * The items whose fields, taken together, hold every word of the keyword, without case: "Salt
     * Wind" and a file name such as "Salt Wind-Blue Harbour" both find the song Salt Wind.
     */
    private static List<JSONObject> matching(String kind, String keyword, String... fields) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : classes.get(kind)) {
            StringBuilder text = new StringBuilder();
            for (String field : fields) {
                text.append(item.optString(field).toLowerCase()).append(' ');
            }
            boolean all = true;
            for (String word : keyword.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
                all &= text.indexOf(word) >= 0;
            }
            if (all) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * searchSong, searchAlbum, searchArtist by keyword; searchSong without one is the song-info
     * search (SongInfoFetcher): songs whose name stands in songName or filename, the artist's first.
     */
    private static JSONObject search(String kind, Map<String, String> query) throws Exception {
        String keyword = query.get("keyword");
        if (keyword == null) {
            String names = (query.getOrDefault("songName", "") + " " + query.getOrDefault("filename", "")).toLowerCase();
            String artist = query.getOrDefault("artist", "").toLowerCase();
            List<JSONObject> songs = new ArrayList<>();
            for (JSONObject song : classes.get("in_music")) {
                if (names.contains(song.getString("songNameSearch"))) {
                    songs.add(song);
                }
            }
            songs.sort(Comparator.comparing(song -> artist.isEmpty() || !artist.contains(song.optString("singerSearch"))));
            return data(page(songs, query));
        }
        switch (kind) {
            case "Song":
                JSONObject result = new JSONObject().put("music", new JSONArray(page(matching("in_music", keyword, "songName", "singer", "album"), query)));
                for (JSONObject artist : classes.get("in_singer")) {
                    if (artist.getString("artistName").equalsIgnoreCase(keyword)) {
                        result.put("exactArtist", artist);
                    }
                }
                for (JSONObject album : classes.get("in_album")) {
                    if (album.getString("album").equalsIgnoreCase(keyword)) {
                        result.put("exactAlbum", album);
                    }
                }
                return new JSONObject().put("data", result);
            case "Album":
                return data(page(matching("in_album", keyword, "album", "singer"), query));
            case "Artist":
                return data(page(matching("in_singer", keyword, "artistName"), query));
            default:
                return data(new ArrayList<>());
        }
    }

    /** Codes as the app's ResponseCode names them: 000000 found, 020001 no lyrics, 000003 no such song. */
    private static JSONObject lyrics(String songId) throws Exception {
        JSONObject song = songId == null ? null : entries.get(songId);
        if (song == null || !song.has("songName")) {
            return new JSONObject().put("code", "000003").put("msg", "no such song");
        }
        if (!song.has("lyrics")) {
            return new JSONObject().put("code", "020001").put("msg", "no lyrics");
        }
        return new JSONObject().put("code", "000000").put("msg", "").put("data", new JSONObject().put("lyrics", song.getString("lyrics")));
    }

    /** The app's stream cipher (StreamCipher.encrypt) undone, for the token's text. */
    private static String token(String base64) throws Exception {
        byte[] data = Base64.getDecoder().decode(base64);
        Field field = StreamCipher.class.getDeclaredField("keyA");
        field.setAccessible(true);
        int[] keys = (int[]) field.get(null);
        int[] key = new int[8];
        System.arraycopy(keys, 0, key, 0, 8);
        byte[] random = new byte[8];
        System.arraycopy(data, 4, random, 0, 4);
        int[] offsets = {87, 29, 171, 148};
        for (int i = 0; i < 4; i++) {
            random[i + 4] = (byte) ((random[i] + offsets[i]) % 256);
        }
        byte[] text = new byte[data.length - 10];
        for (int i = 0; i < text.length; i++) {
            if (i % 8 == 0) {
                for (int k = 0; k < 8; k++) {
                    key[k] = (key[k] + keys[8 + k] + random[k]) % 256;
                }
            }
            text[i] = (byte) (key[i % 8] ^ (data[i + 8] & 0xff));
        }
        return new String(text, StandardCharsets.UTF_8);
    }

    /**
     * A song's file, by its id or by a file URL naming its id or title: the catalogue's size in
     * bytes, with no zero byte; "Range: bytes=A-[B]" gets 206 and Content-Range.
     */
    private static void songFile(HttpExchange exchange, String name) throws Exception {
        String key = name.substring(name.lastIndexOf('/') + 1).replaceAll("\\.mp3$", "");
        JSONObject song = null;
        for (JSONObject entry : entries.values()) {
            if (entry.has("songName") && (entry.getString("_id").equals(key) || entry.getString("songName").equalsIgnoreCase(key))) {
                song = entry;
            }
        }
        if (song == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        long total = Long.parseLong(song.getString("size"));
        long from = 0;
        long to = total - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            from = Long.parseLong(bounds[0].trim());
            to = bounds[1].trim().isEmpty() ? to : Math.min(to, Long.parseLong(bounds[1].trim()));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        int seed = Math.floorMod(song.getString("_id").hashCode(), 251);
        OutputStream out = exchange.getResponseBody();
        byte[] buffer = new byte[8192];
        for (long at = from; at <= to; at += buffer.length) {
            int count = (int) Math.min(buffer.length, to + 1 - at);
            for (int i = 0; i < count; i++) {
                buffer[i] = (byte) (1 + (at + i + seed) % 251);
            }
            out.write(buffer, 0, count);
        }
    }

    /** The lyrics pack: one "title-artist.lrc" for each song with lyrics. */
    private static byte[] lyricsPack() throws Exception {
        Map<String, String> files = new LinkedHashMap<>();
        for (JSONObject song : entries.values()) {
            if (song.has("lyrics")) {
                files.put(song.getString("songName") + "-" + song.getString("singer") + ".lrc", song.getString("lyrics"));
            }
        }
        return zip(files);
    }

    /** The update package: an archive naming the version and notes of the update entry. */
    private static byte[] updatePackage() throws Exception {
        JSONObject update = catalogue.getJSONObject("config").getJSONObject("updateCheck");
        Map<String, String> files = new LinkedHashMap<>();
        files.put("update.txt", "version=" + update.getString("ver") + "\nnotes=" + update.getString("notes") + "\n");
        return zip(files);
    }

    private static byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** One solid colour from the path, NAME_EDGE.jpg that many pixels a side (else 64). */
    private static byte[] image(String path) throws IOException {
        Matcher edgeInName = Pattern.compile("_(\\d{1,3})\\.\\w+$").matcher(path);
        int edge = edgeInName.find() ? Math.max(1, Integer.parseInt(edgeInName.group(1))) : 64;
        BufferedImage image = new BufferedImage(edge, edge, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < edge; x++) {
            for (int y = 0; y < edge; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, path.endsWith(".png") ? "png" : "jpg", bytes);
        return bytes.toByteArray();
    }
}
