package com.fr.base;

import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.DataModel;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

import java.awt.Font;
import java.awt.Image;
import java.io.InputStream;
import java.util.List;

/**
 * Helpers the engine's modules share: JSON text, border lines and the data of data sets.
 * <p>
 * Border lines are numbered as {@link Style} says: 0 none, 1 thin, 2 medium, 3 dashed, 4 dotted,
 * 5 thick, 6 double, 7 hair, 8 medium dashed, 9 dash dot, 10 medium dash dot, 11 dash dot dot,
 * 12 medium dash dot dot, 13 slanted dash dot.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * @return the text of a cell as it is shown: its localisation templates in the current language
     */
    public static String textToString(String text) {
        return TemplateUtils.render(text);
    }

    /**
     * @return the JSON text of the value: maps and collections as JSON objects and arrays
     */
    public static String jsonEncode(Object value) throws JSONException {
        return JSONObject.valueToString(value);
    }

    /**
     * @return the value of the JSON text: a JSONObject, a JSONArray, or a plain value
     */
    public static Object jsonDecode(String text) throws JSONException {
        return JSONUtils.jsonDecode(text);
    }

    /**
     * @return the width in pixels of the border line
     */
    public static int getBorderWidth(int line) {
        // Every number not listed, 1, 3, 4, 7, 9 and 11 among them, is 1 pixel wide. For example,
        // 6 (double) is 3.
        switch (line) {
            case 0:
                return 0;
            case 2:
            case 8:
            case 10:
            case 12:
            case 13:
                return 2;
            case 5:
            case 6:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * @return the CSS border style of the border line, e.g. "dashed"
     */
    public static String border2Style(int line) {
        // Numbers not listed, 1, 2 and 5 among them, are "solid". Every dashed kind, however
        // thick, is plain CSS "dashed".
        switch (line) {
            case 0:
                return "none";
            case 6:
                return "double";
            case 4:
            case 7:
                return "dotted";
            case 3:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return "dashed";
            default:
                return "solid";
        }
    }

    /**
     * @return the data of the named data set: the model the running report shares, else a new model
     * of the data set the calculator's source or the server has under that name; null where none
     */
    public static DataModel getDataModelFromTableDataName(Calculator calculator, String name) {
        // The shared model comes first. Otherwise a new model is made on each call.
        DataModel model = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, name);
        if (model == null) {
            TableData tableData = DataCoreUtils.getTableData(calculator, name);
            model = tableData == null ? null : tableData.createDataModel(calculator);
        }
        return model;
    }

    /**
     * @return the JSON the client's FR.doHyperlink takes: the hyperlinks of the group, each with its
     * name and the script it runs
     */
    public static String writeJSLinkContent(NameJavaScriptGroup group, Repository repo) throws JSONException {
        JSONArray links = new JSONArray();
        for (int i = 0; i < group.size(); i++) {
            NameJavaScript link = group.getNameHyperlink(i);
            // Each link is {"name":..,"data":..}, so the whole text reads
            // {"data":[{"name":"a","data":"..."}]}.
            links.put(JSONObject.create().put("name", link.getName()).put("data", link.getJavaScript().createJS(repo)));
        }
        return JSONObject.create().put("data", links).toString();
    }

    /**
     * @return the image at the class-path path, null where there is none or it can't be read
     */
    public static Image readImage(String path) {
        // A path without a leading "/" is taken relative to this class's package.
        InputStream in = BaseUtils.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            // ImageIO.read also gives null where no reader knows the format.
            return javax.imageio.ImageIO.read(in);
        } catch (java.io.IOException e) {
            return null;
        } finally {
            // The stream is closed on every path; a failed close is ignored.
            try {
                in.close();
            } catch (java.io.IOException ignore) {
            }
        }
    }

    /**
     * @return the horizontal alignment of the style; the alignment left to the value (-1) is the
     * left (2), as it is for text
     */
    public static int getAlignment4Horizontal(Style style) {
        return style.getHorizontalAlignment() == -1 ? 2 : style.getHorizontalAlignment();
    }

    /**
     * @return the horizontal alignment the value is shown with: the style's own, or where the
     * style leaves it to the value (-1), the right (4) for a number and the left (2) for the rest
     */
    public static int getAlignment4Horizontal(Style style, Object value) {
        // For example, -1 with 12 gives 4 and -1 with "abc" gives 2. A style's own alignment
        // always wins.
        return style.getHorizontalAlignment() == -1 && value instanceof Number ? 4 : getAlignment4Horizontal(style);
    }

    /**
     * @return the script a click on the hyperlinks of the group runs in the page
     */
    public static String createJSLink(NameJavaScriptGroup group, Repository repo) throws JSONException {
        // Uses window.event where the handler receives no event argument.
        return "FR.doHyperlink(event || window.event," + writeJSLinkContent(group, repo) + ")";
    }

    /**
     * @return the lines the text is painted in with the style, the font (already at the resolution
     * given) and the width in pixels: broken to the width where the style wraps
     */
    public static List getLineTextList(String text, Style style, Font font, double paintWidth, int resolution) {
        // The width is cut to whole pixels: 99.7 gives 99.
        return Style.textLines(text, style, GraphHelper.getFontMetrics(font), (int) paintWidth);
    }

    /**
     * @return the numbers as text, parted by the separator: {1, 2} and ',' give "1,2"
     */
    public static String toLongArrayString(long[] values, char separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // The separator goes before every number but the first, and an empty array gives "".
            text.append(i > 0 ? String.valueOf(separator) : "").append(values[i]);
        }
        return text.toString();
    }

    /**
     * @return the numbers of the text that {@link #toLongArrayString} wrote; none for empty text
     */
    public static long[] toLongArrayFromStr(String text, char separator) {
        // Null, empty or blank text gives no numbers rather than an error.
        if (text == null || text.trim().length() == 0) {
            return new long[0];
        }
        // Quoting makes separators like '.' or '|' literal, not regex. Trailing empties are
        // dropped ("1,2," gives 2 numbers), but "1,,2" fails in Long.parseLong.
        String[] parts = text.split(java.util.regex.Pattern.quote(String.valueOf(separator)));
        long[] values = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Long.parseLong(parts[i].trim());
        }
        return values;
    }
}
