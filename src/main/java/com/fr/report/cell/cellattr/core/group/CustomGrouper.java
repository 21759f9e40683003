package com.fr.report.cell.cellattr.core.group;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups rows by conditions: each condition group takes the rows that pass its condition, so a
 * row may fall in several groups or in none; a group no row passes is left out.
 */
public class CustomGrouper extends RecordGrouper {

    private ConditionGroup[] conditionGroups = new ConditionGroup[0];

    public ConditionGroup[] getConditionGroups() {
        return conditionGroups;
    }

    public Group[] group(DataModel model, int column, int[] rows, Calculator calculator) {
        List<Group> groups = new ArrayList<Group>();
        for (ConditionGroup conditionGroup : conditionGroups) {
            // A group without a condition takes every row given.
            int[] passed = conditionGroup.getCondition() == null ? rows
                    : conditionGroup.getCondition().evalTableData(model, rows, column, calculator);
            // A group no row passes is dropped; rows {0,1,2}, "High" passing {0,2} and "Low"
            // passing none give only "High".
            if (passed != null && passed.length > 0) {
                groups.add(new Group(conditionGroup.getName(), passed));
            }
        }
        // Groups come in the order of the condition groups, not of the rows.
        return groups.toArray(new Group[groups.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ConditionGroup.XML_TAG.equals(reader.getTagName())) {
            List<ConditionGroup> list = new ArrayList<ConditionGroup>(Arrays.asList(conditionGroups));
            // Appended in XML order, which is the order the groups are made in.
            list.add((ConditionGroup) reader.readXMLObject(new ConditionGroup()));
            conditionGroups = list.toArray(new ConditionGroup[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (ConditionGroup conditionGroup : conditionGroups) {
            writer.startTAG(ConditionGroup.XML_TAG);
            conditionGroup.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CustomGrouper cloned = (CustomGrouper) super.clone();
        cloned.conditionGroups = (ConditionGroup[]) StableUtils.cloneObject(conditionGroups);
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomGrouper && Arrays.equals(conditionGroups, ((CustomGrouper) obj).conditionGroups);
    }

    public int hashCode() {
        return Arrays.hashCode(conditionGroups);
    }
}
