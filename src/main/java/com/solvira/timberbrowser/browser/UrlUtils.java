/*
 * Decides whether typed text is already a URL, a bare address to prefix with http, or a search
 * query. smartUrlFilter tries the scheme pattern first, then the address pattern, and only then
 * builds a search URL from the engine name read from BrowserSettings on each call; fixUrl
 * normalises the first two cases.
 */
package com.solvira.timberbrowser.browser;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns what the user typed into a URL to load.
 */
public class UrlUtils {

    // A scheme is followed by ':' and anything but a digit, so "example.com:8080" has none.
    private static final Pattern SCHEME = Pattern.compile("([a-zA-Z][a-zA-Z0-9+.\\-]*):(?!\\d)(.*)", Pattern.DOTALL);
    // A host with at least one dot (or localhost), then an optional port and path.
    private static final Pattern ADDRESS = Pattern.compile("(?:[\\w\\-]+(?:\\.[\\w\\-]+)+|localhost)(?::\\d+)?(?:[/?#].*)?");

    private static final String SEARCH_NAVER = "https://m.search.naver.com/search.naver?query=";
    private static final String SEARCH_DAUM = "https://m.search.daum.net/search?q=";
    private static final String SEARCH_GOOGLE = "https://www.google.com/search?q=";

    /**
     * Lower-cases the scheme, or puts "http://" before an address that has none. Empty text stays
     * empty.
     */
    public static String fixUrl(String inUrl) {
        Matcher matcher = SCHEME.matcher(inUrl);
        if (matcher.matches()) {
            return matcher.group(1).toLowerCase(Locale.ROOT) + ":" + matcher.group(2);
        }
        if (inUrl.trim().length() == 0) {
            return inUrl;
        }
        return "http://" + inUrl;
    }

    /**
     * Gives the URL to load for the typed text: the text itself when it is an address, else the
     * search URL of the chosen engine when canBeSearch is set. Returns null for empty text, an
     * http address without a host, and words that may not be searched.
     */
    public static String smartUrlFilter(String url, boolean canBeSearch) {
        String inUrl = url.trim();
        if (inUrl.length() == 0) {
            return null;
        }
        boolean hasSpace = inUrl.indexOf(' ') != -1;
        Matcher matcher = SCHEME.matcher(inUrl);
        // Text with a space keeps its scheme only for javascript:, so "note: buy milk" falls
        // through to a search.
        if (matcher.matches() && (!hasSpace || "javascript".equalsIgnoreCase(matcher.group(1)))) {
            String fixed = fixUrl(inUrl);
            // Any scheme beginning with http, https included, needs a host: "http:foo" parses
            // without one and gives null.
            if (fixed.startsWith("http") && TextUtils.isEmpty(Uri.parse(fixed).getHost())) {
                return null;
            }
            return fixed;
        }
        if (!hasSpace && ADDRESS.matcher(inUrl).matches()) {
            return fixUrl(inUrl);
        }
        return canBeSearch ? composeSearchUrl(inUrl) : null;
    }

    static String composeSearchUrl(String query) {
        String engine = BrowserSettings.getInstance().getSearchEngineName();
        // Any other engine name, null included, falls back to SEARCH_NAVER; Uri.encode turns a
        // space into %20.
        String base = "daum".equals(engine) ? SEARCH_DAUM : "google".equals(engine) ? SEARCH_GOOGLE : SEARCH_NAVER;
        return base + Uri.encode(query);
    }
}
