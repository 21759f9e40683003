package com.fr.form.ui;

import com.fr.form.ui.reg.RegExp;
import com.fr.stable.StringUtils;

import java.util.regex.Pattern;

/**
 * An editor whose text must fit a regular expression; a text that breaks it gets the editor's
 * error message.
 */
public abstract class RegexFieldEditor extends FieldEditor {

    /**
     * @return the rule the text must fit, null for none
     */
    public abstract RegExp getRegex();

    /**
     * @return whether the value fits the rule as the page tests it (a match anywhere in the text,
     * the rule's anchors saying otherwise); a blank value and an empty rule are left to the blank rule
     */
    public boolean fitsRegex(String value) {
        RegExp regex = getRegex();
        if (regex == null || StringUtils.isEmpty(regex.toRegText()) || StringUtils.isEmpty(value)) {
            return true;
        }
        // This uses find, not matches, so "\d+" passes "a1b"; a rule must use ^ and $ to cover the
        // whole text. An invalid rule text makes Pattern.compile throw.
        return Pattern.compile(regex.toRegText()).matcher(value).find();
    }
}
