package com.fr.stable.web;

/**
 * The browser a request comes from, told by its User-Agent.
 */
public class Browser {

    private static final String FLASH_PLAYER_URL = "https://get.adobe.com/flashplayer/";

    private final String userAgent;

    public Browser(String userAgent) {
        this.userAgent = userAgent == null ? "" : userAgent;
    }

    /**
     * @return true for Internet Explorer
     */
    public boolean isIE() {
        return userAgent.contains("MSIE") || userAgent.contains("Trident/");
    }

    /**
     * @return where the browser gets the Flash Player that the Flash print needs
     */
    public String getFlashPlayerInstallerURL() {
        return FLASH_PLAYER_URL;
    }
}
