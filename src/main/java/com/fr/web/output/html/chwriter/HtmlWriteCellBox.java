package com.fr.web.output.html.chwriter;

import com.fr.report.cell.CellElement;

/**
 * The cell a cell writer is writing, handed to the writer's last step.
 */
public class HtmlWriteCellBox {

    /**
     * Final: the box always refers to the cell it was made with.
     */
    private final CellElement cell;

    public HtmlWriteCellBox(CellElement cell) {
        this.cell = cell;
    }

    public CellElement getCell() {
        return cell;
    }
}
