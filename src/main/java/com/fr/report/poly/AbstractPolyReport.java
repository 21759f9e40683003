package com.fr.report.poly;

import com.fr.general.ComparatorUtils;
import com.fr.report.block.Block;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AbstractReport;
import com.fr.report.report.TemplateReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A template sheet that holds blocks: element cases and charts placed on it.
 */
public abstract class AbstractPolyReport extends AbstractReport implements TemplateReport {

    protected List<Block> blocks = new ArrayList<Block>();

    /**
     * @return the block of that name, null where there is none
     */
    public Block getBlockByName(String name) {
        // Where names repeat, the first block in the list wins.
        for (int i = 0; i < blocks.size(); i++) {
            if (ComparatorUtils.equals(name, blocks.get(i).getBlockName())) {
                return blocks.get(i);
            }
        }
        return null;
    }

    /**
     * A report of blocks answers false even where it holds a single element case.
     */
    public boolean isElementCaseReport() {
        return false;
    }

    /**
     * The list is made fresh on each call, so the iterator never changes the blocks. Blocks that
     * are not element cases, such as chart blocks, are left out.
     */
    public Iterator iteratorOfElementCase() {
        List cases = new ArrayList();
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i) instanceof ElementCase) {
                cases.add(blocks.get(i));
            }
        }
        return cases.iterator();
    }
}
