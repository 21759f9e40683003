/*
 * Holds the mobile display settings of an element case and moves them between XML and the JSON
 * sent to clients. The settings are the horizontal and vertical fit states plus flags for zoom,
 * refresh, HTML rendering, mobile canvas size, refresh on appear and full screen. readXML and
 * writeXML persist the same eight attributes, storing the fit states as integer state values and
 * turning them back into MobileFitAttrState through parse. createJSONConfig emits every setting at
 * top level and also groups the fit and toolbar values into nested objects.
 */
package com.fr.report.mobile;

import com.fr.base.mobile.ElementCaseMobileAttrProvider;
import com.fr.base.mobile.MobileFitAttrState;
import com.fr.base.mobile.utils.MobileUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ElementCaseMobileAttr implements ElementCaseMobileAttrProvider{

    private MobileFitAttrState verticalAttr;

    private MobileFitAttrState horziontalAttr;

    /**
     * Zoom starts enabled and every other flag starts off; readXML applies the same defaults when
     * an attribute is absent.
     */
    private boolean zoom = true;

    private boolean refresh = false;

    private boolean isUseHTML = false;

    private boolean isMobileCanvasSize = false;

    private boolean appearRefresh = false;

    private boolean allowFullScreen = false;

    public static final String XML_TAG = "ElementCaseMobileAttr";

    /**
     * With no arguments both directions start as HORIZONTAL, unlike readXML, which falls back to
     * DEFAULT for a missing attribute.
     */
    public ElementCaseMobileAttr(){
        this(MobileFitAttrState.HORIZONTAL, MobileFitAttrState.HORIZONTAL);
    }


    /**
     * Takes raw integer states, as stored in XML, horizontal first, and converts each one through
     * MobileFitAttrState.parse.
     */
    public ElementCaseMobileAttr(int horziontalAttr, int verticalAttr){
        this.horziontalAttr = MobileFitAttrState.parse(horziontalAttr);
        this.verticalAttr = MobileFitAttrState.parse(verticalAttr);
    }

    public ElementCaseMobileAttr(MobileFitAttrState horziontalAttr, MobileFitAttrState verticalAttr){
        this.horziontalAttr = horziontalAttr;
        this.verticalAttr = verticalAttr;
    }

    public boolean isAllowFullScreen() {
        return allowFullScreen;
    }

    public void setAllowFullScreen(boolean allowFullScreen) {
        this.allowFullScreen = allowFullScreen;
    }

    public MobileFitAttrState getVerticalAttr() {
        return verticalAttr;
    }

    public void setVerticalAttr(MobileFitAttrState verticalAttr) {
        this.verticalAttr = verticalAttr;
    }

    public void setHorziontalAttr(MobileFitAttrState horziontalAttr) {
        this.horziontalAttr = horziontalAttr;
    }

    public MobileFitAttrState getHorziontalAttr(){
        return this.horziontalAttr;
    }

    public boolean isZoom() {
        return zoom;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isUseHTML() {
        return isUseHTML;
    }

    public void setUseHTML(boolean isUseHTML) {
        this.isUseHTML = isUseHTML;
    }

    public boolean isMobileCanvasSize() {
        return isMobileCanvasSize;
    }

    public void setMobileCanvasSize(boolean isMobileCanvasSize) {
        this.isMobileCanvasSize = isMobileCanvasSize;
    }

    public boolean isAppearRefresh() {
        return appearRefresh;
    }

    public void setAppearRefresh(boolean appearRefresh) {
        this.appearRefresh = appearRefresh;
    }

    /**
     * horFit, verFit, isUseHTML and hash5 go both at top level and inside fitConfig, and zoom and
     * refresh go both at top level and inside toolbarConfig, so a client reading either layout
     * sees the same values. Both fit states must be non-null, because getState is called on each
     * of them.
     */
    public void createJSONConfig(JSONObject jo) throws JSONException {
        jo.put("fitConfig",getFitConfigJson());
        jo.put("toolbarConfig", getToolBarConfigJson());
        jo.put("hash5", MobileUtils.hasH5());
        jo.put("horFit", horziontalAttr.getState());
        jo.put("verFit", verticalAttr.getState());
        jo.put("zoom", zoom);
        jo.put("refresh", refresh);
        jo.put("isUseHTML", isUseHTML);
        jo.put("isMobileCanvasSize", isMobileCanvasSize);
        jo.put("appearRefresh", appearRefresh);
        jo.put("allowFullScreen", allowFullScreen);
    }

    private JSONObject getFitConfigJson() throws JSONException{
        JSONObject jo = JSONObject.create();
        jo.put("horFit", getHorziontalAttr().getState());
        jo.put("verFit", getVerticalAttr().getState());
        jo.put("isUseHTML", isUseHTML());
        jo.put("hash5", MobileUtils.hasH5());
        return jo;
    }

    private JSONObject getToolBarConfigJson() throws JSONException{
        JSONObject jo = JSONObject.create();
        jo.put("zoom", isZoom());
        jo.put("refresh", isRefresh());
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // A missing horizontal or vertical attribute defaults to the DEFAULT state's integer,
        // which parse then turns back into a MobileFitAttrState.
        int defaultFit = MobileFitAttrState.DEFAULT.getState();
        int horziontalAttr = reader.getAttrAsInt("horizontal",defaultFit);
        int verticalAttr = reader.getAttrAsInt("vertical", defaultFit);
        zoom = reader.getAttrAsBoolean("zoom", true);
        refresh = reader.getAttrAsBoolean("refresh", false);
        isUseHTML = reader.getAttrAsBoolean("isUseHTML", false);
        isMobileCanvasSize = reader.getAttrAsBoolean("isMobileCanvasSize", false);
        appearRefresh = reader.getAttrAsBoolean("appearRefresh", false);
        this.horziontalAttr = MobileFitAttrState.parse(horziontalAttr);
        this.verticalAttr = MobileFitAttrState.parse(verticalAttr);
        this.setAllowFullScreen(reader.getAttrAsBoolean("allowFullScreen", false));
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Attributes are written under the names readXML looks for, so writing and then reading
        // restores every field; fit states are saved as integers via getState.
        writer.startTAG("ElementCaseMobileAttrProvider")
                .attr("horizontal", horziontalAttr.getState())
                .attr("vertical", verticalAttr.getState())
                .attr("zoom", zoom)
                .attr("refresh", refresh)
                .attr("isUseHTML", isUseHTML)
                .attr("isMobileCanvasSize", isMobileCanvasSize)
                .attr("appearRefresh",appearRefresh)
                .attr("allowFullScreen", allowFullScreen)
               .end();
    }

    /**
     * Object.clone copies the fields one by one, so the clone holds the same MobileFitAttrState
     * references as this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
