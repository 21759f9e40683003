/*
 * Handles design_preview_td for a user. It reads a table data definition as XML from the request
 * body and previews it in the current environment with parameters from the pars JSON. The result
 * is embedded into a table data of at most rowCount rows, passed through filterDataType for
 * BinaryObject, and written back as XML.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.core.db.BinaryObject;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.dav.DavXMLUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.http.HttpClient;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description 预览数据集
 */
public class TableDataPreviewAction extends UserActionCMD {

    private static final int DEFAULT_ROW_COUNT = 200;

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                               UserEnv ue, Object uo)
            throws Exception {
        TableData td = DavXMLUtils.readXMLTableData(HttpClient.getInputStream(req));

        // request指定预览行数
        int rowCount = DEFAULT_ROW_COUNT;
        String rowcount = WebUtils.getHTTPRequestParameter(req, "rowcount");
        // Only all-digit values are used, so 50 gives 50 rows while -5 or abc keep the default
        // 200. A digit string too large for an int makes parseInt throw.
        if (rowcount != null && rowcount.matches("\\d+")) {
            rowCount = Integer.parseInt(rowcount);
        }

        // 参数
        String pars = WebUtils.getHTTPRequestParameter(req, "pars");
        Map parMap = GeneralUtils.jsonString2Map(pars);
        TableData tabledata = FRContext.getCurrentEnv().previewTableData(td, parMap, rowCount);
        TableData previewTd = EmbeddedTableData.embedify(tabledata, null, rowCount);
        previewTd.filterDataType(BinaryObject.class);
        OutputStream out = res.getOutputStream();

        DavXMLUtils.writeXMLFileTableData(previewTd, out);

        out.flush();
        out.close();
    }

    public String getCMD() {
        return "design_preview_td";
    }
}
