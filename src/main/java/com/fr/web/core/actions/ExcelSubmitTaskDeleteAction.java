/*
 * Deletes Excel submit tasks whose ids come as one bracketed, comma-separated list in the ids
 * parameter, for example "[12,15]". It answers with a JSON object that holds either "success":
 * true or an "error" message.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitTaskDeleteAction extends ActionNoSessionCMD {
    public ExcelSubmitTaskDeleteAction() {
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(request, "ids");
        JSONObject json = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(response);
        boolean success = true;
        // A length of two or less after trimming covers null, "" and "[]". The trim is used only
        // for this check.
        if (id == null || id.trim().length() <= 2) {
            json.put("error", "ids is null");
        } else {
            // strip the surrounding brackets of the id list
            String ids = id.substring(1, id.length() - 1);
            // Stripping the first and last characters turns "[12,15]" into "12,15" and then
            // {"12","15"}. An input like "[,]" leaves "," and split gives an empty array.
            String[] idArray = ids.split(",");
            if(idArray.length <= 0){
                json.put("error", "ids is null");
            }else{
                try {
                    for (int i = 0; i < idArray.length; i++) {
                        // A part that is not a plain number, such as " 15" with a leading space,
                        // throws NumberFormatException, and its message becomes the error.
                        long rid = Long.parseLong(idArray[i]);
                        success = ExcelSubmitTaskDAO.getInstance().deleteByID(rid);
                        // Deletion stops at the first id that fails. Tasks deleted before it stay
                        // deleted.
                        if(!success){
                            break;
                        }
                    }

                    if (!success) {
                        json.put("error", "Do delete task failed!");
                    } else {
                        json.put("success", true);
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    json.put("error", e.getMessage());
                }
            }
        }
        // Exactly one of "error" or "success" is in the object when it is written.
        json.write(writer);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "es_del";
    }
}
