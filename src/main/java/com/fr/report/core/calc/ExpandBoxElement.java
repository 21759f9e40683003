/*
 * Represents one expansion instance of a template cell's box and computes that instance's result
 * cells. cc_ce_array evaluates the template value once per instance, passing it by type to the
 * ExpandSheetExecutor; it pads the results to the cell's multiple number and numbers them from 1,
 * and later calls return the cached list. expandSons copies each son subtree once per record,
 * registers the copies in a root map and groups them by template cell. Setting a left environment
 * that is a BoxCellElement also records this instance as that element's left son.
 */
package com.fr.report.core.calc;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartCollection;
import com.fr.calculate.cell.BEProvider;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.performance.PerformanceManager;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.box.BoxElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExpandBoxElement extends BoxElement implements CalcEnvironment, BEProvider {

    ExpandBox beBox;
    CalcEnvironment leftPE;
    CalcEnvironment upPE;
    List<BoxCellElement> resultCEs;
    ExpandBoxElement[] sonBEs;
    
    /**
     * -1 marks the cache as not yet computed; clone resets it so each copy caches its own identity
     * hash.
     */
    private transient int cachedHashCode = -1;
    
    @Override
    public int hashCode() {
        if(this.cachedHashCode == -1){
            this.cachedHashCode = super.hashCode();
        }
        return this.cachedHashCode;
    }

    public ExpandBoxElement(CalcEnvironment leftPE, CalcEnvironment upPE){
        // Goes through the setter so that a BoxCellElement parent learns about this son at
        // construction.
        setLeftPE(leftPE);
        setUpPE(upPE);
    }
    
    public CalcEnvironment getLeftPE() {
        return this.leftPE;
    }

    public CalcEnvironment getUpPE() {
        return this.upPE;
    }
    
    public ColumnRow getColumnRowFrom(){
        return this.beBox.getColumnRow();
    }
    
    public List<BoxCellElement> getResultBoxCE() {
        
        return this.resultCEs;
    }

    /**
     * 设置计算结果
     * @param resultCEs 列数组
     */
    public void setResultBoxCE(List<BoxCellElement> resultCEs) {
        
        this.resultCEs = resultCEs;
    }

    /**
     * 用拆分出的多个子BE替换指定的子BE
     * @param son 被替换的子BE
     * @param splitSons 替换用的子BE
     */
    void replaceSon(ExpandBoxElement son, ExpandBoxElement[] splitSons) {
        // Matches by identity. For example, sons [A, B, C] with B split into [B1, B2] become [A,
        // B1, B2, C], and a son that is not found leaves the array unchanged.
        for(int i = 0; i < this.sonBEs.length; i++){
            if(this.sonBEs[i] == son){
                if(splitSons.length == 1){
                    this.sonBEs[i] = splitSons[0];
                }else{
                    ExpandBoxElement[] tempSons = this.sonBEs;
                    this.sonBEs = new ExpandBoxElement[tempSons.length + splitSons.length - 1];
                    System.arraycopy(tempSons, 0, this.sonBEs, 0, i);
                    System.arraycopy(splitSons, 0, this.sonBEs, i, splitSons.length);
                    // Copies the sons after position i, shifted right by splitSons.length - 1.
                    System.arraycopy(tempSons, i + 1, this.sonBEs, i + splitSons.length, tempSons.length - i -1);
                }
                return;
            }
        }
    }

    /**
     * 把这个BoxElement按照记录数目展开
     * @param rootMap 已展开的BE
     * @param count 记录数
     * @param expandCEParevent 为了建立前景关系
     */
    void expandSons(Map<ExpandBoxElement, RelationWriter> rootMap, int count, Map expandCEParevent) {
        
        if(this.sonBEs == null){
            return;
        }
        for(int i = 0;i < this.sonBEs.length; i++){
            
            // Sons already in the map were expanded before and are skipped, which also keeps the
            // recursion from revisiting them.
            if(!rootMap.containsKey(this.sonBEs[i])){
                
                List ebList = new ArrayList();
                // The original son is the first copy. With count 3 the list holds the son plus two
                // clones; with count 0 it stays empty.
                if(count > 0){
                    ebList.add(this.sonBEs[i]);
                }
                for(int j = 1; j < count; j++){
                    
                    try {
                        ebList.add(this.sonBEs[i].clone());
                    } catch (CloneNotSupportedException e) {
                        // On clone failure the same instance is added again, so the list still has
                        // count entries.
                        FRContext.getLogger().error(e.getMessage(), e);
                        ebList.add(this.sonBEs[i]);
                    }
                }
                rootMap.put(this.sonBEs[i], new BoxLeftUpLinker(ebList));
                    
                TemplateCellElement from = this.sonBEs[i].get_ce_from();
                // Groups all copies by their template cell, appending when several sons share one.
                List ces = (List)expandCEParevent.get(from);
                if(ces == null){
                    ces = new ArrayList();
                    expandCEParevent.put(from, ces);
                }
                ces.addAll(ebList);
                
                // Nested sons are expanded from the original son using the same record count.
                this.sonBEs[i].expandSons(rootMap, count, expandCEParevent);
            }
        }
    }

    int indexInParent() {
        
        // Searches the owning box's sons by identity and returns -1 when this instance is not
        // among them.
        for(int i = 0, len = this.beBox.sons.size(); i < len; i++){
            if(this.beBox.sons.get(i) == this){
                return i;
            }
        }
        return -1;
    }

    protected List<BoxCellElement> cc_ce_array(List<BoxCellElement> list) {

        // Only the first call adopts the given list and numbers it from 1; later calls keep the
        // existing results and ignore the argument.
        if (resultCEs == null) {
            resultCEs = list;
            for (int i = 0, len = resultCEs.size(); i < len; i++) {
                resultCEs.get(i).mark_result_index(i + 1);
            }
        }
        return resultCEs;
    }
    
    protected List<BoxCellElement> cc_ce_array(Calculator c, List accessing, LinkedList chain, ExpandSheetExecutor boxCaseExecutor){
        
        // Results are computed once, and a non-null list is returned as it is.
        if(this.resultCEs == null){
            
            //识别死循环
            if(accessing.contains(this)){
                // Reaching an instance that is still being computed means its value depends on
                // itself.
                throw new DeathCycleException(Inter.getLocText("FR-Engine_NS_exception_deathCircle") 
                        + this.get_ce_from());
            }
            // accessing holds the instances under computation on the current call path; chain
            // records the same path in order and is popped from the end when this computation
            // finishes.
            accessing.add(this);
            chain.add(this);
            
            Object value = this.get_ce_from().getValue();
            if(value instanceof DSColumn){
                // The current column-row is set to the source cell before the executor evaluates
                // the data column.
                c.setCurrentColumnRow(this.getColumnRowFrom());
            
                this.resultCEs = boxCaseExecutor.dealWithBEDSColumn(this, (DSColumn)value);
                
            }else if(value instanceof SubReport){
                this.resultCEs = boxCaseExecutor.dealWithSubReport(this, (SubReport)value);
            
            }else if(value instanceof BaseChartCollection){
                
                //图表先复制, 再计算其中的公式
                try {
                    value = ((BaseChartCollection)value).clone();
                    
                    c.setCurrentColumnRow(this.getColumnRowFrom());
                    ((BaseChartCollection)value).dealFormula(c);

                    this.resultCEs = boxCaseExecutor.dealWithBENormal(this, value);
                } catch (CloneNotSupportedException e) {
                    // If cloning fails, the error is only logged and no results are assigned in
                    // this branch.
                    FRContext.getLogger().error(e.getMessage());
                }
            }else{
                if(value instanceof String){
                    // Plain strings are converted through BaseUtils.textToString before they
                    // become result cells.
                    value = BaseUtils.textToString((String)value);
                }
                this.resultCEs = boxCaseExecutor.dealWithBENormal(this, value);
            }
            
            CellExpandAttr expandAttr = this.get_ce_from().getCellExpandAttr();
            // A multiple number of -1 means no padding.
            if(expandAttr != null && expandAttr.getMultipleNumber() != -1) {
                int mutiple = expandAttr.getMultipleNumber();
                List fullList = new ArrayList(this.resultCEs);
                int currNum = this.resultCEs.size();
                // Pads with null-valued row-extend cells up to the next multiple. For example, 7
                // results with multiple 3 give 7 % 3 = 1; the loop runs for i = 1 and 2 and adds
                // two cells, for 9 in total. An exact multiple, including zero results, adds
                // nothing.
                if(currNum % mutiple != 0) {
                    int i = currNum % mutiple;
                    for(; i < mutiple && i > 0; i++) {
                        fullList.add(createBoxCE_Extends(new int[0], Primitive.NULL, this));
                    }
                }
                this.resultCEs = fullList;
            }
            
            // Indexes are 1-based and follow list order, padding cells included.
            for(int i = 0, len = this.resultCEs.size(); i < len; i++){
                this.resultCEs.get(i).mark_result_index(i + 1);
            }
            // Unwinds the path so that later computations do not see this instance as still in
            // progress.
            accessing.remove(this);
            chain.removeLast();
        }
        return this.resultCEs;
    }

    /**
     * Padding cells are RowExtendCellElement instances; subclasses can override this factory.
     */
    protected ExpandBoxCE createBoxCE_Extends(int[] rows, Object value, ExpandBoxElement currentBE) {
        return new RowExtendCellElement(rows, value, currentBE);
    }

    /**
     * 插入更多的CE.
     * @param boxCE 一个扩出来的BoxCellElement
     */
    public void insert_more_ce(BoxCellElement boxCE){

        // A null cell is ignored. Otherwise the cell gets the new list size as its 1-based index.
        if (boxCE == null) {
            return;
        }
        if (resultCEs == null) {
            resultCEs = new ArrayList();
        }
        resultCEs.add(boxCE);
        boxCE.mark_result_index(resultCEs.size());
    }
    
    public void insert_more_ce(List<BoxCellElement> list){
        
        if(list.isEmpty()){
            return;
        }
        int append = 0;

        // With no results yet, the given list itself becomes the result list. Otherwise its cells
        // are appended and numbered after the existing ones; for example, 4 existing results give
        // the new cells indexes 5 and 6.
        if(this.resultCEs == null){
            this.resultCEs = list;
        }else{
            append = resultCEs.size();
            this.resultCEs.addAll(list);
        }
        for(int i = 0; i < list.size(); i++){
            list.get(i).mark_result_index(append + i + 1);
        }
    }
    
    public TemplateCellElement get_ce_from(){

        return this.beBox.element;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	// Each copy is counted by the runtime monitor before it is made.
    	PerformanceManager.getRuntimeMonitor().checkAddBeCount(1);
        ExpandBoxElement copy = (ExpandBoxElement) super.clone();
        copy.cachedHashCode = -1;
        if(this.sonBEs != null){
            // The copy gets a son array of the same length with every slot null, to be filled
            // separately.
            copy.sonBEs = new ExpandBoxElement[this.sonBEs.length];
        }
        // Re-applies the environments through the setters, so a BoxCellElement left environment
        // also lists the copy as a left son.
        copyPEsTo(copy);
        return copy;
    }

    /**
     * 如果PE非null则设置
     * @param copy 复制出的BE
     */
    private void copyPEsTo(ExpandBoxElement copy) {
        if (this.leftPE != null) {
            copy.setLeftPE(this.leftPE);
        }
        if (this.upPE != null) {
            copy.setUpPE(this.upPE);
        }
    }
    
	/**
	 * 返回对象字符串.
	 * @return 此对象用于显示的字符串.
	 */
    @Override
    public String toString() {
        return "BE:" + this.beBox.getColumnRow() + "<" + this.hashCode() + ">";
    }

    @Override
    public ExpandBox getBEB() {
        return beBox;
    }

    public void setBEB(ExpandBox beBox) {
        this.beBox = beBox;
    }

    @Override
    public int getBEIndex() {
        // Position and result-box queries from BoxElement are not supported on expansion
        // instances, and these methods always throw.
        throw new UnsupportedOperationException();
    }

    public NeighborElement getLeftNE() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator getResultBoxIterator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getResultBoxSize() {
        throw new UnsupportedOperationException();
    }

    public NeighborElement getUpNE() {
        throw new UnsupportedOperationException();
    }

    /**
     * 设置前景item.
     * @param leftPE CalcEnvironment
     */
    public void setLeftPE(CalcEnvironment leftPE) {

        this.leftPE = leftPE;
        // Registering here adds this instance to the parent's left-son list on every assignment,
        // including those made by the constructor and by clone.
        if (leftPE instanceof BoxCellElement) {
            ((BoxCellElement) leftPE).addLeftSonBe(this);
        }
    }

    /**
     * 设置上向前景item.
     * @param upPE CalcEnvironment
     */
    public void setUpPE(CalcEnvironment upPE) {

        this.upPE = upPE;
    }
    
    /**
     * @param name 数据源名
     */
    public void setSourceDSName(String name){
        
        this.beBox.setCellIndex(name);
    }

    /**
     * @return 数据源名
     */
    String getSourceDSName() {
        
        return this.beBox.getCellIndex2();
    }

    /**
     * @param rs 数据集
     */
    public void setSourceResultSet(DataModel rs) {
        
        // Non-root boxes keep one data model per instance in dependenceMap and also record it as
        // the box-level model. getSourceDataModel reads the per-instance entry for non-root boxes
        // and the box-level model for root boxes.
        if(!this.beBox.isRoot()){
            this.beBox.dependenceMap.put(this, rs);
        }
        this.beBox.setDataModel(rs);
    }

    /**
     * @return 数据集
     */
    DataModel getSourceDataModel() {
        if(!this.beBox.isRoot()){
            // A non-root instance with no recorded model gets null from the map.
            return (DataModel)this.beBox.dependenceMap.get(this);
        }
        return this.beBox.getDataModel();
    }
}
