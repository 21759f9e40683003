package com.fr.base.background;

import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

/**
 * Backgrounds as the client draws them.
 */
public class BackgroundUtils {

    private BackgroundUtils() {
    }

    /**
     * @return {type: "color", color}, {type: "gradient", start, end, direction} or
     * {type: "image", url}, the image kept in the session for the client to fetch; an empty object
     * for null or another kind
     */
    public static JSONObject jsonBackground(Background background, Repository repo) throws JSONException {
        JSONObject jo = JSONObject.create();
        if (background instanceof ColorBackground) {
            // Colors go to the client as CSS color text.
            jo.put("type", "color").put("color", StableUtils.javaColorToCSSColor(((ColorBackground) background).getColor()));
        } else if (background instanceof GradientBackground) {
            GradientBackground gb = (GradientBackground) background;
            jo.put("type", "gradient").put("start", StableUtils.javaColorToCSSColor(gb.getStartColor()))
                    .put("end", StableUtils.javaColorToCSSColor(gb.getEndColor())).put("direction", gb.getDirection());
        } else if (background instanceof ImageBackground) {
            // The repository is only used for image backgrounds, so it may be null for the other
            // kinds.
            jo.put("type", "image").put("url", repo.checkoutObject(((ImageBackground) background).getImage(), "image"));
        }
        // Null or another kind of background gives {} with no "type".
        return jo;
    }
}
