package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Cell;

/**
 * A cell of an xlsx sheet as the export hands it on.
 */
public class XssfCellWrapper {

    private Cell cell;

    /**
     * Holds the given cell unchanged; getCell hands back the same object.
     */
    public XssfCellWrapper(Cell cell) {
        this.cell = cell;
    }

    public Cell getCell() {
        return cell;
    }
}
