package com.fr.privilege.allocation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What a role is allocated: the report files it may fill in by an Excel submit.
 */
public class Allocation {

    /**
     * The set lists a file only once, by FileFrag's equality of path and folder flag, and keeps
     * the order the files were added in.
     */
    private Set<FileFrag> excelSubmits = new LinkedHashSet<FileFrag>();

    public void addExcelSubmit(FileFrag frag) {
        excelSubmits.add(frag);
    }

    public void removeExcelSubmit(FileFrag frag) {
        excelSubmits.remove(frag);
    }

    /**
     * @return the files allocated for an Excel submit
     */
    public List<FileFrag> getExcelSubmits() {
        // This returns a copy, so changes to the list leave the allocation as it is.
        return new ArrayList<FileFrag>(excelSubmits);
    }
}
