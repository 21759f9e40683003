package com.fr.base.chart;

import com.fr.base.Painter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * Paints the charts of a collection, each by its name.
 */
public interface BaseChartPainter extends Painter {

    /**
     * Adds the glyph under the name it is painted by.
     */
    void addNamedGlyph(String name, BaseChartGlyph glyph);

    /**
     * @return the chart drawn with its data at the index, null where there is none
     */
    BaseChartGlyph getGlyph(int index);

    /**
     * getGlyph takes indices below this count.
     */
    int getGlyphCount();

    /**
     * @return the id the page knows the charts by
     */
    String getID();

    /**
     * @return the widgets ("$name") the charts' data depend on, null for none
     */
    String[] getWidgetDependenced();

    /**
     * The width, in pixels, of the box the charts were made for.
     */
    int getWidth();

    /**
     * The height, in pixels, of the box the charts were made for.
     */
    int getHeight();

    /**
     * @return the index of the sheet the charts stand in
     */
    int getSheetIndex();

    /**
     * @return the name of the element case the charts stand in
     */
    String getECName();

    /**
     * Draws the charts in a box of width x height pixels at the resolution, in the style's font.
     */
    void paint(java.awt.Graphics2D g2d, int width, int height, int resolution, com.fr.base.Style style);

    /**
     * Sets the id the page knows the charts by.
     */
    void setID(String id);

    /**
     * @return the first chart as the page takes it, in a box of the size given
     */
    JSONObject createJSONConfig(Repository repository, int width, int height) throws JSONException;
}
