/*
 * Supplies do-nothing defaults for every ReportFitProcessor hook, so a subclass overrides only the
 * fitting steps it needs. Unless overridden, layerIndex reports -1, the result-workbook lookup
 * yields null, every browser-fit and font-fit query answers false, and the fit config is
 * JSONObject.EMPTY. The two ResultReportProvider overloads do no work of their own: they cast and
 * forward to the PageResultSheetProvider variants, so overriding those variants covers both entry
 * points.
 */
package com.fr.report.fun.impl;

import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormProvider;
import com.fr.form.ui.Widget;
import com.fr.json.JSONObject;
import com.fr.page.PageResultSheetProvider;
import com.fr.page.ResultReportProvider;
import com.fr.report.ResultWorkBookProvider;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.fun.mark.API;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.core.SessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Description:用来缩放结果的处理器
 */
@API(level = 3)
public abstract class AbstractReportFitProcessor implements ReportFitProcessor {

    public int currentAPILevel() {
        return 3;
    }

    /**
     * 需要缩放的布局，查看解析出来的布局结构，合理设置层
     *
     * @return 层次
     */
    @Override
    public int layerIndex() {
        // -1 is the default layer index; a subclass returns the layer of the parsed layout it
        // means to scale.
        return -1;
    }

    /**
     * 是否传入宽高缩放
     *
     * @param layout
     * @param newWidth
     * @param newHeight
     */
    public void resizeFitLayout(Widget layout, double newWidth, double newHeight) {
    }

    /**
     * 是否传入宽高缩放
     *
     * @param layout
     * @param newWidth
     * @param newHeight
     * @param scale     缩放比例
     */
    public void resizeFitLayout(Widget layout, double newWidth, double newHeight, double scale) {
        //如果要缩放复杂布局,这里应该进行遍历缩放
    }

    /**
     * 缩放字体
     *
     * @param scale 字体缩放率
     */
    public void scaleFontSize(double scale, FormElementCaseProvider formElementCaseProvider) {

    }


    /**
     * CPT版本
     * @param calculatorProvider
     * @param reportProvider
     */
    public void fitResultSheet(CalculatorProvider calculatorProvider, PageResultSheetProvider reportProvider) {
    }

    /**
     * 转为PageResultSheetProvider后交给CPT版本处理
     * @param calculatorProvider
     * @param reportProvider
     */
    public void fitResultSheet(CalculatorProvider calculatorProvider, ResultReportProvider reportProvider) {
        // The cast requires reportProvider to also implement PageResultSheetProvider; any other
        // implementation throws ClassCastException before the CPT variant runs.
        fitResultSheet(calculatorProvider, (PageResultSheetProvider) reportProvider);
    }
    /**
     * FRM版本
     * @param formProvider
     * @param reportProvider
     * @param elementCaseId
     */
    public void fitFormElementCaseResultSheet(FormProvider formProvider, PageResultSheetProvider reportProvider, String elementCaseId) {
    }

    /**
     * FRM版本
     * @param formProvider
     * @param reportProvider
     * @param elementCaseId
     */
    public void fitFormElementCaseResultSheet(FormProvider formProvider, ResultReportProvider reportProvider, String elementCaseId) {
        // Same cast rule as the CPT path: a ResultReportProvider that is not a
        // PageResultSheetProvider throws ClassCastException here, and elementCaseId is passed
        // through unchanged.
        fitFormElementCaseResultSheet(formProvider, (PageResultSheetProvider) reportProvider, elementCaseId);
    }

    /**
     * 获取结果报表
     *
     * @param reportExecuteParameters 重新设置的参数
     */
    public ResultWorkBookProvider getResultWorkBook(Map reportExecuteParameters, SessionIDInfor sessionIDInfor) {
        // Null by default, so callers get no result workbook unless a subclass builds one from the
        // parameters and session.
        return null;
    }

    public void applyFitPara(HttpServletRequest req) {
        //这里不用它处理
    }

    @Override
    public boolean parseFontFit(ReportFitAttrProvider attr) {
        return false;
    }

    @Override
    public boolean isCptFitInBrowser() {
        return false;
    }

    @Override
    public boolean isFrmFitInBrowser() {
        return false;
    }

    @Override
    public boolean isCptFitInBrowser(ReportFitAttrProvider attr) {
        return false;
    }

    @Override
    public boolean isFrmFitInBrowser(ReportFitAttrProvider attr) {
        return false;
    }

    @Override
    public JSONObject getFitConfig(ReportFitAttrProvider attr) {
        // Returns the shared static JSONObject.EMPTY instance rather than a new object on each
        // call.
        return JSONObject.EMPTY;
    }

}
