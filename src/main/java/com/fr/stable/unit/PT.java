package com.fr.stable.unit;

/**
 * A length in points (1/72 inch).
 */
public class PT extends UNIT {

    private final float pt;

    public PT(float pt) {
        this.pt = pt;
    }

    /**
     * @return the length in fine units, in points
     */
    public static PT valueOfFU(long fu) {
        // 35278 FU / 35277.78 gives about 1.0 pt. The precision is cut to float only after
        // dividing.
        return new PT((float) (fu / FU_PER_PT));
    }

    public long toFU() {
        // FU_PER_PT is a double, so the product is already a double before rounding.
        return Math.round(pt * FU_PER_PT);
    }

    public String toString() {
        return pt + "pt";
    }
}
