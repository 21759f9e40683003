package com.fr.web.core.actions;

import com.fr.cache.Attachment;
import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.AttachmentHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The attachment service: "ah_download&amp;id=" sends the attachment kept under the id, the link
 * the page writes for a cell that holds an attachment.
 */
public class AttachmentAction extends NoSessionIDOPService {

    /**
     * The only cmd of this service.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{new DownloadCMD()};

    public String actionOP() {
        return "fr_attach";
    }

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // No session is needed, so the link works without a session id.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, receivers);
    }

    private static class DownloadCMD extends ActionNoSessionCMD {

        public String getCMD() {
            return "ah_download";
        }

        /**
         * Sends the bytes as a file of the attachment's name, an image as PNG; an unknown id gets
         * the error page.
         */
        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            String id = WebUtils.getHTTPRequestParameter(req, "id");
            Attachment attachment = AttachmentHelper.getAttachment(id);
            // A missing or unknown id gets the error page and no bytes.
            if (attachment == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "No attachment of id \"" + id + "\".");
                return;
            }
            // Only the type "image" is sent as PNG. Anything else goes as octet-stream.
            res.setContentType("image".equals(attachment.getType()) ? "image/png" : "application/octet-stream");
            // "attachment" has the browser save the file rather than show it in the page.
            res.setHeader("Content-Disposition", "attachment; filename=\"" + attachment.getFilename() + "\"");
            OutputStream out = res.getOutputStream();
            // All the bytes go in one write to the binary output stream.
            out.write(attachment.getBytes());
            out.flush();
        }
    }
}
