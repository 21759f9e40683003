package com.fr.general;

import com.fr.base.ConfigManager;
import com.fr.stable.StringUtils;

/**
 * The download and help addresses: each kind (such as "help.en_US") is answered with the address
 * the server settings give it in their flexible values, else with the one the caller gives.
 */
public class SiteCenter {

    private static final SiteCenter INSTANCE = new SiteCenter();

    public static SiteCenter getInstance() {
        return INSTANCE;
    }

    /**
     * @return the address of the kind in the settings, the default where they give none
     */
    public String acquireUrlByKind(String kind, String defaultUrl) {
        String url = ConfigManager.getInstance().getFlexibleValue(kind);
        // An empty value in the settings counts as none, so the default is returned, and that
        // default may itself be null.
        return StringUtils.isEmpty(url) ? defaultUrl : url;
    }
}
