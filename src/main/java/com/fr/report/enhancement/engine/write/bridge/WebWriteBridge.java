package com.fr.report.enhancement.engine.write.bridge;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.WebWrite;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * The bridge of the write settings of the page: its listeners, the colour of the selected cell and
 * its switches.
 */
public class WebWriteBridge implements Bridge {

    private WebWrite write;

    public WebWriteBridge(WebWrite write) {
        this.write = write;
    }

    public void createJSONConfig(Repository repository, Calculator calculator, JSONObject config) throws JSONException {
        JSONArray listeners = write.createJSONListener(repository);
        // Listeners are left out where there are none.
        if (listeners != null) {
            config.put("listeners", listeners);
        }
        if (write.getSelectedColor() != null) {
            config.put("selectedColor", write.getColor());
        }
        // The four switches are always sent, true or false.
        config.put("unloadCheck", write.isUnloadCheck());
        config.put("isAutoStash", write.isAutoStash());
        config.put("isShowWidgets", write.isShowWidgets());
        config.put("viewAtLeft", write.isViewAtLeft());
    }
}
