package com.fr.stable;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the compiler said of a Java source: its errors, none where it compiled.
 */
public class JavaCompileInfo {

    /**
     * Success is never stored: it follows from this list alone, so a source with no recorded error
     * counts as compiled.
     */
    private final List<String> errors = new ArrayList<String>();

    public void addError(String error) {
        // Any call, even with null or empty text, marks the compile as failed.
        errors.add(error);
    }

    /**
     * @return true where the source compiled
     */
    public boolean isCompileSuccess() {
        return errors.isEmpty();
    }

    /**
     * @return {"success": true|false, "errors": [the error messages]}
     */
    public JSONObject createJSON() throws JSONException {
        JSONArray ja = new JSONArray();
        for (String error : errors) {
            ja.put(error);
        }
        return JSONObject.create().put("success", isCompileSuccess()).put("errors", ja);
    }
}
