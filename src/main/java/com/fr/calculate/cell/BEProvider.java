package com.fr.calculate.cell;

/**
 * One expanded instance of a template cell's box.
 */
public interface BEProvider {

    /**
     * @return the template cell the box belongs to
     */
    CellProvider get_ce_from();
}
