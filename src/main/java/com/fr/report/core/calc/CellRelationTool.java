/*
 * Turns cell references in formulas into the actual expanded box cells and can record which result
 * cells depend on which. ex handles the current sheet. When one plain reference points at an empty
 * template position inside the genealogy grid, it first creates a template cell, link info and
 * expand box there so the reference can resolve. It then removes duplicate boxes, writes relations
 * if createRelation is set and returns their coordinates joined by commas. exSIL does the same for
 * a named sheet. writeRelations records links both ways: from the current cell to its targets, and
 * from each target back to the current cell.
 */
package com.fr.report.core.calc;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CellRelationTool implements ExTool {

    private ExpandSheetExecutor owner;
    /**
     * Off by default; exSIL writes relations whatever this flag says.
     */
    private boolean createRelation = false;

    public CellRelationTool(ExpandSheetExecutor e) {
        this.owner = e;
    }

    /**
     * 拓展所指定的box
     *
     * @param c       CalculatorProvider
     * @param cellsql 单元格范围
     * @return 逗号分隔的单元格
     */
    public String ex(CalculatorProvider c, ColumnRowRange cellsql) {
        ColumnRow needAddCR = null;
        // Only a single reference with no end part is considered for auto-creation.
        if (cellsql != null && cellsql.getTo() == null && cellsql.getFrom() != null) {
            if (cellsql.getFrom().isPureColumnRow()) {
                ColumnRow currentColumnRow = ColumnRow.valueOf(cellsql.getFrom().toString());
                // Creation needs no template cell at that position and a row and column inside the
                // genealogy grid, with row 0's length taken as the column count.
                if (owner.getElementCase().getCellElement(currentColumnRow.column, currentColumnRow.row) == null
                        && owner.getGenealogy().length > currentColumnRow.row && owner.getGenealogy()[0].length > currentColumnRow.column) {
                    needAddCR = currentColumnRow;
                    TemplateCellElement cellElement = new DefaultTemplateCellElement(currentColumnRow.column, currentColumnRow.row);
                    CellExpandAttr cellExpand = new CellExpandAttr();
                    cellElement.setCellExpandAttr(cellExpand);
                    //添加到cellArray
                    owner.getElementCase().addCellElement(cellElement, false);
                    CellLinkInfo cellLinkInfo = new CellLinkInfo(cellElement, null, null);
                    owner.getGenealogy()[currentColumnRow.row][currentColumnRow.column] = cellLinkInfo;
                    //新增cellBox集合
                    AbstractBoxCellCase boxCells = owner.getBoxCase();
                    BoxCellElement box = boxCells.getBox(currentColumnRow.row, currentColumnRow.column);
                    // An ExpandBox holding one parentless BE is registered only if no box exists
                    // at that position yet.
                    if (box == null) {
                        ExpandBoxElement be = owner.getBoxFactory().createBE(null, null);
                        List list = new ArrayList();
                        list.add(be);
                        owner.getBe_beb_2D()[currentColumnRow.row][currentColumnRow.column] = new ExpandBox(list, cellElement);
                    }
                }
            }
        }
        List cellBoxes = exBoxes(cellsql);
        // When exactly one box resolved for a newly created cell, it is pinned to that position
        // with a 1x1 span and stored in the box case, so later lookups find it there.
        if (needAddCR != null && cellBoxes.size() == 1) {
            BoxCellElement boxCell = (BoxCellElement) cellBoxes.get(0);
            boxCell.setColumn(needAddCR.column);
            boxCell.setRow(needAddCR.row);
            boxCell.setColumnSpan(1);
            boxCell.setRowSpan(1);
            owner.getBoxCase().putBox(boxCell, needAddCR.row, needAddCR.column);
        }
        //写关联关系
        if (createRelation) {
            // -1 makes writeRelations use this sheet's relation map and index.
            writeRelations(c, cellBoxes, -1);
        }

        // When nothing resolved, the reference text is returned unchanged.
        if (cellBoxes.isEmpty()) {
            return cellsql.toString();
        }
        return joinColumnRows(null, cellBoxes);
    }

    /**
     * 定义是否需要生成依赖关系
     *
     * @param b 如果要创建则为true
     */
    public void setCreateRelation(boolean b) {
        this.createRelation = b;
    }

    /**
     * 拓展函数中需求，拓展所指定的boxs.
     * <p>
     * 这里的box集合是去过重复的
     *
     * @param c cellsql
     * @return boxes
     */
    public List exBoxes(ColumnRowRange c) {
        // Duplicates are removed by identity, not equals, keeping first-seen order, and nulls are
        // dropped; e.g. [b1, null, b2, b1] becomes [b1, b2].
        List list = owner.resolveColumnRowRange(c);
        List removed = new ArrayList();
        //去掉重复的
        Map map = new IdentityHashMap();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            BoxCellElement cell = ((BoxCellElement) list.get(i));
            if (cell != null) {
                if (!map.containsKey(cell)) {
                    map.put(cell, cell);
                    removed.add(cell);
                }
            }
        }
        return removed;
    }

    /**
     * Returns null when the sheet name is blank, there is no sheet sequence, or the name matches
     * no sheet (index -1).
     */
    public String exSIL(CalculatorProvider c, String sh, ColumnRowRange cellsql) {
        if (StringUtils.isNotBlank(sh)) {
            if (owner.getSheetSequenceExecutor() != null) {
                int idx = owner.getSheetSequenceExecutor().getTargetIndexByTargetName(sh);
                if (idx > -1) {
                    List boxes = getExecutorBoxes(idx, cellsql);
                    //写关联关系
                    writeRelations(c, boxes, idx);
                    // The quoted sheet prefix is repeated before every coordinate in the list.
                    return joinColumnRows("'" + sh + "'!", boxes);
                }
            }
        }
        return null;
    }

    /**
     * A non-null prefix goes before every entry; an empty list gives an empty string.
     */
    private String joinColumnRows(String s, List boxes) {
        StringBuffer res = new StringBuffer();
        int len = boxes.size();
        for (int i = 0; i < len; i++) {
            BoxCellElement rs = ((BoxCellElement) boxes.get(i));
            if (s != null) {
                res.append(s);
            }
            res.append(ColumnRow.valueOf(rs.getColumn(), rs.getRow()));
            if (i != len - 1) {
                res.append(',');
            }
        }
        return res.toString();
    }

    /**
     * 获取其它sheet中的box范围.
     * <p>
     * 对于非扩展Sheet，要取其中的可扩展单元格的生成的单元格下面
     */
    private List getExecutorBoxes(int idx, ColumnRowRange cellsql) {
        // A target sheet with its own tool resolves boxes the usual way; otherwise result cells
        // are collected from its expand box grid.
        ExTool tool = ((ExpandSheetExecutor) owner.getSheetSequenceExecutor().getExecutor(idx)).getEx_tool();
        List rs;
        //如果是自身的Tool，则Boxes直接调用
        if (tool != null) {
            rs = tool.exBoxes(cellsql);
        } else {
            rs = new ArrayList();
            //非扩展Sheet，并且非单元格
            ExpandBox[][] be = ((ExpandSheetExecutor) owner.getSheetSequenceExecutor().getExecutor(idx)).getBe_beb_2D();
            if (be == null) {
                return rs;
            }
            //参数初值，0、1为开始列、行，2、3为列数、行数
            int[] bounds = RangeBounds.getBounds(cellsql);
            //参数判断
            if (bounds[0] == Integer.MAX_VALUE) {
                return rs;
            }
            //结束行
            int eRows = bounds[1] + bounds[3];
            //结束列
            int eCols = bounds[0] + bounds[2];

            //下面这个公式是求交集的最大范围，比数组长，取数组长
            int beLen = be.length;
            ExpandBox[] cols;
            List boxElements, resultCEs;
            ExpandBoxElement be2;
            // Each loop stops at the smaller of the range end and the grid size, so only the
            // overlap is visited; e.g. start row 2 with 5 rows on a 4-row grid visits rows 2 and
            // 3.
            for (int i = bounds[1]; i < beLen && i < eRows; i++) {
                for (int j = bounds[0], colLen = (cols = be[i]).length; j < colLen && j < eCols; j++) {
                    //ExpandBox
                    if (cols[j] != null) {
                        if ((boxElements = cols[j].getSons()) != null) {
                            for (int k = 0, eb = boxElements.size(); k < eb; k++) {
                                //ExpandBoxElement
                                if ((resultCEs = (be2 = (ExpandBoxElement) boxElements.get(k)).resultCEs) != null) {
                                    //BoxCellElement
                                    for (int m = 0, cs = resultCEs.size(); m < cs; m++) {
                                        // Null result cells are skipped; duplicates are not
                                        // removed on this path.
                                        if (resultCEs.get(m) != null) {
                                            rs.add(resultCEs.get(m));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return rs;
    }

    /**
     * target -1 stands for the current sheet; any other value is an index in the sheet sequence.
     */
    private void writeRelations(CalculatorProvider c, List boxes, int target) {
        //设置此BoxCellElement为依赖关系
        ColumnRow curcellCellRow = c.getCurrentFromColumnRow();
        if (curcellCellRow != null) {
            // Relations are keyed by the column and row packed into a long; a missing entry is
            // created on first use.
            CellRelation rel = (CellRelation) owner.getWrite_relation_map().get(curcellCellRow.toLongValue());
            if (rel == null) {
                rel = new CellRelation();
                owner.getWrite_relation_map().put(curcellCellRow.toLongValue(), rel);
            }

            //当前环境
            int curExecutorIndex = owner.getSheetSequenceExecutor() == null ? 0 : owner.getSheetSequenceExecutor().getCurrentExecutorIndex(owner);
            LongMap relation_map;
            if (target == -1) {
                relation_map = owner.getWrite_relation_map();
                target = curExecutorIndex;
            } else {
                relation_map = ((ExpandSheetExecutor) owner.getSheetSequenceExecutor().getExecutor(target)).getWrite_relation_map();
            }
            //被依赖算形成一对关联
            rel.addLinks(boxes, target);

            // The dependent box is looked up by the current cell's position in this sheet's box
            // case.
            BoxCellElement be = owner.getBoxCase().getBox(curcellCellRow.getRow(), curcellCellRow.getColumn());
            //得到所依赖单元格的信息
            int size = boxes.size();
            for (int i = 0; i < size; i++) {
                CellElement element = ((CellElement) boxes.get(i));
                // Each target is keyed by its own column and row in the target sheet's map and
                // gets a back link to the current box, tagged with the current sheet index.
                long cl = ColumnRow.toLongValue(element.getColumn(), element.getRow());
                CellRelation relation = (CellRelation) relation_map.get(cl);
                if (relation == null) {
                    relation = new CellRelation();
                    relation_map.put(cl, relation);
                }
                relation.addLink(be, curExecutorIndex);
            }
        }

    }
}
