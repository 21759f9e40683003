/*
 * Represents one child element of a box as read from XML. It holds its slot in the owning box's
 * child array, the owning box, its left and up neighbor cells, and its computed result cells.
 * readXML registers the cell with SynchronizedBoxRelation for LN and UN tags. Result cells are set
 * afterwards through setResultBoxes and read back through the iterator and size methods, both of
 * which treat an unset array as empty.
 */
package com.fr.report.core.calc;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedBoxRelation;

import java.util.Arrays;
import java.util.Iterator;

public class BoxElementCell extends BoxElement {
    
    private BoxElementBox box;
    private AnalyCellElement leftNE;
    private AnalyCellElement upNE;
    
    /**
     * Null means no results have been set, and size and iterator then report zero results.
     */
    private AnalyCellElement[] resultBoxes = null;
    
    private int beIndex;

    public void setLeftNE(AnalyCellElement left) {
        this.leftNE = left;
    }

    public void setUpNE(AnalyCellElement up) {
        this.upNE = up;
    }

    /**
     * 构造函数.
     * @param beIndex box在box element数组中的序号
     * @param box 所属的Box
     */
    protected BoxElementCell(int beIndex, BoxElementBox box) {
        this.beIndex = beIndex;
        this.box = box;
    }

    /**
     * 所属的Box
     * @return Box box元素
     */
    @Override
    public BoxElementBox getBEB() {
        return this.box;
    }

    /**
     * 左邻居
     * @return 左邻居
     */
    public NeighborElement getLeftNE() {
        return this.leftNE;
    }

    
    /**
     * 设置模板单元格计算结果
     * @param boxes cell对象数组
     */
    public void setResultBoxes(AnalyCellElement[] boxes) {
        this.resultBoxes = boxes;
    }
    
    /**
     * 上邻居
     * @return 上邻居
     */
    public NeighborElement getUpNE() {
        return this.upNE;
    }

    @Override
    public void readXML(XMLableReader reader) {
        
        if(reader.isChildNode()){
            
            String tagName = reader.getTagName();
            
            if("LN".equals(tagName)){
                
                // Keyed by the column-row built from the col and row attributes, each of which
                // defaults to 0.
                SynchronizedBoxRelation.putLeftPar(
                        ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)),
                        this
                );
            }
            else if("UN".equals(tagName)){
                
                SynchronizedBoxRelation.putUpPar(
                        ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)),
                        this
                );
            }
        }
    }

    @Override
    public int getBEIndex() {
        return this.beIndex;
    }

    @Override
    public Iterator getResultBoxIterator() {
        // An unset array yields an empty iterator. Otherwise the iterator walks a fixed-size list
        // view backed by the stored array.
        return Arrays.asList(this.resultBoxes == null ? new Object[0] : this.resultBoxes)
                .iterator();
    }

    /**
     * 结果Box的数目
     * @return - Box的数目
     */
    @Override
    public int getResultBoxSize() {
        return this.resultBoxes == null ? 0 : this.resultBoxes.length;
    }
    
}
