package com.fr.write.web.excel;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;

/**
 * A run of an Excel-submit task, from its preload to its submit: the task, and once an Excel file
 * is uploaded, the write template and the write book the file filled in.
 */
public class SubmitProcess {

    private final long taskId;
    private WriteWorkBook book;
    private TemplateWorkBook template;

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
}
