package com.fr.report.enhancement.engine.write.bridge;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Writes the config of a part of the report (a widget, the tool bar, the parameter panel ...)
 * that the write-enhance page builds on the client.
 */
public interface Bridge {

    /**
     * Puts the config of the part into the object.
     *
     * @param calculator the calculator of the session; may be null
     */
    void createJSONConfig(Repository repository, Calculator calculator, JSONObject config) throws JSONException;
}
