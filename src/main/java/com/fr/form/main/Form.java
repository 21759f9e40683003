package com.fr.form.main;

import com.fr.base.TableData;
import com.fr.base.io.IOFile;
import com.fr.data.TableDataSource;
import com.fr.form.FormProvider;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.form.ui.container.WFitLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Rectangle;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form template read from its file (a .frm): its data sets in the XML of a workbook's data
 * sets, and its widgets, each a "Widget" element with its class:
 * <pre>
 * &lt;Form xmlVersion=".."&gt;
 *   &lt;TableDataMap&gt;&lt;TableData name=".." class=".."&gt;..&lt;/TableData&gt;..&lt;/TableDataMap&gt;
 *   &lt;ReportParameterAttr&gt;..&lt;/ReportParameterAttr&gt;
 *   &lt;Widget class=".."&gt;..&lt;/Widget&gt;
 * &lt;/Form&gt;
 * </pre>
 */
public class Form implements TableDataSource, IOFile, XMLReadable, XMLWriter, FormProvider, Cloneable {

    /**
     * A LinkedHashMap keeps the data sets in the order read or put, so writeXML writes them back
     * in that order.
     */
    private Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();
    private List<Widget> widgets = new ArrayList<Widget>();
    private ReportParameterAttr reportParameterAttr;

    public TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        tableDatas.put(name, tableData);
    }

    public Iterator getTableDataNameIterator() {
        return tableDatas.keySet().iterator();
    }

    /**
     * Names are matched in any letter case, as the page sends them upper-cased.
     *
     * @return the widget of the name in the form or in its layouts, null where there is none
     */
    public Widget getWidgetByName(String name) {
        for (Widget widget : widgets) {
            // Widgets without a name are skipped, and the first match in the form's order wins.
            if (widget.getWidgetName() != null && widget.getWidgetName().equalsIgnoreCase(name)) {
                return widget;
            }
        }
        // A widget at the top of the form wins over one of the same name inside a layout.
        return getWidgetWithBound(name);
    }

    /**
     * @return the widget of the name laid out, with its bound, in a layout of the form; null where
     * there is none
     */
    public Widget getWidgetWithBound(String name) {
        for (Widget widget : widgets) {
            if (widget instanceof WLayout) {
                // The first layout, in the form's order, that has the name wins.
                Widget found = ((WLayout) widget).getWidget(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lays the widgets of the form's fit layouts out again in the paper the parameters give
     * ("_PAPERWIDTH", "_PAPERHEIGHT", numbers or their text), as the fit layout shares it out: each
     * shown widget as wide as the paper, the paper's height by their designed heights, their fonts
     * scaled by how much wider the paper is than the layout as designed. Without a paper the form
     * stays as designed.
     */
    public void resizeFormElems(Map para) {
        // Text that is not a number makes Double.parseDouble throw NumberFormatException.
        double paperWidth = paperSize(para.get("_PAPERWIDTH"));
        double paperHeight = paperSize(para.get("_PAPERHEIGHT"));
        // A missing, blank, zero or negative width or height leaves every layout as designed.
        if (paperWidth <= 0 || paperHeight <= 0) {
            return;
        }
        for (Widget widget : widgets) {
            if (widget instanceof WFitLayout) {
                WFitLayout layout = (WFitLayout) widget;
                int designedWidth = 0;
                int shownHeight = 0;
                for (int i = 0; i < layout.getWidgetCount(); i++) {
                    Rectangle bound = layout.getBounds(i);
                    // The designed width is the rightmost edge of any widget, hidden ones too. For
                    // bounds x=0 w=300 and x=300 w=200 it is 500.
                    designedWidth = Math.max(designedWidth, bound.x + bound.width);
                    // Only shown widgets count, so the paper's height is shared out among them
                    // alone.
                    shownHeight += layout.getWidget(i).isVisible() ? bound.height : 0;
                }
                for (int i = 0; i < layout.getWidgetCount(); i++) {
                    // Keeps the divisions below off zero for an empty layout or one whose widgets
                    // are all hidden.
                    if (layout.getWidget(i).isVisible() && designedWidth > 0 && shownHeight > 0) {
                        // For a paper 1000 by 800 and shown heights 100 and 300 (400 in all), the
                        // heights become 200 and 600. With a designed width of 500, the width is
                        // 1000 and the scale 2.
                        layout.getWidget(i).resize(paperWidth, layout.getBounds(i).height * paperHeight / shownHeight,
                                paperWidth / designedWidth);
                    }
                }
            }
        }
    }

    private static double paperSize(Object size) {
        if (size instanceof Number) {
            return ((Number) size).doubleValue();
        }
        // Null or blank text gives 0, which resizeFormElems takes as no paper.
        return size == null || size.toString().trim().length() == 0 ? 0 : Double.parseDouble(size.toString().trim());
    }

    /**
     * The copy has copies of the widgets; the data sets are shared.
     */
    public Object clone() throws CloneNotSupportedException {
        Form cloned = (Form) super.clone();
        // The copy gets its own map, so a data set put into it is not put into this form. The
        // TableData objects themselves are shared.
        cloned.tableDatas = new LinkedHashMap<String, TableData>(tableDatas);
        cloned.widgets = new ArrayList<Widget>();
        for (Widget widget : widgets) {
            cloned.widgets.add((Widget) widget.clone());
        }
        return cloned;
    }

    /**
     * Reads the form from the XML in the stream, and closes the stream.
     */
    public void readStream(InputStream in) throws Exception {
        try {
            XMLTools.readInputStreamXML(this, in);
        } finally {
            // The stream is closed even where reading throws.
            in.close();
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "TableDataMap".equals(reader.getTagName())) {
            // Read into the map held, so the data sets add to those already there.
            WorkBook.readTableDatas(reader, tableDatas);
        } else if (reader.isChildNode() && "ReportParameterAttr".equals(reader.getTagName())) {
            reportParameterAttr = (ReportParameterAttr) reader.readXMLObject(new ReportParameterAttr());
        } else if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            Widget widget = WidgetXmlUtils.readWidget(reader);
            // A widget that readWidget gives back as null is left out.
            if (widget != null) {
                widgets.add(widget);
            }
        }
    }

    /**
     * Writes the form's XML to the stream, in the form readXML reads.
     */
    public void export(OutputStream out) {
        XMLTools.writeOutputStreamXML(this, out);
    }

    public void writeXML(XMLPrintWriter writer) {
        // The current version is written, so a later read knows which version wrote the file.
        writer.startTAG("Form").attr("xmlVersion", String.valueOf(XMLVersion.CURRENT));
        WorkBook.writeTableDatasAndParameters(writer, tableDatas, reportParameterAttr);
        for (Widget widget : widgets) {
            WidgetXmlUtils.writeXMLWidget(writer, widget);
        }
        writer.end();
    }

    /**
     * @return the parameter panel as the page shows it: "paraDisplay" true where the form has a
     * panel, its widgets under "parameters"
     */
    public JSONObject createParaJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = new JSONObject();
        // The panel counts as shown only where both the attributes and their UI are set.
        boolean display = reportParameterAttr != null && reportParameterAttr.getParameterUI() != null;
        jo.put("paraDisplay", display);
        if (display) {
            jo.put("windowTitle", reportParameterAttr.getParameterWindowTitle());
            reportParameterAttr.getParameterUI().executeMobileParaWidgets(repository, jo);
        }
        return jo;
    }

    /**
     * @param hidden true to leave out the widgets that are not visible
     * @return the body of the form as the page shows it: its widgets under "items"
     */
    public JSONObject createContentJSONConfig(Repository repository, Calculator calculator, boolean hidden) throws JSONException {
        JSONArray items = new JSONArray();
        for (Widget widget : widgets) {
            // With hidden false, every widget is sent, visible or not.
            if (!hidden || widget.isVisible()) {
                items.put(widget.createJSONConfig(repository, calculator, null));
            }
        }
        return new JSONObject().put("items", items);
    }
}
