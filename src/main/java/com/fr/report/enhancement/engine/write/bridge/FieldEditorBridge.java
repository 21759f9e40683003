package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.RegexFieldEditor;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

/**
 * The bridge of a field editor: besides its config, the rules its value is checked with.
 */
public class FieldEditorBridge extends WidgetBridge {

    public FieldEditorBridge(FieldEditor editor) {
        super(editor);
    }

    /**
     * Puts the rules of the editor's value: its type and name, whether it may be blank, the rule
     * of its text and the message shown where the value breaks them.
     */
    public void createJSONConfig4Verify(Repository repository, Calculator calculator, JSONObject config) throws JSONException {
        // The widget is the editor given to the constructor, so the cast holds.
        FieldEditor editor = (FieldEditor) widget;
        config.put("type", editor.getXType());
        if (editor.getWidgetName() != null) {
            // The name is sent upper-cased; a null name is left out rather than sent.
            config.put("widgetName", editor.getWidgetName().toUpperCase());
        }
        config.put("allowBlank", editor.isAllowBlank());
        // A blank message is left out.
        if (StringUtils.isNotBlank(editor.getErrorMessage())) {
            config.put("errorMsg", editor.getErrorMessage());
        }
        // Only a regex editor with a rule set sends one, in its text form.
        if (editor instanceof RegexFieldEditor && ((RegexFieldEditor) editor).getRegex() != null) {
            config.put("regex", ((RegexFieldEditor) editor).getRegex().toRegText());
        }
    }
}
