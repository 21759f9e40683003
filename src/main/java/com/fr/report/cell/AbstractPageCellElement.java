package com.fr.report.cell;

/**
 * The base of the result cells of a report shown in pages.
 */
public abstract class AbstractPageCellElement extends AbstractCellElement implements ResultCellElement {

    protected AbstractPageCellElement() {
    }

    protected AbstractPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    /**
     * @return a copy to move or resize without touching this cell; a subclass copies there what
     * it holds besides
     */
    public Object lightClone() throws CloneNotSupportedException {
        // Without an override this is the full clone, so a subclass that adds no state still gets
        // a complete copy.
        return clone();
    }
}
