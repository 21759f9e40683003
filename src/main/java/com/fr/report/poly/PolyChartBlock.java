package com.fr.report.poly;

import com.fr.base.chart.BaseChartCollection;
import com.fr.report.block.Block;

/**
 * A block of a sheet of blocks that holds charts.
 */
public class PolyChartBlock implements Block {

    /**
     * The name and charts are fixed at construction; the class has no setters.
     */
    private final String blockName;
    private final BaseChartCollection chartCollection;

    public PolyChartBlock(String blockName, BaseChartCollection chartCollection) {
        this.blockName = blockName;
        this.chartCollection = chartCollection;
    }

    public String getBlockName() {
        return blockName;
    }

    public BaseChartCollection getChartCollection() {
        return chartCollection;
    }
}
