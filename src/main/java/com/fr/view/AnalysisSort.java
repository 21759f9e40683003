package com.fr.view;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.web.core.actions.AnalysisElementInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A sort the reader asks for on a cell of a report shown for analysis. Type 0 sorts by the cell
 * values: sort type 0 gives back the original order, 1 ascending, 2 descending. Type 1 puts the
 * cells whose text matches the regular expression first, keeping the order otherwise.
 */
public class AnalysisSort implements Comparator {

    public static final int ORIGINAL = 0;
    public static final int ASC = 1;
    public static final int DESC = 2;

    private int type;
    private int sortType;
    private Pattern pattern;

    /**
     * @param js type, sortType (type 0) or reg (type 1)
     * @return the sort
     */
    public static AnalysisSort parse(JSONObject js) {
        AnalysisSort sort = new AnalysisSort();
        // Missing fields give a type-0 sort in the original order.
        sort.type = js.optInt("type", 0);
        sort.sortType = js.optInt("sortType", ORIGINAL);
        if (sort.type == 1) {
            sort.pattern = Pattern.compile(js.optString("reg"));
        }
        return sort;
    }

    /**
     * Sorts a list of {@link AnalysisElementInfo} in place.
     */
    public void sort(List list) {
        // Collections.sort is stable, so items that compare equal keep their order. The type 1
        // sort relies on that.
        Collections.sort(list, this);
    }

    public int compare(Object o1, Object o2) {
        AnalyCellElement a = ((AnalysisElementInfo) o1).getElement();
        AnalyCellElement b = ((AnalysisElementInfo) o2).getElement();
        if (type == 1) {
            // Negated so that matching cells (false) sort before non-matching ones (true).
            return Boolean.compare(!matches(a), !matches(b));
        }
        if (sortType == ASC) {
            return ComparatorUtils.compare(a.getValue(), b.getValue());
        }
        if (sortType == DESC) {
            return ComparatorUtils.compare(b.getValue(), a.getValue());
        }
        // The original order is the order of the cells' box elements.
        return a.getBoxElement().getBEIndex() - b.getBoxElement().getBEIndex();
    }

    private boolean matches(AnalyCellElement cell) {
        // A null value never matches.
        return cell.getValue() != null && pattern.matcher(cell.getValue().toString()).find();
    }
}
