package com.fr.web.output.html.chwriter;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;

/**
 * Writes the cells of a sheet being filled in: the value of each cell (a formula's result, as its
 * formula is kept to be worked out again), and the config of its widget (the editor the reader
 * fills it in with) in the attribute "widget" of its td.
 */
public class WriteCellWriter extends UneditableCellWriter {

    public WriteCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        // Never printed: painters are always drawn for viewing.
        super(repo, reportIndex, reportSettings, false);
    }

    protected Widget getWidgetOfCell(CellElement value) {
        return value instanceof WidgetAttrElem ? ((WidgetAttrElem) value).getWidget() : null;
    }

    /**
     * Rows at the end of a sheet being filled in are never hidden.
     */
    public boolean mayHideTailRows() {
        return false;
    }

    public boolean skipValueWrapper(CellElement value) {
        // The value is always written, with the widget config beside it.
        return false;
    }

    protected void processWidget(WebReportCase wrc, CellElement value, Widget wt, Object wValue, ColumnRow location,
                                 Calculator cal) {
        try {
            // No callback is named for a sheet being filled in.
            resTag.attr("widget", widget2Config(wt, wValue, location, value, reportIndex, null, cal));
        } catch (JSONException ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        }
    }

    public boolean needToDealWithTreeNodeButton(CellElement value) {
        return false;
    }

    /**
     * Nothing else is added to the td.
     */
    protected void anyElse(HtmlWriteCellBox wbox) {
    }

    protected Object getDisplayValue(CellElement value, Object wValue) {
        Object show = value.getShowValue();
        // A formula shows its result; any other value is shown as it is.
        return show instanceof BaseFormula ? ((BaseFormula) show).getResult() : show;
    }
}
