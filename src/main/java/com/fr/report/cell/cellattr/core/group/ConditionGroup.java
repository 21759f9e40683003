package com.fr.report.cell.cellattr.core.group;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A named group of a custom grouper: the rows that pass its condition, shown under its name.
 */
public class ConditionGroup implements XMLable {

    public static final String XML_TAG = "ConditionGroup";

    private String name;
    private Condition condition;

    public String getName() {
        return name;
    }

    /**
     * @return the test of the rows, null where every row passes
     */
    public Condition getCondition() {
        return condition;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // An absent "name" attribute gives a null name.
            name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = DataCoreXmlUtils.readCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("name", name);
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionGroup cloned = (ConditionGroup) super.clone();
        // The copy gets its own condition, so editing it leaves this group's condition as it was.
        cloned.condition = (Condition) StableUtils.cloneObject(condition);
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof ConditionGroup && AssistUtils.equals(name, ((ConditionGroup) obj).name)
                && AssistUtils.equals(condition, ((ConditionGroup) obj).condition);
    }

    public int hashCode() {
        // Uses the same fields as equals, so equal groups hash alike.
        return AssistUtils.hashCode(name, condition);
    }
}
