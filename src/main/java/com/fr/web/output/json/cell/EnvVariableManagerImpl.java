/*
 * Plain mutable holder for the environment values. Getters return the stored objects themselves,
 * and each value stays null until its setter runs. One instance is shared by every action of a
 * JSONCellOutlet, so a change is seen by all of them.
 */
package com.fr.web.output.json.cell;

import com.fr.stable.web.Repository;

import java.awt.Dimension;
import java.awt.Rectangle;

public class EnvVariableManagerImpl implements EnvVariableManager {
    private Repository repository;
    private Dimension dimension;
    /**
     * Null means no clipping in CellColRowBuildAction.
     */
    private Rectangle clipRect;

    @Override
    public Repository getRepository() {
        return repository;
    }

    @Override
    public void setRepository(Repository repository) {
        this.repository = repository;
    }

    @Override
    public Dimension getCellDimension() {
        return dimension;
    }

    @Override
    public void setCellDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    @Override
    public Rectangle getClipRectangle() {
        return clipRect;
    }

    @Override
    public void setClipRectangle(Rectangle rectangle) {
        this.clipRect = rectangle;
    }
}
