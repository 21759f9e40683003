package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The roles for which a widget is shown or hidden, usable or not, against its own settings. A user
 * with several roles gets the most any of them allows: a widget is hidden (or unusable) for the
 * user only where every role hides it, and shown (or usable) where any role shows it.
 */
public class WidgetPrivilegeControl implements XMLable {

    public static final String XML_TAG = "PrivilegeControl";

    private static final String INVISIBLE = "invisible";
    private static final String UNUSABLE = "unusable";
    private static final String VISIBLE = "visible";
    private static final String USABLE = "usable";

    private Set<String> invisibleRoles = new LinkedHashSet<String>();
    private Set<String> unusableRoles = new LinkedHashSet<String>();
    private Set<String> visibleRoles = new LinkedHashSet<String>();
    private Set<String> usableRoles = new LinkedHashSet<String>();

    public boolean checkInvisible(String role) {
        return invisibleRoles.contains(role);
    }

    /**
     * @return true where there are roles and every one hides the widget
     */
    public boolean checkInvisible(String[] roles) {
        // The roles must not be null. An empty array gives false, so the widget is not hidden.
        return roles.length > 0 && all(invisibleRoles, roles);
    }

    public boolean checkUnusable(String role) {
        return unusableRoles.contains(role);
    }

    public boolean checkVisiable(String role) {
        return visibleRoles.contains(role);
    }

    public boolean checkUsable(String role) {
        return usableRoles.contains(role);
    }

    /**
     * @return true where the widget is hidden for a user of the roles: a shown widget where every
     * role hides it, a hidden one unless a role shows it
     */
    public boolean isInvisible(boolean visible, String[] roles) {
        // For roles {a, b}, a widget shown by its settings is hidden only where both are in
        // invisibleRoles. A widget hidden by its settings stays hidden unless a or b is in
        // visibleRoles. With no roles at all it stays hidden.
        return visible ? checkInvisible(roles) : !any(visibleRoles, roles);
    }

    /**
     * @return true where the widget is unusable for a user of the roles, as {@link #isInvisible}
     */
    public boolean isDisable(boolean enabled, String[] roles) {
        // The same rule applies with the unusable and usable roles. The roles must not be null.
        return enabled ? roles.length > 0 && all(unusableRoles, roles) : !any(usableRoles, roles);
    }

    /**
     * With no roles this gives true, so callers check the length first.
     */
    private static boolean all(Set<String> set, String[] roles) {
        for (int i = 0; i < roles.length; i++) {
            if (!set.contains(roles[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean any(Set<String> set, String[] roles) {
        for (int i = 0; i < roles.length; i++) {
            if (set.contains(roles[i])) {
                return true;
            }
        }
        return false;
    }

    public void addInvisibleRole(String role) {
        invisibleRoles.add(role);
    }

    public void removeInvisibleRole(String role) {
        invisibleRoles.remove(role);
    }

    public void addUnusableRole(String role) {
        unusableRoles.add(role);
    }

    public void removeUnusableRole(String role) {
        unusableRoles.remove(role);
    }

    public void addVisiableRole(String role) {
        visibleRoles.add(role);
    }

    public void removeVisiableRole(String role) {
        visibleRoles.remove(role);
    }

    public void addUsableRole(String role) {
        usableRoles.add(role);
    }

    public void removeUsableRole(String role) {
        usableRoles.remove(role);
    }

    /**
     * @return true where no role is set
     */
    public boolean isEmpty() {
        return invisibleRoles.isEmpty() && unusableRoles.isEmpty() && visibleRoles.isEmpty() && usableRoles.isEmpty();
    }

    /**
     * Reads the "Role" children of the element, each of a kind and a name.
     */
    public void readXML(XMLableReader reader) {
        // Only Role children are read, and the sets are not cleared first, so a read adds to the
        // roles already held.
        if (reader.isChildNode() && "Role".equals(reader.getTagName())) {
            String kind = reader.getAttrAsString("kind", "");
            String name = reader.getAttrAsString("name", "");
            // A Role of any other kind is dropped.
            if (INVISIBLE.equals(kind)) {
                addInvisibleRole(name);
            } else if (UNUSABLE.equals(kind)) {
                addUnusableRole(name);
            } else if (VISIBLE.equals(kind)) {
                addVisiableRole(name);
            } else if (USABLE.equals(kind)) {
                addUsableRole(name);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // This writes its own element around the roles, where PrivilegeControl writes into the
        // caller's element.
        writer.startTAG(XML_TAG);
        // Each role carries its kind, so reading back puts it in the same set whatever the order.
        writeRoles(writer, INVISIBLE, invisibleRoles);
        writeRoles(writer, UNUSABLE, unusableRoles);
        writeRoles(writer, VISIBLE, visibleRoles);
        writeRoles(writer, USABLE, usableRoles);
        writer.end();
    }

    private static void writeRoles(XMLPrintWriter writer, String kind, Set<String> roles) {
        for (String role : roles) {
            writer.startTAG("Role").attr("kind", kind).attr("name", role).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Each set is copied, so the clone's roles change apart from this one's.
        WidgetPrivilegeControl control = (WidgetPrivilegeControl) super.clone();
        control.invisibleRoles = new LinkedHashSet<String>(invisibleRoles);
        control.unusableRoles = new LinkedHashSet<String>(unusableRoles);
        control.visibleRoles = new LinkedHashSet<String>(visibleRoles);
        control.usableRoles = new LinkedHashSet<String>(usableRoles);
        return control;
    }
}
