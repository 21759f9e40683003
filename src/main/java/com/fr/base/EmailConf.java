package com.fr.base;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mail settings kept in config.xml under "EmailManager": the mail server's attributes and the
 * mail users.
 */
public class EmailConf implements EmailManagerProvider, XMLReadable {

    public static final String XML_TAG = "EmailManager";

    private Map<String, String> serverAttrs = new LinkedHashMap<String, String>();
    // each user is {name, address}
    private List<String[]> users = new ArrayList<String[]>();

    /**
     * @return mail settings with no server and no users
     */
    public static EmailManagerProvider createEmptyProvider() {
        // A new object each call, so no two callers share one.
        return new EmailConf();
    }

    public JSONArray getAllMailUsers(boolean withName) throws Exception {
        JSONArray array = new JSONArray();
        for (String[] user : users) {
            // A user is {name, address}: index 1 is the address, index 0 the name.
            JSONObject jo = JSONObject.create().put("address", user[1]);
            array.put(withName ? jo.put("name", user[0]) : jo);
        }
        return array;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The tag's attributes are the server's; users are cleared so that reading again
            // replaces the users rather than adding to them.
            serverAttrs = reader.getAttrs();
            users.clear();
        } else if (reader.isChildNode() && "User".equals(reader.getTagName())) {
            // A missing name or address is read as "".
            users.add(new String[]{reader.getAttrAsString("name", ""), reader.getAttrAsString("address", "")});
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Server attributes are written in the map's order, users after them as child "User" tags.
        for (Map.Entry<String, String> entry : serverAttrs.entrySet()) {
            writer.attr(entry.getKey(), entry.getValue());
        }
        for (String[] user : users) {
            writer.startTAG("User").attr("name", user[0]).attr("address", user[1]).end();
        }
        writer.end();
    }
}
