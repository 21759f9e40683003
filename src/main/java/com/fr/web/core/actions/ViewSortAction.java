/*
 * Sorts the expanded cells of an analysis worksheet in place for the "view_sort" command. The
 * session form of actionCMD resolves the report session and replies "success" or "failure".
 * applySort turns the request into an AnalysisSort and chooses row-wise or column-wise sorting
 * from the box's sort type. sortAxis gathers the expanded elements into groups, sorts each group
 * and calls moveSortedCells to relocate cells, recording sizes and mappings in scratch arrays.
 * applySortedSizes then writes those arrays back to the sheet.
 */
package com.fr.web.core.actions;

import com.fr.cache.list.IntList;
import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.calc.NeighborElement;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;
import com.fr.view.AnalysisSort;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WEB报表表单复杂分析交叉表单元格排序Action.
 *
 */
public class ViewSortAction extends AnalysisBoxHelper implements ActionCMD {

    public ViewSortAction() {
    }

    /**
     * 到达action的命令
     *
     * @return 命令
     */
    @Override
    public String getCMD() {
        return "view_sort";
    }


    /**
     * 有sessionID就是执行
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID sessionID
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionID) throws Exception {
        // An expired or unknown session is reported through the error handler, and nothing is
        // written to the sort reply.
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        PrintWriter out = WebUtils.createPrintWriter(res);
        // The reply body is only the word "success" or "failure", decided by applySort.
        out.write(applySort(req, infor) ? "success" : "failure");
        out.flush();
        out.close();
    }

    /**
     * 为了兼容扩展的CMD
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

    }

    /**
     * 是否排序成功
     *
     * @param req   请求
     * @param infor 报表session信息
     * @return 是否成功
     * @throws Exception 异常
     */
    private boolean applySort(HttpServletRequest req, ReportSessionIDInfor infor) throws Exception {
        // All five integer parameters are parsed up front, so a missing or non-numeric st fails
        // with NumberFormatException even when reg is given.
        int sortType = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "st"));
        int dir = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "dir"));
        int col = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "col"));
        int row = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "row"));
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        String regex = WebUtils.getHTTPRequestParameter(req, "reg");

        //截获选中的那个report
        AnalysisRWorkSheet report = (AnalysisRWorkSheet) infor.getReport2Show(reportIndex);
        //被选中的格子
        AnalyCellElement sortCell = report.getAnalyCellElement(col, row);
        //它应该是一个扩展格子
        BoxElementBox box = sortCell.getBoxElement().getBEB();
        // With reg present the description is type 1 plus the pattern; otherwise it is type 0 plus
        // sortType. For example, st=1, dir=0 and no reg give
        // {"reportIndex":…,"type":0,"sortType":1,"dir":0}.
        JSONObject js = new JSONObject();
        js.put("reportIndex", reportIndex);
        if (regex != null) {
            js.put("reg", regex);
            js.put("type", 1);
        } else {
            js.put("type", 0);
            js.put("sortType", sortType);
        }
        js.put("dir", dir);
        //将前端传递进来的参数转化为AnalysisSort, 进行后续操作。
        AnalysisSort analysisSort = AnalysisSort.parse(js);

        // Boxes whose analysis type is not positive cannot be sorted and yield false.
        if (box.getAnalysisType() > 0) {
            // Sort type 0 always sorts along the left view, and type 1 along the up view. Type 2
            // follows dir: 0 means left and 1 means up. Any other combination falls through to
            // return true without sorting.
            if (box.getSortType() == 0 || (box.getSortType() == 2 && dir == 0)) {
                return sortAxis(report, sortCell, analysisSort, true);
            } else if (box.getSortType() == 1 || //只支持单方向排序的 直接排序.
                    (box.getSortType() == 2 && dir == 1)) {
                return sortAxis(report, sortCell, analysisSort, false);
            }
        } else {
            return false;
        }
        //default return
        return true;
    }

    /**
     * 收集排序分组到map.
     *
     * @param rootBEB  根结点
     * @param leadBEB  头结点
     * @param needSort 是否是左视角
     * @param sortNE   顺序项
     */
    private Map collectSortGroups(BoxElementBox rootBEB, BoxElementBox leadBEB, boolean needSort, NeighborElement sortNE) {
        // All elements land in one group stored under a fresh Object key, so the map always holds
        // exactly that single entry.
        Map sortGroupMap = new HashMap(1);
        AnalysisGroup singleGroup = new AnalysisGroup();
        sortGroupMap.put(new Object(), singleGroup);

        IntList leaphPath = findPath(rootBEB, leadBEB);

        BoxElement[] downBox = rootBEB.getSonBoxElement();
        for (int i = 0; i < downBox.length; i++) {
            BoxElement sonBE = downBox[i];
            if (sonBE != null) {
                collectAnalyElements(sonBE.getResultBoxIterator(), needSort, sortGroupMap, sortNE, leaphPath, singleGroup);
            }
        }
        return sortGroupMap;
    }

    private Map collectLeadSortGroups(BoxElementBox rootBEB, BoxElementBox leadBEB, boolean needSort, NeighborElement leadNE, NeighborElement sortNE) {
        // Unlike collectSortGroups, the map is built by createElementMap from the leader's box,
        // and no single group is passed to the collector.
        Map sortGroupMap = createElementMap(((AnalyCellElement) leadNE).getBoxElement().getBEB());
        IntList leaphPath = findPath(rootBEB, leadBEB);

        BoxElement[] downBox = rootBEB.getSonBoxElement();
        for (int i = 0; i < downBox.length; i++) {
            BoxElement sonBE = downBox[i];
            if (sonBE != null) {
                collectAnalyElements(sonBE.getResultBoxIterator(), needSort, sortGroupMap, sortNE, leaphPath, null);
            }
        }

        return sortGroupMap;
    }

    /**
     * 扩展格子的排序
     *
     * @param sortCell  排序格子
     * @param isLeftSay 是否是左视角
     * @param sort      排序类型
     * @return 是否成功
     */
    private boolean sortAxis(AnalysisRWorkSheet report, AnalyCellElement sortCell, AnalysisSort sort, boolean isLeftSay) {
        BoxElementBox sortBEB = sortCell.getBoxElement().getBEB();
        // The left view uses the left lead box and the up view the up lead box; with no lead box
        // there is nothing to group by, so the result is false.
        BoxElementBox leaderBEB = isLeftSay ? sortBEB.getLeftLeadBEB() : sortBEB.getUpLeadBEB();
        if (leaderBEB == null) {
            return false;
        }

        // A null leader on the first son element means all elements are sorted as one group;
        // otherwise they are grouped under the leader.
        NeighborElement leader = isLeftSay ? leaderBEB.getSonBoxElement()[0].getLeftNE() : leaderBEB.getSonBoxElement()[0].getUpNE();
        //排序的顺序项
        NeighborElement sortNE = isLeftSay ? sortCell.getUpNE() : sortCell.getLeftNE();

        Map sortedGroups = null;
        if (leader == null) {
            sortedGroups = collectSortGroups(sortBEB, leaderBEB, isLeftSay, sortNE);
        } else {
            sortedGroups = collectLeadSortGroups(sortBEB, leaderBEB, isLeftSay, leader, sortNE);
        }
        Iterator iterator = sortedGroups.keySet().iterator();
        // Each group is sorted in place and kept in map iteration order for the move step.
        List mergeException = new ArrayList(sortedGroups.size());
        while (iterator.hasNext()) {
            AnalysisGroup group = (AnalysisGroup) sortedGroups.get(iterator.next());
            sort.sort(group.getList());
            mergeException.add(group);
        }
        // The scratch arrays are indexed by target row (left view) or column (up view) and cover
        // the whole sheet.
        int size = isLeftSay ? report.getRowCount() : report.getColumnCount();
        UNIT[] techs = new UNIT[size];//临时存储每一行的行高或者每一列的列宽数据
        // Mappings are stored plus one, so 0 marks a slot no element moved into; a source mapping
        // of 0 is stored as 1 and restored as 0.
        int[] filterTechs = new int[size];//存储每一行对应的排序后的映射关系

        int[] untitled = isLeftSay ? report.getRowMappingArray() : report.getColumnMappingArray();
        int[] t = isLeftSay ? report.getRowFilterMarks() : report.getColumnFilterMarks();
        // Filter marks are only tracked when the sheet has them.
        int[] filterUntitled = t != null ? new int[size] : null;//存储每一行是否隐藏的信息

        moveSortedCells(mergeException, isLeftSay, report, techs, filterTechs, t, untitled, filterUntitled);
        applySortedSizes(techs, isLeftSay, report, filterTechs, untitled, filterUntitled, t);
        return true;
    }

    private void moveSortedCells(List mergeException, boolean isLeftSay, AnalysisRWorkSheet report, UNIT[] techs, int[] filterTechs, int[] t, int[] untitled, int[] filterUntitled) {
        for (int i = 0; i < mergeException.size(); i++) {
            AnalysisGroup group = (AnalysisGroup) mergeException.get(i);
            List list = group.getList();
            // copy is the next target index, starting at the group's getMaxSize value, and each
            // element is shifted by plus to start there.
            int copy = group.getMaxSize();

            for (int j = 0; j < list.size(); j++) {
                AnalysisElementInfo info = (AnalysisElementInfo) list.get(j);
                // For example, copy=4 and an element spanning rows 7 to 9 (exclusive) give
                // plus=-3, so its cells move to rows 4 and 5.
                int plus = copy - (isLeftSay ? info.getRowRange().from : info.getColumnRange().from);

                List cells = info.getCells();
                for (int k = 0; k < cells.size(); k++) {
                    AnalyCellElement cell = (AnalyCellElement) cells.get(k);
                    // Each cell is removed before its row or column changes and added back
                    // afterwards, so it leaves the sheet under its old position and is stored
                    // under the new one.
                    report.removeCellElement(cell);
                    if (isLeftSay) {
                        cell.setRow(cell.getRow() + plus);
                    } else {
                        cell.setColumn(cell.getColumn() + plus);
                    }
                    //add 到结果map的正确位置
                    report.addCellElement(cell, true);
                }

                FT range = isLeftSay ? info.getRowRange() : info.getColumnRange();
                for (int row = range.from; row < range.to; row++) {
                    // Sizes and mappings are read at the old index and stored at the new one.
                    // Because nothing is written back until applySortedSizes, later reads still
                    // see the original values.
                    techs[row + plus] = isLeftSay ? report.getRealRowHeight(row) : report.getRealColumnWidth(row);
                    filterTechs[row + plus] = untitled[row] + 1;
                    if (t != null) {
                        filterUntitled[row + plus] = t[row] + 1;
                    }
                }
                // After the example element, copy becomes 6, so the next element is placed
                // directly after it.
                copy += range.to - range.from;
            }
        }
    }

    private void applySortedSizes(UNIT[] techs, boolean isLeftSay, AnalysisRWorkSheet report, int[] filterTechs, int[] untitled, int[] filterUntitled, int[] t) {
        for (int i = 0; i < techs.length; i++) {
            // Null entries and zero mapping slots are positions no element moved into, so their
            // size, mapping and filter mark are left as they were.
            if (techs[i] != null) {
                if (isLeftSay) {
                    report.setRowHeight(i, techs[i]);
                } else {
                    report.setColumnWidth(i, techs[i]);
                }
            }

            if (filterTechs[i] > 0) {
                // Subtracting one undoes the offset added in moveSortedCells.
                untitled[i] = filterTechs[i] - 1;
            }

            if (filterUntitled != null && filterUntitled[i] > 0) {
                t[i] = filterUntitled[i] - 1;
            }
        }
    }
}
