package com.fr.write.web.excel;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.web.core.actions.ProgressTracker;

/**
 * A run of an Excel-submit task, from its preload to its submit: the task, and once an Excel file
 * is uploaded, the write template and the write book the file filled in.
 * Its state: 0 at work, 1 waiting for its verify, 2 verified, 3 failed, 4 ended.
 */
public class SubmitProcess {

    /**
     * Indexed by the state, so the names must stay in the order of the states 0 to 4.
     */
    private static final String[] STATE_NAMES = {"at work", "waiting for its verify", "verified", "failed", "ended"};

    private final long taskId;
    private WriteWorkBook book;
    private TemplateWorkBook template;
    private final ProgressTracker processPercent = new ProgressTracker();
    /**
     * Starts at 1, waiting for its verify; volatile, so a state one thread sets is seen by a
     * thread reading it.
     */
    private volatile int processState = 1;
    private String filePath;
    private long dealTime;

    public SubmitProcess(long taskId, WriteWorkBook book, TemplateWorkBook template) {
        this.taskId = taskId;
        this.book = book;
        this.template = template;
    }

    public long getTaskId() {
        return taskId;
    }

    public WriteWorkBook getBook() {
        return book;
    }

    public void setBook(WriteWorkBook book) {
        this.book = book;
    }

    public TemplateWorkBook getTemplate() {
        return template;
    }

    public void setTemplate(TemplateWorkBook template) {
        this.template = template;
    }

    /**
     * @return the progress of this run's upload, verify and submit
     */
    public ProgressTracker getProcessPercent() {
        return processPercent;
    }

    public int getProcessState() {
        return processState;
    }

    public void setProcessState(int processState) {
        this.processState = processState;
    }

    /**
     * @return the state told in words
     */
    public String getProcessStateString() {
        // A state outside 0 to 4 is told as its number: 7 gives "7".
        return processState >= 0 && processState < STATE_NAMES.length ? STATE_NAMES[processState] : String.valueOf(processState);
    }

    /**
     * Keeps where the Excel file of the book with its wrong cells marked was written.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Keeps when the run last ended a step, in milliseconds.
     */
    public void setDealTime(long dealTime) {
        this.dealTime = dealTime;
    }
}
