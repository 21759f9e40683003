/*
 * Resolves cross-sheet references during formula calculation. A single shared instance looks up
 * the sheet named in a SheetIntervalLiteral within the current report's book and returns the
 * resolved cell range value, or null whenever it cannot resolve one.
 */
package com.fr.report.core.calc;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.main.FineBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.stable.StringUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * 分sheet计算的名空间.
 */
public class SheetIntervalNameSpace extends AbstractNameSpace {
    /**
     * 获取自己的单例实例
     * @return  返回单例
     */
    public static SheetIntervalNameSpace getInstance() {
        return INSTANCE;
    }

    public static final SheetIntervalNameSpace INSTANCE = new SheetIntervalNameSpace();

    /**
     * 构造函数
     */
    private SheetIntervalNameSpace() {
    }

    /**
     * 获取跨sheet引用对应的值
     * @param attrObj 跨sheet引用的字面量
     * @param provider 计算环境
     * @return 解析出的值, 无法解析时为null
     */
    public Object getVariable(Object attrObj, CalculatorProvider provider) {
        if (!(attrObj instanceof SheetIntervalLiteral)) {
            return null;
        }
        // The calculation environment must carry the current report under Report.KEY; without it
        // nothing is resolved.
        Report report = (Report)provider.getAttribute(Report.KEY);
        if (report == null) {
            return null;
        }
        FineBook book = report.getBook();
        SheetIntervalLiteral intervalLiteral = (SheetIntervalLiteral)attrObj;
        if (book == null || StringUtils.isBlank(intervalLiteral.getSheetName())) {
            return null;
        }
        // Only the first sheet with a matching name is used, and the loop stops after it whatever
        // the outcome.
        for (int i = 0; i < book.getReportCount(); i++) {
            if (ComparatorUtils.equals(book.getReportName(i), intervalLiteral.getSheetName())) {
                Report targetReport = book.getReport(i);
                // Targets that are not WriteECReport instances yield null. For those that are,
                // only column-row range atoms are resolved, and any other atom is logged as
                // unresolved.
                if (targetReport instanceof WriteECReport) {
                    if (intervalLiteral.getSheetAtom() instanceof ColumnRowRange) {
                        return ((WriteECReport)targetReport).resolveColumnRowRange((ColumnRowRange)intervalLiteral.getSheetAtom(), null);
                    } else {
                        FRContext.getLogger().error("UnResolvedVariable " + intervalLiteral.toString());
                    }
                }
                break;
            }
        }
        return null;
    }
}
