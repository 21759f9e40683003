/*
 * Evaluates the formula parameters inside JavaScript hyperlinks and widget listeners so scripts
 * see computed values. Each entry point pushes a CurrentValueNameSpace holding the element's value
 * onto the calculator before evaluation and removes it afterwards. That value is therefore visible
 * to the formulas only while that element is processed. For cells it first sets the calculator's
 * current position. For widgets that declare dependencies, it resolves each one to a cell
 * coordinate and gives the map back to the widget.
 */
package com.fr.report.core.calc;

import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CellScriptHelper {

    /**
     * 弹出层超链 js参数解析中用到的name替换，如${xxx}
     *
     * @param rec        page result rw
     * @param calculator 计算器
     */
    public static void dealFloatElements(ResultElementCase rec, Calculator calculator) {
        // The calculator's current position is not set here, so float scripts are evaluated
        // against whatever position it already holds.
        Iterator floatIt = rec.floatIterator();
        while (floatIt.hasNext()) {
            FloatElement floatElement = (FloatElement) floatIt.next();
            //把当前环境压入计算器
            CurrentValueNameSpace sp = new CurrentValueNameSpace(floatElement.getValue());
            calculator.pushNameSpace(sp);
            if (floatElement.getNameHyperlinkGroup() != null) {
                //js解析
                NameJavaScriptGroup jsg = floatElement.getNameHyperlinkGroup();
                // Processing stops at the first hyperlink without a script; later entries are not
                // visited. Unlike the cell path, renderParameters is not called here.
                for (int i = 0; i < jsg.size(); i++) {
                    JavaScript js = jsg.getNameHyperlink(i).getJavaScript();
                    if (js == null) {
                        break;
                    }
                    ScriptUtils.dealJavaScriptFormula(js, calculator, calculator.getCurrentFromColumnRow());
                }
            }
            calculator.removeNameSpace(sp);
        }
    }

    public static void dealCellScripts(CellElement element, Calculator calculator, Actor actor) {
        NameJavaScriptGroup jsg = element.getNameHyperlinkGroup();
        // Returns early only when there are no hyperlinks and dynamic scripts are off; with
        // dynamic scripts on, widgets are processed even without hyperlinks.
        if (jsg == null && !actor.isDynamicJavaScript()) {
            return;
        }
        // Set before pushing the namespace, since every script below is evaluated relative to this
        // position.
        calculator.setCurrentFromColumnRow(ColumnRow.valueOf(element.getColumn(), element.getRow()));
        CurrentValueNameSpace sp = new CurrentValueNameSpace(element.getValue());
        calculator.pushNameSpace(sp);
        dealHyperlinkGroup(jsg, calculator);
        dealWidgetScripts(element, calculator, actor);
        calculator.removeNameSpace(sp);
    }

    private static void dealWidgetScripts(CellElement element, Calculator calculator, Actor actor) {
        if (!actor.isDynamicJavaScript()) {
            return;
        }
        // The cast requires every cell passed here to be a WidgetAttrElem.
        Widget widget = ((WidgetAttrElem) element).getWidget();
        if (widget == null) {
            return;
        }
        //widgets解析
        if (needWidgetListeners(actor, widget)) {
            for (int i = 0, size = widget.getListenerSize(); i < size; i++) {
                JavaScript js = widget.getListener(i).getAction();
                // Unlike hyperlinks, a listener without an action is skipped and the loop goes on.
                if (js == null) {
                    continue;
                }
                js.renderParameters(calculator);
                ScriptUtils.dealJavaScriptFormula(js, calculator, calculator.getCurrentFromColumnRow());
            }
        }
        //设置本单元格产生的依赖
        setWidgetDependence(widget, calculator, element);
    }

    /**
     * 需要填写listener即解析js的情况有两种
     * 1. 不是编辑页面
     * 2. 是编辑页面并且有listener支持
     */
    private static boolean needWidgetListeners(Actor actor, Widget widget) {
        // E.g. an editor widget with two listeners qualifies only when the actor has widgets,
        // while a non-editor widget with any listener always qualifies.
        return (actor.hasWidget() || !widget.isEditor()) && widget.getListenerSize() > 0;
    }

    private static void dealHyperlinkGroup(NameJavaScriptGroup jsg, Calculator calculator) {
        //js解析
        if (jsg == null) {
            return;
        }
        for (int i = 0; i < jsg.size(); i++) {
            JavaScript js = jsg.getNameHyperlink(i).getJavaScript();
            if (js == null) {
                break;
            }
            js.renderParameters(calculator);
            ScriptUtils.dealJavaScriptFormula(js, calculator, calculator.getCurrentFromColumnRow());
        }
    }

    /**
     * 如果widget和公式有依赖，即公式依赖widget的动态值，将这个依赖设置到widget
     */
    private static void setWidgetDependence(Widget widget, Calculator calculator, CellElement element) {
        if (!(widget instanceof WidgetDependProvider)) {
            return;
        }
        WidgetDependProvider provider = (WidgetDependProvider) widget;
        String[] dependences = provider.dependence(calculator);
        if (dependences == null || dependences.length <= 0) {
            return;
        }
        Map dependenceMap = new HashMap();
        for (int i = 0; i < dependences.length; i++) {
            // A leading $ is stripped before resolution, e.g. "$A1" is resolved as "A1", while the
            // map key keeps the original text.
            String dependence = calculator.exStatement(ColumnRow.valueOf(element.getColumn(), element.getRow()), dependences[i].startsWith("$") ? dependences[i].substring(1) : dependences[i]);
            // When the reference expands to several cells, only the first coordinate is kept.
            if (dependence.contains(",")) {
                dependence = dependence.split(",")[0];
            }
            dependenceMap.put(dependences[i], dependence);
        }
        provider.setDependenceMap(dependenceMap);
    }
}
