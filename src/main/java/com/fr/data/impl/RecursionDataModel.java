package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a data set whose rows form a tree: each row has a mark (its own id, in the mark
 * column) and names its parent's mark in the parent column; a row whose parent mark no row has is a
 * root. Each row's value path is the marks from its root down to itself.
 */
public class RecursionDataModel extends AbstractDataModel {

    private static final String SEPARATOR = "-";

    private final DataModel dataModel;
    private final int markField;
    private final int parentField;
    /**
     * Built once on the first call and then reused; getValuePath is synchronized so it is built
     * only once.
     */
    private Object[][] valuePath;

    public RecursionDataModel(DataModel dataModel, int markField, int parentField) {
        this.dataModel = dataModel;
        this.markField = markField;
        this.parentField = parentField;
    }

    public int getMarkField() {
        return markField;
    }

    public int getParentField() {
        return parentField;
    }

    public int getColumnCount() throws TableDataException {
        return dataModel.getColumnCount();
    }

    public String getColumnName(int column) throws TableDataException {
        return dataModel.getColumnName(column);
    }

    public int getRowCount() throws TableDataException {
        return dataModel.getRowCount();
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        return dataModel.getValueAt(row, column);
    }

    public void release() throws Exception {
        dataModel.release();
    }

    /**
     * @return of each row the marks from its root down to itself, as long as the deepest path, the
     * rest null; a model without its mark and parent columns gives no paths
     */
    public synchronized Object[][] getValuePath() throws TableDataException {
        if (valuePath == null) {
            // A negative mark or parent index gives no rows, so the paths array is empty.
            int rows = markField < 0 || parentField < 0 ? 0 : getRowCount();
            List[] paths = new List[rows];
            int depth = 0;
            for (int i = 0; i < rows; i++) {
                paths[i] = pathOf(i, rows);
                depth = Math.max(depth, paths[i].size());
            }
            valuePath = new Object[rows][depth];
            for (int i = 0; i < rows; i++) {
                // Shorter paths end in nulls, e.g. with depth 3, path [1] becomes [1, null, null];
                // getNotNullLength counts up to the first null.
                paths[i].toArray(valuePath[i]);
            }
        }
        return valuePath;
    }

    private List pathOf(int row, int rows) throws TableDataException {
        List path = new ArrayList();
        // a parent met again (a loop in the data) ends the climb
        for (int r = row; r >= 0 && !path.contains(getValueAt(r, markField)); r = rowOf(getValueAt(r, parentField), rows)) {
            // Inserted at the front while climbing, so the path reads root first, e.g. row 7 under
            // 3 under 1 gives [1, 3, 7].
            path.add(0, getValueAt(r, markField));
        }
        return path;
    }

    private int rowOf(Object mark, int rows) throws TableDataException {
        // A null or empty parent mark means no parent: the climb ends and the row is a root.
        if (mark == null || StringUtils.isEmpty(mark.toString())) {
            return -1;
        }
        for (int i = 0; i < rows; i++) {
            // Compared as text, so a numeric mark 7 matches a parent mark "7". Where marks repeat,
            // the first row wins.
            if (ComparatorUtils.equals(mark.toString(), String.valueOf(getValueAt(i, markField)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the row's path of marks joined by "-", e.g. "1-3-7"
     */
    public String getId(int row) throws TableDataException {
        return join(getValuePath()[row], getNotNullLength(getValuePath()[row]));
    }

    /**
     * @return the id of the row's parent, null for a root
     */
    public String getParentId(int row) throws TableDataException {
        int length = getNotNullLength(getValuePath()[row]);
        // The parent's id is the path without its last mark, e.g. "1-3-7" gives "1-3".
        return length < 2 ? null : join(getValuePath()[row], length - 1);
    }

    private static String join(Object[] path, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(i == 0 ? "" : SEPARATOR).append(path[i]);
        }
        return sb.toString();
    }

    /**
     * @return whether some row names this row as its parent
     */
    public boolean hasChildren(int row) throws TableDataException {
        Object[][] paths = getValuePath();
        int length = getNotNullLength(paths[row]);
        for (int i = 0; i < paths.length; i++) {
            // A child's path is one longer and holds this row's last mark just before its own. For
            // example, row [1, 3] has child [1, 3, 7], whose length is 3 and whose index 1 is 3.
            if (getNotNullLength(paths[i]) == length + 1 && ComparatorUtils.equals(paths[i][length - 1], paths[row][length - 1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return how many entries the path has before its first null
     */
    public static int getNotNullLength(Object[] path) {
        int length = 0;
        while (length < path.length && path[length] != null) {
            length++;
        }
        return length;
    }
}
