package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.general.Background;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;

import java.util.List;
import java.util.Map;

/**
 * A sheet being filled in, as the write-enhance page lays it out: its blocks and their cells.
 */
public interface WriteResultReportDataProvider {

    /**
     * @return the blocks the sheet has, by type: CENTER always, the others where it is frozen
     */
    Map<BlockType, WriteResultBlockDataProvider> getBlocks();

    /**
     * @return the block of the type, null where the sheet has none
     */
    WriteResultBlockDataProvider getBlock(BlockType type);

    /**
     * @return the background of the sheet's pages, null for none
     */
    Background getSheetBackground();

    /**
     * @return the cells with an editor, in all the blocks
     */
    List<WriteCellElementInfo> getEditorCEInfo();

    /**
     * @return the cells with an editor that the reader can move to: shown and enabled
     */
    List<WriteCellElementInfo> getSelectableEditorCEInfo();
}
