/*
 * Handles design_td_pars for a user. It reads a table data definition as XML from the request body
 * and asks the current environment for the parameters it needs. It then writes those parameters
 * back to the response as XML and closes the stream.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.dav.DavXMLUtils;
import com.fr.general.http.HttpClient;
import com.fr.stable.ParameterProvider;
import com.fr.web.remoteuser.UserEnv;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description 请求数据集的参数。
 */
public class TableDataParamsAction extends UserActionCMD {

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv ue, Object uo)
            throws Exception {
        TableData td = DavXMLUtils.readXMLTableData(HttpClient.getInputStream(req));
        ParameterProvider[] pds = FRContext.getCurrentEnv().getTableDataParameters(td);
        OutputStream out = res.getOutputStream();

        DavXMLUtils.writeXMLFileParameters(pds, out);

        out.flush();
        out.close();
    }

    public String getCMD() {
        return "design_td_pars";
    }
}
