/*
 * Reads report-block parameter settings from XML. It extends the template reader in three ways: it
 * also restores useParamsTemplate, it accepts a "ParameterInterface" tag as well as "ParameterUI",
 * and it steps over "PP" elements.
 */
package com.fr.main.parameter;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.Arrays;

/**
 * 报表块的参数属性。
 */
public class ReportParameterAttr extends com.fr.main.parameter.TemplateParameterAttr {
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                this.setShowWindow(reader.getAttrAsBoolean("showWindow", true));
                this.setDelayPlaying(reader.getAttrAsBoolean("delayPlaying", true));
                this.setWindowPosition(reader.getAttrAsInt("windowPosition", CENTERPOSITION));
                this.setAlign(reader.getAttrAsInt("align", EMBED));
                // When the attribute is absent, the fallback comes from the reader's XML version,
                // so files written before the attribute existed get a value that depends on their
                // version.
                this.setUseParamsTemplate(reader.getAttrAsBoolean("useParamsTemplate", reader.getXMLVersion().isAfterPARAMS_TEMPLATE()));
            } else if ("ParameterInterface".equals(tagName) || "ParameterUI".equals(tagName)) {
                // An element whose class names DefaultParameterInterface only hides the parameter
                // window and builds no UI. Any other class is read as a ParameterUI.
                if (ComparatorUtils.equals(reader.getAttrAsString("class", null), "com.fr.main.parameter.DefaultParameterInterface")) {
                    this.setShowWindow(false);
                } else {
                    this.setParameterUI(ReportXMLUtils.readParameterUI(reader));
                }
            } else if ("PWTitle".equals(tagName)) {
                this.setParameterWindowTitle(reader.getElementValue());
            } else if ("Parameter".equals(tagName)) {
                // Parameters are appended straight to the list and skip addParameter's name
                // filter, so duplicate names in the XML are kept.
                parameters.add(BaseXMLUtils.readParameter(reader));
            } else if ("Parameters".equals(tagName)) {
                parameters.addAll(Arrays.asList(BaseXMLUtils.readParameters(reader)));
            } else if ("Background".equals(tagName)) {
                this.setBackground(BaseXMLUtils.readBackground(reader));
            } else if ("PP".equals(tagName)) {
                // 碰见PP先跳过，不读取其内容
                reader.readXMLObject(new XMLReadable() {
                    // The PP element is handed to an empty reader, so its content is passed over
                    // without being stored.
                    public void readXML(XMLableReader xmlableReader) {
                    }
                });

            }
        }
    }
}
