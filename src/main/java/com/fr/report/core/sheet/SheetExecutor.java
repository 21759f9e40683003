package com.fr.report.core.sheet;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.report.block.ResultBlock;
import com.fr.report.cellcase.SheetExecutorCellCase;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.NameSpace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Executes one element case of a template (a sheet, a block of a poly sheet, a case of a form)
 * with the parameters of the request: it holds the calculator, the parameters and the data models
 * the execution made, and gives the chart module the cells of the result.
 */
public abstract class SheetExecutor {

    protected Calculator calculator;
    protected Map parameterMap;
    /**
     * The data models made so far, by the name of their data set (with its parameters, if any).
     */
    protected Map liveDataModelMap = new HashMap();

    protected SheetExecutor(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    /**
     * @return the grid of the cells the execution made
     */
    public abstract SheetExecutorCellCase getBoxCase();

    /**
     * Expands the cells.
     *
     * @return when the execution started, in milliseconds
     */
    public abstract long execute4Expand(Actor actor);

    /**
     * @return the result of a block expanded by {@link #execute4Expand}
     */
    public abstract ResultBlock execute4Poly(Actor actor, long startTime);

    /**
     * @return the result sheet of a sheet expanded by {@link #execute4Expand}
     */
    protected abstract ResultECReport execute4ECReport(Actor actor, long startTime);

    /**
     * @return the result of a form's case expanded by {@link #execute4Expand}
     */
    public abstract ResultECReport execute4FormElementCase(Actor actor, long startTime);

    /**
     * Lets go of what the execution holds but the data models.
     *
     * @param isSheetClose true where the result keeps the expanded cells' links
     */
    public abstract void releaseWithoutTableData(boolean isSheetClose);

    public Calculator getCurrentCalculator() {
        return calculator;
    }

    // what the chart module asks of the cells a chart takes its data from

    /**
     * @return true where each element of the array is a list of cells and one at least holds a
     * result cell
     */
    public abstract boolean checkAllBoxCE(FArray array);

    /**
     * @return the values of the cells in the lists of the array, by row and column
     */
    public abstract Object[][] boxCE2Array2D(FArray array);

    /**
     * @return the values of the value cells by series and category
     */
    public abstract Object[][] boxCE2Array2D(BoxCEProvider[] hvalue, BoxCEProvider[] vvalue, BoxCEProvider[] vcate);

    /**
     * @return the values of the value cells by series and category, the legends put in goonlegend
     */
    public abstract Object[][] boxCE2Array2D4List(BoxCEProvider[] hseries, BoxCEProvider[] hvalue, BoxCEProvider[] hcate,
                                                  BoxCEProvider[] allCell, BoxCEProvider[] vcate,
                                                  List goonlegend, List goonseries, List goonCate);

    /**
     * @return the value, a formula's result in place of the formula
     */
    public abstract Object dealChartValueFormula(Object value);

    /**
     * @return the result cells in the lists of the array, by row and column
     */
    public abstract BoxCEProvider[] collectAndSortAsBoxArray(FArray array, boolean needDistinct);

    /**
     * Runs the action on the cells of each box element that expands under the cell.
     */
    public abstract void iterateFamilyMembers(BoxCEProvider cell, FamilyMemberAction action);

    // data

    /**
     * @return the data set's name (the value of a formula that names it, "=..."), and the model the
     * formula gave where it gave one, else null
     */
    protected Object[] dealWithDsName(String name) {
        if (name == null || !name.startsWith("=")) {
            return new Object[]{name, null};
        }
        try {
            Object value = calculator.evalValue(name.substring(1));
            return value instanceof DataModel ? new Object[]{name, value} : new Object[]{String.valueOf(value), null};
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new Object[]{name, null};
        }
    }

    /**
     * @return the model of the data set, made once per execution; an empty model where there is no
     * such data set
     */
    protected DataModel __s_name2ResultSet(String name) {
        DataModel model = __us_name2ResultSet(name);
        if (model == null) {
            FRContext.getLogger().error("No data set named " + name);
            return DataModel.EMPTY_DATAMODEL;
        }
        return model;
    }

    /**
     * @return the model of the data set, made once per execution; null where there is no such data
     * set
     */
    protected DataModel __us_name2ResultSet(String name) {
        DataModel model = (DataModel) liveDataModelMap.get(name);
        if (model == null) {
            TableData tableData = DataCoreUtils.getTableData(calculator, name);
            if (tableData == null) {
                return null;
            }
            model = tableData.createDataModel(calculator);
            liveDataModelMap.put(name, model);
        }
        return model;
    }

    /**
     * @return a new model of the data set, its parameters taking the values given
     */
    protected DataModel __us_name2New_ResultSet(String name, Map parameters) {
        TableData tableData = DataCoreUtils.getTableData(calculator, name);
        if (tableData == null) {
            FRContext.getLogger().error("No data set named " + name);
            return DataModel.EMPTY_DATAMODEL;
        }
        NameSpace nameSpace = ParameterMapNameSpace.create(parameters);
        calculator.pushNameSpace(nameSpace);
        try {
            return tableData.createDataModel(calculator);
        } finally {
            calculator.removeNameSpace(nameSpace);
        }
    }

    /**
     * Releases the data models the execution made; the calculators of the thread share them no
     * longer.
     */
    public void releaseTableData() {
        for (Iterator it = liveDataModelMap.values().iterator(); it.hasNext(); ) {
            try {
                ((DataModel) it.next()).release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        liveDataModelMap.clear();
        SynchronizedLiveDataModelUtils.remove(liveDataModelMap);
    }
}
