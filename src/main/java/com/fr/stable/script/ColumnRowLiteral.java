package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.util.List;

/**
 * One end of a cell reference with its layered coordinate, e.g. "B2[A2:-1;C1:2]{B2>0}[1:3]": the
 * target cell B2, the steps on the left parents and (after ';') on the up parents, a condition
 * each cell must meet and the first and last of the cells found that are taken.
 */
public class ColumnRowLiteral {

    private final ColumnRow targetColumnRow;
    private final ColumnRowLocation leftLocation;
    private final ColumnRowLocation upLocation;
    private final Node condition;
    private final Node start;
    private final Node end;

    public ColumnRowLiteral(ColumnRow targetColumnRow, ColumnRowLocation leftLocation, ColumnRowLocation upLocation,
                            Node condition, Node start, Node end) {
        this.targetColumnRow = targetColumnRow;
        this.leftLocation = leftLocation;
        this.upLocation = upLocation;
        this.condition = condition;
        this.start = start;
        this.end = end;
    }

    public ColumnRow getTargetColumnRow() {
        return targetColumnRow;
    }

    public ColumnRowLocation getLeftLocation() {
        return leftLocation;
    }

    public ColumnRowLocation getUpLocation() {
        return upLocation;
    }

    public Node getCondition() {
        return condition;
    }

    public Node getStart() {
        return start;
    }

    public Node getEnd() {
        return end;
    }

    /**
     * @return true where the reference is the bare cell, e.g. "B2"
     */
    public boolean isPureColumnRow() {
        // end is not checked, because it is only written inside a start's brackets and means
        // nothing without a start.
        return leftLocation == null && upLocation == null && condition == null && start == null;
    }

    void traversal(List nodes) {
        // Only the condition, start and end are parsed nodes. The target and the locations hold
        // plain cells and are not added.
        Node[] parts = {condition, start, end};
        for (Node part : parts) {
            if (part != null) {
                part.traversal(nodes);
            }
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(targetColumnRow.toString());
        if (leftLocation != null || upLocation != null) {
            sb.append('[');
            // When both sides are ALL, they are written together as "[!0]".
            if (leftLocation == ColumnRowLocation.ALL && upLocation == ColumnRowLocation.ALL) {
                sb.append("!0");
            } else {
                sb.append(leftLocation == null ? "" : leftLocation.toString());
                // A ';' is written when there is an up side, or when the left side is ALL, so
                // "[!0;]" stays distinct from "[!0]". Left A2:-1 with up C1:2 gives
                // "[A2:-1;C1:2]"; up C1:2 alone gives "[;C1:2]".
                if (upLocation != null || leftLocation == ColumnRowLocation.ALL) {
                    sb.append(';').append(upLocation == null ? "" : upLocation.toString());
                }
            }
            sb.append(']');
        }
        if (condition != null) {
            sb.append('{').append(condition).append('}');
        }
        if (start != null) {
            // A start alone gives "[1]"; a start and an end give "[1:3]".
            sb.append('[').append(start).append(end == null ? "" : ":" + end).append(']');
        }
        return sb.toString();
    }
}
