/*
 * Zips the server's share directory into a share.zip file under the reportlets path and streams
 * that file's bytes to the client. The temporary zip is written in full and closed before it is
 * read back, and it is deleted afterwards. Failures are logged rather than thrown, and the
 * response stream is flushed and closed at the end either way.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.stable.StableUtils;
import com.fr.web.remoteuser.UserEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tools.zip.ZipOutputStream;

public class DesignShareZipAction extends UserActionCMD {
    @Override
    public String getCMD() {
        return "design_read_reufile";
    }

    @Override
    public void actionCMD4User(HttpServletRequest request, HttpServletResponse response, UserEnv user, Object actionData) throws Exception {
        String shareDir = FRContext.getCurrentEnv().getSharePath();
        File shareDirFile = new File(shareDir);
        String reportletPath = StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "reportlets");
        File reuFile = new File(StableUtils.pathJoin(reportletPath, "share.zip"));

        FileOutputStream fileIos = null;
        ZipOutputStream zipOut = null;
        InputStream in = null;
        OutputStream out = response.getOutputStream();
        try {
            // When either the zip file or the share directory is not available, nothing is zipped
            // and the response is closed with an empty body.
            if (StableUtils.makesureFileExist(reuFile) && StableUtils.makesureFileExist(shareDirFile)) {
                fileIos = new FileOutputStream(reuFile);
                zipOut = new ZipOutputStream(fileIos);
                // Entry names in the archive are encoded as GBK.
                zipOut.setEncoding("GBK");
                IOUtils.zip(zipOut, shareDirFile, null);
                // The zip is closed before it is read back, so the whole archive is on disk when
                // the copy starts.
                zipOut.closeEntry();
                zipOut.close();

                response.setCharacterEncoding("UTF-8");
                in = new FileInputStream(reuFile);
                IOUtils.copyBinaryTo(in, out);
            }
        } catch (Exception e) {
            // Errors are only logged, so the client may get a partial or empty body with no error
            // shown.
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            // Cleanup runs only when both the file writer and the file reader were opened; only
            // then is the temporary zip deleted.
            if(fileIos != null && in != null){
                fileIos.close();
                in.close();
                StableUtils.deleteFile(reuFile);
            }
        }
        // The response stream is closed here after the try, on both the success path and the
        // logged-error path.
        out.flush();
        out.close();
    }
}
