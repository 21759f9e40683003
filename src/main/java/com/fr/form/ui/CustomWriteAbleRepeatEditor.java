package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An editor of choices that may also take a value which is none of them (custom data), and that
 * shows a repeated choice once unless told otherwise.
 */
public abstract class CustomWriteAbleRepeatEditor extends DirectWriteEditor {

    /**
     * Defaults: no custom data, repeats removed. writeXML leaves out a setting at its default, so
     * a file without the element keeps the default.
     */
    private boolean customData = false;
    private boolean removeRepeat = true;

    public boolean isCustomData() {
        return customData;
    }

    public void setCustomData(boolean customData) {
        this.customData = customData;
    }

    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    /**
     * Sends "customData" and "norepeat" only where they are true.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator, visitor);
        // The key is left out where it is false.
        if (customData) {
            jo.put("customData", true);
        }
        if (removeRepeat) {
            // The JSON key is "norepeat", but the XML element is "noRepeat".
            jo.put("norepeat", true);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Both elements are read after the base editor has read its own.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("customData".equals(tagName)) {
                // Boolean.valueOf gives true only for "true", in any case. Any other text, or
                // none, gives false.
                customData = Boolean.valueOf(reader.getElementValue()).booleanValue();
            } else if ("noRepeat".equals(tagName)) {
                // The element holds the removeRepeat value itself, not its negation: "false" means
                // repeats are kept.
                removeRepeat = Boolean.valueOf(reader.getElementValue()).booleanValue();
            }
        }
    }

    /**
     * Writes each setting only where it differs from its default: no custom data, repeats removed.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (customData) {
            writer.startTAG("customData").textNode(String.valueOf(customData)).end();
        }
        // Written only where it is false, so the element written always reads "false".
        if (!removeRepeat) {
            writer.startTAG("noRepeat").textNode(String.valueOf(removeRepeat)).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomWriteAbleRepeatEditor && super.equals(obj)
                && customData == ((CustomWriteAbleRepeatEditor) obj).customData
                && removeRepeat == ((CustomWriteAbleRepeatEditor) obj).removeRepeat;
    }
}
