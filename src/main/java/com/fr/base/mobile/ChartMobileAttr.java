package com.fr.base.mobile;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * How a chart of a form fits the phone screen in each direction and whether it may be zoomed
 * there. A chart editor reads it when it stands on its "ChartMobileAttrProvider" element.
 */
public class ChartMobileAttr implements ChartMobileAttrProvider {

    public static final String XML_TAG = "ChartMobileAttrProvider";

    /**
     * A new attr fits both directions to the width and allows zoom until XML is read.
     */
    private MobileFitAttrState horizontalAttr = MobileFitAttrState.HORIZONTAL;
    private MobileFitAttrState verticalAttr = MobileFitAttrState.HORIZONTAL;
    private boolean zoom = true;

    public void createJSONConfig(JSONObject jo) throws JSONException {
        // The client receives the int codes: 0 for DEFAULT, 1 for HORIZONTAL.
        jo.put("horFit", horizontalAttr.getState());
        jo.put("verFit", verticalAttr.getState());
        jo.put("zoom", zoom);
    }

    /**
     * Reads the attributes of the element the reader stands on; a missing fit reads as the
     * client's own one, a missing zoom allows zooming.
     */
    public void readXML(XMLableReader reader) {
        // A missing attribute reads as DEFAULT (0), not as the HORIZONTAL a new attr starts with.
        int defaultFit = MobileFitAttrState.DEFAULT.getState();
        // An unknown code such as 5 also becomes DEFAULT through parse.
        horizontalAttr = MobileFitAttrState.parse(reader.getAttrAsInt("horizontal", defaultFit));
        verticalAttr = MobileFitAttrState.parse(reader.getAttrAsInt("vertical", defaultFit));
        zoom = reader.getAttrAsBoolean("zoom", true);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("horizontal", horizontalAttr.getState())
                .attr("vertical", verticalAttr.getState()).attr("zoom", zoom).end();
    }

    /**
     * A shallow copy is enough, since the fields are enum constants and a boolean.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
