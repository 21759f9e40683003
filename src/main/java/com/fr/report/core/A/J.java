package com.fr.report.core.A;

/**
 * The expansion as the write module sees it.
 */
public final class J {

    /**
     * Only holds the interface; no instances.
     */
    private J() {
    }

    /**
     * The grid of the cells an expansion made, with the template row and column of each of its
     * rows and columns.
     */
    public interface _A {

        int getRowCount();

        int getColumnCount();

        int getIndexRow(int row);

        int getIndexColumn(int column);

        /**
         * @return the template row of the row
         */
        default int A(int row) {
            return getIndexRow(row);
        }

        /**
         * @return the template column of the column
         */
        default int B(int column) {
            return getIndexColumn(column);
        }

        /**
         * @return the template column of each column
         */
        default int[] B() {
            // One entry per column, e.g. columns made from template columns 0, 1 and 1 give {0, 1,
            // 1}.
            int[] columns = new int[getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = getIndexColumn(i);
            }
            return columns;
        }
    }
}
