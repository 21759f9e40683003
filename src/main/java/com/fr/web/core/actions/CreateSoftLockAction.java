/*
 * Handles create_sl: writes a soft lock, built from the current license's JSON, into a file named
 * System under the environment home. When the del parameter is set, it deletes that file instead.
 * The response is the plain text success or failure, and the license context is refreshed only
 * after a successful write.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.regist.FRCoreContext;
import com.fr.stable.CodeUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 创建 soft lock.
 */
public class CreateSoftLockAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "create_sl";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String value="failure";
        try {
            // Temporary and trial licenses return at once, before any file work and with no
            // response body.
            if (FRCoreContext.getLicense().isTemp() || FRCoreContext.getLicense().isOnTrial()){
                return;
            }
            String softLock = FRCoreContext.getSoftLockContent(CodeUtils.passwordEncode(FRCoreContext.getLicense().getJSONObject().toString()));
            File isFolderExisting = new File(ProductConstants.getEnvHome() + File.separator + "System");

            // A del request on an existing file returns right after deleting it, without a
            // response body; if the file is absent, the request goes on to write a new one.
            if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "del"))) {
                if (isFolderExisting.exists()) {
                    isFolderExisting.delete();
                    return;
                }
            }
            // The file is written only when StableUtils.mkdirs reports success for the home
            // directory; otherwise the answer stays failure.
            if (StableUtils.mkdirs(new File(ProductConstants.getEnvHome()))) {
                FileOutputStream fileOutputStream = new FileOutputStream(isFolderExisting);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                bufferedWriter.write(softLock);
                bufferedWriter.close();
                value="success";
            }
        } catch (Exception e) {
            // Any exception is logged by its message only, and the client still receives failure.
            FRContext.getLogger().error(e.getMessage());
        }

        PrintWriter outWriter = WebUtils.createPrintWriter(res);
        outWriter.write(value);
        outWriter.flush();
        outWriter.close();
        if(StringUtils.equals(value,"success")){
            FRCoreContext.refresh();
        }
    }

}
