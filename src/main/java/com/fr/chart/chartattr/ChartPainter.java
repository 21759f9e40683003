package com.fr.chart.chartattr;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The charts of a collection with their data, by name. The page gets the first as JSON (the
 * page draws it); what the page drew it from is kept for the session, so that a refresh knows it.
 * No image of a chart is drawn here: {@link #paint} gives the title only.
 */
public class ChartPainter implements BaseChartPainter {

    /**
     * names and glyphs are parallel: the name at an index belongs to the glyph there;
     * addNamedGlyph keeps them in step.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<BaseChartGlyph> glyphs = new ArrayList<BaseChartGlyph>();
    private String id;
    private int width;
    private int height;
    private int sheetIndex;
    private String ecName;
    private String[] widgetDependenced;
    private double fontScale = 1;

    public ChartPainter() {
    }

    public ChartPainter(String id, int width, int height, int sheetIndex, String ecName, String[] widgetDependenced, double fontScale) {
        this.fontScale = fontScale;
        this.id = id;
        this.width = width;
        this.height = height;
        this.sheetIndex = sheetIndex;
        this.ecName = ecName;
        this.widgetDependenced = widgetDependenced;
    }

    public void addNamedGlyph(String name, BaseChartGlyph glyph) {
        names.add(name);
        glyphs.add(glyph);
    }

    public BaseChartGlyph getGlyph(int index) {
        // Out of range gives null rather than throwing, which the callers test for.
        return index >= 0 && index < glyphs.size() ? glyphs.get(index) : null;
    }

    public int getGlyphCount() {
        return glyphs.size();
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String[] getWidgetDependenced() {
        return widgetDependenced;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public String getECName() {
        return ecName;
    }

    /**
     * @return the first chart as the page takes it: its "id", "chartAttr" and "actionModel";
     * kept for the session as what the page drew the chart from
     */
    public JSONObject createJSONConfig(Repository repository, int width, int height) throws JSONException {
        JSONObject jo = JSONObject.create();
        // No charts: an empty object, and nothing is kept for the session.
        if (getGlyph(0) == null) {
            return jo;
        }
        // Id "A1" gives "A1__index__0"; a null id gives "null__index__0".
        String chartID = id + "__index__0";
        // Set before toJSONMap so the JSON carries the id.
        getGlyph(0).setChartID(chartID);
        Map map = getGlyph(0).toJSONMap(widgetDependenced, width, height, repository, sheetIndex, ecName);
        // Kept under the session and chart id; fontScale is added to "chartAttr" only after this.
        ChartWebSource.putChartSource(repository.getSessionID(), chartID, map);
        ((JSONObject) map.get("chartAttr")).put("fontScale", fontScale);
        return jo.put("id", chartID).put("chartAttr", map.get("chartAttr")).put("actionModel", map.get("actionModel"));
    }

    /**
     * Writes the first chart into the tag: a box of the size with the chart's JSON, which the page
     * draws.
     */
    public void paintTag(Repository repo, int width, int height, Style style, Tag tag) {
        try {
            // The width and height given here are used, not the painter's own fields.
            JSONObject jo = createJSONConfig(repo, width, height);
            tag.sub(new Tag("div").cls("fr-chart").attr("chartid", jo.optString("id"))
                    .css("width", width + "px").css("height", height + "px").attr("chartconfig", jo.toString()));
        } catch (JSONException e) {
            // paintTag declares no checked exceptions, so a JSONException goes out unchecked.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Fills the box white and writes the first chart's title in the style's font, scaled.
     */
    public void paint(Graphics2D g2d, int width, int height, int resolution, Style style) {
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, width, height);
        // Only a ChartGlyph with a title writes anything; otherwise the box stays white.
        if (getGlyph(0) instanceof ChartGlyph && ((ChartGlyph) getGlyph(0)).getTitle() != null) {
            // A null style falls back to Style.DEFAULT_STYLE.
            Style s = style == null ? Style.DEFAULT_STYLE : style;
            // Points to pixels, then scaled: 12 pt at 96 dpi with fontScale 1 gives 12 * 96 / 72 =
            // 16.
            g2d.setFont(s.getFRFont().applySize((float) (s.getFRFont().getSize2D() * resolution / 72 * fontScale)));
            g2d.setColor(s.getFRFont().getForeground());
            // The baseline is set at the ascent so the text's top sits at the box's top, 2 pixels
            // in from the left.
            g2d.drawString(((ChartGlyph) getGlyph(0)).getTitle(), 2, g2d.getFontMetrics().getAscent());
        }
    }
}
