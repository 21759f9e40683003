package com.fr.base;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The format that shows a value as its text, unchanged; in an Excel export it marks the cell as
 * text ("@").
 */
public class TextFormat extends Format {

    private static final TextFormat INSTANCE = new TextFormat();

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    /**
     * A null value appends nothing, so an empty cell formats as empty text and not as "null".
     */
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(obj == null ? "" : obj.toString());
    }

    /**
     * @return the rest of the text from the position
     */
    public Object parseObject(String source, ParsePosition pos) {
        // Takes everything from the index on and moves the index to the end, so every parse
        // consumes the rest.
        String text = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return text;
    }
}
