/*
 * Scans the name and size pairs in ReportConstants.PaperSizeNameSizeArray for the paperSize
 * parameter and writes the first match's dimensions as a JSON object; an unknown or missing name
 * yields an empty object.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.base.PaperSize;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.report.stable.ReportConstants;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据纸张类型名称返回纸张宽高, 中文环境下单位为毫米, 其他为英寸
 */
public class PaperSizeUtilsAction extends ActionNoSessionCMD{

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String key = WebUtils.getHTTPRequestParameter(req,"paperSize");
        JSONObject ret = new JSONObject();
        Locale locale = FRContext.getLocale();
        for(int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++){
            Object[] paperSizeNameSize = ReportConstants.PaperSizeNameSizeArray[i];
            // Each entry holds the name at index 0 and a PaperSize at index 1; the first equal
            // name wins.
            if (ComparatorUtils.equals(key, paperSizeNameSize[0])) {
                PaperSize value = (PaperSize) paperSizeNameSize[1];
                // Only an exact Locale.CHINA match gives toMMValue4Scale2 values; any other
                // locale, including other Chinese locales, gets toINCHValue4Scale3 values.
                if(ComparatorUtils.equals(Locale.CHINA, locale)){
                    ret.put("width",Utils.convertNumberStringToString(new Float(value.getWidth().toMMValue4Scale2())));
                    ret.put("height",Utils.convertNumberStringToString(new Float(value.getHeight().toMMValue4Scale2())));
                } else {
                    ret.put("width",Utils.convertNumberStringToString(new Float(value.getWidth().toINCHValue4Scale3())));
                    ret.put("height",Utils.convertNumberStringToString(new Float(value.getHeight().toINCHValue4Scale3())));
                }
                break;
            }
        }

        // The JSON is written through the response's default writer; no charset is set here.
        PrintWriter writer = res.getWriter();
        writer.print(ret.toString());
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "utils_papersize";
    }
}
