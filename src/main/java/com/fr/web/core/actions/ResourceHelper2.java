/*
 * Static helpers that serve files from the current environment to web clients and manage per-file
 * edit locks held in a UserEnv. The lock methods check the recorded owner ID against the caller's
 * renewID while holding a caller-supplied monitor, so separate requests see consistent lock state.
 * The read methods take a name from the "resource" parameter, and they refuse any name with a ".."
 * path segment before a stream is opened. The stream, or its absence, is then passed to
 * copyStreamToResponse.
 */
package com.fr.web.core.actions;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.base.platform.PlatformProvider;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogManager;
import com.fr.general.ModuleContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceHelper2 {

    private static PlatformProvider platformProvider = null;

    /**
     * The provider is looked up from StableFactory on first use and then cached in the static
     * field.
     */
    public static PlatformProvider getPlatformProvider() {
        if (platformProvider == null) {
            platformProvider = (PlatformProvider) StableFactory.getMarkedObject("PlatformProvider", PlatformProvider.class);
        }
        return platformProvider;
    }

    /**
     * Locks or unlocks every file under the paths given in the "pathes" JSON array, but only if no
     * other user owns any of them. It is all or nothing. For example, with files A and B, where B
     * is owned by user X and renewID is Y, nothing changes and the reply is {"exp":...}. With both
     * free, both get owner Y and the reply is {"res":"success."}.
     */
    public static void lockFilesAndRespond(HttpServletRequest req, HttpServletResponse res, Object lock, UserEnv env, String renewID, boolean isLock) throws Exception {
        Env currentEnv = FRContext.getCurrentEnv();
        List resList = new ArrayList();

        String pathes = WebUtils.getHTTPRequestParameter(req, "pathes");
        JSONArray pathArray = new JSONArray(pathes);
        int len = pathArray.length();
        for (int i = 0; i < len; i++) {
            // Files are listed before the lock is taken. Only the ownership check and the update
            // run under the lock.
            resList.addAll(Arrays.asList(currentEnv.listFile(pathArray.getString(i))));
        }

        synchronized (lock) {
            boolean success = true;

            int size = resList.size();
            for (int i = 0; i < size; i++) {
                String lockUserID = env.getLockOwnerID(((FileNode) resList.get(i)).getEnvPath());
                // A file already owned by the same renewID does not block the request, so a user
                // can renew or release their own locks.
                if (lockUserID != null && !ComparatorUtils.equals(lockUserID, renewID)) {
                    success = false;
                    break;
                }
            }

            JSONObject result = new JSONObject();

            if (success) {
                int listSize = resList.size();
                for (int i = 0; i < listSize; i++) {
                    // When isLock is false, the owner is cleared by setting it to null.
                    env.setLockOwner(((FileNode) resList.get(i)).getEnvPath(), isLock ? renewID : null);
                }
                result.put("res", "success.");
            } else {
                result.put("exp", "some file is locked by others.");
            }

            PrintWriter printOut = WebUtils.createPrintWriter(res);
            printOut.print(result.toString());
            printOut.flush();
            printOut.close();
        }
    }

    /**
     * Claims reportlets/resName for renewID when it has no owner, then re-reads the owner. It
     * returns true if the caller now owns the file or the file is unowned. If another ID owns it,
     * it writes "file is locked by others." and returns false, and the caller must not write to
     * the response afterwards.
     */
    public static boolean tryLockFile(HttpServletResponse res, String resName, UserEnv env, String renewID) throws Exception {
        if (env.getLockOwnerID("reportlets/" + resName) == null) {
            env.setLockOwner("reportlets/" + resName, renewID);
        }
        String lockOwnerID = env.getLockOwnerID("reportlets/" + resName);
        if (lockOwnerID != null && !ComparatorUtils.equals(lockOwnerID, renewID)) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print("file is locked by others.");
            writer.flush();
            writer.close();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Streams a decoded bean file after tryLock grants the lock. If the lock is refused, it writes
     * the locked-by-others message instead.
     */
    public static void writeLockedBean(HttpServletRequest req, HttpServletResponse res, String renewID, String resName, UserEnv env, Object lock, String fileType) throws Exception {

        if (tryLock(renewID, resName, lock, env)) {
            Env currentEnv = FRContext.getCurrentEnv();
            OutputStream out = res.getOutputStream();
            // A null resName still produces an empty, closed response body.
            if (resName != null) {
                FRLogManager.declareResourceReadStart(resName);
                // The form module is started before the bean is read and decoded.
                ModuleContext.startModule("com.fr.form.module.FormModule");
                InputStream manage = XMLEncryptUtils.decodeInputStream(FRContext.getCurrentEnv().readBean(resName, fileType));
                int c;
                // Bytes are copied one at a time until read returns -1.
                while ((c = manage.read()) != -1) {
                    out.write(c);
                }
            }
            out.flush();
            out.close();
        } else {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print("file is locked by others.");
            writer.flush();
            writer.close();
        }
    }

    public static void writeReportlet(HttpServletRequest req, HttpServletResponse res, String renewID, String resName, UserEnv env, Object lock) throws Exception {
        writeLockedBean(req, res, renewID, resName, env, lock, "reportlets");
    }

    /**
     * Only the first node listed for reportlets/fileName is checked and locked. If no file exists,
     * true is returned without recording an owner, so a new file can be written.
     */
    private static boolean tryLock(String renewID, String fileName, Object lock, UserEnv env) throws Exception {
        FileNode[] nodes = FRContext.getCurrentEnv().listFile(StableUtils.pathJoin(new String[]{"reportlets", fileName}));
        if (nodes.length < 1) {
            return true;
        } else {
            synchronized (lock) {
                boolean success = true;
                FileNode node = nodes[0];

                String lockUserID = env.getLockOwnerID(node.getEnvPath());
                if (lockUserID != null && !ComparatorUtils.equals(lockUserID, renewID)) {
                    success = false;
                }

                if (success) {
                    env.setLockOwner(node.getEnvPath(), renewID);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }


    /**
     * 从当前环境读取resource, 然后写到web中
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    public static void writeResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The "resource" parameter is a path relative to the environment's resources.
        String fileName = WebUtils.getHTTPRequestParameter(req, "resource");
        if (hasParentSegment(fileName)) {
            // A name containing a ".." segment gets the same "No_such_resource" reply as a missing
            // file.
            copyStreamToResponse(null, res);
            return;
        }

        copyStreamToResponse(FRContext.getCurrentEnv().readResource(fileName), res);
    }

    /**
     * 从当前环境读取指定前缀下的文件, 然后写到web中
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    public static void writeBean(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String fileName = WebUtils.getHTTPRequestParameter(req, "resource");
        String envPath = WebUtils.getHTTPRequestParameter(req, "design_prefix");
        // Both the file name and the "design_prefix" directory are checked, because either one
        // could step outside the environment's directories.
        if (hasParentSegment(fileName) || hasParentSegment(envPath)) {
            copyStreamToResponse(null, res);
            return;
        }

        copyStreamToResponse(FRContext.getCurrentEnv().readBean(fileName, envPath), res);
    }

    /**
     * 从当前环境读取datasource, 然后写入到web中
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    public static void writeDataSourceStream(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String fileName = WebUtils.getHTTPRequestParameter(req, "resource");
        if (hasParentSegment(fileName)) {
            copyStreamToResponse(null, res);
            return;
        }

        copyStreamToResponse(FRContext.getCurrentEnv().getDataSourceInputStream(fileName), res);
    }


    public static void writeClasses(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String fileName = WebUtils.getHTTPRequestParameter(req, "resource");
        if (hasParentSegment(fileName)) {
            copyStreamToResponse(null, res);
            return;
        }

        copyStreamToResponse(FRContext.getCurrentEnv().readBean(fileName, "classes"), res);
    }

    /**
     * Splits the path on both / and \ and trims each piece. For example, "a/../b" and "a\ .. \b"
     * are both rejected, while "a..b" and "..." pass, since no segment is exactly "..". A null
     * path returns false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        String[] parts = path.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i].trim())) {
                return true;
            }
        }
        return false;
    }


    /**
     * With a stream, the bytes are copied in binary. With null, the text "No_such_resource" is
     * written. The output stream is closed in the finally block, whether or not the copy throws.
     */
    private static void copyStreamToResponse(InputStream in, HttpServletResponse res) throws IOException {
        OutputStream out = null;
        try {
            out = res.getOutputStream();
            if (in == null) {
                PrintWriter writer = WebUtils.createPrintWriter(res);
                writer.print("No_such_resource");
                writer.flush();
                writer.close();
            } else {
                Utils.copyBinaryTo(in, out);
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

}
