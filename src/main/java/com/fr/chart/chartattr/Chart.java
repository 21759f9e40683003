package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * One chart: its plot type (column, line, pie ...), its title (a text, or a formula starting
 * with "="), the summary of the rows of a category, whether it has a refresh button and uses the
 * advanced interactions, and where its data come from. In XML:
 * {@code <Chart name="Quantity" plotType="column" title="Quantity" summary="SUM" refresh="false"
 * advancedInteraction="false"><TableDataDefinition ../></Chart>}.
 */
public class Chart implements BaseChart, XMLable {

    private String name;
    /**
     * Default kept where the XML gives no plotType, as readXML passes the current value as the
     * default.
     */
    private String plotType = "column";
    private String title;
    private String summary = TableDataDefinition.SUM;
    private boolean refresh;
    private boolean advancedInteraction;
    private TableDataDefinition definition;

    public String getName() {
        return name;
    }

    public String getPlotType() {
        return plotType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return whether the chart is drawn with a button that refreshes its data
     */
    public boolean isRefresh() {
        return refresh;
    }

    /**
     * @return whether the chart uses the interactions (drilling, zooming) a licence must allow
     */
    public boolean isAdvancedInteraction() {
        return advancedInteraction;
    }

    public TopDefinitionProvider getFilterDefinition() {
        return definition;
    }

    /**
     * @return the summary of the rows of a category ("SUM" or "COUNT")
     */
    public Object getDataProcessor() {
        return summary;
    }

    /**
     * Works out the title where it is a formula.
     */
    public void dealFormula(Calculator calculator) {
        // Replaces the title with its result, so a later call sees the result, not the formula. A
        // null result shows as "".
        if (title != null && title.startsWith("=")) {
            try {
                Object value = calculator.eval(title);
                title = value == null ? "" : value.toString();
            } catch (Exception e) {
                // a title that can't be worked out stays as it is
            }
        }
    }

    public ChartData createNullChartData() {
        // Empty data, so a chart without data still gets a glyph, with no categories or series.
        return new ChartTableData(new ArrayList<Object>(), new ArrayList<String>(), new ArrayList<double[]>());
    }

    public BaseChartGlyph createGlyph(ChartData data) {
        // The data must be a ChartTableData; any other ChartData throws ClassCastException.
        return new ChartGlyph(plotType, title, (ChartTableData) data);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // name and title fall back to null where missing; plotType and summary keep their
            // present values.
            name = reader.getAttrAsString("name", null);
            plotType = reader.getAttrAsString("plotType", plotType);
            title = reader.getAttrAsString("title", null);
            summary = reader.getAttrAsString("summary", summary);
            refresh = reader.getAttrAsBoolean("refresh", false);
            advancedInteraction = reader.getAttrAsBoolean("advancedInteraction", false);
        } else if (reader.isChildNode() && "TableDataDefinition".equals(reader.getTagName())) {
            definition = new TableDataDefinition();
            definition.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Chart").attr("name", name).attr("plotType", plotType).attr("title", title)
                .attr("summary", summary).attr("refresh", refresh).attr("advancedInteraction", advancedInteraction);
        if (definition != null) {
            definition.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Chart cloned = (Chart) super.clone();
        // The definition is cloned too, so the two charts don't share it; the other fields are
        // strings and primitives.
        cloned.definition = definition == null ? null : (TableDataDefinition) definition.clone();
        return cloned;
    }
}
