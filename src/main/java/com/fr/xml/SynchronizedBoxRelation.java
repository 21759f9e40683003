package com.fr.xml;

import com.fr.stable.ColumnRow;

import java.util.HashMap;
import java.util.Map;

/**
 * While boxes of an expansion are read from a file, keeps on the reading thread the relations they
 * name by the place of the other box, to be linked once every box is read.
 */
public class SynchronizedBoxRelation {

    /**
     * One map for each thread, so reads on different threads don't mix; nothing here clears it, so
     * a thread keeps what it put.
     */
    private static final ThreadLocal<Map<String, Map<ColumnRow, Object>>> RELATIONS = new ThreadLocal<Map<String, Map<ColumnRow, Object>>>() {
        protected Map<String, Map<ColumnRow, Object>> initialValue() {
            return new HashMap<String, Map<ColumnRow, Object>>();
        }
    };

    private SynchronizedBoxRelation() {
    }

    private static void put(String relation, ColumnRow columnRow, Object box) {
        // Keyed by the relation name first, then by the place.
        Map<ColumnRow, Object> boxes = RELATIONS.get().get(relation);
        if (boxes == null) {
            boxes = new HashMap<ColumnRow, Object>();
            RELATIONS.get().put(relation, boxes);
        }
        // A second box at the same place and relation replaces the first.
        boxes.put(columnRow, box);
    }

    /**
     * The box is the left son of the box at the place.
     */
    public static void putLSB(ColumnRow columnRow, Object box) {
        put("LSB", columnRow, box);
    }

    public static void putUSB(ColumnRow columnRow, Object box) {
        put("USB", columnRow, box);
    }

    /**
     * The box is the left parent of the box at the place.
     */
    public static void putLPB(ColumnRow columnRow, Object box) {
        put("LPB", columnRow, box);
    }

    public static void putUPB(ColumnRow columnRow, Object box) {
        put("UPB", columnRow, box);
    }

    /**
     * The element is the left parent of the cell at the place.
     */
    public static void putLeftPar(ColumnRow columnRow, Object element) {
        put("LN", columnRow, element);
    }

    public static void putUpPar(ColumnRow columnRow, Object element) {
        put("UN", columnRow, element);
    }
}
