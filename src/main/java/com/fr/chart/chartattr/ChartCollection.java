package com.fr.chart.chartattr;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.data.core.DataCoreUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The charts a cell, a float element or a chart widget holds; the reader may switch between
 * them. In XML, one {@code <Chart>} element each, in the element of what holds them.
 */
public class ChartCollection implements BaseChartCollection, XMLable {

    private List<Chart> charts = new ArrayList<Chart>();
    private String id;
    private int sheetIndex;
    private String ecName;
    /**
     * 1 draws fonts at their own size.
     */
    private double fontScale = 1;

    public int getChartCount() {
        return charts.size();
    }

    public BaseChart getChartWithIndex(int index) {
        return charts.get(index);
    }

    public String getChartName(int index) {
        return charts.get(index).getName();
    }

    public void addChart(BaseChart chart) {
        charts.add((Chart) chart);
    }

    public double getFontScale() {
        return fontScale;
    }

    public void setFontScale(double fontScale) {
        this.fontScale = fontScale;
    }

    public String getPlotType() {
        // The type of the first chart only; null where there are no charts.
        return charts.isEmpty() ? null : charts.get(0).getPlotType();
    }

    public boolean anyChartAdvancedInteractionUse() {
        for (Chart chart : charts) {
            if (chart.isAdvancedInteraction()) {
                return true;
            }
        }
        return false;
    }

    public boolean isNeedRefreshButton() {
        for (Chart chart : charts) {
            if (chart.isRefresh()) {
                return true;
            }
        }
        return false;
    }

    public BaseChartPainter createChartPainterNoData(Calculator calculator, int width, int height) {
        // The parameters are looked up from the data sets on every call.
        return new ChartPainter(id, width, height, sheetIndex, ecName, dependence(calculator), fontScale);
    }

    /**
     * Works out the formulas of the charts, then reads the data of those that take them from data
     * sets (the others get no data).
     *
     * @return the painter of the charts with their data
     */
    public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height) {
        // Formulas first: createGlyph reads the title, so the glyph has the worked-out title.
        dealFormula(calculator);
        BaseChartPainter painter = createChartPainterNoData(calculator, width, height);
        for (Chart chart : charts) {
            ChartData data = null;
            // Only definitions that read from data sets give data; calcu4ChartData also returns
            // null where the data set is not found. Both get empty data below.
            if (chart.getFilterDefinition() instanceof BaseTableDefinition) {
                data = ((BaseTableDefinition) chart.getFilterDefinition()).calcu4ChartData(calculator, chart.getDataProcessor());
            }
            BaseChartGlyph glyph = chart.createGlyph(data == null ? chart.createNullChartData() : data);
            // Switching between charts is offered only where there is more than one.
            glyph.setUseChangeChart(charts.size() > 1);
            // Every glyph gets drag-refresh as soon as any chart has a refresh button.
            glyph.setUseDragRefresh(isNeedRefreshButton());
            painter.addNamedGlyph(chart.getName(), glyph);
        }
        return painter;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public void setECName(String name) {
        this.ecName = name;
    }

    public void dealFormula(Calculator calculator) {
        for (Chart chart : charts) {
            chart.dealFormula(calculator);
        }
    }

    /**
     * @return the parameters the charts' data sets ask for, none where they ask for none
     */
    public String[] dependence(Calculator calculator) {
        // Each parameter once, in first-seen order: two charts whose data sets both ask for "year"
        // give ["year"].
        Set<String> names = new LinkedHashSet<String>();
        for (Chart chart : charts) {
            if (chart.getFilterDefinition() instanceof TableDataDefinition) {
                TableData tableData = DataCoreUtils.getTableData(calculator, ((TableDataDefinition) chart.getFilterDefinition()).getTableDataName());
                // A data set that can't be found adds no parameters.
                Parameter[] parameters = tableData == null ? new Parameter[0] : tableData.getParameters();
                for (Parameter parameter : parameters) {
                    names.add(parameter.getName());
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public void readXML(XMLableReader reader) {
        // Each Chart element becomes a new chart, appended in document order; other elements are
        // skipped.
        if (reader.isChildNode() && "Chart".equals(reader.getTagName())) {
            Chart chart = new Chart();
            reader.readXMLObject(chart);
            charts.add(chart);
        }
    }

    /**
     * No element of its own: the charts go into the element of what holds them.
     */
    public void writeXML(XMLPrintWriter writer) {
        for (Chart chart : charts) {
            chart.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ChartCollection cloned = (ChartCollection) super.clone();
        // A new list of cloned charts, so the clone's charts are its own.
        cloned.charts = new ArrayList<Chart>();
        for (Chart chart : charts) {
            cloned.charts.add((Chart) chart.clone());
        }
        return cloned;
    }
}
