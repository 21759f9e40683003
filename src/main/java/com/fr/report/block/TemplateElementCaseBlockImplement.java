package com.fr.report.block;

import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The element case of a template. Besides the case's XML, each column or row hidden from roles is
 * a {@code <ColumnPrivilegeControl index="..">} or {@code <RowPrivilegeControl index="..">}
 * element holding its roles.
 */
public class TemplateElementCaseBlockImplement extends AbstractElementCase implements TemplateElementCase {

    /**
     * Index 0 is for columns and 1 for rows, matching privileges and the kind passed to
     * privilege().
     */
    private static final String[] PRIVILEGE_TAGS = {"ColumnPrivilegeControl", "RowPrivilegeControl"};

    // by column, then by row: the privileges set, by index
    private Map[] privileges = {new TreeMap(), new TreeMap()};

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) getCellElement(column, row);
    }

    public Set<String> getCellTableDataSet() {
        Set<String> names = new LinkedHashSet<String>();
        // Collects each data set that a cell reads a column from, once, in the order first met.
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            Object value = ((TemplateCellElement) it.next()).getValue();
            if (value instanceof DSColumn) {
                names.add(((DSColumn) value).getDSName());
            }
        }
        return names;
    }

    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        return privilege(0, column);
    }

    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        return privilege(1, row);
    }

    private ColumnRowPrivilegeControl privilege(int kind, int index) {
        ColumnRowPrivilegeControl control = (ColumnRowPrivilegeControl) privileges[kind].get(index);
        // Where no control is set, a new empty one is returned that is not put in the map.
        return control == null ? new ColumnRowPrivilegeControl() : control;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        for (int kind = 0; kind < PRIVILEGE_TAGS.length; kind++) {
            if (reader.isChildNode() && PRIVILEGE_TAGS[kind].equals(reader.getTagName())) {
                // An element without an index goes to column or row 0. A repeated index replaces
                // the control read before it.
                int index = reader.getAttrAsInt("index", 0);
                privileges[kind].put(index, reader.readXMLObject(new ColumnRowPrivilegeControl()));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int kind = 0; kind < PRIVILEGE_TAGS.length; kind++) {
            // The TreeMap gives the entries in index order, so they are written sorted.
            for (Iterator it = privileges[kind].entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                writer.startTAG(PRIVILEGE_TAGS[kind]).attr("index", (Integer) entry.getKey());
                ((ColumnRowPrivilegeControl) entry.getValue()).writeXML(writer);
                writer.end();
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        TemplateElementCaseBlockImplement cloned = (TemplateElementCaseBlockImplement) super.clone();
        // super.clone would leave the copy sharing these maps. New maps holding cloned controls
        // make the copy's privileges its own.
        cloned.privileges = new Map[PRIVILEGE_TAGS.length];
        for (int kind = 0; kind < PRIVILEGE_TAGS.length; kind++) {
            cloned.privileges[kind] = new TreeMap();
            for (Iterator it = privileges[kind].entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                cloned.privileges[kind].put(entry.getKey(), ((ColumnRowPrivilegeControl) entry.getValue()).clone());
            }
        }
        return cloned;
    }
}
