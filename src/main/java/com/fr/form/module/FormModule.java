package com.fr.form.module;

import com.fr.module.BaseModule;
import com.fr.stable.web.WebletCreator;

/**
 * The forms: a request "formlet=..." views a form through its formlet.
 */
public class FormModule extends BaseModule {

    public WebletCreator[] webletCreator4Register() {
        return new WebletCreator[]{new FormletCreator()};
    }
}
