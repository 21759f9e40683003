/*
 * Flattens an expanded parent by rebuilding its sonBEs array so each son box copy is linked back
 * to one of this linker's cell items. The new array has sonNum * aimSize slots, grouped by copy:
 * copy j of son i goes to index j * sonNum + i. The executor checks memory every 4096 iterations.
 */
package com.fr.report.core.calc;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BoxSplitLinker extends BoxLinker<BoxCellElement> {
    public BoxSplitLinker(List<BoxCellElement> items) {
        super(items);
    }

    /**
     * 展开当前Box为mulItems,一个数组
     *
     * @param parent    需要打平的BE
     * @param aimSize   当parent被打平的时候孩子的数量
     * @param executor  当前执行器，用于检查内存
     * @param allBemaps 各BE对应的linker
     */
    @Override
    public void link(ExpandBoxElement parent, int aimSize, ExpandSheetExecutor executor, Map allBemaps) {
        List items = getItems();
        int sonNum = parent.sonBEs == null ? 0 : parent.sonBEs.length;
        ExpandBoxElement[] sonBes = new ExpandBoxElement[sonNum * aimSize];
        long counter = 1L;
        for (int i = 0; i < sonNum; i++) {
            BoxLeftUpLinker sonLinker = (BoxLeftUpLinker) (allBemaps.get(parent.sonBEs[i]));
            List sonParentItems = sonLinker.getItems();
            boolean isFromLeft = (parent.sonBEs[i].leftPE == parent);
            Iterator parents = sonParentItems.iterator();
            Iterator sons = items.iterator();
            for (int j = 0; parents.hasNext(); ) {
                // counter starts at 1 and is tested before incrementing, so the mask is zero at
                // 4096, 8192 and so on.
                if ((counter++ & 0xFFFL) == 0L) {
                    executor.checkMemory();
                }
                //得到父亲Box
                ExpandBoxElement upBe = (ExpandBoxElement) parents.next();
                // items must hold at least as many entries as are consumed here, or next() throws
                // NoSuchElementException.
                BoxCellElement sonBe = (BoxCellElement) sons.next();
                // Example: with sonNum 2 and aimSize 3 there are 6 slots, and copy j=1 of son i=0
                // lands in slot 2. Slots stay null when a son has fewer than aimSize copies.
                sonBes[j * sonNum + i] = upBe;
                if (isFromLeft) {
                    upBe.setLeftPE(sonBe);
                } else {
                    upBe.setUpPE(sonBe);
                }
                // Stops after aimSize copies even if the son linker holds more.
                if (++j >= aimSize) {
                    break;
                }
            }
        }
        //调整Box的头关系
        parent.sonBEs = sonBes;
    }
}
