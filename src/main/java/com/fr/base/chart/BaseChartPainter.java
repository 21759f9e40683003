package com.fr.base.chart;

/**
 * Paints the charts of a collection, each by its name.
 */
public interface BaseChartPainter {

    void addNamedGlyph(String name, BaseChartGlyph glyph);
}
