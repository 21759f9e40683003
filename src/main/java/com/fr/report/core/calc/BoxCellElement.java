package com.fr.report.core.calc;

import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.report.cell.ResultCellElement;

import java.util.List;

/**
 * A result cell of an expansion: it knows the box element it came from, its place among that
 * element's cells and the box elements that expand under it on the left.
 */
public interface BoxCellElement extends ResultCellElement, CalcEnvironment, BoxCEProvider {

    /**
     * The box element that made the cell.
     */
    ExpandBoxElement getBeFrom();

    /**
     * @return the rows of the data set the cell stands for
     */
    int[] getRows();

    void addLeftSonBe(ExpandBoxElement son);

    /**
     * @return the box elements that have the cell as their left parent
     */
    List getLeftSonBes();

    /**
     * This replaces the whole list; callers of getLeftSonBes check it for null.
     */
    void setLeftSonBe(List leftSonBes);

    /**
     * Sets the cell's place among the cells of its box element, from 1.
     */
    void mark_result_index(int index);

    /**
     * The place set by mark_result_index, counted from 1.
     */
    int get_result_index();

    /**
     * @return the value of the template cell the cell came from
     */
    Object getBoxValueFormula();

    /**
     * @return true for a cell of a report being filled in
     */
    boolean isWrite();

    /**
     * @return the cell's own present, null where the template cell's applies
     */
    Present getPresent();
}
