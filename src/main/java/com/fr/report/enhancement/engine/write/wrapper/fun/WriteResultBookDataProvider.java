package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.stable.collections.map.IntMap;
import com.fr.stable.web.Repository;

/**
 * The sheets of a write session as the write-enhance page lays them out; the session keeps it
 * under {@link #KEY}.
 */
public interface WriteResultBookDataProvider {

    /**
     * The session attribute name the book is kept under. Changing it leaves books kept already
     * unfound, and a new book is made in their place.
     */
    String KEY = "WriteResultBookDataProvider";

    /**
     * @return the sheet at the index, null where the session has none there
     */
    WriteResultReportDataProvider getReport(int index, Repository repository);

    /**
     * @return all the sheets, by index
     */
    IntMap<WriteResultReportDataProvider> getReports(Repository repository);

    /**
     * Lays the sheet at the index out again from its cells as they are now.
     */
    void reCalculateSheet(Repository repository, int index);

    /**
     * Lays all the sheets out again.
     */
    void reCalculateAllSheets(Repository repository);
}
