package com.fr.base.chart;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The charts a cell or a float element holds; the chart module gives them.
 */
public interface BaseChartCollection {

    int getChartCount();

    /**
     * The index runs over the getChartCount() charts.
     */
    BaseChart getChartWithIndex(int index);

    String getChartName(int index);

    /**
     * @return true where the chart is drawn with a button that refreshes its data
     */
    boolean isNeedRefreshButton();

    /**
     * @return a painter of the size given, without the data of the charts yet
     */
    BaseChartPainter createChartPainterNoData(Calculator calculator, int width, int height);

    /**
     * The id the page knows the charts by, as the painter's getID reports it.
     */
    void setID(String id);

    /**
     * The index of the sheet the charts stand in.
     */
    void setSheetIndex(int sheetIndex);

    /**
     * The name of the element case the charts stand in.
     */
    void setECName(String name);

    /**
     * Works out the formulas of the charts' titles and settings.
     */
    void dealFormula(Calculator calculator);

    /**
     * @return the widgets ("$name") the charts' data depend on, null for none
     */
    String[] dependence(Calculator calculator);

    /**
     * Declared here so callers can copy a collection through this interface.
     */
    Object clone() throws CloneNotSupportedException;

    /**
     * Works out the formulas of the charts, then reads the data of those that take them from data
     * sets.
     *
     * @return a painter of the size given with the charts and their data
     */
    BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height);

    void addChart(BaseChart chart);

    /**
     * Sets the scale of the charts' fonts, 1 for their own size.
     */
    void setFontScale(double fontScale);

    /**
     * @return the plot type of the first chart, null where there is none
     */
    String getPlotType();

    /**
     * @return true where a chart uses the interactions (drilling, zooming) a licence must allow
     */
    boolean anyChartAdvancedInteractionUse();

    /**
     * Reads what writeXML writes.
     */
    void readXML(XMLableReader reader);

    void writeXML(XMLPrintWriter writer);
}
