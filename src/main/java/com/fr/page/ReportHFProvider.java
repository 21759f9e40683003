package com.fr.page;

import java.util.List;

/**
 * A page header or footer: three lists of header/footer elements, left, centre and right.
 */
public interface ReportHFProvider {

    List getLeftList();

    List getCenterList();

    List getRightList();
}
