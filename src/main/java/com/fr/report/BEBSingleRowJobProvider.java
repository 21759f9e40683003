package com.fr.report;

/**
 * A job run on each row of values a sheet's expansion makes, without building the result sheet.
 */
public interface BEBSingleRowJobProvider {

    /**
     * @param row the values of the row, one per column; the array is used again for the next row
     */
    void doJob(Object[] row) throws Exception;
}
