package com.fr.web.core.actions;

import com.fr.form.ui.WidgetManager;
import com.fr.json.JSONArray;
import com.fr.web.remoteuser.UserEnv;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the names of the server's predefined widgets (resources/widget.xml), as a JSON array.
 */
public class DesignWidgetListAction extends UserActionCMD {

    public String getCMD() {
        return "design_widget_list";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        JSONArray names = new JSONArray();
        // Names are put in the provider's order; no widgets gives an empty array.
        Iterator it = WidgetManager.getProviderInstance().getWidgetConfigNameIterator();
        while (it.hasNext()) {
            names.put(it.next());
        }
        print(res, names);
    }
}
