package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.form.ui.reg.NoneReg;
import com.fr.form.ui.reg.RegExp;
import com.fr.stable.ClassNameParser;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Point;

public class WidgetXmlUtils {
    private WidgetXmlUtils() {
    }

    /**
     * Loads a validation rule from the "class" attribute, first rewriting the old package prefix
     * com.fr.report.web.ui.reg to com.fr.form.ui.reg. If loading or instantiation fails for any
     * reason, a NoneReg is used instead, so the element body is still read into an object.
     */
    public static RegExp readXMLReg(XMLableReader reader) {
        RegExp reg = null;
        String className = reader.getAttrAsString("class", null);
        if (className != null) {
            try {
                Class<?> clazz = reader.getAttrAsClass(new ClassNameParser() {
                    @Override
                    public String parse(String className) {
                        if (className.startsWith("com.fr.report.web.ui.reg")) {
                            className = Utils.replaceAllString(className, "com.fr.report.web.ui.reg", "com.fr.form.ui.reg");
                        }
                        return className;
                    }
                });
                reg = (RegExp) clazz.newInstance();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                reg = new NoneReg();
            }
        }
        reader.readXMLObject(reg);
        return reg;
    }

    /**
     * 把插件写成XML.
     *
     * @param writer
     * @param wi
     */
    public static void writeXMLWidget(XMLPrintWriter writer, Widget wi) {
        writeXMLWidget(writer, wi, null);
    }

    /**
     * 把插件写成XML.
     * col和row取点的X、Y坐标.
     *
     * @param writer
     * @param wi
     * @param pt
     */
    public static void writeXMLWidget(XMLPrintWriter writer, Widget wi, Point pt) {
        // A null widget writes nothing at all, not even an empty element.
        if (wi == null) {
            return;
        }
        writer.startTAG("Widget");
        // When a point is given, its x becomes the "col" attribute and its y becomes the "row"
        // attribute.
        if (pt != null) {
            writer.attr("col", pt.x).attr("row", pt.y);
        }
        writer.classAttr(wi.getClass());
        wi.writeXML(writer);
        writer.end();
    }

    /**
     * FieldEditor 的读取
     *
     * @param reader
     * @return
     */
    public static FieldEditor readFieldEditor(XMLableReader reader) {
        // Any widget that is not a FieldEditor, including a null result, is returned as null.
        Widget wi = WidgetXmlUtils.readWidget(reader);
        if (wi instanceof FieldEditor) {
            return (FieldEditor) wi;
        }
        return null;
    }

    public static Widget readCellWidget(XMLableReader reader) {
        Widget wi = WidgetXmlUtils.readWidget(reader);
        // Only field editors and custom buttons are accepted as cell widgets; every other widget
        // is returned as null.
        if (wi instanceof FieldEditor || wi instanceof CustomButton) {
            return wi;
        }
        return null;
    }

    /**
     * Rewrites the name only when it starts with oldClass; replaceAll then treats oldClass as a
     * regular expression.
     */
    private static String replaceOldClass(String oldClass, String newClass, String className) {
        if (className.startsWith(oldClass)) {
            return className.replaceAll(oldClass, newClass);
        }
        return className;
    }

    /**
     * Returns null when the element has no "class" attribute. Several legacy class names are
     * matched by suffix and mapped directly to current widget types; all other names fall through
     * to the reflective default path.
     */
    public static Widget readWidget(XMLableReader reader) {
        Widget wi = null;
        String className;
        if ((className = reader.getAttrAsString("class", null)) != null) {
            if (className.endsWith(".DateTimeEditor")) {
                wi = new DateEditor();
            } else if (className.endsWith(".CheckBoxEditor")) {
                // A legacy check-box editor becomes a combo check box that returns its value as a
                // string.
                wi = new ComboCheckBox();
                ((ComboCheckBox) wi).setReturnString(true);
            } else if (className.endsWith(".FileEditor")) {
                MultiFileEditor fileEditor = new MultiFileEditor();
                reader.readXMLObject(fileEditor);
                // The length limit of 1 is set after the body is read, so a value stored in the
                // XML cannot raise it. This branch returns directly and skips the ErrorMarker
                // unwrapping below.
                fileEditor.setMaxLength(1);
                return fileEditor;
            } else if (className.endsWith(".ImgBoard") || className.endsWith(".Button")) {
                wi = new FreeButton();
            } else if (className.equals("com.fr.data.impl.NameWidget")) {
                wi = new NameWidget();
            } else {
                wi = getWidgetByDefault(reader);
            }
            if (wi != null) {
                reader.readXMLObject(wi);
            }
            // 截获错误Marker
            if (wi instanceof ErrorMarker) {
                wi = ((ErrorMarker) wi).getInnerWidget();
            }
        }
        return wi;
    }

    /**
     * 默认的方式兜底
     *
     * @param reader
     * @return
     */
    private static Widget getWidgetByDefault(XMLableReader reader) {
        // Returns null when instantiation fails for a reason other than a missing class; that
        // error is logged.
        Widget wi = null;
        try {
            Class<?> clazz = reader.getAttrAsClass(new ClassNameParser() {
                @Override
                public String parse(String className) {
                    return compatibleOldClass(className);
                }

                // The rules run in a fixed order, and each rule sees the output of the ones before
                // it. For example, com.fr.report.web.ui.impl.X becomes com.fr.report.web.button.X
                // and is then left alone by the com.fr.report.web.ui rule. If those two rules were
                // swapped, the same name would become com.fr.form.ui.impl.X instead.
                private String compatibleOldClass(String className) {
                    // This rule matches qualified class names ending with ".SubmitAll" and
                    // renames that suffix.
                    String oldClass = ".SubmitAll";
                    String newClass = ".Submit";
                    if (className.endsWith(oldClass)) {
                        // For example, a.b.SubmitAll becomes a.b.Submit.
                        className = className.substring(0, className.length() - oldClass.length()) + newClass;
                    }
                    oldClass = "com.fr.report.web.ui.impl.form.FormSubmitButton";
                    newClass = "com.fr.form.parameter.FormSubmitButton";
                    className = replaceOldClass(oldClass, newClass, className);
                    oldClass = "com.fr.report.web.button.form.FormSubmitButton";
                    newClass = "com.fr.form.parameter.FormSubmitButton";
                    className = replaceOldClass(oldClass, newClass, className);
                    oldClass = "com.fr.report.web.ui.impl";
                    newClass = "com.fr.report.web.button";
                    className = replaceOldClass(oldClass, newClass, className);
                    oldClass = "com.fr.report.web.ui";
                    newClass = "com.fr.form.ui";
                    className = replaceOldClass(oldClass, newClass, className);
                    // This rule runs after the impl-to-button rule, so it also catches names that
                    // began as com.fr.report.web.ui.impl.form.TreeNodeToogleButton.
                    oldClass = "com.fr.report.web.button.form.TreeNodeToogleButton";
                    newClass = "com.fr.report.web.button.form.TreeNodeToggleButton";
                    className = replaceOldClass(oldClass, newClass, className);
                    oldClass = "com.fr.plugin.nativeprint.designer.NativePrintButton";
                    newClass = "com.fr.plugin.nativeprint.core.NativePrintButton";
                    className = replaceOldClass(oldClass, newClass, className);
                    return className;
                }
            });
            wi = (Widget) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            wi = ErrorMarker.build("Class not found:" + e.getMessage());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return wi;
    }

    public static void writeXMLWidgetConfig(XMLPrintWriter writer, WidgetConfig wi, String name) {
        if (wi == null) {
            return;
        }
        writer.startTAG("WidgetConfig");
        // The optional name is written as an attribute before the class, alongside the widget
        // config's own body.
        if (name != null) {
            writer.attr("name", name);
        }
        writer.classAttr(wi.getClass());
        wi.writeXML(writer);
        writer.end();
    }

    /**
     * Loads a widget config from the "class" attribute, rewriting the old prefix
     * com.fr.report.web.ui to com.fr.form.ui first. Instantiation and access errors are logged.
     */
    public static WidgetConfig readXMLWidgetConfig(XMLableReader reader) {
        WidgetConfig rc = null;
        String className;
        if ((className = reader.getAttrAsString("class", null)) != null) {
            try {
                Class<?> clazz = reader.getAttrAsClass(new ClassNameParser() {
                    @Override
                    public String parse(String className) {
                        if (className.startsWith("com.fr.report.web.ui")) {
                            className = className.replaceAll("com.fr.report.web.ui", "com.fr.form.ui");
                        }
                        return className;
                    }
                }); 
                rc = (WidgetConfig) clazz.newInstance();
            } catch (InstantiationException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } catch (ClassNotFoundException e) {
                // A missing CustomWidgetConfig class returns null quietly, without logging and
                // without reading the element body.
                if (className.endsWith("CustomWidgetConfig")) {
                    return null;
                }
                FRContext.getLogger().error(e.getMessage(), e);
            }
            reader.readXMLObject(rc);
        }
        return rc;
    }

    /**
     * 获取Button
     *
     * @param reader
     * @return
     */
    public static Button readButton(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        Button button = null;
        if (className != null) {
            try {
                button = (Button) reader.getAttrAsClass().newInstance();
                reader.readXMLObject(button);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }

        }
        return button;
    }
}
