/*
 * Compares the old_key request parameter with the key from XMLEncryptUtils and writes a localized
 * error text when they differ.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 校验传入的密钥, 不一致时输出错误信息.
 */
public class EcpErrorAction extends ErrorMessageCMD {

    @Override
    public String getCMD() {
        return "ecp_error";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDString) throws Exception {
        String password = NetworkHelper.getHTTPRequestParameter(req, "old_key");
        // The empty default is what gets written when the keys match, so the caller receives a
        // reply in both cases.
        String errMsg = "";
        if (!ComparatorUtils.equals(password, XMLEncryptUtils.getKEY())) {
            errMsg = Inter.getLocText("ECP_error_pwd");
        }
        writeErrorMessage(errMsg, res);
    }
}
