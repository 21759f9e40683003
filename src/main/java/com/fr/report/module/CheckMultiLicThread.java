/*
 * Detects whether another process on the same machine is running with the same file-based license,
 * using a loopback TCP port as the meeting point. The single thread first tries to bind that port
 * and act as server; if anything in that path throws, for instance because another process already
 * holds the port, it connects as a client instead. The client sends its encoded license string,
 * and when the server replies "failure" the client stops its own license. The static server field
 * doubles as a "check done" flag that startCheck and checkConfig test, and a servlet-stop listener
 * closes the socket and drops the singleton.
 */
package com.fr.report.module;

import com.fr.base.ConfigManagerFactory;
import com.fr.base.FRContext;
import com.fr.file.ClusterConfigManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.regist.FRCoreContext;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CheckMultiLicThread extends Thread {
    public static final int LIC_CHECK_PORT = 51377;
    /**
     * Holds the bound listener in the process that became server; in the client and cluster paths
     * it is an unbound ServerSocket kept only so the field is non-null.
     */
    private static ServerSocket server;
    private static CheckMultiLicThread licThread;

    static {
        // Registered once at class load, so every servlet stop frees the port and resets the
        // singleton, letting a later start bind again.
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            public void onServletStop() {
                releaseSocket();
            }
        });
    }

    /**
     * Lazy and unsynchronized; after releaseSocket nulls licThread the next call builds a new
     * thread.
     */
    public static CheckMultiLicThread getInstance() {
        if (licThread == null) {
            licThread = new CheckMultiLicThread();
        }
        return licThread;
    }

    private CheckMultiLicThread() {

    }

    /**
     * Reads the static licThread rather than this, so it relies on getInstance having been called
     * since the last release.
     */
    public void startCheck() {
        if (server != null) {
            return;
        }
        if (licThread.isAlive()) {
            return;
        }
        licThread.start();
    }

    @Override
    public void run() {
        checkMultiLic();
    }

    /**
     * Order: no license string means no check; cluster mode or an earlier check only sets the
     * flag; otherwise the server path runs, and any exception in it falls back to the client path,
     * whose own failures are swallowed.
     */
    private void checkMultiLic() {
        String licAsStr = getLicAsStr();
        if (StringUtils.isEmpty(licAsStr)) {
            return;
        }
        try {
            if(checkConfig(licAsStr)){
                server = new ServerSocket();
                return;
            }
            multiLicAsServer(licAsStr);
        } catch (Exception e1) {
            try{
                multiLicAsClient(licAsStr);
            }  catch (Exception e2) {
                return;
            }

        }
    }

    private String getLicAsStr() {
        //试用时Json对象为空无法比较
        if(FRCoreContext.getLicense().isOnTrial()){
            return StringUtils.EMPTY;
        }
        //非文件配置，则不做多进程检测
        if (!ConfigManagerFactory.getProviderInstance().getRegistConfig().isUseFile()) {
            return StringUtils.EMPTY;
        }
        JSONObject jsonObject = FRCoreContext.getLicense().getJSONObject();
        if(jsonObject != null) {
            return jsonObject.toString();
        } else {
            return StringUtils.EMPTY;
        }
    }

    private boolean checkConfig(String licAsStr){
        return ClusterConfigManager.getInstance().isUseCluster() || server != null||StringUtils.isEmpty(licAsStr);
    }

    private void multiLicAsServer(String securiryID) throws Exception {
        server = new ServerSocket(LIC_CHECK_PORT, 50, InetAddress.getByName("127.0.0.1"));

        Socket socket = server.accept();

        InputStream socketInput = socket.getInputStream();

        byte[] reciveBuff = new byte[32768];
        socketInput.read(reciveBuff);

        // String.trim drops the unused zero bytes after the message, since NUL is below a space; a
        // 40-byte message in the 32768-byte buffer compares as just those 40 characters.
        String receivedIDStr = new String(reciveBuff, "UTF-8").trim();
        // A match means the peer uses the same license as this process, so only then is "failure"
        // written back; otherwise the client reads nothing useful and keeps its license.
        if (ComparatorUtils.equals(receivedIDStr, (CodeUtils.passwordEncode(securiryID)))) {
            OutputStream socketOut = socket.getOutputStream();
            socketOut.write("failure".getBytes());
            socketOut.close();
        }
        socketInput.close();
    }

    private static void releaseSocket(){
        getInstance().stop();
        // A finished Thread cannot be started again: the next startCheck gets a fresh one.
        licThread = null;
        if (server == null || server.isClosed()) {
            return;
        }
        try {
            server.close();
            server = null;
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * Sets server before talking so startCheck treats this process as checked; every exception is
     * caught here, so nothing propagates back to checkMultiLic.
     */
    private void multiLicAsClient(String securityIDStr) throws Exception {
        try {
            Socket socket = new Socket("127.0.0.1", LIC_CHECK_PORT);
            server = new ServerSocket();
            OutputStream socketOut = socket.getOutputStream();
            socketOut.write(CodeUtils.passwordEncode(securityIDStr).getBytes("UTF-8"));
            InputStream socketInput = socket.getInputStream();
            byte[] receiveBuff = new byte[1024];
            socketInput.read(receiveBuff);

            String receivedStr = new String(receiveBuff, "UTF-8").trim();
            // Only the exact reply "failure" stops the license; a closed socket or empty reply
            // trims to an empty string and leaves it running.
            if (ComparatorUtils.equals(receivedStr, "failure")) {
                FRCoreContext.stopLicense();
            }
            socketInput.close();
            socketOut.close();
        } catch (Exception e) {
           return;
        }


    }
}
