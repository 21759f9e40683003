package com.fr.stable;

import java.util.List;

/**
 * Maps an element of a list to a new value.
 */
public interface Mapper {

    /**
     * @param index   the element's index
     * @param element the element
     * @param list    the whole list
     * @return the new value
     */
    Object map(int index, Object element, List list);
}
