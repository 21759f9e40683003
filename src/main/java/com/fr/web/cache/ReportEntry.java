package com.fr.web.cache;

import com.fr.base.FRContext;
import com.fr.base.vcs.DesignerMode;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;

/**
 * A template of the reportlets folder as the cache keeps it, read once for all who view it.
 */
public class ReportEntry {

    private final String bookPath;
    private TemplateWorkBook workBook;
    /**
     * NORMAL by default: the book read at construction is served.
     */
    private DesignerMode designerMode = DesignerMode.NORMAL;

    /**
     * Reads the template of the path in the current environment's reportlets folder.
     */
    public ReportEntry(String bookPath) throws Exception {
        this.bookPath = bookPath;
        // A failed read throws here, so an entry exists only where its template was read once.
        this.workBook = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), bookPath);
    }

    public String getBookPath() {
        return bookPath;
    }

    /**
     * Sets the mode the template is viewed in; in VCS mode the template is read fresh, past the
     * cache.
     */
    public void setDesignerMode(DesignerMode designerMode) {
        this.designerMode = designerMode;
    }

    /**
     * @return the template; in VCS mode read again from its file (the cached one where that fails)
     */
    public synchronized TemplateWorkBook getWorkBook() {
        // Synchronized, so the re-read and the return are one step for each caller and two VCS
        // reads never overlap.
        if (designerMode == DesignerMode.VCS) {
            try {
                workBook = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), bookPath);
            } catch (Exception e) {
                // A failed re-read is logged and the book read last is returned.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return workBook;
    }
}
