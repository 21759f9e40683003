/*
 * Handles design_close_report: releases the edit lock a user holds on a report under reportlets
 * and answers with a JSON object. The owner check and the release both run while holding the
 * caller's lock object. This means no other request synchronised on that lock can change the owner
 * between the check and the release.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CloseReportAction extends UserActionCMD {
    @Override
    public String getCMD() {
        return "design_close_report";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv curEntity, Object lock) throws Exception {
        String  userID = WebUtils.getHTTPRequestParameter(req,"id");
        String fileNamePath = WebUtils.getHTTPRequestParameter(req, "report_path");

        FileNode[] fn = FRContext.getCurrentEnv().listFile(StableUtils.pathJoin(new String[]{"reportlets", fileNamePath}));
        // A path that lists no files returns without writing any response.
        if(fn.length<1){
            return;
        }
        synchronized(lock){
            boolean canCloseReportFile = true;

            // Only the first listed node is checked. It can be closed when it has no owner or when
            // its owner equals the id parameter, and closing clears the owner. Success answers
            // with res "success."; otherwise the answer carries exp.
            FileNode node=fn[0];
            String owid= curEntity.getLockOwnerID(node.getEnvPath());
            if(owid!=null&&!ComparatorUtils.equals(owid,userID)){
                canCloseReportFile = false;
            }
            //所有文件没锁上才能关
            JSONObject jo = new JSONObject();
            String result;
            if(canCloseReportFile){
                curEntity.setLockOwner(node.getEnvPath(),null);
                result="success.";
                jo.put("res",result);

            }else{
                jo.put("exp","some file is locked by others.");
            }
            PrintWriter outWriter = WebUtils.createPrintWriter(res);

            outWriter.print(jo.toString());
            outWriter.flush();
            outWriter.close();
        }
    }
}
