package com.fr.web;

import javax.servlet.http.HttpServletRequest;

/**
 * The kind of browser a request comes from, told by its User-Agent; its name is what a session
 * keeps of it.
 */
public enum Browser {

    IE("MSIE", "Trident/"),
    // Edge and Chrome also name the browsers they are made from, so they are looked for first
    EDGE("Edge/"),
    CHROME("Chrome/"),
    FIREFOX("Firefox/"),
    SAFARI("Safari/"),
    OTHER;

    private final String[] marks;

    Browser(String... marks) {
        this.marks = marks;
    }

    /**
     * @return the browser of the request, OTHER where its User-Agent names none of these
     */
    public static Browser resolve(HttpServletRequest req) {
        String userAgent = req.getHeader("User-Agent");
        for (Browser browser : values()) {
            for (String mark : browser.marks) {
                if (userAgent != null && userAgent.contains(mark)) {
                    return browser;
                }
            }
        }
        return OTHER;
    }
}
