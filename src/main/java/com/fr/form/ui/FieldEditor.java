/*
 * Holds the settings shared by input widgets: whether blank input is allowed, a custom error
 * message and a font size. createJSONConfig adds them to the client configuration, and readXML and
 * writeXML store them in the template XML. The hooks for dependent parameters, supported events
 * and data generation return fixed or empty results here. Two static helpers turn a watermark
 * formula or a single value into a client string. The nested DependenceNameSpace makes the values
 * of a JSON object available to formula evaluation.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.parser.Ambiguity;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public abstract class FieldEditor extends Widget {
    /**
     * Defaults to true. Only a false value is written to XML or sent to the client, so the default
     * leaves no trace in either form.
     */
    protected boolean allowBlank = true;
    protected String errorMessage;
    /**
     * Starts at DEFAULT_FONT_SIZE. writeXML stores the size only when it differs from that
     * constant, so an absent tag leaves this default in place.
     */
    protected int fontSize = FieldEditor.DEFAULT_FONT_SIZE;

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getErrorMessage() {
        // Never returns null: a missing message comes back as an empty string.
        return errorMessage == null ? "" : errorMessage;
    }

    public void setErrorMessage(String emsg) {
        errorMessage = emsg;
    }

    @Override
    public boolean isEditor() {
        return true;
    }

    /**
     * 此控件依赖的参数
     */
    public String[] dependence(CalculatorProvider calculator) {
        // Returns no names here, so a plain editor reports no dependent parameters.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }


    @Override
    public String[] supportedEvents() {
        // The four client event names an editor can attach listeners to, in the order they are
        // listed.
        return new String[]{"afterinit",
                "beforeedit",
                "afteredit",
                "stopedit"};
    }

    /**
     * 值转js 对应json串
     *
     * @param sessionIDInfor 会话信息
     * @param c              算子
     * @param request        请求
     * @return 数据
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator c,
                                    HttpServletRequest request) throws Exception {
        // Returns an empty array here; IframeEditor calls this and appends its own entries to the
        // result.
        return new JSONArray();
    }


    /**
     * js模型
     */
    public JSONObject createJSONConfig(Repository sessionID, Calculator c, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(sessionID, c, visitor);

        // A null or blank message is left out of the configuration entirely.
        if (StringUtils.isNotBlank(errorMessage)) {
            jo.put("errorMsg", errorMessage);
        }
        // allowBlank is sent only when false, the same rule writeXML uses.
        if (!allowBlank) {
            jo.put("allowBlank", allowBlank);
        }
        // The font size is always sent, even when it equals the default.
        jo.put("fontSize", fontSize);

        return jo;
    }

    /**
     * 设置水印config
     *
     * @param watermark 水印
     * @param jo        json
     * @throws JSONException 异常
     */
    public static void setWaterMarkConfig(String watermark, JSONObject jo, Calculator rrc) throws JSONException {
        try {
            // Only text starting with "=" counts as a formula. For example, "=1+1" is evaluated by
            // the calculator and the string form of its result is sent, while plain text is sent
            // unchanged.
            if (watermark != null && watermark.startsWith("=")) {
                watermark = Utils.objectToString(rrc.eval(watermark));
            }
        } catch (Exception ignore) {
        }

        // If evaluation throws, watermark still holds the raw formula text, and that text is what
        // gets sent.
        jo.put("watermark", watermark);
    }


    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("FieldName")) {
                // A FieldName child sets the widget name, so that tag is read here even though
                // writeXML never writes it.
                setWidgetName(reader.getElementValue());
            }
            if (tagName.equals("EMSG")) {
                this.errorMessage = reader.getElementValue();
            }
            if (tagName.equals("allowBlank")) {
                // The mere presence of the tag clears allowBlank and its text is never read, which
                // matches writeXML writing it only when the value is false.
                allowBlank = false;
            }
            if (ComparatorUtils.equals(tagName, "fontSize")) {
                // Integer.parseInt throws NumberFormatException on non-numeric text, and that
                // exception propagates out of readXML.
                fontSize = Integer.parseInt(reader.getElementValue());
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (StringUtils.isNotBlank(errorMessage)) {
            writer.startTAG("EMSG").textNode(errorMessage).end();
        }
        if (!allowBlank) {
            writer.startTAG("allowBlank").textNode(String.valueOf(allowBlank)).end();
        }
        if (fontSize != FieldEditor.DEFAULT_FONT_SIZE) {
            // An empty string is appended to turn the int into text.
            writer.startTAG("fontSize").textNode(fontSize + "").end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when both are FieldEditors, the superclass fields match, and the error
        // message and allowBlank flag match.
        return obj instanceof FieldEditor
                && super.equals(obj)
                && ComparatorUtils.equals(errorMessage, ((FieldEditor) obj).errorMessage)
                && allowBlank == ((FieldEditor) obj).allowBlank;
    }

    public static String toJSONString(Object value) throws Exception {
        // Numbers and dates go through the JSON library's own formatting. Any other value,
        // including null, is converted to a string and then passed through TemplateUtils.render.
        if (value instanceof Number) {
            return JSONObject.numberToString((Number) value);
        } else if (value instanceof Date) {
            return JSONObject.date2String((Date) value);
        } else {
            return TemplateUtils.render(Utils.objectToString(value));
        }
    }

    /**
     * Name space for formula evaluation that answers variable lookups from a JSON object supplied
     * as a string.
     */
    public static class DependenceNameSpace extends AbstractNameSpace {
        private JSONObject depJson;

        public DependenceNameSpace(String depNameSpace) {
            // If the string is blank, or decodes to something other than a JSON object, depJson
            // stays null and every lookup returns null. A decoding error is logged, not thrown.
            if (StringUtils.isNotBlank(depNameSpace)) {
                try {
                    Object dep = BaseUtils.jsonDecode(depNameSpace);
                    if (dep instanceof JSONObject) {
                        depJson = (JSONObject) dep;
                        dealArray();
                    }
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }

        /**
         * Replaces each JSONArray value with an FArray holding the same elements in the same
         * order. Formulas then see list values as arrays rather than raw JSON.
         */
        private void dealArray() throws JSONException {
            Iterator keys = depJson.keys();
            while (keys.hasNext()) {
                String key = Utils.objectToString(keys.next());
                Object value = depJson.get(key);
                if (value instanceof JSONArray) {
                    FArray array = new FArray();
                    JSONArray jsonArray = (JSONArray) value;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        array.simpleAdd(jsonArray.get(i));
                    }
                    // Overwrites the existing key, so the object keeps the same key set.
                    depJson.put(key, array);
                }
            }
        }

        public Object getVariable(Object name, CalculatorProvider cal) {
            if (depJson == null) {
                return null;
            }
            if (depJson.length() == 0) {
                return null;
            }

            // Names of any other type fall through and return null.
            if (name instanceof ColumnRowRange || name instanceof Ambiguity || name instanceof String) {
                // The name is upper-cased and one leading "$" is removed. For example, "$a"
                // becomes the key "A", which is looked up first as "A" and then as "$A".
                String key = name.toString().toUpperCase();
                if (key.startsWith("$")) {
                    key = key.substring(1);
                }
                if (depJson.has(key) || depJson.has("$" + key)) {
                    try {
                        return depJson.get(key);
                    } catch (JSONException e) {
                        // Reached when only the "$"-prefixed key exists, because get on the bare
                        // key throws.
                        try {
                            return depJson.get("$" + key);
                        } catch (JSONException e1) {
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                    }
                }
            }
            return null;
        }
    }
}
