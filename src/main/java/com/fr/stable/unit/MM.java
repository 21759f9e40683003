package com.fr.stable.unit;

/**
 * A length in millimetres.
 */
public class MM extends UNIT {

    private final float mm;

    public MM(float mm) {
        this.mm = mm;
    }

    public long toFU() {
        // The double cast keeps the product in double. A float times a long stays a float and
        // loses digits: 1.5 mm gives 150000 FU.
        return Math.round(mm * (double) FU_PER_MM);
    }

    public String toString() {
        return mm + "mm";
    }
}
