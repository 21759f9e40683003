package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.general.http.HttpClient;
import com.fr.web.core.reserve.ActionCMD4RemoteDesign;
import com.fr.web.lock.RemoteFileLock;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the remote design commands that work for a signed-in designer: the remote service hands
 * them the users' environment and the file lock.
 */
public abstract class UserActionCMD implements ActionCMD4RemoteDesign {

    /**
     * Runs the command for the users' environment and the server's file lock.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Every command shares the one users' environment and the server's one file lock.
        actionCMD4User(req, res, UserEnv.getInstance(), RemoteFileLock.FR_FILE_LOCK);
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session id is not used; these commands work on the environment, not on a report
        // session.
        actionCMD(req, res);
    }

    /**
     * @param path a path in the environment, with "/" between names
     * @return the file of the path in the environment's folder
     * @throws ActionException where the path is missing or steps out of the folder ("..")
     */
    protected static File envFile(String path) throws ActionException {
        if (path == null) {
            throw new ActionException("no file path.");
        }
        // The path is split on both "/" and "\", so a ".." between backslashes is refused too.
        String[] names = path.split("[/\\\\]");
        for (int i = 0; i < names.length; i++) {
            // Names are trimmed first, so a ".." with spaces around it is also refused.
            if ("..".equals(names[i].trim())) {
                throw new ActionException("invalid path: " + path);
            }
        }
        return new File(FRContext.getCurrentEnv().getPath(), path);
    }

    /**
     * @return true, the refusal answered, where a designer other than the one of the request's id
     * holds the lock of the file
     */
    protected static boolean refusedAsLockedByOthers(HttpServletRequest req, HttpServletResponse res, UserEnv env,
                                                     String path) throws Exception {
        String owner = env.getLockOwnerID(path);
        // A file with no owner, or one locked by the request's own "id", goes through.
        if (owner != null && !ComparatorUtils.equals(owner, WebUtils.getHTTPRequestParameter(req, "id"))) {
            print(res, "file is locked by others.");
            return true;
        }
        return false;
    }

    /**
     * Writes the body of the request to the file, making its folders.
     */
    protected static void writeRequestBody(HttpServletRequest req, File file) throws Exception {
        // Does nothing where the folders already exist.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            IOUtils.copyBinaryTo(HttpClient.getInputStream(req), out);
        } finally {
            // Closed even when the copy fails partway; the file then keeps what was copied so far.
            out.close();
        }
    }

    /**
     * Writes the value as text in UTF-8 as the whole answer.
     */
    protected static void print(HttpServletResponse res, Object value) throws Exception {
        // UTF-8 is set here, so the text does not depend on the response's default encoding.
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(value);
        writer.flush();
        // Closing ends the answer, so print can run only once per request.
        writer.close();
    }

    /**
     * @return a new JDBC connection of the server's data connection of that name
     * @throws ActionException where the server has no connection of that name
     */
    protected static java.sql.Connection connect(String connectionName) throws Exception {
        Connection connection = DatasourceManager.getProviderInstance().getConnection(connectionName);
        // Null where the server has no data connection of that name.
        if (connection == null) {
            throw new ActionException("no connection " + connectionName + ".");
        }
        // Each call makes a new JDBC connection, and the caller must close it.
        return connection.createConnection();
    }
}
