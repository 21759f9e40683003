package com.fr.report.enhancement.engine.write.wrapper.impl;

import com.fr.base.BaseFormula;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.enhancement.engine.write.wrapper.WriteCEValueInfo;
import com.fr.report.enhancement.engine.write.wrapper.border.WriteBorder;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;

/**
 * A cell of a sheet being filled in, laid out in its block. It keeps the value the sheet was
 * computed with and the one the page was last given.
 */
public class WriteCellElementWrapper implements WriteCellElementInfo {

    private final CellElement ce;
    /**
     * This is the value as the sheet was computed, taken when the wrapper was made. updated()
     * compares against it.
     */
    private final Object computedValue;
    /**
     * This is the value the page was last given. layout() compares against it.
     */
    private Object givenValue;
    private boolean forceReload;
    private BlockType blockType;
    private WriteDimension dimension;

    public WriteCellElementWrapper(CellElement ce) {
        this.ce = ce;
        this.computedValue = valueOf(ce);
        // A new cell counts as given as it is, so its first layout forces no reload unless the
        // value moved in between.
        this.givenValue = computedValue;
    }

    /**
     * Puts the cell in the block at the place; where its value changed since the page was given
     * it, the page must show it again.
     */
    void layout(BlockType blockType, WriteDimension dimension) {
        this.blockType = blockType;
        this.dimension = dimension;
        Object value = valueOf(ce);
        // A change sets forceReload and takes the new value as given. The page is therefore asked
        // to reload once per change, not at every layout, and only resetForceReloadState clears
        // the flag.
        if (!ComparatorUtils.equals(value, givenValue)) {
            forceReload = true;
            givenValue = value;
        }
    }

    private static Object valueOf(CellElement ce) {
        Object value = ce.getValue();
        return value instanceof BaseFormula ? ((BaseFormula) value).getResult() : value;
    }

    public String getCeId() {
        // The id is made anew on each call from the cell's place at that time.
        return ColumnRow.valueOf(ce.getColumn(), ce.getRow()).toString();
    }

    public int getColumn() {
        return ce.getColumn();
    }

    public int getRow() {
        return ce.getRow();
    }

    public CellElement getCE() {
        return ce;
    }

    public BlockType getBlockType() {
        return blockType;
    }

    public WriteDimension getDimension() {
        return dimension;
    }

    public WriteBorder getBorder() {
        return new WriteBorder(ce.getStyle());
    }

    public WriteCEValueInfo getValueInfo(Calculator calculator, Repository repository) {
        // The cell must be laid out first, as a chart is drawn at the width and height of its
        // dimension.
        return new WriteCEValueInfo(ce, dimension.getWidth(), dimension.getHeight(), repository);
    }

    public Widget getWidget() {
        // Only a cell that carries widget attributes can have a widget.
        return ce instanceof WidgetAttrElem ? ((WidgetAttrElem) ce).getWidget() : null;
    }

    public boolean updated() {
        return !ComparatorUtils.equals(valueOf(ce), computedValue);
    }

    public boolean needForceReload() {
        return forceReload;
    }

    public void resetForceReloadState() {
        forceReload = false;
    }
}
