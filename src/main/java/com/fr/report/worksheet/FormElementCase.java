package com.fr.report.worksheet;

import com.fr.data.TableDataSource;
import com.fr.report.block.TemplateElementCaseBlockImplement;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The element case of a form: a template case that runs into a page sheet, over the data sets of
 * the form it is in.
 */
public class FormElementCase extends TemplateElementCaseBlockImplement {

    private WorkSheetAttr workSheetAttr;
    private transient TableDataSource tableDataSource;

    public WorkSheetAttr getWorkSheetAttr() {
        return workSheetAttr;
    }

    public TableDataSource getTableDataSource() {
        return tableDataSource;
    }

    public void setTabledataSource(TableDataSource tableDataSource) {
        this.tableDataSource = tableDataSource;
    }

    /**
     * Copies into the result sheet all the case holds but its cells.
     */
    public void cloneWithoutCellCase(AbstractResECWorkSheet result) throws CloneNotSupportedException {
        cloneWithoutCellCase(result.getBlock());
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "WorkSheetAttr".equals(reader.getTagName())) {
            workSheetAttr = (WorkSheetAttr) reader.readXMLObject(new WorkSheetAttr());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (workSheetAttr != null) {
            writer.startTAG("WorkSheetAttr");
            workSheetAttr.writeXML(writer);
            writer.end();
        }
    }
}
