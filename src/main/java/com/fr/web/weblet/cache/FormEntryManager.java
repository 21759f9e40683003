package com.fr.web.weblet.cache;

import com.fr.base.FRContext;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the forms of the reportlets folder that were viewed, by their path in the folder.
 */
public class FormEntryManager {

    private static final FormEntryManager INSTANCE = new FormEntryManager();

    private final Map<String, Form> forms = new ConcurrentHashMap<String, Form>();

    private FormEntryManager() {
    }

    public static FormEntryManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param formPath the form's path in the reportlets folder, e.g. "a.frm"
     * @return the form, read from its file the first time it is asked for
     */
    public Form getFormFromCache(String formPath) throws Exception {
        // A form is read from its file once per path and then kept; nothing here removes it, so
        // later changes to the file are not seen.
        Form form = forms.get(formPath);
        if (form == null) {
            form = FormIO.readForm(FRContext.getCurrentEnv(), formPath, "");
            forms.put(formPath, form);
        }
        return form;
    }
}
