package com.fr.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The icons the buttons may show, by name: those of the toolbar buttons the engine makes.
 */
public class IconManager {

    private static final String IMAGE_FOLDER = "/com/fr/web/images/";

    /**
     * Each path is the folder, the name and ".png", e.g. "/com/fr/web/images/first.png".
     */
    public static final Icon FIRST = create("first");
    public static final Icon PREVIOUS = create("previous");
    public static final Icon NEXT = create("next");
    public static final Icon LAST = create("last");
    public static final Icon EXPORT = create("export");
    public static final Icon EXCEL = create("excel");
    public static final Icon PDF = create("pdf");
    public static final Icon EMAIL = create("email");
    public static final Icon PRINT = create("print");
    public static final Icon FLASHPRINT = create("flashprint");
    public static final Icon PDFPRINT = create("pdfprint");
    public static final Icon SERVERPRINT = create("serverprint");
    public static final Icon PRINTPREVIEW = create("printpreview");
    public static final Icon PAGESETUP = create("pagesetup");
    public static final Icon SUBMIT = create("submit");
    public static final Icon VERIFY = create("verify");
    public static final Icon SHOWCELLVALUE = create("showcellvalue");
    public static final Icon APPENDCOLUMNROW = create("appendcolumnrow");

    /**
     * Static fields are set in the order written, so this array must come after the icons; placed
     * above them it would hold nulls.
     */
    private static final Icon[] BUILT_IN = {FIRST, PREVIOUS, NEXT, LAST, EXPORT, EXCEL, PDF, EMAIL, PRINT,
            FLASHPRINT, PDFPRINT, SERVERPRINT, PRINTPREVIEW, PAGESETUP, SUBMIT, VERIFY, SHOWCELLVALUE, APPENDCOLUMNROW};

    private final Map<String, Icon> icons = new LinkedHashMap<String, Icon>();

    /**
     * Each manager fills its own map; the LinkedHashMap keeps the order of BUILT_IN.
     */
    public IconManager() {
        for (Icon icon : BUILT_IN) {
            icons.put(icon.getName(), icon);
        }
    }

    private static Icon create(String name) {
        return new Icon(name, IMAGE_FOLDER + name + ".png");
    }

    /**
     * @return a copy of the icon of the name, null where there is none
     */
    public Icon getIcon(String name) throws CloneNotSupportedException {
        Icon icon = icons.get(name);
        // Callers get a copy, so the manager's own icon is never handed out.
        return icon == null ? null : (Icon) icon.clone();
    }

    /**
     * @return the CSS background image of the icon, fetched from the server's resources, e.g.
     * "url(/WebReport/ReportServer?op=resource&amp;resource=/com/fr/web/images/first.png)"; "" for
     * an unknown icon
     */
    public String getCssInfo(String name, String servletURL) {
        Icon icon = icons.get(name);
        // The servlet URL and image path are joined as they are, with no encoding.
        return icon == null ? "" : "url(" + servletURL + "?op=resource&resource=" + icon.getImagePath() + ")";
    }
}
