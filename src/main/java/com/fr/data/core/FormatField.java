package com.fr.data.core;

/**
 * The formats offered to choose from in the settings of a value's format.
 */
public class FormatField {

    private static final FormatField INSTANCE = new FormatField();

    /**
     * The patterns appear in this order in the choice.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd", "yyyy/MM/dd", "yyyy年MM月dd日", "yyyyMMdd", "MM/dd/yyyy", "yyyy-MM", "yyyy年MM月",
            "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss"
    };

    private FormatField() {
    }

    public static FormatField getInstance() {
        return INSTANCE;
    }

    /**
     * @return the date formats offered, as SimpleDateFormat patterns
     */
    public String[] getDateFormatArray() {
        // A copy, so a caller can't change the shared list.
        return DATE_FORMATS.clone();
    }
}
