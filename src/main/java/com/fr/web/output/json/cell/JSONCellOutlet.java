/*
 * Builds one JSON object per cell by running a list of build actions that share one environment
 * manager. For each cell, resetCell must run before out: it creates a fresh JSON object and hands
 * the cell to every action. The outlet is reused across cells. out then runs the actions in
 * insertion order into that object, so a later action overwrites keys written by an earlier one.
 */
package com.fr.web.output.json.cell;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.web.output.CellOutlet;
import com.fr.web.output.exception.OutputException;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>json格式的输出</p>
 *
 */
public class JSONCellOutlet implements CellOutlet<JSONObject> {

    private CellElement cell;
    private JSONObject json;
    private List<CellBuildAction> actionList;
    private EnvVariableManager envVariableManager;

    public JSONCellOutlet() {
        actionList = new ArrayList<CellBuildAction>();
        // A default manager exists from the start, so addCellPutAction can give it to each action
        // right away.
        envVariableManager = new EnvVariableManagerImpl();
    }

    @Override
    public JSONObject out(NodeVisitor nv) throws OutputException {
        try {
            for (CellBuildAction action : actionList) {
                // json is null until resetCell has run once.
                action.buildDataTo(nv, json);
            }
            return json;
        } catch (JSONException e) {
            // A JSONException from any action stops the remaining actions and is rethrown as
            // OutputException.
            throw new OutputException(e.getMessage(), e);
        }
    }

    /**
     * 增加输出动作
     *
     * @param action
     */
    public void addCellPutAction(CellBuildAction action) {
        // Null actions are ignored.
        if (action == null) {
            return ;
        }
        // 动作把自己需要的envMgr设置过去
        action.setEnvVariableManager(envVariableManager);
        actionList.add(action);
    }

    public void addCellPutAction(Collection<? extends CellBuildAction> actionList) {
        // Unlike the single add, this neither passes the environment manager to the actions nor
        // skips nulls.
        this.actionList.addAll(actionList);
    }

    /**
     * 重置单元格，以便循环利用
     *
     * @param cell
     */
    public void resetCell(CellElement cell) {
        // 重置 json
        resetOutJson();
        // 更新每个 put的有关信息
        updatePutActionCell(cell);
        this.cell = cell;
    }

    public void setEnvVariableManager(EnvVariableManager envVariableManager) {
        // Replacing the manager pushes it to every action already added.
        this.envVariableManager = envVariableManager;
        for (CellBuildAction action : actionList) {
            action.setEnvVariableManager(envVariableManager);
        }
    }

    private void updateEnvVariable() {

    }

    @Override
    public void setRepository(Repository repository) {
        // The repository goes straight to each action, not into the shared manager.
        for (CellBuildAction action : actionList) {
            action.setRepository(repository);
        }
    }

    private void updatePutActionCell(CellElement cell) {
        for (CellBuildAction action : actionList) {
            action.setCell(cell);
        }
    }

    private void resetOutJson() {
        // A new object per reset keeps a previously returned JSON from being changed by the next
        // cell.
        json = new JSONObject();
    }


    public void setCellDimension(Dimension d) {
        envVariableManager.setCellDimension(d);
    }

    public void setClipRect(Rectangle rect) {
        this.envVariableManager.setClipRectangle(rect);
    }
}
