package com.fr.report.enhancement.engine.write.wrapper;

import com.fr.base.BaseFormula;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.present.Present;
import com.fr.cache.Attachment;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.web.Repository;
import com.fr.web.fun.DefaultAttachmentDownloader;
import com.fr.write.core.cal.BCE_WRITE;

import java.awt.Image;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * The value of a cell as it is now and how the page shows it: as an image, HTML, an attachment
 * to download, a chart, or else as text.
 */
public class WriteCEValueInfo {

    private Object rawValue;
    private Object displayValue;
    private String tooltip;
    private String format;
    private Present present;
    private String imageSrc;
    private String htmlText;
    private String attachmentJSAction;
    private String attachmentName;
    private JSONObject chartConfig;

    /**
     * @param width  the width of the cell in pixels, that a chart is drawn in
     * @param height the height of the cell in pixels
     */
    public WriteCEValueInfo(CellElement cell, int width, int height, Repository repository) {
        // Formulas give their results, so neither value is ever a formula.
        displayValue = resultOf(cell.getShowValue());
        rawValue = resultOf(cell.getValue());
        if (cell instanceof BCE_WRITE) {
            present = ((BCE_WRITE) cell).getPresent();
            // a presented cell's own value is the one before the present
            if (present != null && ((BCE_WRITE) cell).getPresentValue() != null) {
                // The cell keeps its shown value, and only its own value changes.
                rawValue = ((BCE_WRITE) cell).getPresentValue();
            }
        }
        CellGUIAttr gui = cell.getCellGUIAttr();
        // An empty tooltip text is taken as none and leaves the tooltip null.
        if (gui != null && StringUtils.isNotEmpty(gui.getTooltipText())) {
            tooltip = gui.getTooltipText();
        }
        // Only number and date formats give the page a pattern. Any other format, or none, leaves
        // it null.
        Format f = cell.getStyle() == null ? null : cell.getStyle().getFormat();
        if (f instanceof DecimalFormat) {
            format = ((DecimalFormat) f).toPattern();
        } else if (f instanceof SimpleDateFormat) {
            format = ((SimpleDateFormat) f).toPattern();
        }
        // The kinds are tried in this order and only the first that fits is set, so at most one
        // isShowAs test is true. HTML applies only to a value that is none of the others.
        if (displayValue instanceof Image) {
            // The page is given what checkoutObject returns, not the image.
            imageSrc = repository.checkoutObject(displayValue, "image");
        } else if (displayValue instanceof Attachment) {
            Attachment attachment = (Attachment) displayValue;
            attachmentName = attachment.getFilename();
            attachmentJSAction = downloadScript(attachment, repository);
        } else if (displayValue instanceof BaseChartPainter) {
            try {
                chartConfig = ((BaseChartPainter) displayValue).createJSONConfig(repository, width, height);
            } catch (JSONException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                chartConfig = JSONObject.create();
            }
        } else if (gui != null && gui.isShowAsHTML()) {
            // The HTML is the text of the shown value, so a presented cell shows the present's
            // output.
            htmlText = Utils.objectToString(displayValue);
        }
    }

    /**
     * A formula stands for its result; any other value stands for itself.
     */
    private static Object resultOf(Object value) {
        return value instanceof BaseFormula ? ((BaseFormula) value).getResult() : value;
    }

    private static String downloadScript(Attachment attachment, Repository repository) {
        // The link is the servlet's fr_attach download command with the attachment's id.
        String href = repository.getServletURL() + "?op=fr_attach&cmd=ah_download&id=" + attachment.getID();
        // A downloader registered with the plugins as "AttachmentDownloader" makes the script. The
        // default one does so where none is registered.
        AttachmentDownloader downloader = (AttachmentDownloader) ExtraClassManager.getInstance().getSingle("AttachmentDownloader");
        return (downloader == null ? DefaultAttachmentDownloader.getInstance() : downloader).createDownloadScript(href);
    }

    /**
     * @return the cell's own value: a formula's result, a presented cell's value before the present
     */
    public Object getRawValue() {
        return rawValue;
    }

    /**
     * @return the value the cell shows: a presented cell's after the present
     */
    public Object getDisplayValue() {
        return displayValue;
    }

    public String getTooltip() {
        return tooltip;
    }

    /**
     * @return the pattern of the cell's number or date format, null for none
     */
    public String getFormat() {
        return format;
    }

    /**
     * @return the present of the cell, null for none
     */
    public Present getPresent() {
        return present;
    }

    public boolean isShowAsImage() {
        return imageSrc != null;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public boolean isShowAsHTML() {
        return htmlText != null;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public boolean isShowAsAttachment() {
        return attachmentJSAction != null;
    }

    public String getAttachmentJSAction() {
        return attachmentJSAction;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public boolean isShowAsChart() {
        return chartConfig != null;
    }

    public JSONObject getChartConfig() {
        return chartConfig;
    }
}
