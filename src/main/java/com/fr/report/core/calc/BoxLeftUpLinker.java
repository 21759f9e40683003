/*
 * Links the copies of an expanded parent box to the copies of each of its son boxes, then lets the
 * parent's own parents see all copies. For each son index it walks this linker's items and the son
 * linker's items in step. It sets each parent copy's son slot and points the son copy back at it
 * as left or up parent, matching how the original son was attached. allBemaps maps each box being
 * expanded to its linker.
 */
package com.fr.report.core.calc;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BoxLeftUpLinker extends BoxLinker<ExpandBoxElement> {
    public BoxLeftUpLinker(List<ExpandBoxElement> items) {
        super(items);
    }

    /**
     * 扩展items的等级，link指定的items
     *
     * @param parent    需要打平的BE
     * @param aimSize   当parent被展开后孩子的数量
     * @param executor  当前执行器
     * @param allBemaps 各BE对应的linker
     */
    @Override
    public void link(ExpandBoxElement parent, int aimSize, ExpandSheetExecutor executor, Map allBemaps) {
        List items = getItems();
        int sonNum = parent.sonBEs == null ? 0 : parent.sonBEs.length;
        for (int i = 0; i < sonNum; i++) {
            BoxLeftUpLinker sonLinker = (BoxLeftUpLinker) (allBemaps.get(parent.sonBEs[i]));
            List sonItems = sonLinker.getItems();
            boolean isFromLeft = (parent.sonBEs[i].leftPE == parent);
            Iterator parents = items.iterator();
            Iterator sons = sonItems.iterator();
            // The first pair of items is never relinked; pairing starts from the second entry of
            // both lists.
            if (parents.hasNext()) {//跳过一个头。
                parents.next();
                sons.next();
            }
            while (parents.hasNext() && sons.hasNext()) {
                ExpandBoxElement upBe = (ExpandBoxElement) parents.next();
                ExpandBoxElement sonBeB = (ExpandBoxElement) sons.next();
                upBe.sonBEs[i] = sonBeB;
                if (isFromLeft) {
                    sonBeB.setLeftPE(upBe);
                } else {
                    sonBeB.setUpPE(upBe);
                }
            }
        }
        //调整新生成box的父亲关系,重复的忽略
        CalcEnvironment left = parent.leftPE;
        ExpandBoxElement[] mulBe = null;
        if (left instanceof ExpandBoxElement) {
            if (!allBemaps.containsKey(left)) {
                mulBe = (ExpandBoxElement[]) items.toArray(new ExpandBoxElement[items.size()]);
                ((ExpandBoxElement) left).replaceSon(parent, mulBe);
            }
        }
        CalcEnvironment up = parent.upPE;
        if (up instanceof ExpandBoxElement) {
            if (!allBemaps.containsKey(up)) {
                // The array built for the left parent is reused when the up parent also needs it.
                if (mulBe == null) {
                    mulBe = (ExpandBoxElement[]) items.toArray(new ExpandBoxElement[items.size()]);
                }
                ((ExpandBoxElement) up).replaceSon(parent, mulBe);
            }
        }
    }
}
