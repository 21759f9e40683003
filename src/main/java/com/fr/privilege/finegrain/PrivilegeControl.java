package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The roles for which a part of a report (a sheet, a row or column, a cell, a float) is hidden. A
 * user with several roles sees the part where any of them may. In XML each role is an "Invisible"
 * element with a "role" attribute.
 */
public abstract class PrivilegeControl implements XMLable {

    private Set<String> invisibleRoles = new LinkedHashSet<String>();

    /**
     * @return true where no role hides the part
     */
    public boolean isEmpty() {
        return invisibleRoles.isEmpty();
    }

    /**
     * @return true where there are roles and every one hides the part
     */
    public boolean checkInvisible(String[] roles) {
        // No roles never hide the part, so a user without a role sees it.
        if (roles == null || roles.length == 0) {
            return false;
        }
        for (String role : roles) {
            // One role that does not hide the part is enough to show it. For roles {a, b} the part
            // is hidden only where both a and b are in the set.
            if (!invisibleRoles.contains(role)) {
                return false;
            }
        }
        return true;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Reading the element's attributes clears the roles, so a read replaces what was there
            // instead of adding to it.
            invisibleRoles.clear();
        } else if (reader.isChildNode() && "Invisible".equals(reader.getTagName())) {
            invisibleRoles.add(reader.getAttrAsString("role", ""));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (String role : invisibleRoles) {
            writer.startTAG("Invisible").attr("role", role).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        PrivilegeControl clone = (PrivilegeControl) super.clone();
        // The clone gets its own set, so adding roles to it leaves this one as it is.
        clone.invisibleRoles = new LinkedHashSet<String>(invisibleRoles);
        return clone;
    }

    public boolean equals(Object obj) {
        // The classes must match exactly, so a row control and a float control with the same roles
        // are not equal.
        return obj != null && obj.getClass() == getClass() && invisibleRoles.equals(((PrivilegeControl) obj).invisibleRoles);
    }

    public int hashCode() {
        return invisibleRoles.hashCode();
    }
}
