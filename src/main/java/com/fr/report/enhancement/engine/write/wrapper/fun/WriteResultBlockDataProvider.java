package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;

import java.util.List;

/**
 * A block of a sheet being filled in: its columns and rows, its size and its cells.
 */
public interface WriteResultBlockDataProvider {

    BlockType getType();

    /**
     * @return the size of the block in pixels (its place is 0, 0)
     */
    WriteDimension getDimension();

    /**
     * @return the cells that begin in the block, row by row
     */
    List<WriteCellElementInfo> getCEInfo();
}
