package com.fr.form.module;

import com.fr.base.FRContext;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.utils.WebUtils;
import com.fr.web.weblet.Formlet;
import com.fr.web.weblet.TemplateFormlet;
import com.fr.web.weblet.WebClassFormlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the formlet a request names by "formlet=": a form of the reportlets folder ("path.frm"),
 * or a Java class, a formlet of its own, by its class name.
 */
public class FormletCreator implements WebletCreator {

    /**
     * @return null where the request names no formlet, or a class that is none
     */
    public Weblet createWeblet(HttpServletRequest req) {
        String path = WebUtils.getHTTPRequestParameter(req, "formlet");
        // Without the parameter this creator makes nothing.
        if (path == null) {
            return null;
        }
        // Checked before any class lookup, with the case as given, so a name ending in ".frm" is
        // always taken as a template path.
        if (path.endsWith(".frm")) {
            return new TemplateFormlet(path);
        }
        try {
            // false keeps the class from being initialised by the lookup, so a class that is not a
            // Formlet never has its static initialisers run here.
            Class<?> cls = Class.forName(path, false, FormletCreator.class.getClassLoader());
            // A class that is not a Formlet gives null, and no instance is made.
            if (!Formlet.class.isAssignableFrom(cls)) {
                return null;
            }
            // newInstance needs a no-argument constructor it can reach. Its failures, like an
            // unknown class, are logged and give null.
            return new WebClassFormlet(path, (Formlet) cls.newInstance());
        } catch (Exception e) {
            FRContext.getLogger().error("Formlet " + path + " could not be made: " + e.getMessage(), e);
            return null;
        }
    }
}
