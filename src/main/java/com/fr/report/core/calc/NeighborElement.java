package com.fr.report.core.calc;

/**
 * Cell node that exposes its left and up neighbours; either may be null.
 */
public interface NeighborElement extends CellNode {
    
    /**
     * 左邻居
     * @return 左邻居
     */
    NeighborElement getLeftNE();
    
    /**
     * 上邻居 
     * @return 上邻居
     */
    NeighborElement getUpNE();
}
