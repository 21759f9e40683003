package com.fr.web.output.json.cell;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

/**
 * Puts one part of a cell (its place, value, style...) into the cell's JSON.
 */
public interface CellBuildAction {

    /**
     * Puts this action's part of the current cell into box.
     */
    void buildDataTo(NodeVisitor nv, JSONObject box) throws JSONException;

    /**
     * The cell, repository and environment are set before buildDataTo, which reads the ones set
     * last.
     */
    void setCell(CellElement cell);

    void setRepository(Repository repository);

    void setEnvVariableManager(EnvVariableManager envVariableManager);
}
