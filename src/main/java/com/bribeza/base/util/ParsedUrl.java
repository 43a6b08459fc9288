/*
 * Splits a URL string into scheme, authority, user info, host, port, path, query and fragment,
 * optionally resolving it against a base ParsedUrl. The constructor trims the string and strips a
 * "url:" prefix. It then takes a scheme only from a short allowlist and decides whether to inherit
 * the base's parts. resolve then parses authority and path, percent-encodes query keys and values,
 * and collapses dot segments in relative paths. It writes every part back to the fields.
 */
package com.bribeza.base.util;

public final class ParsedUrl {
    public String authority;
    public String fragment;
    public String fullPath;
    public String host;
    public String path;
    public int port;
    public String query;
    public String scheme;
    public String userInfo;
    public boolean autoEncode;

    public ParsedUrl(String url) {
        this(null, url);
    }

    public ParsedUrl(ParsedUrl parsedUrl, String url) {
        this(parsedUrl, url, (byte) 0);
    }

    /**
     * The byte parameter only keeps this signature apart from the public two-argument constructor.
     */
    private ParsedUrl(ParsedUrl parsedUrl, String url, byte unused) {
        this.port = -1;
        this.autoEncode = false;
        int urlStart = 0;
        this.autoEncode = false;
        if (!StringUtils.isEmpty(url)) {
            int urlEnd;
            for (urlEnd = url.length(); urlEnd > 0 && url.charAt(urlEnd - 1) <= ' '; urlEnd--) {
            }
            int charAt;
            while (urlStart < urlEnd && url.charAt(urlStart) <= ' ') {
                urlStart++;
            }
            if (url.regionMatches(true, urlStart, "url:", 0, 4)) {
                urlStart += 4;
            }
            // charAt is 1 here when the text begins with '#', a bare fragment, which skips the
            // scheme search.
            if (urlStart >= url.length() || url.charAt(urlStart) != '#') {
                charAt = 0;
            } else {
                charAt = 1;
            }
            int j = urlStart;
            String scheme = null;
            if (charAt == 0) {
                // Only a known scheme before the first ':' is taken; a '/' or any other ':' ends the search.
                while (j < urlEnd) {
                    char charAt2 = url.charAt(j);
                    if (charAt2 == '/') {
                        break;
                    } else if (charAt2 == ':') {
                        scheme = url.substring(urlStart, j).toLowerCase();
                        if ("http".equals(scheme) || "wtai".equals(scheme) || "https".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme)) {
                            urlStart = j + 1;
                        } else {
                            scheme = null;
                        }
                        break;
                    } else {
                        j++;
                    }
                }
            }
            // From here charAt flags that the base's parts were copied.
            charAt = 0;
            this.scheme = scheme;
            // The base is inherited only when no scheme was found or it equals the base's scheme.
            // A base path starting with '/' forces inheritance even then, so "http:foo" against an
            // http base with path /a/b resolves as the relative path foo.
            if (parsedUrl != null && (scheme == null || scheme.equals(parsedUrl.scheme))) {
                if (parsedUrl.path != null && parsedUrl.path.startsWith("/")) {
                    scheme = null;
                }
                if (scheme == null) {
                    this.scheme = parsedUrl.scheme;
                    this.authority = parsedUrl.authority;
                    this.userInfo = parsedUrl.userInfo;
                    this.host = parsedUrl.host;
                    this.port = parsedUrl.port;
                    this.fullPath = parsedUrl.fullPath;
                    this.path = parsedUrl.path;
                    charAt = 1;
                }
            }
            // The fragment runs from the first '#' after urlStart to the trimmed end. indexOf then
            // marks where the rest of the parsing stops.
            int indexOf = url.indexOf('#', urlStart);
            if (indexOf >= 0) {
                this.fragment = url.substring(indexOf + 1, urlEnd);
            } else {
                indexOf = urlEnd;
            }
            if (charAt != 0 && urlStart == indexOf) {
                this.query = parsedUrl.query;
                if (this.fragment == null) {
                    this.fragment = parsedUrl.fragment;
                }
            }
            resolve(this, url, urlStart, indexOf);
        }
    }

    /**
     * A space becomes '+' and other bytes outside letters, digits and the listed punctuation
     * become %xx. Example: "a b" becomes "a+b", and "é" becomes "%c3%a9".
     */
    private static String encodeComponent(String str) {
        try {
            return urlEncode(str, "/\\@#?%~!$^&*()_+-={}|[]:;,.", "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * Starts from the target's current fields as defaults and overrides them with what url holds
     * between urlStart and urlEnd. It then stores every part back into the target.
     */
    private void resolve(ParsedUrl parsedUrl, String url, int urlStart, int urlEnd) {
        String authority = parsedUrl.authority;
        String userInfo = parsedUrl.userInfo;
        String host = parsedUrl.host;
        int port = parsedUrl.port;
        String path = parsedUrl.path;
        String query = parsedUrl.query;
        String fragment = parsedUrl.fragment;
        boolean queryOnly;
        if (urlStart < urlEnd) {
            int queryStart = url.indexOf('?');
            // queryOnly marks a reference whose first character at urlStart is '?'.
            queryOnly = queryStart == urlStart;
            if (!(queryStart == -1 || queryStart >= urlEnd)) {
                query = url.substring(queryStart + 1, urlEnd);
                if (!StringUtils.isEmpty(query)) {
                    String[] split = StringUtils.split(query, "&");
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int k = 0; k < split.length; k++) {
                        int indexOf = split[k].indexOf('=');
                        if (indexOf != -1) {
                            // Only keys and values are encoded, so the '=' and '&' separators
                            // survive; a pair without '=' is copied as is. Example: "q=a b&x"
                            // becomes "q=a+b&x".
                            stringBuffer.append(encodeComponent(split[k].substring(0, indexOf))).append('=').append(encodeComponent(split[k].substring(indexOf + 1)));
                        } else {
                            stringBuffer.append(split[k]);
                        }
                        if (k != split.length - 1) {
                            stringBuffer.append('&');
                        }
                    }
                    query = stringBuffer.toString();
                }
                // The query is cut off url here, so the authority and path steps never see it. The
                // fragment is already outside urlEnd.
                urlEnd = urlEnd > queryStart ? queryStart : urlEnd;
                url = url.substring(0, queryStart);
            }
        } else {
            queryOnly = false;
        }
        // A "//" prefix starts an authority, which ends at the next '/' or '?' or at urlEnd.
        // Example: "//u@h:8080/p" gives userInfo u, host h and port 8080, and leaves urlStart at
        // "/p".
        if (urlStart <= urlEnd - 2 && url.charAt(urlStart) == '/' && url.charAt(urlStart + 1) == '/') {
            int authorityStart = urlStart + 2;
            urlStart = url.indexOf('/', authorityStart);
            if (urlStart < 0 || urlStart > urlEnd) {
                urlStart = url.indexOf('?', authorityStart);
                if (urlStart < 0 || urlStart > urlEnd) {
                    urlStart = urlEnd;
                }
            }
            authority = url.substring(authorityStart, urlStart);
            int at = authority.indexOf('@');
            if (at != -1) {
                userInfo = authority.substring(0, at);
                host = authority.substring(at + 1);
            } else {
                userInfo = null;
                host = authority;
            }
            if (host != null) {
                int colon = host.indexOf(':');
                port = -1;
                if (colon >= 0) {
                    if (host.length() > colon + 1) {
                        // A trailing colon with no digits leaves port -1 and still cuts the colon
                        // from the host. The host keeps its ":..." suffix only when the parsed
                        // port is 0.
                        port = StringUtils.parsePort(host.substring(colon + 1));
                    }
                    if (port != 0) {
                        host = host.substring(0, colon);
                    }
                }
            } else {
                host = "";
            }
            if (port < -1) {
                throw new IllegalArgumentException();
            }
            // A new non-empty authority drops the inherited path, so the reference's own path, or
            // none, takes its place.
            if (authority != null && authority.length() > 0) {
                path = "";
            }
        }
        if (host == null) {
            host = "";
        }
        boolean normalize;
        if (urlStart < urlEnd) {
            // An absolute path replaces the old one. A relative one is appended after the last '/'
            // of the base path and then normalized. Example: base /a/b.html with "c/../d" becomes
            // /a/c/../d, which normalizes to /a/d.
            if (url.charAt(urlStart) == '/') {
                path = url.substring(urlStart, urlEnd);
                normalize = false;
            } else if (path != null && path.length() > 0) {
                int lastIndexOf = path.lastIndexOf('/');
                String separator = (lastIndexOf == -1 && authority != null) ? "/" : "";
                path = path.substring(0, lastIndexOf + 1) + separator + url.substring(urlStart, urlEnd);
                normalize = true;
            } else {
                path = (authority != null ? "/" : "") + url.substring(urlStart, urlEnd);
                normalize = false;
            }
        } else if (queryOnly && path != null) {
            // A bare "?query" keeps the base's directory. Example: base path /a/b gives /a/.
            int lastIndexOf = path.lastIndexOf('/');
            path = path.substring(0, lastIndexOf < 0 ? 0 : lastIndexOf) + "/";
            normalize = false;
        } else {
            normalize = false;
        }
        if (path == null) {
            path = "";
        }
        if (normalize) {
            // Collapse "/./" and "/../" segments of the resolved relative path.
            while (true) {
                int dot = path.indexOf("/./");
                if (dot < 0) {
                    break;
                }
                // Dropping the "/." part at dot turns "/a/./b" into "/a/b".
                path = new StringBuffer(path.substring(0, dot)).append(path.substring(dot + 2)).toString();
            }
            removeParents:
            while (true) {
                int parent = 0;
                while (true) {
                    parent = path.indexOf("/../", parent);
                    // Each pass removes one "segment/../" pair and rescans from the start. A match
                    // with no '/' before it is stepped over by moving the search on.
                    if (parent > 0) {
                        int slash = path.lastIndexOf('/', parent - 1);
                        if (slash >= 0) {
                            path = path.substring(0, slash) + path.substring(parent + 3);
                            break;
                        }
                        parent += 3;
                        continue;
                    }
                    // A trailing "/.." removes the segment before it and keeps the slash, so
                    // "/a/b/.." becomes "/a/".
                    while (path.endsWith("/..")) {
                        int slash = path.lastIndexOf('/', path.indexOf("/..") - 1);
                        if (slash < 0) {
                            break;
                        }
                        path = path.substring(0, slash + 1);
                    }
                    if (path.startsWith("./") && path.length() > 2) {
                        path = path.substring(2);
                    }
                    // "/a/." becomes "/a/".
                    if (path.endsWith("/.")) {
                        path = path.substring(0, path.length() - 1);
                    }
                    break removeParents;
                }
            }
        }
        // A leading "/../" that survives is cut back to '/', so "/../x" becomes "/x".
        if (path.startsWith("/../")) {
            path = path.substring(3, path.length());
        }
        if (this.autoEncode && path != null) {
            path = encodeComponent(path);
        }
        parsedUrl.scheme = parsedUrl.scheme;
        parsedUrl.host = host;
        parsedUrl.port = port;
        // fullPath is the path plus "?query" when a query exists; the fragment is never part of
        // it.
        parsedUrl.fullPath = query == null ? path : path + "?" + query;
        parsedUrl.userInfo = userInfo;
        parsedUrl.path = path;
        parsedUrl.fragment = fragment;
        parsedUrl.query = query;
        parsedUrl.authority = authority;
    }

    /**
     * Encodes the string's bytes in charsetName. ASCII letters, digits and ".", "-", "_", "*" pass
     * unchanged, as do bytes found in safeChars. A space becomes '+', a newline becomes %0A, and
     * every other byte becomes '%' plus two lower-case hex digits. Empty input gives an empty
     * string, and anything thrown gives null.
     */
    private static String urlEncode(String str, String safeChars, String charsetName) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        try {
            StringBuffer stringBuffer = new StringBuffer();
            byte[] bytes = StringUtils.getBytes(str, charsetName);
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                if (b == 32) {
                    stringBuffer.append("+");
                } else if (b == 10) {
                    stringBuffer.append("%0A");
                } else if ((b >= 48 && b <= 57) || (b >= 65 && b <= 90) || (b >= 97 && b <= 122)) {
                    stringBuffer.append((char) b);
                } else if (b == 46 || b == 45 || b == 95 || b == 42) {
                    stringBuffer.append((char) b);
                } else if (safeChars == null || safeChars.indexOf(b) == -1) {
                    stringBuffer.append('%');
                    // A negative byte gives eight hex digits, so only the last two are kept: -61
                    // gives ffffffc3 and then c3. A single digit such as d is padded to 0d.
                    String toHexString = Integer.toHexString(b);
                    if (toHexString.length() < 2) {
                        stringBuffer.append('0');
                    } else if (toHexString.length() > 2) {
                        toHexString = toHexString.substring(toHexString.length() - 2);
                    }
                    stringBuffer.append(toHexString);
                } else {
                    stringBuffer.append((char) b);
                }
            }
            return stringBuffer.toString();
        } catch (Throwable th) {
            return null;
        }
    }
}
