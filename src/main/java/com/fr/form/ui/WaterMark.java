package com.fr.form.ui;

/**
 * A widget that shows a hint (its watermark) while it is empty; a text starting with "=" is a
 * formula.
 */
public interface WaterMark {

    /**
     * The hint as stored. A text that starts with "=" is a formula, not the text to show.
     */
    String getWaterMark();

    void setWaterMark(String waterMark);
}
