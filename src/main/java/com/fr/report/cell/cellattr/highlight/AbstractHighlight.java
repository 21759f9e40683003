package com.fr.report.cell.cellattr.highlight;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A highlight with a name and a condition on the cell's value; where the condition holds (or
 * there is none) its action changes the cell.
 */
public abstract class AbstractHighlight implements Highlight {

    private String name;
    private Condition condition;

    public Condition getCondition() {
        return condition;
    }

    public void execute(CellElement cell, Calculator calculator) {
        // With no condition the action always runs; a condition is tested on the cell's value.
        if (condition == null || condition.eval(cell.getValue(), calculator)) {
            action(cell, calculator);
        }
    }

    /**
     * Changes the cell, which meets the condition.
     */
    protected abstract void action(CellElement cell, Calculator calculator);

    /**
     * Called once for the attributes and once per child node; a missing name attribute leaves the
     * name null.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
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
        AbstractHighlight cloned = (AbstractHighlight) super.clone();
        // The condition is copied so that editing the clone's condition leaves this one alone; the
        // name is an immutable String and is shared.
        cloned.condition = (Condition) StableUtils.cloneObject(condition);
        return cloned;
    }

    public boolean equals(Object obj) {
        // Only the same class matches, so subclasses compare their own fields after this and can
        // cast safely.
        return obj != null && obj.getClass() == getClass() && AssistUtils.equals(name, ((AbstractHighlight) obj).name)
                && AssistUtils.equals(condition, ((AbstractHighlight) obj).condition);
    }

    /**
     * Subclass fields are left out, which keeps equal objects at equal hashes.
     */
    public int hashCode() {
        return AssistUtils.hashCode(name, condition);
    }
}
