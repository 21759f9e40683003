package com.fr.form.module;

import com.fr.form.DefaultFormOperator;
import com.fr.form.main.Form;
import com.fr.module.BaseModule;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.reserve.ExportECService;

/**
 * The forms: a request "formlet=..." views a form through its formlet; op "ec_export" exports an
 * element case of a form session; a form the designer saves is read as a Form and written by the
 * form operator.
 */
public class FormModule extends BaseModule {

    public void start() {
        // The base start runs first, before this module registers its classes.
        super.start();
        // Form is registered under this module's class name, and the form operator under
        // "FormOperator", so others can look them up by those marks.
        StableFactory.registerMarkedClass(FormModule.class.getName(), Form.class);
        StableFactory.registerMarkedClass("FormOperator", DefaultFormOperator.class);
    }

    public Service[] service4Register() {
        // The one service: op "ec_export".
        return new Service[]{new ExportECService()};
    }

    public WebletCreator[] webletCreator4Register() {
        // Makes the weblet for requests that carry "formlet=".
        return new WebletCreator[]{new FormletCreator()};
    }
}
