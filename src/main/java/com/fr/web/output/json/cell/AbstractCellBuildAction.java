package com.fr.web.output.json.cell;

import com.fr.report.cell.CellElement;
import com.fr.stable.web.Repository;

/**
 * What the build actions share: the cell being written, the repository and the output's
 * environment.
 */
public abstract class AbstractCellBuildAction implements CellBuildAction {

    /**
     * Set before each buildDataTo, so one action builds one cell at a time.
     */
    protected CellElement cell;
    protected Repository repository;
    private EnvVariableManager envVariableManager;

    public void setCell(CellElement cell) {
        this.cell = cell;
    }

    public void setRepository(Repository repository) {
        this.repository = repository;
    }

    public void setEnvVariableManager(EnvVariableManager envVariableManager) {
        this.envVariableManager = envVariableManager;
    }

    public EnvVariableManager getEnvVariableManager() {
        return envVariableManager;
    }
}
