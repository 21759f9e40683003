package com.fr.js;

import com.fr.base.TemplateUtils;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

/**
 * A script the client runs, e.g. on a widget's event, with the parameters it is given.
 */
public interface JavaScript extends XMLable {

    /**
     * @return the parameters the script is run with, an empty array where none
     */
    ParameterProvider[] getParameters();

    /**
     * @return true where the formulas among the parameters are evaluated again for each answer
     */
    boolean isShouldRecalculate();

    void setShouldRecalculate(boolean shouldRecalculate);

    /**
     * Puts into the templates ("${A1}") of the text parameters the values they stand for.
     */
    default void renderParameters(Calculator calculator) {
        // Overwrites each text value in place, so the template is lost and a second call renders
        // the already rendered text.
        ParameterProvider[] parameters = getParameters();
        for (int i = 0; i < parameters.length; i++) {
            // Formulas and other non-text values are left untouched.
            if (parameters[i].getValue() instanceof String) {
                parameters[i].setValue(TemplateUtils.renderTpl(calculator, (String) parameters[i].getValue()));
            }
        }
    }

    /**
     * @return the script text the client runs, its parameters declared first
     */
    String createJS(Repository repo);
}
