package com.fr.web.output.html.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.core.utils.StyleWithSize;

import java.util.ArrayList;
import java.util.Date;

/**
 * Writes a cell of a page as a td: its style as CSS, its value as text or drawn, its hyperlinks.
 */
public abstract class CellHtmlWriter {

    /**
     * The fields below hold the state of the cell being written, so one writer writes one cell at
     * a time.
     */
    protected Repository repo;
    protected int reportIndex;
    protected ReportSettingsProvider reportSettings;
    /**
     * the td of the cell being written
     */
    protected Tag resTag;
    /**
     * Set by writeCell for the current cell only: the pixels summed over the columns and rows it
     * spans.
     */
    protected int cellWidth;
    protected int cellHeight;
    private boolean heavy;
    private boolean useLightHeavyTD;
    private boolean quickModel;

    protected CellHtmlWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        this.repo = repo;
        this.reportIndex = reportIndex;
        this.reportSettings = reportSettings;
    }

    /**
     * @param heavy true where the value of a cell is held in a div of the cell's size, which cuts
     *              what does not fit
     */
    public void setHeavy(boolean heavy) {
        this.heavy = heavy;
    }

    /**
     * @param useLightHeavyTD true where that div is cut to the cell's width only, growing with its
     *                        value
     */
    public void setUseLightHeavyTD(boolean useLightHeavyTD) {
        this.useLightHeavyTD = useLightHeavyTD;
    }

    /**
     * @param quickModel true where the browser lays out in quirks mode, the padding inside the width
     */
    public void setQuickModel(boolean quickModel) {
        this.quickModel = quickModel;
    }

    /**
     * @return the td of the cell, over the columns and rows given
     */
    public Tag writeCell(WebReportCase wrc, CellElement cell, int columnSpan, int rowSpan) {
        // The width is the sum of the spanned columns' pixel widths: columns of 40 and 60 px with
        // span 2 give 100. A span of 0 leaves it 0.
        cellWidth = 0;
        for (int i = 0; i < columnSpan; i++) {
            cellWidth += wrc.getColumnPixWidth(cell.getColumn() + i);
        }
        cellHeight = 0;
        for (int i = 0; i < rowSpan; i++) {
            cellHeight += wrc.getRowPixHeight(cell.getRow() + i);
        }
        // The id is the cell's ColumnRow, "-", then the report index, so the same cell of two
        // reports on one page gets two ids.
        resTag = new Tag("td").attr("id", ColumnRow.valueOf(cell.getColumn(), cell.getRow()) + "-" + reportIndex);
        // A span of 1 is left out, being the HTML default.
        if (columnSpan > 1) {
            resTag.attr("colspan", String.valueOf(columnSpan));
        }
        if (rowSpan > 1) {
            resTag.attr("rowspan", String.valueOf(rowSpan));
        }
        // A cell without a style is written with the default style.
        Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
        StyleWithSize ss = new StyleWithSize(style, cellWidth, cellHeight);
        // The background goes on the td, not on the inner div, so it fills the whole cell.
        ReportHTMLWriterUtils.style2Css4Background(ss, resTag, cell.getCellGUIAttr(), repo, null, new ArrayList());
        Tag content = resTag;
        if (heavy) {
            // In quirks mode the width holds the padding, so nothing comes off; else left and
            // right padding do: a 100 px cell with padding 2 and 2 gives a 96 px div.
            int padding = quickModel ? 0 : style.getPaddingLeft() + style.getPaddingRight();
            // The max keeps a padding wider than the cell from giving a negative width.
            content = new Tag("div").css("overflow", "hidden").css("width", Math.max(cellWidth - padding, 0) + "px");
            if (!useLightHeavyTD) {
                content.css("height", cellHeight + "px");
            }
            resTag.sub(content);
        }
        // The content goes into the div where heavy, else into the td itself.
        writeContent(wrc, cell, style, ss, content);
        // Hyperlinks are set on the td after the content, so a click anywhere in the cell runs
        // them.
        writeHyperlink(cell.getNameHyperlinkGroup());
        return resTag;
    }

    /**
     * Writes what the cell shows into the tag that holds it: its value.
     */
    protected void writeContent(WebReportCase wrc, CellElement cell, Style style, StyleWithSize ss, Tag content) {
        writeValue(cell.getShowValue(), style, ss, content);
    }

    protected void writeValue(Object value, Style style, StyleWithSize ss, Tag tag) {
        // Null and these types are written as formatted text; anything else goes to the subclass
        // to be drawn.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Date || value instanceof Boolean) {
            // Encoded after formatting, so characters such as < that the format yields are shown,
            // not read as markup.
            String text = CodeUtils.htmlEncode(Style.valueToText(value, style.getFormat()));
            // Empty text becomes &nbsp;, so the td never holds nothing.
            tag.sub(new TextHtml(text.length() == 0 ? "&nbsp;" : text));
        } else {
            writePaintable(value, ss, tag);
        }
    }

    private void writeHyperlink(NameJavaScriptGroup links) {
        if (links == null || links.size() == 0) {
            return;
        }
        // Where the links cannot be written, the error is logged and the click still runs, with an
        // empty object.
        String script = "{}";
        try {
            script = BaseUtils.writeJSLinkContent(links, repo);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // "event || window.event" takes the event from browsers that do not pass it to the
        // handler.
        resTag.attr("onclick", "FR.doHyperlink(event || window.event," + script + ")").css("cursor", "pointer");
    }

    /**
     * Writes a value that is not text (an image, a painter, an attachment) into the tag.
     */
    protected abstract void writePaintable(Object value, StyleWithSize ss, Tag tag);
}
