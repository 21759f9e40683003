package com.fr.form;

import com.fr.form.ui.Widget;

/**
 * A form: a layout of widgets, some of which hold element cases.
 */
public interface FormProvider {

    /**
     * @return the widget of the name in the form, null where there is none
     */
    Widget getWidgetByName(String name);
}
