package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.form.main.FormIO;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.report.worksheet.FormElementCase;
import com.fr.web.WebAppTestSupport;
import com.fr.web.lock.RemoteFileLock;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The remote design jobs. op=fr_remote_design is refused by RemoteDesign through HTTP; its cmds run
 * from just behind that check, answering real HTTP requests of a second servlet. op=fs_remote_design
 * has no check and runs through the web application.
 */
public class RemoteDesignJobsTest {

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                // RemoteDesignService.process just behind its check
                String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
                UserEnv env = UserEnv.getInstance();
                try {
                    boolean noSession = false;
                    for (int i = 0; i < RemoteDesignService.noSessionActions.length; i++) {
                        noSession |= RemoteDesignService.noSessionActions[i].getCMD().equalsIgnoreCase(cmd);
                    }
                    if (noSession) {
                        ActionDispatcher.dispatch(req, res, env, RemoteFileLock.FR_FILE_LOCK, "fr_remote_design", cmd,
                                RemoteDesignService.noSessionActions);
                    } else {
                        if (env.getUserName(WebUtils.getHTTPRequestParameter(req, "id")) == null) {
                            throw new ActionException("invalid user.[" + cmd + "]");
                        }
                        ActionDispatcher.dispatch(req, res, env, RemoteFileLock.FR_FILE_LOCK, "fr_remote_design", cmd,
                                RemoteDesignService.sessionActions);
                    }
                } catch (ActionException he) {
                    PrintWriter pwriter = WebUtils.createPrintWriter(res, "UTF-8");
                    pwriter.print("___FR_RUNTIME_ERROR_PREFIX___" + he.getMessage());
                    pwriter.close();
                }
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String behind(String query) throws Exception {
        return behind(query, null);
    }

    private static String behind(String query, String body) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getURI().getPort() + "/ReportServer?" + query);
        return send(url, body);
    }

    private static String send(URL url, String body) throws Exception {
        return new String(sendForBytes(url, body), StandardCharsets.UTF_8);
    }

    private static byte[] sendForBytes(URL url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static String signIn() throws Exception {
        return behind("cmd=r_sign_in&user=admin&password=admin");
    }

    @Test
    public void eachCmdGetsTheLicenceRefusal() throws Exception {
        for (String cmd : new String[]{"r_sign_in", "design_list_files"}) {
            String answer = WebAppTestSupport.get("op=fr_remote_design&cmd=" + cmd);
            assertTrue(answer, answer.contains("The licence does not allow the function RemoteDesign."));
        }
    }

    @Test
    public void signInHeartBeatAndSignOut() throws Exception {
        assertEquals("___FR_RUNTIME_ERROR_PREFIX___wrong user name or password.",
                behind("cmd=r_sign_in&user=admin&password=nope"));
        String id = signIn();
        assertEquals("false", behind("cmd=heart_beat&id=" + id));
        assertEquals("{\"res\":true}", behind("cmd=r_sign_out&id=" + id).trim());
        assertEquals("___FR_RUNTIME_ERROR_PREFIX___invalid user.[heart_beat]", behind("cmd=heart_beat&id=" + id));
    }

    @Test
    public void filesAreListedReadWrittenRenamedAndDeleted() throws Exception {
        String id = signIn();
        assertTrue(behind("cmd=design_list_files&file_path=reportlets&id=" + id).contains("envPath=\"reportlets/demo.cpt\""));
        String demo = behind("cmd=design_read_file&file_path=reportlets/demo.cpt&id=" + id);
        assertTrue(demo, demo.contains("<WorkBook"));
        assertEquals("true", behind("cmd=design_write_file&file_path=reportlets/copy.cpt&id=" + id, demo));
        assertEquals(demo, behind("cmd=design_read_file&file_path=reportlets/copy.cpt&id=" + id));
        assertEquals("true", behind("cmd=design_rename_file&old_path=reportlets/copy.cpt&new_path=reportlets/moved.cpt&id=" + id));
        assertEquals("true", behind("cmd=design_file_exists&file_path=reportlets/moved.cpt&id=" + id));
        assertEquals("true", behind("cmd=design_delete_file&file_path=reportlets/moved.cpt&id=" + id));
        assertEquals("false", behind("cmd=design_file_exists&file_path=reportlets/moved.cpt&id=" + id));
        assertEquals("true", behind("cmd=design_create_folder&file_path=reportlets/made&id=" + id));
        assertTrue(Files.isDirectory(WebAppTestSupport.webInf().resolve("reportlets/made")));
        assertTrue(behind("cmd=design_read_file&file_path=reportlets/../../x&id=" + id).startsWith("___FR_RUNTIME_ERROR_PREFIX___invalid path"));
    }

    @Test
    public void aLockedFileIsRefusedToASecondUser() throws Exception {
        String first = signIn();
        String second = signIn();
        String pathes = "&pathes=%5B%22reportlets%2Fdemo.cpt%22%5D";
        assertEquals("{\"res\":\"success.\"}", behind("cmd=design_lock_files&id=" + first + pathes));
        assertEquals("{\"exp\":\"some file is locked by others.\"}", behind("cmd=design_lock_files&id=" + second + pathes));
        assertEquals("file is locked by others.", behind("cmd=design_write_file&file_path=reportlets/demo.cpt&id=" + second, "x"));
        assertEquals("{\"res\":\"success.\"}", behind("cmd=design_release_lock&id=" + first + pathes));
        assertEquals("{\"res\":\"success.\"}", behind("cmd=design_lock_files&id=" + second + pathes));
        assertEquals("{\"res\":\"success.\"}", behind("cmd=design_release_lock&id=" + second + pathes));
    }

    @Test
    public void fsRemoteDesignServesASignedInUser() throws Exception {
        String id = signIn();
        String user = "&currentUserName=admin&currentUsername=admin&currentUserId=" + id + "&id=" + id;
        assertTrue(WebAppTestSupport.get("op=fs_remote_design&cmd=design_list_file&file_path=reportlets" + user)
                .contains("envPath=\"reportlets/demo.cpt\""));
        String demo = WebAppTestSupport.get("op=fs_remote_design&cmd=design_open&resource=demo.cpt&design_prefix=reportlets" + user);
        assertTrue(demo, demo.contains("<WorkBook"));
        assertEquals("true", WebAppTestSupport.get("op=fs_remote_design&cmd=design_filefolder_allow&report_path=reportlets/demo.cpt&current_uid=" + id + user));
        assertEquals("[]", WebAppTestSupport.get("op=fs_remote_design&cmd=env_get_role" + user));
        send(WebAppTestSupport.url("op=fs_remote_design&cmd=design_save_report&report_path=saved.cpt&design_prefix=reportlets" + user), demo);
        assertTrue(new String(Files.readAllBytes(WebAppTestSupport.webInf().resolve("reportlets/saved.cpt")), StandardCharsets.UTF_8).contains("<WorkBook"));
        // a form is read as a Form and written by the form module's operator
        send(WebAppTestSupport.url("op=fs_remote_design&cmd=design_save_report&report_path=saved.frm&design_prefix=reportlets" + user),
                new String(Files.readAllBytes(WebAppTestSupport.webInf().resolve("reportlets/orders.frm")), StandardCharsets.UTF_8));
        ElementCaseEditor orders = (ElementCaseEditor) FormIO.readForm(FRContext.getCurrentEnv(), "saved.frm", null).getWidgetByName("orders");
        assertEquals("=SUM(C2)", ((FormElementCase) orders.getElementCase()).getCellElement(2, 2).getValue().toString());
        assertTrue(WebAppTestSupport.get("op=fs_remote_design&cmd=design_list_file&file_path=reportlets&id=nobody").contains("invalid user"));
    }

    private static final String CUSTOMERS = "<TableData class=\"com.fr.data.impl.DBTableData\">"
            + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>FRDemo</DatabaseName></Connection>"
            + "<Query>SELECT NAME FROM CUSTOMER WHERE CITY LIKE ${city} ORDER BY ID</Query></TableData>";

    @Test
    public void theDemoConnectionIsBrowsedAndTested() throws Exception {
        String id = signIn();
        assertTrue(behind("cmd=design_table_names&connectionName=FRDemo&id=" + id).contains("\"CUSTOMER\""));
        assertTrue(behind("cmd=design_column_names&connectionName=FRDemo&tableName=CUSTOMER&id=" + id).contains("\"NAME\""));
        String connection = "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.h2.Driver\" url=\"jdbc:h2:mem:probe\" user=\"sa\" password=\"\"/></Connection>";
        assertEquals("true", behind("cmd=design_test_connection&id=" + id, connection));
        assertEquals("false", behind("cmd=design_test_connection&id=" + id, connection.replace("org.h2.Driver", "no.such.Driver")));
    }

    @Test
    public void aDataSetIsPreviewedWithItsParameters() throws Exception {
        String id = signIn();
        assertTrue(behind("cmd=design_td_pars&id=" + id, CUSTOMERS).contains("<Parameter name=\"city\">"));
        String preview = behind("cmd=design_preview_td&rowcount=5&pars=%7B%22city%22%3A%22M%25%22%7D&id=" + id, CUSTOMERS);
        assertTrue(preview, preview.contains("Luis Ortega") && preview.contains("Sara Rossi"));
        assertFalse(preview, preview.contains("Anna Berg"));
    }

    @Test
    public void javaSourceIsCompiledOrItsErrorTold() throws Exception {
        String id = signIn();
        assertEquals("{\"success\":true,\"errors\":[]}", behind("cmd=design_compile_source_code&id=" + id,
                "package demo; public class Hello { public String hi() { return \"hi\"; } }"));
        assertTrue(Files.isRegularFile(WebAppTestSupport.webInf().resolve("classes/demo/Hello.class")));
        String failed = behind("cmd=design_compile_source_code&id=" + id, "public class Broken { int x = ; }");
        assertTrue(failed, failed.startsWith("{\"success\":false,\"errors\":[\"line 1: illegal start of expression"));
    }

    @Test
    public void theShareFolderIsZipped() throws Exception {
        String id = signIn();
        Files.createDirectories(WebAppTestSupport.webInf().resolve("share"));
        Files.write(WebAppTestSupport.webInf().resolve("share/part.cpt"), "<WorkBook/>".getBytes(StandardCharsets.UTF_8));
        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(
                sendForBytes(new URL("http://127.0.0.1:" + server.getURI().getPort() + "/ReportServer?cmd=design_read_reufile&id=" + id), null)));
        assertEquals("part.cpt", zip.getNextEntry().getName());
    }

    @Test
    public void theServerTellsAboutItself() throws Exception {
        String info = behind("cmd=design_server_info");
        assertTrue(info, info.contains("\"version\":\"20170101\""));
        assertEquals("20170101", behind("cmd=design_get_designer_version"));
        String id = signIn();
        assertEquals("{\"id\":\"" + id + "\",\"username\":\"admin\"}", behind("cmd=design_sign_info&id=" + id));
        assertTrue(behind("cmd=design_user_list&id=" + id).contains("\"admin\""));
        assertEquals("[\"customers\",\"orders\"]", behind("cmd=design_tabledata_names&id=" + id));
        assertEquals("[]", behind("cmd=design_plugin_list&id=" + id));
        assertTrue(behind("cmd=design_read_config&resource=datasource.xml&id=" + id).contains("name=\"FRDemo\""));
        assertEquals("true", behind("cmd=design_report_exist&report_path=demo.cpt&id=" + id));
    }

    @Test
    public void anUnknownSettingsFileIsAnsweredAsNoSuchResource() throws Exception {
        assertEquals("No_such_resource", behind("cmd=design_read_config&resource=nosuch.xml&id=" + signIn()));
    }

    @Test
    public void aFormulaIsChecked() throws Exception {
        String id = signIn();
        assertEquals("{\"valid\":true}", behind("cmd=design_check_formula&formula=%3DSUM(1%2C2)&id=" + id));
        assertTrue(behind("cmd=design_check_formula&formula=%3DSUM(1%2C&id=" + id).startsWith("{\"valid\":false,\"message\":"));
    }

    @Test
    public void anUploadKeepsAFileOfTheSameName() throws Exception {
        String id = signIn();
        assertEquals("true", behind("cmd=design_upload&file_path=assets/logo.txt&id=" + id, "logo"));
        assertEquals("false", behind("cmd=design_upload&file_path=assets/logo.txt&id=" + id, "other"));
        assertEquals("logo", behind("cmd=design_read_file&file_path=assets/logo.txt&id=" + id));
    }

    @Test
    public void theServerLogIsReadOnce() throws Exception {
        String id = signIn();
        org.apache.log4j.Logger.getLogger("remote").warn("a message for the designer");
        FRContext.getLogger().info("the server's own message");
        String log = behind("cmd=get_log_message&id=" + id);
        assertTrue(log, log.contains("a message for the designer") && log.contains("the server's own message"));
        assertFalse(behind("cmd=get_log_message&id=" + id).contains("a message for the designer"));
    }

    @Test
    public void theSchemasOfAConnectionAreListed() throws Exception {
        String id = signIn();
        String connection = "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.h2.Driver\" url=\"jdbc:h2:mem:probe\" user=\"sa\" password=\"\"/></Connection>";
        java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(sendForBytes(
                new URL("http://127.0.0.1:" + server.getURI().getPort() + "/ReportServer?cmd=design_get_schema&id=" + id), connection)));
        assertTrue(java.util.Arrays.asList((String[]) in.readObject()).contains("PUBLIC"));
    }
}
