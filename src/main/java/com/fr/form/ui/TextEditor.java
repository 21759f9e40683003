/*
 * Text input widget that holds an optional regular-expression check, a watermark hint and a
 * WidgetValue that supplies its initial or bound value. readXML and writeXML persist these under
 * their own tags on top of the inherited regex-field attributes. createJSONConfig adds them to the
 * client configuration. createValueResult and getDataBindDefaultValue both evaluate a WidgetValue
 * through createAttrResult, keyed by the widget name, and create an empty WidgetValue first when
 * none is set.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.form.data.DataBinding;
import com.fr.form.ui.reg.CustomReg;
import com.fr.form.ui.reg.RegExp;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class TextEditor extends RegexFieldEditor implements WaterMark, DataControl {
    private RegExp regex;
    private String waterMark;
    private WidgetValue widgetValue;

    private int defaultHash = 7;
    private int hashFactor = 88;

    public String getXType() {
        return "text";
    }

    public boolean isTitleWidget() {
        return true;
    }

    public RegExp getRegex() {
        return regex;
    }

    public void setRegex(RegExp regex) {
        this.regex = regex;
    }

    public int[] getValueType() {
        return new int[]{1, 2, 3};
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public String getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    @Override
    public String[] dependence(CalculatorProvider cal) {
        // With no WidgetValue there is nothing to depend on, so an empty array is returned instead
        // of null.
        WidgetValue widgetValue = this.getWidgetValue();

        return widgetValue == null ? new String[0] : widgetValue.dependence(cal);
    }

    @Override
    public String[] supportedEvents() {
        return new String[]{"afterinit", "beforeedit", "afteredit", "stopedit"};
    }

    /**
     * Each non-null field replaces the running value instead of being mixed into it, so the last
     * set field among regex, waterMark and widgetValue decides the result. With regex and
     * widgetValue both set, the hash is widgetValue.hashCode() * 88 plus the superclass hash. With
     * none set, it is 7 plus the superclass hash.
     */
    public int hashCode() {
        int hash = defaultHash;
        hash = regex != null ? regex.hashCode() * hashFactor : hash;
        hash = waterMark != null ? waterMark.hashCode() * hashFactor : hash;
        hash = widgetValue != null ? widgetValue.hashCode() * hashFactor : hash;
        return hash + super.hashCode();

    }

    public String getFormatText() {
        return "";
    }

    /**
     * The value is evaluated from the WidgetValue of self and stored in jo under self's widget
     * name. A null result is written as an empty string, so the key is always present. JSON errors
     * are logged, not thrown.
     */
    public void createValueResult(DataControl self, Calculator calculator, JSONObject jo, JSONObject dataParas) {
        if (self.getWidgetValue() == null) {
            this.setWidgetValue(new WidgetValue());
        }

        WidgetValue.WidgetValueInfo tempWidgetValueInfo = new WidgetValue.WidgetValueInfo(((Widget) self).getWidgetName());
        Object tempWidgetValue = self.getWidgetValue().createAttrResult(tempWidgetValueInfo, calculator, dataParas);

        try {
            jo.put(tempWidgetValueInfo.getWidgetName(), tempWidgetValue == null ? "" : tempWidgetValue);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Evaluates with an empty parameter object and returns null, not an empty string, when the
     * value resolves to null.
     */
    public String getDataBindDefaultValue(Calculator calculator) {
        if (getWidgetValue() == null) {
            setWidgetValue(new WidgetValue());
        }

        WidgetValue.WidgetValueInfo tempWidgetValueInfo = new WidgetValue.WidgetValueInfo(getWidgetName());
        Object tempWidgetValue = getWidgetValue().createAttrResult(tempWidgetValueInfo, calculator, JSONObject.create());

        return tempWidgetValue != null ? tempWidgetValue.toString() : null;
    }

    public JSONObject createJSONConfig(Repository repo, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, cal, visitor);
        // "render" is always true for this widget; the regex and watermark keys are added only
        // when those fields are set, so clients see them absent rather than null.
        jo.put("render", true);
        if (regex != null) {
            jo.put("regex", this.getRegex().toRegText());
        }

        if (waterMark != null) {
            FieldEditor.setWaterMarkConfig(waterMark, jo, cal);
        }

        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both tag names carry allowBlank; a missing attribute leaves the current setting
            // untouched.
            if ("TextAttr".equals(tagName) || "Attributes".equals(tagName)) {
                String allow = reader.getAttrAsString("allowBlank", null);
                if (allow != null) {
                    setAllowBlank(Boolean.valueOf(allow));
                }
            } else if (tagName.equals("Reg")) {
                // "Reg" holds a serialized RegExp, while "Regexp" below holds raw pattern text
                // that is wrapped in a CustomReg.
                regex = WidgetXmlUtils.readXMLReg(reader);
            } else if ("Regexp".equals(tagName)) {
                this.setRegex(new CustomReg(reader.getElementValue()));
            } else if ("watermark".equals(tagName)) {
                this.setWaterMark(reader.getElementValue());
            } else if ("widgetValue".equals(tagName)) {
                // Each of the three value tags replaces widgetValue, so whichever appears last in
                // the XML wins.
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            } else if ("text".equals(tagName)) {
                widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tagName)) {
                widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("TextAttr");
        // allowBlank is written only when false; the TextAttr element itself is always emitted,
        // possibly with no attributes.
        if (!isAllowBlank()) {
            writer.attr("allowBlank", isAllowBlank());
        }
        writer.end();

        if (regex != null) {
            GeneralXMLTools.writeXMLable(writer, regex, "Reg");
        }

        // A null or blank watermark is not written, so it reads back as null.
        if (StringUtils.isNotBlank(waterMark)) {
            writer.startTAG("watermark").textNode(waterMark).end();
        }

        // Creating an empty WidgetValue here changes the editor during serialization, but it means
        // a value element is always written.
        if (widgetValue == null) {
            widgetValue = new WidgetValue();
        }

        widgetValue.writeXML(writer);
    }

    public boolean equals(Object obj) {
        return obj instanceof TextEditor &&
                super.equals(obj) &&
                ComparatorUtils.equals(regex, ((TextEditor) obj).regex) &&
                ComparatorUtils.equals(widgetValue, ((TextEditor) obj).widgetValue);
    }
}
