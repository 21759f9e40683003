package com.fr.base;

import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Texts with templates in them. A localisation template {@code ${i18n('key')}} stands for the text
 * of the key in the current language, so a text made with {@link #i18nTpl} follows the language of
 * whoever it is shown to.
 */
public class TemplateUtils {

    /**
     * The key may hold no quote, and the template no spaces: "${i18n('a')}" matches, but "${
     * i18n('a') }" does not.
     */
    private static final Pattern I18N = Pattern.compile("\\$\\{i18n\\('([^']*)'\\)\\}");
    /**
     * A formula or name runs to the first "}", so it can't contain one. This pattern also matches
     * localisation templates.
     */
    private static final Pattern FORMULA = Pattern.compile("\\$\\{([^}]*)\\}");

    private TemplateUtils() {
    }

    /**
     * @return the localisation template of the key, e.g. "${i18n('ReportServerP-First')}"
     */
    public static String i18nTpl(String key) {
        // A key with a quote in it gives a template that I18N doesn't match, so the template stays
        // as written.
        return "${i18n('" + key + "')}";
    }

    /**
     * @return the text with its localisation templates put in the current language; null for null
     */
    public static String render(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = I18N.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps "$" and "\" in the text literal. Otherwise appendReplacement
            // would read them as group references and escapes.
            m.appendReplacement(sb, Matcher.quoteReplacement(Inter.getLocText(m.group(1))));
        }
        return m.appendTail(sb).toString();
    }

    /**
     * @return the text with its localisation templates put in the current language and each
     * formula template ("${A1 * 2}") replaced by the formula's value (a null value by nothing); a
     * formula that fails stays as it is written; null for null
     */
    public static String renderTpl(Calculator calculator, String text) {
        // Localisation runs first, so its templates are already text by the time formulas are
        // evaluated.
        return renderFormulas(calculator, render(text), false);
    }

    /**
     * Like {@link #renderTpl}, but a formula that gives several values (cells it expanded to) is
     * replaced by the values joined with ",".
     */
    public static String renderExtendTpl(Calculator calculator, String text) {
        return renderFormulas(calculator, render(text), true);
    }

    private static String renderFormulas(Calculator calculator, String text, boolean join) {
        if (text == null) {
            return null;
        }
        Matcher m = FORMULA.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value;
            try {
                Object result = calculator.evalValue(m.group(1));
                value = result == null ? "" : join && result instanceof FArray
                        ? StableUtils.join(((FArray) result).asObjects(), ",") : result.toString();
            } catch (UtilEvalError e) {
                // The whole template, "${" and "}" included, stays in the text.
                value = m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        return m.appendTail(sb).toString();
    }

    /**
     * Writes the page template at the class path, filled with the map, to the writer.
     */
    public static void dealWithTemplate(String path, java.io.PrintWriter writer, Map map) throws IOException {
        writer.write(renderTemplate(path, map));
    }

    /**
     * @return the class path template at the path with each "${name}" the map holds replaced by its
     * value (a null value by nothing) and its localisation templates put in the current language;
     * other templates stay as they are written
     */
    public static String renderTemplate(String path, Map map) throws IOException {
        // try-with-resources closes the stream whether reading works or throws.
        try (InputStream in = TemplateUtils.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IOException("No template " + path);
            }
            // The template is read as UTF-8. Localisation runs before the map is applied, so a map
            // value holding a localisation template stays as written.
            return renderParameters(render(StableUtils.inputStream2String(in, "UTF-8")), map);
        }
    }

    /**
     * @return the text with each "${name}" the map holds replaced by its value (a null value by
     * nothing); other templates stay as they are written
     */
    public static String renderParameter4Tpl(String text, Map map) {
        return renderParameters(text, map);
    }

    private static String renderParameters(String text, Map map) {
        Matcher m = FORMULA.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Names are trimmed, so "${ title }" uses the entry "title".
            String name = m.group(1).trim();
            String value = m.group();
            // An entry with a null value gives nothing. A name the map lacks, or a null map,
            // leaves the template as written.
            if (map != null && map.containsKey(name)) {
                value = map.get(name) == null ? "" : map.get(name).toString();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        return m.appendTail(sb).toString();
    }

    /**
     * @return the text of the class path resource, "" where there is none or it can't be read
     */
    public static String readTemplate2String(String path, String encoding) {
        try (InputStream in = TemplateUtils.class.getResourceAsStream(path)) {
            return in == null ? "" : StableUtils.inputStream2String(in, encoding);
        } catch (IOException e) {
            // A read error is logged and gives "", the same as a missing resource.
            FRContext.getLogger().error(e.getMessage(), e);
            return "";
        }
    }
}
