package com.fr.stable.unit;

/**
 * A length in fine units.
 */
public class FU extends UNIT {

    /**
     * The length itself. A millimetre is FU_PER_MM of these.
     */
    private final long fu;

    /**
     * Package-private; code outside this package uses getInstance or valueOfPix.
     */
    FU(long fu) {
        this.fu = fu;
    }

    /**
     * Makes a new object on every call, so compare lengths with equals, not ==.
     */
    public static FU getInstance(long fu) {
        return new FU(fu);
    }

    /**
     * @return the length of the pixels at the resolution (dots an inch)
     */
    public static FU valueOfPix(double pix, int resolution) {
        // 19 px at 96 dpi is 19 * 2540000 / 96 = 502708.33, rounded to 502708 FU.
        return new FU(Math.round(pix * FU_PER_INCH / resolution));
    }

    public long toFU() {
        return fu;
    }

    public String toString() {
        return fu + "FU";
    }

    /**
     * @return the length in fine units
     */
    public long getLen() {
        // The same value as toFU.
        return fu;
    }
}
