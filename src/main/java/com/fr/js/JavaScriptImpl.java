package com.fr.js;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.AssistUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

/**
 * A script written as text. Its parameters are declared as variables before the text; a formula
 * parameter gives the result it was last evaluated to.
 */
public class JavaScriptImpl implements JavaScript {

    private String content;
    private ParameterProvider[] parameters = new ParameterProvider[0];
    private boolean shouldRecalculate = false;

    public JavaScriptImpl() {
    }

    public JavaScriptImpl(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public boolean isShouldRecalculate() {
        return shouldRecalculate;
    }

    public void setShouldRecalculate(boolean shouldRecalculate) {
        this.shouldRecalculate = shouldRecalculate;
    }

    /**
     * E.g. a parameter "a" of value 1 and the content "alert(a);" give "var a = 1;\nalert(a);".
     */
    public String createJS(Repository repo) {
        StringBuilder sb = new StringBuilder();
        for (ParameterProvider parameter : parameters) {
            Object value = parameter.getValue();
            if (value instanceof FormulaProvider) {
                value = ((FormulaProvider) value).getResult();
            }
            try {
                sb.append("var ").append(parameter.getName()).append(" = ")
                        .append(JSONObject.valueToString(value)).append(";\n");
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return sb.append(content == null ? "" : content).toString();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            shouldRecalculate = reader.getAttrAsBoolean("shouldRecalculate", false);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Parameters".equals(tagName)) {
                parameters = StableXMLUtils.readParameters(reader);
            } else if ("Content".equals(tagName)) {
                content = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (shouldRecalculate) {
            writer.attr("shouldRecalculate", true);
        }
        StableXMLUtils.writeParameters(writer, parameters);
        if (content != null) {
            writer.startTAG("Content").textNode(content).end();
        }
    }

    /**
     * The copy has its own parameters, so evaluating the copy's formulas leaves this script's alone.
     */
    public Object clone() throws CloneNotSupportedException {
        JavaScriptImpl js = (JavaScriptImpl) super.clone();
        js.parameters = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            js.parameters[i] = (ParameterProvider) StableUtils.cloneObject(parameters[i]);
        }
        return js;
    }

    public boolean equals(Object obj) {
        return obj instanceof JavaScriptImpl
                && ComparatorUtils.equals(content, ((JavaScriptImpl) obj).content)
                && Arrays.equals(parameters, ((JavaScriptImpl) obj).parameters);
    }

    public int hashCode() {
        return AssistUtils.hashCode(content, Arrays.hashCode(parameters));
    }
}
