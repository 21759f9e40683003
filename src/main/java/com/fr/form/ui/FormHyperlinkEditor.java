package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import javax.servlet.http.HttpServletRequest;

/**
 * A form widget that puts values of its own into the data a request returns, under its name, so
 * that what links to it has them.
 */
public interface FormHyperlinkEditor {

    void mixinReturnData(HttpServletRequest req, Calculator calculator, JSONObject jo) throws JSONException;
}
