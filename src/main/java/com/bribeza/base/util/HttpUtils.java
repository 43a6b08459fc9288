/*
 * Prepares url text for use: normalizeUrl adds a missing scheme, isValidUrl checks the scheme and
 * host through ParsedUrl, and encodeUrl percent-encodes the bytes a url cannot carry.
 */
package com.bribeza.base.util;

import java.nio.charset.Charset;

/**
 * URL helpers for addresses that come from the server or are built from user text.
 */
public final class HttpUtils {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Trims the url and gives "http://" to one that names no scheme: " a.example/x" becomes
     * "http://a.example/x". Null or blank gives "".
     */
    public static String normalizeUrl(String url) {
        if (!StringUtils.hasText(url)) {
            return "";
        }
        url = url.trim();
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        return url.indexOf("://") < 0 ? "http://" + url : url;
    }

    /**
     * True for an http or https url that names a host.
     */
    public static boolean isValidUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        ParsedUrl parsed = new ParsedUrl(url);
        return ("http".equals(parsed.scheme) || "https".equals(parsed.scheme))
                && StringUtils.isNotEmpty(parsed.host);
    }

    /**
     * Percent-encodes, as UTF-8, the characters a url may not hold as they are (spaces, controls
     * and non-ASCII text), and keeps the rest, "%" included, so an encoded url stays the same:
     * "http://a.example/q?k=a b" gives "http://a.example/q?k=a%20b".
     */
    public static String encodeUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : url.trim().getBytes(Charset.forName("UTF-8"))) {
            // Java bytes are signed, so every UTF-8 byte of non-ASCII text is negative and takes
            // the else branch: "é" (C3 A9) becomes "%C3%A9".
            if (b > ' ' && b < 127 && b != '"' && b != '<' && b != '>') {
                sb.append((char) b);
            } else {
                // Each mask keeps one hex digit of the signed byte, so a space, 0x20, gives "%20".
                sb.append('%').append(HEX_DIGITS[(b >> 4) & 15]).append(HEX_DIGITS[b & 15]);
            }
        }
        return sb.toString();
    }
}
