package com.fr.data.impl;

/**
 * The layers of a tree built layer by layer, with whether it is built performance first (a node
 * has children where a layer below it exists, without asking the layer).
 */
public class TreeNodeWrapper {

    private final boolean performanceFirst;
    private final TreeNodeAttr[] treeNodeAttrs;

    public TreeNodeWrapper(boolean performanceFirst, TreeNodeAttr[] treeNodeAttrs) {
        this.performanceFirst = performanceFirst;
        // The array is kept as given, not copied, so later changes the caller makes to it show
        // here.
        this.treeNodeAttrs = treeNodeAttrs;
    }

    public boolean isPerformanceFirst() {
        return performanceFirst;
    }

    public TreeNodeAttr[] getTreeNodeAttrs() {
        return treeNodeAttrs;
    }
}
