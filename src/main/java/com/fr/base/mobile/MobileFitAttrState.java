package com.fr.base.mobile;

/**
 * How a report fits the phone screen in one direction, kept in templates as an int.
 */
public enum MobileFitAttrState {
    /** the client's own fit */
    DEFAULT(0),
    /** stretched to the screen's width */
    HORIZONTAL(1);

    private int state;

    MobileFitAttrState(int state) {
        this.state = state;
    }

    /**
     * @return the int kept in templates and sent to the client
     */
    public int getState() {
        // This int is what templates store; renumbering a constant changes how existing files
        // read.
        return state;
    }

    /**
     * @return the fit of that int; DEFAULT for an int no fit has
     */
    public static MobileFitAttrState parse(int state) {
        // A linear search over the constants, e.g. 1 gives HORIZONTAL.
        for (MobileFitAttrState value : values()) {
            if (value.state == state) {
                return value;
            }
        }
        // Any unknown int, such as -1 or 2, falls back to DEFAULT.
        return DEFAULT;
    }
}
