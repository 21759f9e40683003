package com.fr.form.event;

import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScript;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.AssistUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Runs a script when an event happens: on the observer that holds the listener, or on the target,
 * a client expression naming another object (e.g. the content pane).
 */
public class Listener implements XMLable {

    public static final String XML_TAG = "Listener";

    /**
     * Null for the holder of the listener, in which case the JSON has no target.
     */
    private String targetWidget;
    private String eventName;
    private JavaScript action;

    public Listener() {
    }

    public Listener(String eventName, JavaScript action) {
        this(null, eventName, action);
    }

    public Listener(String targetWidget, String eventName, JavaScript action) {
        this.targetWidget = targetWidget;
        this.eventName = eventName;
        this.action = action;
    }

    /**
     * @return the client expression of the object whose event is listened to, null for the holder
     */
    public String getTargetWidget() {
        return targetWidget;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public JavaScript getAction() {
        return action;
    }

    /**
     * @return {eventName, action: the script as a client function, target where there is one}
     */
    public JSONObject createJSONConfig(Repository repo) throws JSONException {
        JSONObject jo = JSONObject.create().put("eventName", eventName);
        // A missing script still gives an empty function, so the client always has a function to
        // call.
        jo.put("action", "function(){" + (action == null ? "" : action.createJS(repo)) + "}");
        // The target key is put only where one is set, so a listener on its holder gives just
        // eventName and action.
        if (targetWidget != null) {
            jo.put("target", targetWidget);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Attributes and the JavaScript child arrive in separate calls, and other children are
        // skipped. Missing attributes become null, so reading also clears a target set before.
        if (reader.isAttr()) {
            eventName = reader.getAttrAsString("event", null);
            targetWidget = reader.getAttrAsString("target", null);
        } else if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
            action = (JavaScript) XMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("event", eventName).attr("target", targetWidget);
        XMLTools.writeXMLable(writer, action, "JavaScript");
        writer.end();
    }

    /**
     * The copy has its own script, so changing the copy's script leaves this one's alone.
     */
    public Object clone() throws CloneNotSupportedException {
        // The target and the event name are strings and are shared as they are; only the script is
        // copied.
        Listener listener = (Listener) super.clone();
        if (action != null) {
            listener.action = (JavaScript) action.clone();
        }
        return listener;
    }

    public boolean equals(Object obj) {
        return obj instanceof Listener
                && ComparatorUtils.equals(targetWidget, ((Listener) obj).targetWidget)
                && ComparatorUtils.equals(eventName, ((Listener) obj).eventName)
                && ComparatorUtils.equals(action, ((Listener) obj).action);
    }

    /**
     * Hashed from the same three fields that equals compares.
     */
    public int hashCode() {
        return AssistUtils.hashCode(targetWidget, eventName, action);
    }
}
