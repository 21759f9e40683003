package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The roles for which a cell is hidden, and the values some roles see in its place. In XML a
 * replaced value is a "Replace" element with a "role" attribute around the value's "O" element.
 */
public class CellPrivilegeControl extends PrivilegeControl {

    private Map<String, Object> roleValues = new LinkedHashMap<String, Object>();

    public boolean isEmpty() {
        // The cell is empty of rules only where no role hides it and no role has a value for it.
        return super.isEmpty() && roleValues.isEmpty();
    }

    /**
     * @return the value the first of the roles that has one sees, null where none has one
     */
    public Object getNewValueFromRole(String[] roles) {
        // Roles are tried in the order given, so where two roles both have values the first one's
        // is seen. A null array gives null.
        for (int i = 0; roles != null && i < roles.length; i++) {
            // The test is containsKey, not a null check, so a role whose value is null stops the
            // search and gives null.
            if (roleValues.containsKey(roles[i])) {
                return roleValues.get(roles[i]);
            }
        }
        return null;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The element's attributes come before its children, so the values held before are dropped
        // before the new ones are read.
        if (reader.isAttr()) {
            roleValues.clear();
        } else if (reader.isChildNode() && "Replace".equals(reader.getTagName())) {
            final String role = reader.getAttrAsString("role", "");
            reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        // A second Replace of the same role overwrites the first value.
                        roleValues.put(role, XMLTools.readObject(r));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The values are written after the Invisible elements, in the order they were added.
        for (Map.Entry<String, Object> entry : roleValues.entrySet()) {
            writer.startTAG("Replace").attr("role", entry.getKey());
            XMLTools.writeObject(writer, entry.getValue());
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CellPrivilegeControl clone = (CellPrivilegeControl) super.clone();
        // The clone gets its own map, so its values change apart from this one's. The value
        // objects themselves are shared.
        clone.roleValues = new LinkedHashMap<String, Object>(roleValues);
        return clone;
    }

    public boolean equals(Object obj) {
        // The cast holds because the parent's equals has already checked that the classes match.
        return super.equals(obj) && roleValues.equals(((CellPrivilegeControl) obj).roleValues);
    }
}
