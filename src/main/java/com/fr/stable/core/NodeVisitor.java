package com.fr.stable.core;

import com.fr.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Goes along with the writing of a page's widgets and collects, by kind, the configs that need
 * more work after the page is written (e.g. "needcache" for widgets whose data the client caches).
 */
public class NodeVisitor {

    /**
     * Kinds keep the order of their first visit; a config visited twice is held twice.
     */
    private final Map<String, List<Object>> finds = new LinkedHashMap<String, List<Object>>();

    /**
     * Records the config under the kind.
     */
    public void visit(String kind, Object config) {
        List<Object> list = finds.get(kind);
        if (list == null) {
            list = new ArrayList<Object>();
            finds.put(kind, list);
        }
        list.add(config);
    }

    /**
     * @return the configs recorded under the kind, in the order they were visited
     */
    public JSONArray findsToJSONArray(String kind) {
        JSONArray array = new JSONArray();
        List<Object> list = finds.get(kind);
        // A kind never visited gives an empty array.
        if (list != null) {
            for (Object config : list) {
                array.put(config);
            }
        }
        return array;
    }
}
