package com.fr.base;

import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;

/**
 * A style known by a name, as the server configuration keeps its styles.
 */
public class NameStyle extends Style {

    private final String name;

    private NameStyle(String name) {
        this.name = name;
    }

    /**
     * @return the default style under the empty name, the style of a name nothing is kept under
     */
    public static NameStyle getInstance() {
        // A new object each call, so compare with equals, not ==.
        return new NameStyle(StringUtils.EMPTY);
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        // Equal only with equal style attributes and the same name.
        return super.equals(obj) && AssistUtils.equals(name, ((NameStyle) obj).name);
    }

    public int hashCode() {
        // Combines the style's hash with the name's, so equal name styles hash alike.
        return AssistUtils.hashCode(super.hashCode(), name);
    }
}
