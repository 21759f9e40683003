package com.fr.base.regist;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The licence authorisation settings of the server, kept as the attributes they were read with and
 * written back unchanged.
 */
public class LicenceAuthorizeConfig implements XMLable {

    /**
     * Tag this config's element is written under; readXML does not check it.
     */
    public static final String XML_TAG = "LicenceAuthorizeConfig";

    private Map<String, String> attrs = new LinkedHashMap<String, String>();

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Keeps the reader's attributes as they come, so writeXML gives back every one, known
            // here or not.
            attrs = reader.getAttrs();
        }
    }

    /**
     * @return whether the licence is read from a licence file (attribute useFile, true where unset)
     */
    public boolean isUseFile() {
        // Only the exact text "false" turns it off; "FALSE", "no" or a missing attribute all count
        // as true.
        return !"false".equals(attrs.get("useFile"));
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            writer.attr(entry.getKey(), entry.getValue());
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        LicenceAuthorizeConfig config = (LicenceAuthorizeConfig) super.clone();
        // A map of its own, so changes to the clone's attributes don't reach this config.
        config.attrs = new LinkedHashMap<String, String>(attrs);
        return config;
    }
}
