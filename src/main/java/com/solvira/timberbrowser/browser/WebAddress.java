/*
 * Parses an address with one regular expression and rebuilds it in toString with defaults filled
 * in: http for a missing scheme, no port for a missing or empty one, and "/" for a missing path.
 */
package com.solvira.timberbrowser.browser;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An address split into scheme, host, port and path. A missing scheme is http.
 */
public class WebAddress {

    /**
     * A user@ part is matched but not kept, so toString drops it.
     */
    private static final Pattern PARTS = Pattern.compile(
            "(?:([a-zA-Z][a-zA-Z0-9+.\\-]*)://)?(?:[^@/]*@)?([^:/?#]*)(?::(\\d*))?([/?#].*)?", Pattern.DOTALL);

    private final String mScheme;
    private final String mHost;
    private final int mPort;
    private final String mPath;

    /**
     * Throws IllegalArgumentException when the text is not an address.
     */
    public WebAddress(String address) {
        Matcher m = PARTS.matcher(address.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Bad address: " + address);
        }
        mScheme = m.group(1) == null ? "http" : m.group(1).toLowerCase(Locale.ROOT);
        mHost = m.group(2).toLowerCase(Locale.ROOT);
        // "Example.COM:8080/a" gives http, example.com, 8080 and "/a"; a port too large for an int
        // makes parseInt throw NumberFormatException.
        mPort = m.group(3) == null || m.group(3).length() == 0 ? -1 : Integer.parseInt(m.group(3));
        mPath = m.group(4) == null ? "/" : m.group(4);
    }

    public String getHost() {
        return mHost;
    }

    @Override
    public String toString() {
        return mScheme + "://" + mHost + (mPort == -1 ? "" : ":" + mPort) + mPath;
    }
}
