package com.fr.io.exporter;

/**
 * Where a picture lies on a sheet: the cells of its top-left and bottom-right corners and the
 * corners' distances from those cells' top-left, in EMU (914400 an inch).
 */
public class POIPictureLocation {

    /**
     * x and y are offsets within the cell of the matching col and row.
     */
    private int first_cell_x;
    private int first_cell_y;
    private int second_cell_x;
    private int second_cell_y;
    private int first_cell_col;
    private int first_cell_row;
    private int second_cell_col;
    private int second_cell_row;

    /**
     * Each corner's arguments go column, row, then x, y, unlike the fields' order. Half an inch is
     * 457200.
     */
    public POIPictureLocation(int first_cell_col, int first_cell_row, int first_cell_x, int first_cell_y,
                              int second_cell_col, int second_cell_row, int second_cell_x, int second_cell_y) {
        this.first_cell_col = first_cell_col;
        this.first_cell_row = first_cell_row;
        this.first_cell_x = first_cell_x;
        this.first_cell_y = first_cell_y;
        this.second_cell_col = second_cell_col;
        this.second_cell_row = second_cell_row;
        this.second_cell_x = second_cell_x;
        this.second_cell_y = second_cell_y;
    }

    public int getFirst_cell_x() {
        return first_cell_x;
    }

    public int getFirst_cell_y() {
        return first_cell_y;
    }

    public int getSecond_cell_x() {
        return second_cell_x;
    }

    public int getSecond_cell_y() {
        return second_cell_y;
    }

    public int getFirst_cell_col() {
        return first_cell_col;
    }

    public int getFirst_cell_row() {
        return first_cell_row;
    }

    public int getSecond_cell_col() {
        return second_cell_col;
    }

    public int getSecond_cell_row() {
        return second_cell_row;
    }
}
