package com.fr.stable.script;

import com.fr.stable.StableUtils;

/**
 * The steps of a layered coordinate on one side (left parents or up parents); {@link #ALL}, written
 * "!0", takes every cell whatever the parents.
 */
public class ColumnRowLocation {

    /**
     * ALL is compared by identity: another location with no dims is not ALL and is not written as
     * "!0".
     */
    public static final ColumnRowLocation ALL = new ColumnRowLocation(new LocationDim[0]);

    private final LocationDim[] dims;

    public ColumnRowLocation(LocationDim[] dims) {
        this.dims = dims;
    }

    public LocationDim[] getDims() {
        // Returns the array itself, not a copy.
        return dims;
    }

    public String toString() {
        return this == ALL ? "!0" : StableUtils.join(dims, ",");
    }
}
