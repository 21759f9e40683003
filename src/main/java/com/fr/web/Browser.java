package com.fr.web;

import javax.servlet.http.HttpServletRequest;

/**
 * The kind of browser a request comes from, told by its User-Agent; its name is what a session
 * keeps of it.
 */
public class Browser extends com.fr.stable.web.Browser {

    // Edge and Chrome also name the browsers they are made from, so they are looked for first
    private static final String[][] KINDS = {
            {"IE", "MSIE ", "rv:"}, {"EDGE", "Edge/"}, {"CHROME", "Chrome/"},
            {"FIREFOX", "Firefox/"}, {"SAFARI", "Version/"}
    };

    /**
     * Internet Explorer, for comparing with equals
     */
    public static final Browser IE = new Browser("IE", "MSIE");

    private final String name;

    private Browser(String name, String userAgent) {
        super(userAgent);
        this.name = name;
    }

    /**
     * @return the browser of the request, named OTHER where its User-Agent names none known
     */
    public static Browser resolve(HttpServletRequest req) {
        String userAgent = req.getHeader("User-Agent");
        Browser ie = new Browser("IE", userAgent);
        if (ie.isIE()) {
            return ie;
        }
        // Starts at 1 because IE, first in KINDS, was already tried through isIE above. A null
        // User-Agent falls through to OTHER.
        for (int i = 1; i < KINDS.length; i++) {
            if (userAgent != null && userAgent.contains(KINDS[i][1])) {
                return new Browser(KINDS[i][0], userAgent);
            }
        }
        return new Browser("OTHER", userAgent);
    }

    /**
     * @return the version the User-Agent gives for this browser, e.g. "8.0" for IE 8; "" where none
     */
    public String getVersion() {
        // Only the row of this browser's name is used. OTHER has no row and gives "".
        for (int i = 0; i < KINDS.length; i++) {
            if (!KINDS[i][0].equals(name)) {
                continue;
            }
            // Markers are tried in order and the first one found wins: for IE, "MSIE " before
            // "rv:".
            for (int j = 1; j < KINDS[i].length; j++) {
                int index = getUserAgent().indexOf(KINDS[i][j]);
                if (index >= 0) {
                    String from = getUserAgent().substring(index + KINDS[i][j].length());
                    int end = 0;
                    // Takes the digits and dots right after the marker: "Chrome/120.0.1 Safari"
                    // gives "120.0.1".
                    while (end < from.length() && (Character.isDigit(from.charAt(end)) || from.charAt(end) == '.')) {
                        end++;
                    }
                    return from.substring(0, end);
                }
            }
        }
        return "";
    }

    /**
     * @return the file name as a download's header gives it: its UTF-8 bytes URL-encoded, a space
     * as "%20"
     */
    public String getEncodedFileName4Download(String fileName) throws java.io.UnsupportedEncodingException {
        // URLEncoder writes a space as "+". A literal plus is already "%2B", so only spaces
        // change: "a b.xls" gives "a%20b.xls".
        return java.net.URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
    }

    public boolean equals(Object obj) {
        // Equal by kind only, so any resolved IE equals IE whatever its User-Agent.
        return obj instanceof Browser && name.equals(((Browser) obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
