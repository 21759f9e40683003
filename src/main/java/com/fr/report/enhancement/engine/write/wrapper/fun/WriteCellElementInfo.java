package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.form.ui.Widget;
import com.fr.report.cell.CellElement;
import com.fr.report.enhancement.engine.write.wrapper.WriteCEValueInfo;
import com.fr.report.enhancement.engine.write.wrapper.border.WriteBorder;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * A cell of a sheet being filled in, as the write-enhance page lays it out: in its block, with
 * its place and size there, its value and its widget.
 */
public interface WriteCellElementInfo {

    /**
     * @return the id the page knows the cell by: its place in the sheet, e.g. "B2"
     */
    String getCeId();

    int getColumn();

    int getRow();

    CellElement getCE();

    BlockType getBlockType();

    /**
     * @return the cell's place in its block and its size, in pixels
     */
    WriteDimension getDimension();

    WriteBorder getBorder();

    /**
     * @return the cell's value as it is now and how it is shown
     */
    WriteCEValueInfo getValueInfo(Calculator calculator, Repository repository);

    /**
     * @return the widget the cell is filled in with, null where it has none
     */
    Widget getWidget();

    /**
     * @return whether the value is no longer the one the sheet was computed with
     */
    boolean updated();

    /**
     * @return whether the value changed since the page was last given the cell, so the page must
     * show it again
     */
    boolean needForceReload();

    /**
     * Marks the cell given to the page as it is now.
     */
    void resetForceReloadState();
}
