package com.fr.base.mobile;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

/**
 * The mobile display settings of a chart in a form, read from and written to the template's XML
 * and handed to the mobile client as JSON.
 */
public interface ChartMobileAttrProvider extends XMLable {

    /**
     * Puts the settings into the JSON the mobile client reads.
     */
    void createJSONConfig(JSONObject jo) throws JSONException;
}
