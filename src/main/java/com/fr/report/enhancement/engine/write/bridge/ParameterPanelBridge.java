package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.main.parameter.FormParameterUI;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;

/**
 * The bridge of the parameter panel of the page: the widgets the reader gives the parameters
 * with.
 */
public class ParameterPanelBridge implements Bridge {

    private FormParameterUI ui;

    public ParameterPanelBridge(FormParameterUI ui) {
        this.ui = ui;
    }

    /**
     * Puts the configs of the panel's widgets under "parameters", and keeps the panel in the
     * session, where the widget service looks its widgets up by name.
     */
    public void createJSONConfig(Repository repository, Calculator calculator, JSONObject config) throws JSONException {
        // The panel goes into the session under "paramsheet" first; a later request for one of its
        // widgets finds it there.
        RepositoryHelper.getSessionIDInfor(repository).setAttribute("paramsheet", ui);
        ui.executeMobileParaWidgets(repository, config);
    }
}
