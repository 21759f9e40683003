/*
 * Handles the ecp_re command, which replaces the key held by XMLEncryptUtils after checking the
 * old key sent by the client. Inputs are validated first, then all reportlet files are decoded,
 * and only after that is the new key stored. A new key of decode clears the key instead of setting
 * one.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KeyReencryptAction extends ErrorMessageCMD {

    @Override
    public String getCMD() {
        return "ecp_re";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
        String new_key = NetworkHelper.getHTTPRequestParameter(req, "new_key");
        String old_key = NetworkHelper.getHTTPRequestParameter(req, "old_key");
        String msg = "";
        // The checks run in sequence and each later failure overwrites msg, so only the last
        // failing message is sent; for example, a wrong old key equal to the new key reports
        // ECP_error_same.
        if (!isValidKey(old_key) || !isValidKey(new_key)) {
            msg = Inter.getLocText("ECP_error_input");
        }
        if (!ComparatorUtils.equals(old_key, XMLEncryptUtils.getKEY())) {
            msg = Inter.getLocText("ECP_error_pwd");
        }
        if (ComparatorUtils.equals(new_key, old_key)) {
            msg = Inter.getLocText("ECP_error_same");
        }
        if (!StringUtils.isEmpty(msg)) {
            writeMessage(msg, res);
        } else {
            // Decoding happens while getKEY still returns the old key, before setKEY stores the
            // new one.
            decodeAllReportlets();
            if ("decode".equalsIgnoreCase(new_key)) {
                new_key = StringUtils.EMPTY;
                msg = Inter.getLocText("ECP_decode") + Inter.getLocText("FR-Engine_Event_success");
                writeMessage(msg, res);
            }
            XMLEncryptUtils.setKEY(new_key);
            // In the decode case the key is now empty, so writeSuccess is skipped and only the
            // message written above is sent.
            if (StringUtils.isNotBlank(new_key)) {
                writeSuccess(res);
            }
        }
    }

    private void decodeAllReportlets() {
        XMLEncryptUtils.decodeAllFile(XMLEncryptUtils.getReportletFolder());
    }
}
