package com.fr.report.fun;

import com.fr.report.elementcase.ElementCase;
import com.fr.stable.fun.mark.Immutable;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * A plug-in that adds comments to the cells of a sheet an Excel export writes.
 */
public interface CommentExcelProcessor extends Immutable {

    /**
     * The name of the XML tag this kind of plug-in is written under.
     */
    String XML_TAG = "CommentExcelProcessor";

    /**
     * Adds the comments of the report's cells to the sheet, drawn on the sheet's drawing.
     */
    void addCellComment(Sheet sheet, ElementCase report, Drawing drawing);
}
