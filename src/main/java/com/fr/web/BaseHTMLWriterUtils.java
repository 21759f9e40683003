package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.background.BackgroundUtils;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * What the HTML writers of the web answers share.
 */
public class BaseHTMLWriterUtils {

    private BaseHTMLWriterUtils() {
    }

    /**
     * @return the background as the client draws it, an empty object for none
     */
    public static JSONObject jsonBackground(Background background, Repository repo) {
        try {
            return BackgroundUtils.jsonBackground(background, repo);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return JSONObject.create();
        }
    }
}
