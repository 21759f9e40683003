/*
 * Builds a box node, with its row and column position, from serialized XML, and keeps what that
 * read produces: an expansion direction and an array of child cells. readXML is called once per
 * node. A BEA element sizes the child array from its len attribute and fills it with
 * BoxElementCell objects in document order. An ED element sets the expansion direction. The four
 * relation tags register this node with SynchronizedBoxRelation, keyed by a column-row pair. The
 * parent setters only store references in fields declared by BoxElementBox.
 */
package com.fr.report.core.calc;

import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedBoxRelation;

public class BoxElementBoxNode extends BoxElementBox {
    /**
     * 初始化Box
     * @param rowIndex int 行索引
     * @param columnIndex int 列索引
     */
    public BoxElementBoxNode(int rowIndex, int columnIndex){
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    private int columnIndex;
    private int rowIndex;

    /**
     * Stays 2 unless an ED element supplies another value.
     */
    private int expandDirection = 2;
    /**
     * Null until a BEA element is read, so getSonBoxElement can return null.
     */
    private BoxElement [] sonBoxElements;

    /**
     * 获得列号
     * @return 列号索引
     */
    @Override
    public int getColumnIndex() {
        return this.columnIndex;
    }

    /**
     * 得到组件对应的扩展方向
     * @return 方向
     */
    @Override
    protected int getExpandDirection(){
        return expandDirection;
    }
    /**
     * 获得行号
     * @return 行号索引
     */
    @Override
    public int getRowIndex() {
        return this.rowIndex;
    }

    /**
     * 返回子box element,可能为null
     * @return -
     */
    @Override
    public BoxElement [] getSonBoxElement(){
        return sonBoxElements;
    }

    /**
     * 设置上方的父亲
     * @param upLeadBEB parent
     */
    @Override
    public void setUpLeadBEB(BoxElementBox upLeadBEB) {
        this.upLeadBEB=upLeadBEB;
    }

    /**
     * 设置左方的父亲
     * @param leftLeadBEB parent
     */
    @Override
    public void setLeftLeadBEB(BoxElementBox leftLeadBEB) {
        this.leftLeadBEB=leftLeadBEB;
    }

    /**
     * 设置左方的父亲
     * @param leftParBEB parent
     */
    @Override
    public void setLeftParBEB(BoxElementBox leftParBEB) {
        this.leftParBEB=leftParBEB;
    }

    /**
     * 设置上方的父亲
     * @param upParBEB parent
     */
    @Override
    public void setUpParBEB(BoxElementBox upParBEB) {
        this.upParBEB=upParBEB;
    }

    /**
     * 设置子亲缘
     * @param sonBEBs Sons
     */
    @Override
    public void setSonBEBs(BoxElementBox[] sonBEBs) {
        this.sonBEBs=sonBEBs;
    }

    @Override
    public void readXML(XMLableReader reader) {

        // Only child nodes carry data; calls for any other node do nothing.
        if(reader.isChildNode()){

            String tagName = reader.getTagName();

            if("BEA".equals(tagName)){

                // The array length comes from len, or 0 if it is absent. BE children beyond that
                // count would index past the array, and fewer children leave trailing null slots.
                sonBoxElements = new BoxElement[reader.getAttrAsInt("len", 0)];

                reader.readXMLObject(new XMLReadable(){

                    // Counts BE children in document order. Each count becomes both the cell's
                    // slot in sonBoxElements and its beIndex.
                    private int sonIndex = 0;

                    public void readXML(XMLableReader reader) {

                        if(reader.isChildNode() && "BE".equals(reader.getTagName())){

                            // The cell is built with its index and owning box before it is read,
                            // so the relations it registers in its own readXML refer to a fully
                            // placed cell.
                            BoxElementCell boxElement = new BoxElementCell(sonIndex, BoxElementBoxNode.this);

                            reader.readXMLObject(boxElement);

                            BoxElementBoxNode.this.sonBoxElements[sonIndex] = boxElement;

                            sonIndex++;
                        }
                    }
                });
            }
            else if("ED".equals(tagName)){

                // Integer.parseInt throws NumberFormatException if the element text is not a plain
                // integer.
                this.expandDirection = Integer.parseInt(reader.getElementValue());
            }
            else if("LSB".equals(tagName)){

                // A missing col or row attribute defaults to 0, so such entries all share the key
                // for column 0, row 0.
                SynchronizedBoxRelation.putLSB(
                        ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)),
                        this
                );
            }
            else if("USB".equals(tagName)){

                SynchronizedBoxRelation.putUSB(
                        ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)),
                        this
                );
            }
            else if("LPB".equals(tagName)){

                SynchronizedBoxRelation.putLPB(
                        ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)),
                        this
                );
            }
            else if("UPB".equals(tagName)){

                SynchronizedBoxRelation.putUPB(
                        ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)),
                        this
                );
            }
        }
    }
}
