package com.fr.stable.web;

/**
 * The browser a request comes from, told by its User-Agent.
 */
public class Browser implements BrowserProvider {

    private static final String FLASH_PLAYER_URL = "https://get.adobe.com/flashplayer/";

    private final String userAgent;

    public Browser(String userAgent) {
        // A null User-Agent becomes "", so the contains checks never throw. It then counts as no
        // IE.
        this.userAgent = userAgent == null ? "" : userAgent;
    }

    protected String getUserAgent() {
        return userAgent;
    }

    /**
     * @return true for Internet Explorer
     */
    public boolean isIE() {
        // IE 11 drops "MSIE" from its User-Agent, so "Trident/" is what marks it.
        return userAgent.contains("MSIE") || userAgent.contains("Trident/");
    }

    /**
     * @return the major version of Internet Explorer ("MSIE 8.0" or "Trident/... rv:11.0"), 0 for
     * other browsers
     */
    protected int getIEMajorVersion() {
        if (!isIE()) {
            return 0;
        }
        // IE up to 10 writes "MSIE 8.0". IE 11 writes only "Trident/7.0; rv:11.0".
        String mark = userAgent.contains("MSIE ") ? "MSIE " : "rv:";
        int index = userAgent.indexOf(mark);
        if (index < 0) {
            return 0;
        }
        String from = userAgent.substring(index + mark.length());
        int end = 0;
        while (end < from.length() && Character.isDigit(from.charAt(end))) {
            end++;
        }
        // Reads only the digits right after the mark: "MSIE 8.0" gives 8. No digits give 0, which
        // the callers count as below 9.
        return end == 0 ? 0 : Integer.parseInt(from.substring(0, end));
    }

    /**
     * @return true for Internet Explorer before 9, which knows neither SVG nor CSS3
     */
    public boolean isLowIEVersion() {
        // The isIE check is needed because other browsers get version 0, which is below 9.
        return isIE() && getIEMajorVersion() < 9;
    }

    /**
     * @return true for Internet Explorer before 8, which lays pages out in its quirks mode
     */
    public boolean isQuirksModel() {
        return isIE() && getIEMajorVersion() < 8;
    }

    /**
     * @return true where transparent PNG images and vector shapes need VML (old IE)
     */
    public boolean shouldConsiderVML() {
        return isLowIEVersion();
    }

    /**
     * @return true where a cell's borders are inside its width (quirks mode), so that a painter
     * drawn in it must be narrower
     */
    public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
        // Quirks mode means IE before 8, by isQuirksModel.
        return isQuirksModel();
    }

    /**
     * @return true where the box model (box-sizing, a border inside the given width) is known:
     * all but IE in its quirks mode
     */
    public boolean supportBoxModel() {
        // The exact opposite of isQuirksModel. Non-IE browsers always get true.
        return !isQuirksModel();
    }

    /**
     * @return true where a block whose size may change must be told so apart: IE, which keeps
     * absolutely placed blocks of changing size over what follows them
     */
    public boolean shouldWriteResizableFeature() {
        return isIE();
    }

    /**
     * @return true where a page is centred only inside a center tag (old IE ignores auto margins)
     */
    public boolean shouldWrapCenter() {
        return isLowIEVersion();
    }

    /**
     * @return true where a zoomed page must be placed relatively for its content to zoom with it
     * (IE's zoom CSS)
     */
    public boolean shouldRelativePosition4ZoomCSS() {
        return isIE();
    }

    /**
     * @return true where cells of much content are better written as heavy TDs (old IE lays big
     * tables out slowly)
     */
    public boolean shouldConsiderHeavyTD() {
        return isLowIEVersion();
    }

    /**
     * @return true where the browser picks the HTML type of a page itself and the page is written
     * without a DOCTYPE: IE
     */
    public boolean shouldCheckHTMLType() {
        return isIE();
    }

    /**
     * @return where the browser gets the Flash Player that the Flash print needs
     */
    public String getFlashPlayerInstallerURL() {
        return FLASH_PLAYER_URL;
    }
}
