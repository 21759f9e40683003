package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a chart: its categories, and of each series its name and a value per category.
 */
public class ChartTableData implements ChartData {

    private final List<Object> categories = new ArrayList<Object>();
    private final List<String> seriesNames = new ArrayList<String>();
    private final List<double[]> values = new ArrayList<double[]>();

    public ChartTableData(List<Object> categories, List<String> seriesNames, List<double[]> values) {
        // The lists are copied, but the double arrays are shared with the caller.
        this.categories.addAll(categories);
        this.seriesNames.addAll(seriesNames);
        this.values.addAll(values);
    }

    public int getCategoryCount() {
        return categories.size();
    }

    public Object getCategory(int index) {
        return categories.get(index);
    }

    public int getSeriesCount() {
        return seriesNames.size();
    }

    /**
     * @return the value of the series at the category
     */
    public double getValue(int series, int category) {
        // Indexed series first, then category.
        return values.get(series)[category];
    }

    /**
     * Puts the categories and the series ([{"name", "data": [..]}]) into the JSON.
     */
    public void toJSON(JSONObject jo) throws JSONException {
        jo.put("categories", new JSONArray(categories));
        JSONArray series = JSONArray.create();
        for (int i = 0; i < seriesNames.size(); i++) {
            JSONArray data = JSONArray.create();
            for (int j = 0; j < categories.size(); j++) {
                // Each series' array needs at least one value per category, or this throws
                // ArrayIndexOutOfBoundsException.
                data.put(values.get(i)[j]);
            }
            series.put(JSONObject.create().put("name", seriesNames.get(i)).put("data", data));
        }
        jo.put("series", series);
    }
}
