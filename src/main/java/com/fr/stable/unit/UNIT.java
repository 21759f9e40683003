package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A length, kept in fine units (FU): 100000 FU make a millimetre.
 */
public abstract class UNIT implements Serializable, Comparable<UNIT> {

    /** Fine units in a millimetre. */
    public static final long FU_PER_MM = 100000L;
    /** Fine units in an inch. */
    public static final long FU_PER_INCH = FU_PER_MM * 254 / 10;
    /** Fine units in a point (1/72 inch). */
    public static final double FU_PER_PT = FU_PER_INCH / 72.0;
    /** No length. */
    public static final FU ZERO = new FU(0);

    /**
     * @return the length in fine units
     */
    public abstract long toFU();

    /**
     * @return the length in pixels at the resolution (dots an inch), rounded
     */
    public int toPixI(int resolution) {
        // Rounds half up, so 95.5 px gives 96.
        return (int) Math.round(toPixD(resolution));
    }

    public float toPixF(int resolution) {
        return (float) toPixD(resolution);
    }

    public double toPixD(int resolution) {
        // FU_PER_INCH at 96 dpi gives 96.0 px, and 1905000 FU gives 72.0 px.
        return toFU() * (double) resolution / FU_PER_INCH;
    }

    public float toMMValue4Scale2() {
        // 123456 FU is 1.23456 mm; round(123.456) is 123, giving 1.23.
        return Math.round(toFU() * 100.0 / FU_PER_MM) / 100f;
    }

    /**
     * @return the length in inches, to 3 decimals
     */
    public float toINCHValue4Scale3() {
        // 2540000 FU gives round(1000.0) / 1000, which is 1.0 inch.
        return Math.round(toFU() * 1000.0 / FU_PER_INCH) / 1000f;
    }

    public UNIT add(UNIT other) {
        // The result is always an FU, whatever units the two lengths were made in.
        return FU.getInstance(toFU() + other.toFU());
    }

    public UNIT subtract(UNIT other) {
        return FU.getInstance(toFU() - other.toFU());
    }

    public boolean equal_zero() {
        return toFU() == 0;
    }

    public boolean more_than_zero() {
        return toFU() > 0;
    }

    public int compareTo(UNIT other) {
        // Orders by fine units only, in step with equals.
        return Long.compare(toFU(), other.toFU());
    }

    public boolean equals(Object obj) {
        // Lengths in different units are equal when their FU are: new MM(1) equals an FU of
        // 100000.
        return obj instanceof UNIT && ((UNIT) obj).toFU() == toFU();
    }

    public int hashCode() {
        // Hashes the FU value, so equal lengths of different units hash alike.
        return Long.hashCode(toFU());
    }

    /**
     * @return the length in points, to 2 decimals
     */
    public float toPTValue4Scale2() {
        // 35278 FU is 100.0006 hundredths of a point, giving 1.0 pt.
        return Math.round(toFU() * 100.0 / FU_PER_PT) / 100f;
    }
}
