package com.fr.report.core.block;

import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * Executes the element-case blocks of a poly sheet, each into its result block.
 */
public class BlockSequenceExecutor extends SequenceExecutor {

    private final TemplateReport report;
    private final PolyECBlock[] blocks;
    private final Map parameterMap;
    private final Actor actor;

    public BlockSequenceExecutor(TemplateReport report, PolyECBlock[] blocks, Map parameterMap, Actor actor) {
        // The names are in block order, so the executor index i always stands for blocks[i].
        super(namesOf(blocks));
        this.report = report;
        this.blocks = blocks;
        this.parameterMap = parameterMap;
        this.actor = actor;
    }

    /**
     * This is static because it runs inside the super call, before any field is set.
     */
    private static String[] namesOf(PolyECBlock[] blocks) {
        String[] names = new String[blocks.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = blocks[i].getBlockName();
        }
        return names;
    }

    protected SheetExecutor createExecutor(int index) {
        return new ExpandSheetExecutor(report, blocks[index], parameterMap, this);
    }

    protected Object executeTarget(SheetExecutor executor, int index) {
        // The expansion runs first, and its result is what the poly step works on.
        return executor.execute4Poly(actor, executor.execute4Expand(actor));
    }

    /**
     * This returns the block itself, so changes to it change the block being run.
     */
    public TemplateElementCase getTemplateByIndex(int index) {
        return blocks[index];
    }
}
