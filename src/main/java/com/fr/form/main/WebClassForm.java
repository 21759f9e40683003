package com.fr.form.main;

import com.fr.base.TableData;

import java.util.Iterator;

/**
 * The form a Java class made for a formlet: it is that class's form, known by the class's path.
 */
public class WebClassForm extends Form {

    /**
     * Only the data set methods pass to this form. The other members are those this object
     * inherits from Form.
     */
    private final Form form;
    private final String classPath;

    /**
     * The form is not checked here, and the data set methods call it.
     */
    public WebClassForm(Form form, String classPath) {
        this.form = form;
        this.classPath = classPath;
    }

    public String getClassPath() {
        return classPath;
    }

    public TableData getTableData(String name) {
        return form.getTableData(name);
    }

    public void putTableData(String name, TableData tableData) {
        form.putTableData(name, tableData);
    }

    public Iterator getTableDataNameIterator() {
        return form.getTableDataNameIterator();
    }
}
