/*
 * Writes a cell's row, column, row span and column span into the JSON box, cut to the clip
 * rectangle from the shared environment manager. The cell and the manager come from the inherited
 * action state. The values are doubles from Rectangle getters, so a row of 3 is written as 3.0.
 */
package com.fr.web.output.json.cell;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;

import java.awt.Rectangle;

public class CellColRowBuildAction extends AbstractCellBuildAction {

    @Override
    public void buildDataTo(NodeVisitor nv, JSONObject box) throws JSONException {
        Rectangle expandedCellRect = new Rectangle(cell.getColumn(), cell.getRow(), cell.getColumnSpan(), cell.getRowSpan());
        Rectangle intersectRect = intersection(expandedCellRect, getEnvVariableManager().getClipRectangle());
        box.put("row", intersectRect.getY());
        box.put("col", intersectRect.getX());
        box.put("rowSpan", intersectRect.getHeight());
        box.put("colSpan", intersectRect.getWidth());
    }

    private Rectangle intersection(Rectangle cellRect, Rectangle clipRect) {
        // A null clip rectangle means no clipping: the cell's full rectangle is used.
        if (clipRect == null) {
            return cellRect;
        }
        Rectangle panelRect = clipRect;
        // 单元格起始行在剪切区域之上的情况
        if (cellRect.getY() < clipRect.getY()) {
            // For a cell starting above the clip, the cell is intersected with a rectangle at row
            // 0, spanning the cell's columns and the clip's height. Example: cell (0,2,1,5) with
            // clip (0,4,3,10) yields (0,2,1,5).
            panelRect = new Rectangle((int) cellRect.getX(), 0, (int) cellRect.getWidth(), (int) clipRect.getHeight());
        }
        // java.awt.Rectangle.intersection returns a rectangle with non-positive width or height
        // when there is no overlap.
        panelRect = panelRect.intersection(cellRect);
        return panelRect;
    }
}
