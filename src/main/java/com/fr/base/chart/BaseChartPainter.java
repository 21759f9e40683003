package com.fr.base.chart;

import com.fr.base.Painter;

/**
 * Paints the charts of a collection, each by its name.
 */
public interface BaseChartPainter extends Painter {

    void addNamedGlyph(String name, BaseChartGlyph glyph);

    /**
     * @return the chart drawn with its data at the index, null where there is none
     */
    BaseChartGlyph getGlyph(int index);

    int getGlyphCount();

    /**
     * @return the id the page knows the charts by
     */
    String getID();

    /**
     * @return the widgets ("$name") the charts' data depend on, null for none
     */
    String[] getWidgetDependenced();

    int getWidth();

    int getHeight();

    /**
     * @return the index of the sheet the charts stand in
     */
    int getSheetIndex();

    /**
     * @return the name of the element case the charts stand in
     */
    String getECName();
}
