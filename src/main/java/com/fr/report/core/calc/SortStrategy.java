/*
 * Provides two orderings of box positions: ROW_MAJOR sorts and indexes by the row fields, and
 * COL_MAJOR by the column fields. Each also computes end positions by adding both spans to one end
 * field and returning the other end field as stored.
 */
package com.fr.report.core.calc;

import java.util.Comparator;

public abstract class SortStrategy {

    private static final Comparator rowComparator = new Comparator() {

        public int compare(Object o1, Object o2) {
            return ((BoxPosition)o1).rowPrimary - ((BoxPosition)o2).rowPrimary;
        }
    };

    private static final Comparator colComparator = new Comparator() {

        public int compare(Object o1, Object o2) {
            return ((BoxPosition)o1).columnPrimary - ((BoxPosition)o2).columnPrimary;
        }
    };

    static final SortStrategy ROW_MAJOR = new SortStrategy() {

        @Override
        public Comparator getComparator() {
            return rowComparator;
        }

        @Override
        public int getPrimaryIndex(BoxPosition box) {
            return box.rowPrimary;
        }

        @Override
        public int getSecondaryIndex(BoxPosition box) {
            return box.rowSecondary;
        }

        @Override
        public int getPrimaryEnd(BoxPosition box, int height, int width) {
            return box.primaryEnd;
        }

        @Override
        public int getSecondaryEnd(BoxPosition box, int height, int width) {
            // Both spans are added to the secondary end. For example, primaryEnd 4, secondaryEnd
            // 6, height 2 and width 1 give a primary end of 4 and a secondary end of 9.
            return box.secondaryEnd + height + width;
        }
    };

    static final SortStrategy COL_MAJOR = new SortStrategy() {

        @Override
        public int getPrimaryIndex(BoxPosition box) {
            return box.columnPrimary;
        }

        @Override
        public int getSecondaryIndex(BoxPosition box) {
            return box.columnSecondary;
        }

        @Override
        public Comparator getComparator() {
            return colComparator;
        }

        @Override
        public int getPrimaryEnd(BoxPosition box, int height, int width) {
            // The mirror of ROW_MAJOR: with the same numbers, the primary end is 7 and the
            // secondary end stays 6.
            return box.primaryEnd + height + width;
        }

        @Override
        public int getSecondaryEnd(BoxPosition box, int height, int width) {
            return box.secondaryEnd;
        }
    };

    public abstract Comparator getComparator();

    public abstract int getPrimaryIndex(BoxPosition position);

    public abstract int getSecondaryIndex(BoxPosition position);

    /**
     * Both implementations here add the two spans together, so swapping them does not change the
     * result.
     */
    public abstract int getPrimaryEnd(BoxPosition position, int primarySpan,
            int secondarySpan);

    public abstract int getSecondaryEnd(BoxPosition position, int primarySpan,
            int secondarySpan);

}
