package com.fr.form.module;

import com.fr.module.BaseModule;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.reserve.ExportECService;

/**
 * The forms: a request "formlet=..." views a form through its formlet; op "ec_export" exports an
 * element case of a form session.
 */
public class FormModule extends BaseModule {

    public Service[] service4Register() {
        return new Service[]{new ExportECService()};
    }

    public WebletCreator[] webletCreator4Register() {
        return new WebletCreator[]{new FormletCreator()};
    }
}
