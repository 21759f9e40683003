package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The layers of a parent/child data set: each row's path of marks from its root.
 */
public class RecursionDataModelTest {

    // ID, PARENT: 1 and 2 are roots, 3 under 1, 4 under 3, 5 names a parent no row has,
    // 6 and 7 name each other
    private static final Object[][] ROWS = {{1, null}, {2, null}, {3, 1}, {4, 3}, {5, 9}, {6, 7}, {7, 6}};

    /**
     * Column 0 holds the ID and column 1 the parent of each row.
     */
    private static RecursionDataModel model() {
        return new RecursionDataModel(new AbstractDataModel() {
            public int getColumnCount() {
                return 2;
            }

            public String getColumnName(int column) {
                return column == 0 ? "ID" : "PARENT";
            }

            public int getRowCount() {
                return ROWS.length;
            }

            public Object getValueAt(int row, int column) {
                return ROWS[row][column];
            }
        }, 0, 1);
    }

    @Test
    public void eachRowIsLaidUnderItsParentsDownFromItsRoot() throws Exception {
        RecursionDataModel model = model();
        // Row 3 (ID 4) goes up to 3 and then to root 1, so its path is read root first.
        assertArrayEquals(new Object[]{1, 3, 4}, model.getValuePath()[3]);
        assertEquals("1-3-4", model.getId(3));
        assertEquals("1-3", model.getParentId(3));
        assertNull(model.getParentId(0));
        // The count ignores null marks, so the path of row 3 gives 3.
        assertEquals(3, RecursionDataModel.getNotNullLength(model.getValuePath()[3]));
        // Row 2 (ID 3) has child 4. Row 3 (ID 4) and row 1 (ID 2) have none.
        assertTrue(model.hasChildren(2));
        assertFalse(model.hasChildren(3));
        assertFalse(model.hasChildren(1));
    }

    @Test
    public void aMissingParentMakesARootAndALoopEnds() throws Exception {
        RecursionDataModel model = model();
        // Row 4 names parent 9, which no row has, so ID 5 is a root with a path of length 1.
        assertEquals("5", model.getId(4));
        assertEquals(1, RecursionDataModel.getNotNullLength(model.getValuePath()[4]));
        // Rows 5 and 6 name each other. The walk stops when it comes back to the start, so each
        // path holds both IDs and ends in the row's own ID.
        assertEquals("7-6", model.getId(5));
        assertEquals("6-7", model.getId(6));
    }
}
