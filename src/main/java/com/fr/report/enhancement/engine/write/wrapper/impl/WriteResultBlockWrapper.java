package com.fr.report.enhancement.engine.write.wrapper.impl;

import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of a sheet: the columns from startColumn and the rows from startRow it covers, and the
 * cells that begin in it.
 */
public class WriteResultBlockWrapper implements WriteResultBlockDataProvider {

    private final BlockType type;
    /**
     * These are the first column and row of the block in the sheet. A cell's place in the block is
     * measured from them.
     */
    private final int startColumn;
    private final int startRow;
    private final WriteDimension dimension;
    /**
     * Cells keep the order they are added in. getCEInfo gives this list itself.
     */
    private final List<WriteCellElementInfo> cells = new ArrayList<WriteCellElementInfo>();

    WriteResultBlockWrapper(BlockType type, int startColumn, int startRow, WriteDimension dimension) {
        this.type = type;
        this.startColumn = startColumn;
        this.startRow = startRow;
        this.dimension = dimension;
    }

    int getStartColumn() {
        return startColumn;
    }

    int getStartRow() {
        return startRow;
    }

    /**
     * This is package-private: only the sheet's layout fills a block.
     */
    void addCell(WriteCellElementInfo cell) {
        cells.add(cell);
    }

    public BlockType getType() {
        return type;
    }

    public WriteDimension getDimension() {
        return dimension;
    }

    public List<WriteCellElementInfo> getCEInfo() {
        return cells;
    }
}
