package com.fr.base.parameter;

import com.fr.form.FormProvider;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

/**
 * The parameter panel of a template: the widgets the user gives the parameters with. Its XML is
 * that of its class.
 */
public interface ParameterUI extends XMLable {

    /**
     * Puts into the JSON the widgets of the panel as a mobile client shows them.
     */
    void executeMobileParaWidgets(Repository repository, JSONObject jo) throws JSONException;

    /**
     * @return the panel as the form of its widgets
     */
    FormProvider convert();
}
